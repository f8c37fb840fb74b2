/*
 * Opens guide 101's page against the backend and follows its second route cover to the route
 * detail. There it checks the name, the summary, the three sight rows and the route id passed by
 * the map icon. It then opens the first sight and checks the fields its screen fills, the map URL
 * its WebView loads and that the loading placeholder is gone. Each wait polls Backend.idleUntil
 * for a view or a non-empty text, because the screens fill only after the backend answers.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A route on guide 101's page opens its details, day by day; a sight there opens its own page. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetail_ActivityTest {

    @Test
    public void routeShowsItsSightsAndASightItsDetails() {
        Backend.start();
        GuideHome_Activity guide = Booking.open(GuideHome_Activity.class, new Intent().putExtra("guideId", 101));
        // The route covers exist only once the guide data has been drawn; until then findViewById
        // returns null.
        Backend.idleUntil(() -> guide.findViewById(R.id.ivItem_guidehome_routes_pic2) != null);
        guide.findViewById(R.id.ivItem_guidehome_routes_pic2).performClick();
        RouteDetail_Activity route = Booking.next(guide, RouteDetail_Activity.class);
        // A non-empty name marks the route's data as shown.
        Backend.idleUntil(() -> Booking.text(route, R.id.tv_routedetail_name).length() > 0);
        assertEquals("东京美食两日游", Booking.text(route, R.id.tv_routedetail_name));
        assertEquals("2天 3个景点", Booking.text(route, R.id.tv_routedetail_desc));
        RecyclerView sights = (RecyclerView) route.findViewById(R.id.recycler_routedetail);
        // Three rows over two days: day 1 has two sights and day 2 has one.
        assertEquals(3, sights.getAdapter().getItemCount());
        assertEquals("DAY01 筑地场外市场", row(sights, 0));
        // The second sight of day 1 has no visible day label, so row() returns its name alone.
        assertEquals("浅草寺", row(sights, 1));
        assertEquals("DAY02 东京塔", row(sights, 2));
        route.findViewById(R.id.iv_routedetail_map).performClick();
        // The map receives route id 402 from this detail screen.
        assertEquals(402, Booking.next(route, LookRouteMap_Activity.class).getIntent().getIntExtra("id", 0));

        sights.getChildAt(0).performClick();
        ScenicDetail_Activity sight = Booking.next(route, ScenicDetail_Activity.class);
        // Clicking row 0 must pass sight id 503 as the scenicId extra.
        assertEquals(503, sight.getIntent().getIntExtra("scenicId", 0));
        Backend.idleUntil(() -> Booking.text(sight, R.id.tvTitle_scenicDetail).length() > 0);
        assertEquals("筑地场外市场", Booking.text(sight, R.id.tvTitle_scenicDetail));
        assertEquals("1张", Booking.text(sight, R.id.tv_scenicDetail_picNum));
        assertEquals("建议游玩时间：2小时", Booking.text(sight, R.id.tv_scenicDetail_playHours));
        assertEquals("4.6分", Booking.text(sight, R.id.tv_scenicDetail_score));
        assertEquals("+81-3-3541-9444", Booking.text(sight, R.id.tv_scenicDetail_mobile));
        assertEquals("05:00-14:00\n周日休息", Booking.text(sight, R.id.tv_scenicDetail_workTime));
        String map = shadowOf((WebView) sight.findViewById(R.id.webview_scenicDetail)).getLastLoadedUrl();
        // The map URL is checked only for the page name and one coordinate value, with the full
        // URL as the failure message.
        assertTrue(map, map.contains("mapView.html") && map.contains("35.6655"));
        // The placeholder must be gone once the sight's data has been shown.
        assertEquals(View.GONE, sight.findViewById(R.id.lin_load_placeholder).getVisibility());
    }

    /** A sight row's visible texts: its day heading (on a day's first sight) and its name. */
    private static String row(RecyclerView list, int i) {
        View v = list.getChildAt(i);
        android.widget.TextView day = (android.widget.TextView) v.findViewById(R.id.tvItem_routedetail_day);
        String name = ((android.widget.TextView) v.findViewById(R.id.tvItem_routedetail_name)).getText().toString();
        // Joins a visible day label and the name with one space; a row whose label is not visible
        // gives the name alone.
        return day.getVisibility() == View.VISIBLE ? day.getText() + " " + name : name;
    }
}
