/*
 * Exercises the custom-trip tab of MainActivity, whose ListView holds four rows: a header, two
 * banner rows from Backend, and a footer. openTheTab builds the activity, switches tabs and waits
 * until the list holds exactly four rows, storing the list field from inside the wait condition.
 * row scrolls a position into view and maps it to a child view. opened checks the next started
 * Intent and builds that screen, so a tap can be followed through login or into WebView pages
 * whose loaded URLs are then read.
 */
package com.caldadex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.custom.CustomMain_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Screens;
import com.caldadex.testing.Shown;
import com.caldadex.tools.LruCacheTools;
import com.caldadex.webview.BannerActivity;
import com.caldadex.webview.H5_Custom_Activity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 定制 tab of the main screen: header (定制专属导游), the stand-in's custom banners, footer (常见问题, 收费标准). */
@RunWith(RobolectricTestRunner.class)
public class Frag_TwoTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void openTheTab() {
        Backend.start();
        // The shared LruCacheTools cache is emptied so nothing an earlier test left there affects
        // this list.
        LruCacheTools.cleanCache();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_two).performClick();
        // The assignment inside the condition keeps the latest lookup; waiting for 4 rows means
        // both banner rows have arrived.
        Shown.waitFor(() -> (list = (ListView) main.findViewById(R.id.list_two)) != null && list.getCount() == 4);
    }

    @Test
    public void headerOpensTheLoginWithTypeCustomThenTheRequestForm() {
        View header = row(0).findViewById(R.id.ivItem_customlist_custom);
        header.performClick();
        VerifyCodeLogin_Activity login = opened(main, VerifyCodeLogin_Activity.class);
        // Logged out, the header button opens the login with type custom.
        assertEquals("custom", login.getIntent().getStringExtra("type"));
        Screens.type(login, R.id.et_verifyLogin_mobile, "13900001616");
        Screens.toastAfterClick(login, R.id.tv_verifyLogin_getCode);
        Screens.type(login, R.id.et_verifyLogin_code, Backend.smsCode("13900001616"));
        login.findViewById(R.id.btn_verifyLogin_login).performClick();
        Backend.idleUntil(login::isFinishing);
        // After login it is the login screen itself that starts CustomMain_Activity, so the form
        // opens without a second tap.
        opened(login, CustomMain_Activity.class);

        // The header view found before login is tapped again; now logged in, it opens the form
        // straight from main.
        header.performClick();
        opened(main, CustomMain_Activity.class);
    }

    @Test
    public void eachBannerRowShowsItsWordsAndOpensItsPageAndTheFooterTheFaqAndFeesPages() {
        assertEquals(Arrays.asList("私人定制旅行", "告诉我们你的想法，当地人为你量身定制行程"), Shown.texts(row(1)));
        assertEquals(Arrays.asList("定制故事", "看看他们的定制旅行"), Shown.texts(row(2)));
        // Banner rows are clicked as list items with position and id equal to the row, and each
        // opens BannerActivity loading that banner's page.
        list.performItemClick(row(1), 1, 1);
        BannerActivity banner = opened(main, BannerActivity.class);
        assertEquals("https://h5.tourapp.example/custom/index.html", shadowOf((WebView) banner.findViewById(R.id.web_bannerHomepage)).getLastLoadedUrl());
        list.performItemClick(row(2), 2, 2);
        banner = opened(main, BannerActivity.class);
        assertEquals("https://h5.tourapp.example/custom/story.html", shadowOf((WebView) banner.findViewById(R.id.web_bannerHomepage)).getLastLoadedUrl());
        list.performItemClick(row(0), 0, 0);
        list.performItemClick(row(3), 3, 3);
        // Header and footer rows started nothing as list items, so the queue of started screens is
        // empty.
        assertNull(shadowOf(main).getNextStartedActivity());

        View footer = row(3);
        footer.findViewById(R.id.linItem_custom_problem).performClick();
        WebView faq = (WebView) opened(main, H5_Custom_Activity.class).findViewById(R.id.web_customHomepage);
        assertEquals("https://h5.tripfund.example/custom/problem.html", shadowOf(faq).getLastLoadedUrl());
        footer.findViewById(R.id.linItem_custom_feedesc).performClick();
        H5_Custom_Activity fees = opened(main, H5_Custom_Activity.class);
        ShadowWebView web = shadowOf((WebView) fees.findViewById(R.id.web_customHomepage));
        assertEquals("https://h5.tripfund.example/custom/costs.html", web.getLastLoadedUrl());
        // With history available, the back key returns true and calls goBack once in the WebView
        // instead of closing the screen.
        web.setCanGoBack(true);
        assertTrue(fees.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }

    /** The list's row at this position, scrolled into view. */
    private View row(int position) {
        // setSelection scrolls; the wait lets layout place the row. Children are indexed from the
        // first visible row, so position 3 with first visible 1 is child 2.
        list.setSelection(position);
        Shown.waitFor(() -> list.getLastVisiblePosition() >= position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The screen that `from` started last, built and shown. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // The target screen is also built and brought up through setup, so its views can be read.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
