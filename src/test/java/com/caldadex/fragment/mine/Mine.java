package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Screens;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab's screens as the seed user 13800000019 (its own orders, coupons, collection, custom trip) opens them. */
public final class Mine {
    public static final String MOBILE = "13800000019";

    private Mine() { }

    /** Logs in, opens the main screen's Mine tab, taps the row and returns the screen it opened. */
    public static <T extends Activity> T open(int row, Class<T> type) {
        return open(MOBILE, row, type);
    }

    public static <T extends Activity> T open(String mobile, int row, Class<T> type) {
        Screens.passwordLogin(mobile, "123456");
        return openAsLoggedIn(row, type);
    }

    /** Opens the main screen's Mine tab as whoever is logged in, taps the row and returns the screen it opened. */
    public static <T extends Activity> T openAsLoggedIn(int row, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(row).performClick();
        return next(main, type);
    }

    /** The screen that the activity just started, which must be of this type, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets delayed posts (pull-to-refresh starts, timers) run. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The list row (item view) showing this text, scrolled into view; null if none. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && shows(h.itemView, text)) return h.itemView;
        }
        return null;
    }

    /** Waits until the list shows a row with this text and returns it. */
    public static View awaitRow(RecyclerView list, String text) {
        Backend.idleUntil(() -> list.getAdapter() != null && row(list, text) != null);
        return row(list, text);
    }

    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view and returns the text of the toast that follows (after the stand-in's answer). */
    public static String toastAfter(View button) {
        int shown = ShadowToast.shownToastCount();
        button.performClick();
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
