/*
 * Follows the guide page's first route cover to the route detail, and then its map icon to the map
 * activity, building each activity from the intent the previous one recorded. The test checks the
 * URL the WebView last loaded and that a WebViewTools object is registered under the
 * JavaScriptInterface name. It also checks that the loading overlay hides once progress reaches
 * 100.
 */
package com.caldadex.fragment.homepage;

import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.testing.Shown;
import com.caldadex.tools.WebViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A route's map, from the route detail that the guide page's route cover opens: the H5 map page with the app's JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class LookRouteMap_ActivityTest {

    @Test
    public void routeDetailOpensTheRoutesMapPage() {
        GuideHome_Activity page = GuideHome_ActivityTest.openFromHome();
        page.findViewById(R.id.ivItem_guidehome_routes_pic1).performClick();
        RouteDetail_Activity route = Robolectric.buildActivity(RouteDetail_Activity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        route.findViewById(R.id.iv_routedetail_map).performClick();
        LookRouteMap_Activity map = Robolectric.buildActivity(LookRouteMap_Activity.class, shadowOf(route).getNextStartedActivity()).setup().get();
        WebView web = map.findViewById(R.id.webview_routemap);
        // The routeId in the query string must be the id of the route the cover opened.
        assertEquals("https://h5.travel.example/science/scienceList.html?routeId=401", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("JavaScriptInterface") instanceof WebViewTools);
        // Robolectric does not run page loads, so the chrome client is called by hand with full
        // progress to trigger the screen's end-of-load handling.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Polled rather than asserted at once, so a hide that the screen posts to the looper still
        // counts.
        Shown.waitFor(() -> !map.findViewById(R.id.linAnim_guidehome).isShown());
    }
}
