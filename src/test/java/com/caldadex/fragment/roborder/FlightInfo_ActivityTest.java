/*
 * Tests the route tab of flight search. city() taps a start or end row and answers its for-result
 * intent with a ThreecodeCityInfo holding a name and three-letter code under result code 1; the
 * date dialog is confirmed as opened, and the query starts the flight list for a result. The tests
 * cover route history surviving clear all, the city picked in LandingCity_Activity being the one
 * queried, the second tab working after recreate, and the no-match placeholder in the city search.
 * row() only finds cities among the list's laid-out children.
 */
package com.caldadex.fragment.roborder;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;
import com.caldadex.tools.infos.ThreecodeCityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flight search by route: the city tapped in the city list is searched; routes are kept as history, also after "clear all". */
@RunWith(RobolectricTestRunner.class)
public class FlightInfo_ActivityTest {

    @Test
    public void routeHistoryIsKeptAfterClearAll() {
        ActivityController<FlightInfo_Activity> c = Robolectric.buildActivity(FlightInfo_Activity.class, new Intent()).setup();
        FlightInfo_Activity a = c.get();
        a.findViewById(R.id.tv_flightInfo_tabTwo).performClick();
        city(a, R.id.lin_flightInfo_startCity, "上海", "SHA");
        city(a, R.id.lin_flightInfo_endCity, "东京", "TYO");
        a.findViewById(R.id.lin_flightInfo_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        a.findViewById(R.id.tv_flightInfo_query).performClick();
        c.pause().resume(); // back from the flight list
        // Clear all is followed by a new query of the same route, and the history must then hold
        // that route.
        a.findViewById(R.id.tv_flightinfo_delAll).performClick();
        a.findViewById(R.id.tv_flightInfo_query).performClick();
        c.pause().resume();
        ListView history = a.findViewById(R.id.list_flightInfo_history);
        // 1 rather than 0 or 2: the route queried after clearing is the same one queried before.
        assertEquals(1, history.getAdapter().getCount());
    }

    @Test
    public void cityTappedInTheListIsSearched() {
        Backend.start();
        FlightInfo_Activity a = Robolectric.buildActivity(FlightInfo_Activity.class, new Intent()).setup().get();
        a.findViewById(R.id.tv_flightInfo_tabTwo).performClick();
        a.findViewById(R.id.lin_flightInfo_startCity).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        LandingCity_Activity cities = Robolectric.buildActivity(LandingCity_Activity.class, pick.intent).setup().get();
        ListView list = cities.findViewById(R.id.list_landingCity);
        // The city list fills asynchronously, so the row is waited for before it is tapped.
        Shown.waitFor(() -> row(list, "北京") != null);
        row(list, "北京").performClick();
        // The picker's result code and intent are handed back by hand, since the two activities
        // were built separately.
        shadowOf(a).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        city(a, R.id.lin_flightInfo_endCity, "东京", "TYO");
        a.findViewById(R.id.lin_flightInfo_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        a.findViewById(R.id.tv_flightInfo_query).performClick();
        // BJS is not set anywhere in this test, so it can only come from the tapped row's data.
        assertEquals("BJS", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("startCityCode"));
    }

    @Test
    public void secondTabOpensAfterTheScreenIsRecreated() {
        ActivityController<FlightInfo_Activity> c = Robolectric.buildActivity(FlightInfo_Activity.class, new Intent()).setup();
        c.recreate(); // e.g. the phone is turned
        c.get().findViewById(R.id.tv_flightInfo_tabTwo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isShown needs the view and all its ancestors visible, so this checks that the tab's
        // panel really switched.
        assertTrue(c.get().findViewById(R.id.lin_flightInfo_startCity).isShown());
    }

    @Test
    public void citySearchWithNoMatchEmptiesTheListAndShowsThePlaceholder() {
        Backend.start();
        FlightInfo_Activity a = Robolectric.buildActivity(FlightInfo_Activity.class, new Intent()).setup().get();
        a.findViewById(R.id.tv_flightInfo_tabTwo).performClick();
        a.findViewById(R.id.lin_flightInfo_startCity).performClick();
        LandingCity_Activity cities = Robolectric.buildActivity(LandingCity_Activity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        ListView list = cities.findViewById(R.id.list_landingCity);
        Shown.waitFor(() -> row(list, "北京") != null);
        ((EditText) cities.findViewById(R.id.et_landingCity)).setText("火星");
        Shown.waitFor(() -> cities.findViewById(R.id.lin_load_placeholder).isShown());
        assertTrue(Shown.texts(cities.getWindow().getDecorView()).contains("未搜索到该城市"));
        // the list knows its adapter's new size; otherwise its next layout throws "content of the adapter has changed"
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /** The city's row as the list shows it on screen, or null. */
    private static View row(ListView list, String name) {
        // getChildCount counts only laid-out rows, so a city that is off screen yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView city = list.getChildAt(i).findViewById(R.id.tvItem_landingCity_city);
            // A child without this id, or with it hidden, is skipped.
            if (city != null && city.isShown() && city.getText().toString().equals(name)) return city;
        }
        return null;
    }

    private static void city(FlightInfo_Activity a, int row, String name, String code) {
        a.findViewById(row).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ThreecodeCityInfo info = new ThreecodeCityInfo();
        info.setCityName(name);
        info.setThreeCode(code);
        // Result code 1 and the data extra mirror what the city picker returns.
        shadowOf(a).receiveResult(pick.intent, 1, new Intent().putExtra("data", info));
        // Runs what the screen posts after handling the result before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
