/*
 * Tests MainActivity's bottom tabs and its update prompt, with Backend started before each test.
 * promptAfter resets the recorded alert dialogs, runs a step, and waits until the app's HTTP
 * client has no running calls. It then drains the main looper and returns the newest AlertDialog,
 * or null if none opened. The seven-day test moves the "last_update" preference in
 * "shared_caldadex" back in time to stand in for waiting.
 */
package com.caldadex;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.caldadex.fragment.Frag_Home;
import com.caldadex.fragment.Frag_Mine;
import com.caldadex.fragment.Frag_Msg;
import com.caldadex.fragment.Frag_Two;
import com.caldadex.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void eachBottomTabShowsItsFragmentInBlue() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three arrays run in parallel: index t ties a tab to its label and its fragment. Home
        // is clicked last, so the loop ends on the first tab.
        int[] tabs = {R.id.main_bottom_two, R.id.main_bottom_msg, R.id.main_bottom_mine, R.id.main_bottom_home};
        int[] labels = {R.id.main_tv_two, R.id.main_tv_msg, R.id.main_tv_mine, R.id.main_tv_home};
        Class<?>[] fragments = {Frag_Two.class, Frag_Msg.class, Frag_Mine.class, Frag_Home.class};
        for (int t = 0; t < tabs.length; t++) {
            main.findViewById(tabs[t]).performClick();
            // Lets the fragment transaction and any posted work run before the frame is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragments[t].isInstance(main.getFragmentManager().findFragmentById(R.id.main_fragment)));
            // Exactly one label, the clicked tab's, is blue (#3399ff); the other three must be
            // black.
            for (int l = 0; l < labels.length; l++)
                assertEquals(Color.parseColor(l == t ? "#3399ff" : "#000000"), ((TextView) main.findViewById(labels[l])).getCurrentTextColor());
        }
    }

    @Test
    public void theStandInsNewerVersionIsOffered() {
        AlertDialog prompt = promptAfter(() -> Robolectric.buildActivity(MainActivity.class).setup());
        assertTrue(prompt.isShowing());
        assertEquals("发现新版本", shadowOf(prompt).getTitle());
        assertEquals("检测到新版本，是否立即更新？", shadowOf(prompt).getMessage());
        assertEquals("以后再说", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void theUpdatePromptComesBackOnlyAfterSevenDays() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // Dismissing with the negative button is the step the following checks depend on, since
        // the prompt must then stay away.
        promptAfter(main::setup).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Resuming right after a dismissal must open no prompt, so the newest dialog after the
        // reset is null.
        assertNull(promptAfter(() -> main.pause().resume()));

        // Sets last_update to seven days plus 60000 ms (one minute) ago, just past the threshold;
        // commit writes synchronously, so the value is in place before the resume.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("last_update", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7) - 60000).commit();
        assertTrue(promptAfter(() -> main.pause().resume()).isShowing());
    }

    /** Runs the step, waits until the stand-in has answered the app's requests and returns the update prompt opened, if any. */
    private static AlertDialog promptAfter(Runnable step) {
        // Without the reset, a prompt from an earlier step would be returned even when this step
        // opened none.
        ShadowAlertDialog.reset();
        step.run();
        // Waits on the client's dispatcher until every request the step started has finished, so
        // the version answer has arrived.
        Backend.idleUntil(() -> MyApplication.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        // Runs the callbacks posted to the main thread, which is where the prompt is built and
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
