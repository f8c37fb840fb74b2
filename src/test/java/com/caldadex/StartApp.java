package com.caldadex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host and the backend stand-in as its
 * servers: launches the manifest's launcher, lets each screen run, follows the screens it opens,
 * prints each with its visible texts and saves a picture of the last one to target/last-screen.png.
 * Not a test (surefire skips the name); run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        // the host plays media: Robolectric's player needs each source's length (the home video is 1 s)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.caldadex");
        Activity screen = null;
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = settle(screen);
            print(screen);
            if (intent == null && screen instanceof GuideActivity) {
                // the guide waits for its user: swipe to the last page and tap its start button
                ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager_guide);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                System.out.println("  (the user swipes to the last page and taps \"" + ((TextView) screen.findViewById(R.id.tv_guide_start)).getText() + "\")");
                screen.findViewById(R.id.tv_guide_start).performClick();
                intent = settle(screen);
            }
        }
        save(screen.getWindow().getDecorView(), new File("target/last-screen.png"));
    }

    /** Runs the screen (its clock and real time for the network) until it opens another screen or has been quiet for 2 s. */
    private static Intent settle(Activity screen) throws InterruptedException {
        long quietSince = System.currentTimeMillis(), end = quietSince + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
            if (MyApplication.getInstance().getClient().dispatcher().runningCallsCount() > 0) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 2000) return null;
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            texts(dialog.getWindow().getDecorView());
        }
    }

    private static void texts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }

    /** Robolectric draws no frames, so the views' animations (e.g. fade-outs) never ran: end them as a device's frames would have. */
    private static void endAnimations(View v) {
        v.clearAnimation();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) endAnimations(((ViewGroup) v).getChildAt(i));
    }

    private static void save(View decor, File png) throws Exception {
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        endAnimations(decor);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture of the last screen: " + png.getAbsolutePath());
    }
}
