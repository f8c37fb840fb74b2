/*
 * Checks feedback submission: with the backend started, text typed into the report field is
 * submitted, the screen finishes, a success toast appears, and the backend's stored feedback
 * contains that text.
 */
package com.caldadex.fragment.mine;

import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Report_ActivityTest {

    @Test
    public void feedbackIsSentWithItsText() {
        Backend.start();
        final Report_Activity activity = Robolectric.buildActivity(Report_Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_report_content)).setText("行程页面希望能显示天气");
        activity.findViewById(R.id.tv_report_submit).performClick();

        // Finishing marks the submit answer as handled; the toast and the stored record are read
        // only after it.
        Backend.idleUntil(activity::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.stored("feedback").contains("行程页面希望能显示天气"));
    }
}
