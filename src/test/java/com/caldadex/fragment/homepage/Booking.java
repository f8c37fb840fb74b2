package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.tools.infos.MyCalendarInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Booking a guide as a user does it: guide 101's page, its login, the reserve screen and its calendar. */
final class Booking {
    private Booking() { }

    /** Guide 101's (or this guide's) page (as the home page opens it), after logging in on the SMS-code screen its reserve button opens (a new phone registers). */
    static GuideHome_Activity guidePage(String mobile) {
        return guidePage(mobile, 101);
    }

    static GuideHome_Activity guidePage(String mobile, int guideId) {
        Backend.start();
        GuideHome_Activity guide = open(GuideHome_Activity.class, new Intent().putExtra("guideId", guideId));
        Backend.idleUntil(() -> text(guide, R.id.tv_guidehome_namecity).length() > 0);
        guide.findViewById(R.id.tv_guidehome_reserve).performClick();
        VerifyCodeLogin_Activity login = next(guide, VerifyCodeLogin_Activity.class);
        type(login, R.id.et_verifyLogin_mobile, mobile);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.tv_verifyLogin_getCode).performClick();
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        type(login, R.id.et_verifyLogin_code, Backend.smsCode(mobile));
        login.findViewById(R.id.btn_verifyLogin_login).performClick();
        Backend.idleUntil(login::isFinishing);
        return guide;
    }

    /** A new user's pickup order with guide 101 (接机 at 东京机场, flight NH920, next month's 2nd) on the review screen. */
    static SubmitOrder pickupOrder(String mobile) {
        GuideHome_Activity guide = guidePage(mobile);
        guide.findViewById(R.id.tv_guidehome_reserve).performClick();
        NewReserveGuide_Activity reserve = next(guide, NewReserveGuide_Activity.class);
        tap(reserve, R.id.grid_newReserve_service, "接送机包车");
        reserve.findViewById(R.id.tv_newReserve_jieji).performClick();
        type(reserve, R.id.et_newReserve_flightNo, "NH920");
        type(reserve, R.id.et_newReserve_remark, "两件大行李");
        pickDays(reserve, 2);
        reserve.findViewById(R.id.tv_newReserve_sure).performClick();
        Backend.idleUntil(() -> shadowOf(reserve).peekNextStartedActivity() != null);
        return next(reserve, SubmitOrder.class);
    }

    /** Taps the service, car or airport cell with this text in one of the reserve screen's grids. */
    static void tap(Activity a, int grid, String text) {
        GridView g = (GridView) a.findViewById(grid);
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView cell = (TextView) g.getChildAt(i).findViewById(R.id.tvItem_reserve_service);
            if (cell.getText().toString().equals(text)) {
                cell.performClick();
                shadowOf(a.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no cell " + text + " in " + texts(g));
    }

    /** The texts of a grid's cells. */
    static String texts(GridView g) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++)
            sb.append(((TextView) g.getChildAt(i).findViewById(R.id.tvItem_reserve_service)).getText()).append('|');
        return sb.toString();
    }

    /** Opens the calendar from the date row and taps these days of next month's page (two taps make a range, one a single day). */
    static void pickDays(NewReserveGuide_Activity reserve, int... days) {
        reserve.findViewById(R.id.lin_newReserve_date).performClick();
        SelectDate_Calender calendar = next(reserve, SelectDate_Calender.class);
        RecyclerView months = (RecyclerView) calendar.findViewById(R.id.recycler_mycalendar);
        GridView grid = null;
        for (int page : new int[] {0, 2, 1}) { // no earlier choice is marked (January 1st once was, from 1970)
            months.scrollToPosition(page);
            shadowOf(calendar.getMainLooper()).idle();
            grid = (GridView) months.findViewHolderForAdapterPosition(page).itemView.findViewById(R.id.gridItem_calendarList);
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                assertFalse(((MyCalendarInfo) grid.getAdapter().getItem(i)).isOldClick());
        }
        for (int day : days) {
            ListAdapter cells = grid.getAdapter();
            for (int i = 0; i < cells.getCount(); i++)
                if (((MyCalendarInfo) cells.getItem(i)).getDay() == day) grid.performItemClick(null, i, i);
            shadowOf(calendar.getMainLooper()).idle();
        }
        assertEquals(true, calendar.isFinishing());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the activity started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The stand-in's order with this code. */
    static JSONObject storedOrder(String orderCode) throws JSONException {
        JSONArray orders = new JSONArray(Backend.stored("orders"));
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("orderCode").equals(orderCode)) return orders.getJSONObject(i);
        throw new AssertionError("no stored order " + orderCode);
    }
}
