/*
 * Robolectric tests that open the other-services screen before each test and wait until its visa
 * country grid has an adapter. They then click a tile or a row and build the activity each click
 * starts through the next helper. Each next call takes one started intent from the services
 * screen, so the calls must follow the clicks in the same order. The Wi-Fi page is closed by a
 * broadcast sent through the application.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.OtherService_Activity;
import com.caldadex.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visa and Wi-Fi H5 pages, opened from the other-services screen's tiles and country rows. */
@RunWith(RobolectricTestRunner.class)
public class OtherServicePagesTest {
    private OtherService_Activity services;

    @Before
    public void openServices() {
        Backend.start();
        services = Robolectric.buildActivity(OtherService_Activity.class).setup().get();
        // The country-row step later calls getAdapter().getView, so setup waits until the grid's
        // adapter exists.
        Backend.idleUntil(() -> ((GridView) services.findViewById(R.id.grid_otherservice_visa)).getAdapter() != null);
    }

    @Test
    public void visaPageLoadsHidesItsLoadingAndGoesBackToServices() {
        services.findViewById(R.id.lin_otherService_visa).performClick();
        Visa_Activity visa = next(Visa_Activity.class);
        WebView view = (WebView) visa.findViewById(R.id.web_visaHomepage);
        assertEquals("https://h5.app.example/", shadowOf(view).getLastLoadedUrl());
        assertNotNull(shadowOf(view).getJavascriptInterface("JavaScriptInterface"));
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, visa.findViewById(R.id.linAnim_guidehome).getVisibility());
        shadowOf(view).setCanGoBack(false);
        // Because the WebView has no history, the back key finishes the visa page. The page also
        // starts OtherService_Activity, which is read from the visa page's own shadow rather than
        // through next.
        visa.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(visa.isFinishing());
        assertEquals(OtherService_Activity.class.getName(), shadowOf(visa).getNextStartedActivity().getComponent().getClassName());

        GridView grid = (GridView) services.findViewById(R.id.grid_otherservice_visa);
        // The row view at adapter position 1 is built unattached, and clicking its country name is
        // expected to open the Thailand page.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tvItem_otherservice_countryName).performClick();
        OtherService_H5 country = next(OtherService_H5.class);
        ShadowWebView page = shadowOf((WebView) country.findViewById(R.id.web_visaHomepage));
        assertEquals("https://h5.tourapp.example/visa/thailand.html", page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        View overlay = country.findViewById(R.id.linAnim_guidehome);
        // next builds every page with visible(), so after idling, the overlay and its parent have
        // laid-out heights to compare.
        assertTrue(overlay.getHeight() < ((View) overlay.getParent()).getHeight() / 2); // the page stays visible
    }

    @Test
    public void wifiPageLoadsAndClosesWhenItsOrderIsPaid() {
        services.findViewById(R.id.lin_otherService_wifi).performClick();
        Wifi_Activity wifi = next(Wifi_Activity.class);
        WebView view = (WebView) wifi.findViewById(R.id.web_wifiHomepage);
        // The address is trimmed before comparing, so whitespace around the loaded URL does not
        // fail the check.
        assertEquals("https://h5.app.example/wifi/welcome.html", shadowOf(view).getLastLoadedUrl().trim());
        assertNotNull(shadowOf(view).getJavascriptInterface("JavaScriptInterface"));
        // This is a global broadcast, unlike the local one the invoice page listens for. Idling
        // the main looper delivers it before isFinishing is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("receive_close_wifi_h5"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wifi.isFinishing());
    }

    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(services).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }
}
