/*
 * Tests the launcher's splash screen, StartPage_Activity. On a first launch it leads to
 * GuideActivity, whose start button appears only on the last page and opens MainActivity; a later
 * launch goes straight to MainActivity. Leaving the splash early must start nothing and leave the
 * start count at zero. launch() runs the splash for 1800 ms and returns the intent it fired.
 */
package com.caldadex;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstLaunchShowsTheGuideLaterLaunchesOpenMain() {
        // The fresh app state of each Robolectric test makes this the first launch.
        Intent toGuide = launch();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        View tvStart = guide.findViewById(R.id.tv_guide_start);
        assertEquals(View.GONE, tvStart.getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
        // The last page's index is the page count minus one; reaching it is what reveals the start
        // button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, tvStart.getVisibility());
        tvStart.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // This second launch runs in the same test, so it sees what the first launch recorded and
        // skips the guide.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingAndCountsNoStart() {
        ActivityController<StartPage_Activity> start = Robolectric.buildActivity(StartPage_Activity.class).setup();
        start.pause().stop().destroy(); // back pressed during the splash
        // Idles for 2000 ms, longer than the 1800 ms that launch() allows, so any delayed start
        // would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(start.get()).getNextStartedActivity());
        // getInt returns its default of 0 when no count was ever written.
        assertEquals(0, start.get().getSharedPreferences("caldadex_start_count", Context.MODE_PRIVATE).getInt("start_count", 0));
    }

    /** Starts the launcher screen, lets the splash run and returns the screen it opens. */
    private static Intent launch() {
        StartPage_Activity start = Robolectric.buildActivity(StartPage_Activity.class).setup().get();
        shadowOf(start.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // The splash must finish itself, so that back from the next screen doesn't return to it.
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }
}
