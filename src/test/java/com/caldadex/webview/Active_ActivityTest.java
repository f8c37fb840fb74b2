/*
 * A Robolectric test builds Active_Activity with a page address carrying the user query from
 * MyTools.userIdAndToken2, and drives it through its WebView and the registered bridge. It checks
 * that the page loads, that the loading animation hides at full progress, that gotoAwardPage
 * switches to the award title and hides sharing, and that gotoAward opens the service chat with
 * the text and restores the page. It then checks that the share button and shareActive both show
 * the share dialog, that the first share target gets the page's title and address, and that
 * stopping and restarting reloads the page.
 */
package com.caldadex.webview;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.netease.nim.uikit.caldadex.MyContact_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lottery page, opened as a login of type "active" opens it: award pages, prize chat, sharing what the page gives. */
@RunWith(RobolectricTestRunner.class)
public class Active_ActivityTest {

    @Test
    public void pageSwitchesToAwardAndSharesWhatThePageGives() {
        Backend.start();
        // The expected address is built the same way the app builds it, so the test does not
        // depend on the query's exact form.
        String home = "https://h5.tripfund.example/activity/index.html" + MyTools.userIdAndToken2(org.robolectric.RuntimeEnvironment.getApplication());
        ActivityController<Active_Activity> c = Robolectric.buildActivity(Active_Activity.class, new Intent().putExtra("url", home)).setup();
        Active_Activity page = c.get();
        WebView view = (WebView) page.findViewById(R.id.web_active);
        ShadowWebView web = shadowOf(view);
        assertEquals(home, web.getLastLoadedUrl());
        // Reports a finished load to the chrome client directly, as the WebView would.
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, page.findViewById(R.id.linAnim_guidehome).getVisibility());

        WebViewTools<?> js = (WebViewTools<?>) web.getJavascriptInterface("JavaScriptInterface");
        TextView title = (TextView) page.findViewById(R.id.tvTitle_active_award);
        js.gotoAwardPage();
        // Runs any work the bridge call posted to the main thread before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("领奖", title.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.iv_active_share).getVisibility());
        js.gotoAward("我抽中了一等奖");
        shadowOf(Looper.getMainLooper()).idle();
        // gotoAward opens chat with account kf10000 and passes the text as "tripInfo", then
        // returns the screen to its activity title with sharing shown and the home address loaded.
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(MyContact_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("kf10000", chat.getStringExtra("account"));
        assertEquals("我抽中了一等奖", chat.getStringExtra("tripInfo"));
        assertEquals("活动", title.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_active_share).getVisibility());
        assertEquals(home, web.getLastLoadedUrl());

        page.findViewById(R.id.iv_active_share).performClick();
        // The share button's dialog is dismissed so that shareActive below must show it again
        // itself.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The page passes a JSON object with title, content, url and icon keys.
        js.shareActive("{\"title\":\"我在漫游抽中了大奖\",\"content\":\"快来抽奖\",\"url\":\"https://h5.tripfund.example/activity/drawShare.html?from=1002\",\"icon\":\"https://image.tripfund.example/prize.png\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        ((GridView) dialog.findViewById(R.id.grid_share)).performItemClick(null, 0, 0);
        // The first share target starts a chooser, and the chooser carries the actual send intent
        // as its EXTRA_INTENT.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我在漫游抽中了大奖", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("drawShare.html?from=1002"));

        // Reload count before the screen goes through stop and restart; the reload after returning
        // is polled for because it may come asynchronously.
        int reloads = web.getReloadInvocations();
        c.pause().stop().restart().start().resume();
        Backend.idleUntil(() -> web.getReloadInvocations() > reloads);
    }
}
