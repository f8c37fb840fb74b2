/*
 * Robolectric tests that build four H5 activities and drive each one through its WebView shadow.
 * The shared loaded helper checks each page's address and bridge. Each test then takes the page's
 * back or close path and checks which activity started next, or that the page is finishing. The
 * push page reads static fields of GeTuiReceiver, so they are set before the page is built. The
 * pick-up question page is built from the intent that Transfer_Activity starts.
 */
package com.caldadex.webview;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.roborder.Transfer_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.tools.GeTuiReceiver;
import com.caldadex.tools.MyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plain H5 pages: each loads its address with the bridge registered; back and close as each page does. */
@RunWith(RobolectricTestRunner.class)
public class H5PagesTest {

    @Test
    public void bannerPageLoadsItsLinkAndGoesBackInsideIt() {
        BannerActivity page = Robolectric.buildActivity(BannerActivity.class,
                new Intent().putExtra("url", "https://h5.travel.example/topic/japan.html")).setup().get();
        WebView view = (WebView) page.findViewById(R.id.web_bannerHomepage);
        ShadowWebView web = loaded(view, "https://h5.travel.example/topic/japan.html");
        // Reporting 100 percent progress to the page's own chrome client is the event after which
        // the loading overlay is expected to be GONE.
        web.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, page.findViewById(R.id.linAnim_guidehome).getVisibility());
        // While the shadow reports history, a back press must call goBack once and keep the page
        // open. Once history is cleared, the same press finishes the activity.
        web.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pushPageShowsTheMessageTitleAndBackGoesHome() {
        // The page takes its title and address from these static fields during setup, so they are
        // assigned before buildActivity.
        GeTuiReceiver.mTitle = "春季特惠";
        GeTuiReceiver.mLink = "https://h5.tourapp.example/activity/index.html";
        Getui_H5Activity page = Robolectric.buildActivity(Getui_H5Activity.class).setup().get();
        assertEquals("春季特惠", ((TextView) page.findViewById(R.id.tvTitle_getui_h5)).getText().toString());
        loaded((WebView) page.findViewById(R.id.web_getui), "https://h5.tourapp.example/activity/index.html");
        page.findViewById(R.id.ivBack_getui_h5).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void invoicePageLoadsForTheUserAndClosesWhenPaid() {
        Invoice_H5Activity page = Robolectric.buildActivity(Invoice_H5Activity.class).setup().get();
        assertEquals("开发票", ((TextView) page.findViewById(R.id.tvTitle_getui_h5)).getText().toString());
        // The expected address is the fixed invoice page with MyTools.userIdAndToken2(page)
        // appended. It is computed from the same page, so no user values are written into the
        // test.
        loaded((WebView) page.findViewById(R.id.web_getui), "https://h5.example/invoice/invoice.html" + MyTools.userIdAndToken2(page));
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent(Invoice_H5Activity.INVOICE_RECEIVER));
        // The broadcast is delivered on the main looper. Idling the looper runs the page's
        // receiver before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pickUpQuestionPageOpensFromItsLink() {
        Backend.start();
        Transfer_Activity transfer = Robolectric.buildActivity(Transfer_Activity.class).setup().get();
        transfer.findViewById(R.id.tv_transfer_problem).performClick();
        H5NormalProgrem_Activity problems = Robolectric.buildActivity(H5NormalProgrem_Activity.class, shadowOf(transfer).getNextStartedActivity()).setup().get();
        loaded((WebView) problems.findViewById(R.id.webview_normalProblem), "https://h5.tripfund.example/location/pickUpProblem.html");
        problems.findViewById(R.id.ivBack_normalProblem).performClick();
        assertTrue(problems.isFinishing());
    }

    /**
     * Requires exact equality with the last loaded URL, so any extra query parameter fails the
     * check. It also requires an object registered under the name "JavaScriptInterface". The
     * shadow is returned so callers can keep driving the same WebView.
     */
    private static ShadowWebView loaded(WebView view, String url) {
        ShadowWebView web = shadowOf(view);
        assertEquals(url, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("JavaScriptInterface"));
        return web;
    }
}
