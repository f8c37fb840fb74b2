/*
 * Opens BannerActivity on a topic page and calls the WebView's JavaScriptInterface object
 * directly, as page script would, to open a country's guide list. It then follows that list's
 * destination panel to filter guides by city: two guides for JP, two cities listed, and one guide
 * after picking the second city.
 */
package com.caldadex.fragment.homepage;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ListView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;
import com.caldadex.tools.WebViewTools;
import com.caldadex.webview.BannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A country's guides, opened by an H5 banner page through the JS bridge; its destination panel starts on that country. */
@RunWith(RobolectricTestRunner.class)
public class BannerCountryList_ActivityTest {

    @Test
    public void bannerPageOpensTheCountrysGuidesAndItsCities() {
        Backend.start();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), BannerActivity.class).putExtra("url", "https://h5.travel.example/topic/japan.html");
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, page).setup().get();
        WebView web = (WebView) banner.findViewById(R.id.web_bannerHomepage);
        ((WebViewTools<?>) shadowOf(web).getJavascriptInterface("JavaScriptInterface")).intoCountryGuideList("JP", "日本");
        BannerCountryList_Activity list = Robolectric.buildActivity(BannerCountryList_Activity.class, shadowOf(banner).getNextStartedActivity()).setup().get();
        RecyclerView guides = list.findViewById(R.id.recycler_locallist);
        // Guides load asynchronously; there are two for the country before any city is picked.
        Shown.waitFor(() -> guides.getAdapter().getItemCount() == 2);

        list.findViewById(R.id.lin_locallist_destination).performClick();
        ListView cities = list.findViewById(R.id.list_selectdestination_city);
        Shown.waitFor(() -> cities.getChildCount() == 2);
        assertEquals("[东京, 大阪]", Shown.texts(cities).toString());
        // Tapping the second city, 大阪, narrows the guides to one and relabels the destination row.
        cities.getChildAt(1).performClick();
        Shown.waitFor(() -> guides.getAdapter().getItemCount() == 1 && Shown.texts(guides).contains("美咲"));
        assertEquals("大阪", Shown.texts(list.findViewById(R.id.lin_locallist_destination)).get(0));
    }
}
