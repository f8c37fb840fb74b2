package com.caldadex.testing;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What a screen shows: the texts of its visible views; and a wait that also lets delayed posts and frames run. */
public final class Shown {
    private Shown() { }

    public static List<String> texts(View v) {
        return texts(v, new ArrayList<String>());
    }

    private static List<String> texts(View v, List<String> out) {
        if (!v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The id names of the shown views with a click listener that got no width or height when laid out. */
    public static List<String> untappable(View v) {
        return untappable(v, new ArrayList<String>());
    }

    private static List<String> untappable(View v, List<String> out) {
        if (!v.isShown()) return out;
        if (v.hasOnClickListeners() && (v.getWidth() == 0 || v.getHeight() == 0))
            out.add(v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) untappable(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Waits in real time for the stand-in's answer, letting the screen's delayed posts and frames run. */
    public static void waitFor(BooleanSupplier condition) {
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }
}
