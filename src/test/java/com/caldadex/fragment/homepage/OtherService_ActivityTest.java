/*
 * Opens the other-services screen against the backend and waits until each country grid has two
 * rows. It then checks the country names and the url extra that each tap puts into the started
 * intent. The taps run in sequence, and opened() consumes the recorded intent with
 * getNextStartedActivity, so each check reads the intent from the tap just before it. The banners
 * are checked the same way, and the two section entries by target class only.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.webview.BannerActivity;
import com.caldadex.webview.OtherService_H5;
import com.caldadex.webview.Visa_Activity;
import com.caldadex.webview.Wifi_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home page's other-services screen: visa and Wi-Fi banners, countries and sections from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherService_ActivityTest {

    @Test
    public void bannersCountriesAndSectionsOpenTheirPages() {
        Backend.start();
        OtherService_Activity screen = Booking.open(OtherService_Activity.class, new Intent());
        GridView visa = (GridView) screen.findViewById(R.id.grid_otherservice_visa);
        GridView wifi = (GridView) screen.findViewById(R.id.grid_otherservice_wifi);
        // Child views rather than adapter counts are polled, because the test reads and clicks
        // those child views.
        Backend.idleUntil(() -> visa.getChildCount() == 2 && wifi.getChildCount() == 2);
        assertEquals("日本", country(visa, 0));
        assertEquals("泰国", country(visa, 1));
        assertEquals("法国", country(wifi, 1));

        // Clicking the second visa country must open the H5 page with that country's url.
        visa.getChildAt(1).findViewById(R.id.tvItem_otherservice_countryName).performClick();
        assertEquals("https://h5.tourapp.example/visa/thailand.html", opened(screen, OtherService_H5.class).getStringExtra("url"));
        wifi.getChildAt(1).findViewById(R.id.tvItem_otherservice_countryName).performClick();
        assertEquals("https://h5.tourapp.example/wifi/france.html", opened(screen, OtherService_H5.class).getStringExtra("url"));

        ViewPager banners = (ViewPager) screen.findViewById(R.id.vp_otherService);
        banners.getChildAt(0).performClick();
        assertEquals("https://h5.tourapp.example/visa/index.html", opened(screen, BannerActivity.class).getStringExtra("url"));
        // The pager moves to page 1 before the test clicks that page's child, as a user would
        // reach the second banner.
        banners.setCurrentItem(1);
        banners.getChildAt(1).performClick();
        assertEquals("https://h5.tourapp.example/wifi/welcome.html", opened(screen, BannerActivity.class).getStringExtra("url"));

        screen.findViewById(R.id.lin_otherService_visa).performClick();
        // For the section entries only the started class is checked; the returned intent is not
        // examined.
        opened(screen, Visa_Activity.class);
        screen.findViewById(R.id.lin_otherService_wifi).performClick();
        opened(screen, Wifi_Activity.class);
    }

    private static String country(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.tvItem_otherservice_countryName)).getText().toString();
    }

    /**
     * Reads and consumes the latest started intent, checks its target class and returns it for
     * checks on its extras.
     */
    private static Intent opened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
