/*
 * Two Robolectric tests cover video. In the first, a tap on the home page's video view starts
 * VideoPlayActivity; the test builds it from that intent, checks through ShadowVideoView that the
 * promo address plays, and fires the completion listener, after which the player finishes. In the
 * second, the upload menu opens VideoScanActivity. Uploading with nothing chosen shows an error
 * toast. Choosing a small file written to external storage, then waiting until the screen's
 * private token is filled, makes the same button report success.
 */
package com.caldadex.video_tools;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.tools.QiniuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import static com.caldadex.testing.Screens.toastAfterClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page's promo video, and a local video's upload (to the Qiniu stand-in). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void homeVideoPlaysThePromoAndClosesWhenItEnds() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.video_homepage).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((CustomVideoView) player.findViewById(R.id.video_play_video_view));
        assertEquals("https://media.example/video/promo_ad.mp4", video.getVideoURIString());
        // The player was told to start, not only given the address.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Calls the completion listener directly, as the end of playback would.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void uploadNeedsAChosenVideoThenSendsIt() throws Exception {
        Backend.start();
        QiniuActivity menu = Robolectric.buildActivity(QiniuActivity.class).setup().get();
        menu.findViewById(R.id.btn_qiniu_upload_video).performClick();
        VideoScanActivity scan = Robolectric.buildActivity(VideoScanActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // toastAfterClick returns the text of the toast the click shows; with nothing chosen the
        // upload is refused.
        assertEquals("无选择上传视频！", toastAfterClick(scan, R.id.tvUpload_video));

        // A real 1024-byte file is written, so the upload has something to read at the chosen
        // path.
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/trip.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[1024]);
        }
        VideoBean found = new VideoBean(); // the clip as the phone's media store lists it
        found.setPath(clip.getPath());
        GridView grid = scan.findViewById(R.id.main_gridVideo);
        // Replacing the grid's adapter with one holding only this clip stands in for the device's
        // media scan.
        grid.setAdapter(new VideoGridViewAdapter(scan, new ArrayList<>(Collections.singletonList(found)), 3));
        grid.getAdapter().getView(0, null, grid).performClick();
        // Runs whatever the cell tap posted to the main thread before the token check.
        shadowOf(Looper.getMainLooper()).idle();
        // as a user taps only once the screen has its upload token (fetched on a thread of its own)
        Field token = VideoScanActivity.class.getDeclaredField("mToken");
        token.setAccessible(true);
        Backend.idleUntil(() -> {
            try {
                return !((String) token.get(scan)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("上传成功！", toastAfterClick(scan, R.id.tvUpload_video));
    }
}
