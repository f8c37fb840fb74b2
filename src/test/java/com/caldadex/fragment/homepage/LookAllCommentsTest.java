/*
 * Drives the all-comments screen with Robolectric against the backend, which is started once for
 * the class. Most tests open LookAllComments with a guideId extra and then poll through waitFor
 * until the list's item count or the toast count reaches the expected value. A refresh is
 * simulated by sending a down, move and up touch sequence to the pull frame. Load-more is
 * triggered by scrolling to the footer position. One test instead reaches the screen from the
 * guide page, by building the activity from the intent that the page's click recorded.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments list refreshes when pulled down and loads the next page at its end (pull-to-refresh stand-in). */
@RunWith(RobolectricTestRunner.class)
public class LookAllCommentsTest {

    /** Guide 101 has 12 stored comments: the first page of 10 plus the load-more footer. */
    private static final int FIRST_PAGE = 11;

    /**
     * Runs once for the whole class, so all four tests open their screens against the same running
     * backend.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Test
    public void pullingDownReloadsTheComments() {
        LookAllComments screen = open(101);
        RecyclerView list = screen.findViewById(R.id.recycler_allComments);
        // The first page must be fully loaded before the pull; otherwise the check below could see
        // the initial empty list rather than a list cleared by the refresh.
        waitFor(() -> list.getAdapter().getItemCount() == FIRST_PAGE);
        // Drags 400 pixels down from y = 10, so the move and up events land at y = 410.
        pull(screen.findViewById(R.id.ptr_allComments), 400);
        // This check runs right after the touch events, before waitFor lets the backend answer, so
        // it catches the list between the clear and the reload.
        assertTrue(list.getAdapter().getItemCount() < FIRST_PAGE); // onRefreshBegin cleared the list
        // After the reload the count returns to 11: ten comments plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == FIRST_PAGE);
    }

    @Test
    public void reachingTheEndLoadsTheNextPage() {
        LookAllComments screen = open(101);
        RecyclerView list = screen.findViewById(R.id.recycler_allComments);
        waitFor(() -> list.getAdapter().getItemCount() == FIRST_PAGE);
        // Position FIRST_PAGE - 1 = 10 is the last of the 11 items, which is the load-more footer.
        list.scrollToPosition(FIRST_PAGE - 1);
        // Only growth is checked: any count above 11 shows that the next page arrived.
        waitFor(() -> list.getAdapter().getItemCount() > FIRST_PAGE);
    }

    @Test
    public void guideWithoutCommentsSaysSo() {
        open(102); // guide 102 has no comments
        // The toast is waited for rather than asserted at once, because it follows the backend's
        // empty answer.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("暂无评价", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen lays out the whole first page, whatever other tests added
    public void guidePageOpensAllCommentsWithTheGuidesReplies() {
        GuideHome_Activity page = GuideHome_ActivityTest.openFromHome();
        page.findViewById(R.id.lin_guidehome_allComments).performClick();
        // The click only records the intent; Robolectric does not start it, so the comments
        // activity is built from that intent here.
        LookAllComments screen = Robolectric.buildActivity(LookAllComments.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_allComments);
        // The count alone is not enough, because the texts are read from laid-out row views; more
        // than one child means rows beyond the first have been laid out.
        waitFor(() -> list.getAdapter().getItemCount() == FIRST_PAGE && list.getChildCount() > 1);
        java.util.List<String> shown = com.caldadex.testing.Shown.texts(list);
        // Passing shown.toString() as the message prints every collected text if a name, comment
        // or reply is missing.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Lily", "车很舒服，推荐。", "小王", "当地人回复 : 谢谢，欢迎再来东京！")));
    }

    /**
     * setup() takes the activity through create, start and resume to visible, with guideId as the
     * only extra.
     */
    private static LookAllComments open(int guideId) {
        Intent intent = new Intent().putExtra("guideId", guideId);
        return Robolectric.buildActivity(LookAllComments.class, intent).setup().get();
    }

    /** Waits in real time for the stand-in's answer, also letting the screen's delayed posts and frames run. */
    private static void waitFor(BooleanSupplier condition) {
        // Backend.idleUntil re-evaluates this lambda. Each pass first advances the main looper by
        // 50 ms, so postDelayed work and frames run before the condition is read.
        Backend.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /**
     * All three events share the down time t and x = 100. The move and up events follow at 50 ms
     * steps and both sit dy below the start, giving the frame one vertical drag gesture.
     */
    private static void pull(View frame, float dy) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
    }
}
