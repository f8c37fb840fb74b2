/*
 * Checks the become-a-guide screen: tapping download shows a progress dialog with the download
 * title. Once the download finishes, an ACTION_VIEW intent with the Android package archive MIME
 * type is started to offer the install.
 */
package com.caldadex.fragment.mine;

import android.app.ProgressDialog;
import android.content.Intent;

import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TobeGuide_ActivityTest {

    @Test
    public void guideAppIsDownloadedAndOffered() {
        TobeGuide_Activity a = Mine.open(R.id.lin_mine_tobeguide, TobeGuide_Activity.class);
        a.findViewById(R.id.btn_tobeguide_download).performClick();
        assertEquals("正在下载旅行向导", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it.
        Backend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
