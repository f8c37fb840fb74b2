/*
 * Drives the main screen's Mine tab against the local Backend. It covers what a logged-out user
 * sees, the SMS-code login the tab leads to, and where each menu row goes before and after a
 * session exists. Each test builds MainActivity, switches tabs through mineTab, taps views, and
 * reads the next started Intent through opened. Because opened takes that Intent off the shadow's
 * queue, every tap that starts a screen must be followed by exactly one opened call. Login state
 * comes either from the real login screen or from preferences written directly.
 */
package com.caldadex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.mine.AboutUs_Activity;
import com.caldadex.fragment.mine.ActiveList_Activity;
import com.caldadex.fragment.mine.Coupon_Activity;
import com.caldadex.fragment.mine.MyCollection_Activity;
import com.caldadex.fragment.mine.MyCustom_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.fragment.mine.Report_Activity;
import com.caldadex.fragment.mine.Setting_Activity;
import com.caldadex.fragment.mine.TobeGuide_Activity;
import com.caldadex.fragment.mine.UserSetting_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.webview.Invatation_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class Frag_MineTest {
    /**
     * The login phone number. After login the expected name, 用户1313, carries its last four digits,
     * and Backend's stored users must contain it.
     */
    private static final String MOBILE = "13900001313";

    @Before
    public void startBackend() {
        Backend.start();
    }

    @Test
    public void loggedOutMineLeadsToLoginThenShowsProfileAndTravelFund() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mineTab(controller);
        final TextView name = (TextView) main.findViewById(R.id.tvMine_login);
        final TextView fund = (TextView) main.findViewById(R.id.tv_mine_tripFee);
        // Logged out, the name slot shows the login prompt and the fund line shows 0元.
        assertEquals("点击登录", name.getText().toString());
        assertEquals("我的旅行基金: 0元", fund.getText().toString());

        name.performClick();
        // The type extra tells the login screen it was opened from this tab, here mine.
        Intent toLogin = opened(main, VerifyCodeLogin_Activity.class);
        assertEquals("mine", toLogin.getStringExtra("type"));
        // MainActivity is paused while the login screen runs and resumed after it finishes, so the
        // tab gets the lifecycle it would get when the user returns.
        controller.pause();
        VerifyCodeLogin_Activity login = Robolectric.buildActivity(VerifyCodeLogin_Activity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_verifyLogin_mobile)).setText(MOBILE);
        login.findViewById(R.id.tv_verifyLogin_getCode).performClick();
        // The code is read only once Backend has recorded one for this number, since the request
        // completes asynchronously.
        Backend.idleUntil(() -> Backend.smsCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.et_verifyLogin_code)).setText(Backend.smsCode(MOBILE));
        login.findViewById(R.id.btn_verifyLogin_login).performClick();
        // A successful login finishes its own screen, so isFinishing marks the end of the sign-in
        // round trip.
        Backend.idleUntil(login::isFinishing);

        controller.resume();
        // The wait is on the exact expected fund text, 50.0元, so the name and badge dot are read
        // only after the refreshed data has arrived.
        Backend.idleUntil(() -> fund.getText().toString().equals("我的旅行基金: 50.0元"));
        assertEquals("用户1313", name.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dot_mine_active).getVisibility());
        assertTrue(Backend.stored("users").contains(MOBILE));
    }

    @Test
    public void menuRowsOpenTheirScreensOrTheLogin() {
        // rows and screens are parallel arrays: index i of one must match index i of the other,
        // and the 7 in the first loop depends on this order.
        int[] rows = {R.id.tv_mine_orders, R.id.tv_mine_custom, R.id.tv_mine_coupon, R.id.lin_mine_active, R.id.lin_mine_invatation,
                R.id.lin_mine_collection, R.id.lin_mine_setting, R.id.lin_mine_tobeguide, R.id.lin_mine_report, R.id.lin_mine_aboutus};
        Class<?>[] screens = {MyOrders_Activity.class, MyCustom_Activity.class, Coupon_Activity.class, ActiveList_Activity.class, Invatation_Activity.class,
                MyCollection_Activity.class, Setting_Activity.class, TobeGuide_Activity.class, Report_Activity.class, AboutUs_Activity.class};
        MainActivity main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Logged out, indices 0 to 6 (orders through settings) each open the login with type
            // mine, while indices 7 to 9 open their own screens directly.
            if (i < 7) assertEquals("mine", opened(main, VerifyCodeLogin_Activity.class).getStringExtra("type"));
            else opened(main, screens[i]);
        }

        // commit() writes synchronously, so the MainActivity built next already reads user 1001
        // with this token and nickname.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1001).putString("token", "demo-token-1001").putString("nickname", "旅行者").commit();
        main = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            Intent intent = opened(main, screens[i]);
            // Only the orders row is checked for a from extra, 1; the invitation row's url must
            // end with the user id and token as query parameters.
            if (i == 0) assertEquals(1, intent.getIntExtra("from", 0));
            if (i == 4) assertTrue(intent.getStringExtra("url").endsWith("?userId=1001&token=demo-token-1001"));
        }
        main.findViewById(R.id.ivMine_icon).performClick();
        // The avatar passes the stored nickname on as the name extra.
        assertEquals("旅行者", opened(main, UserSetting_Activity.class).getStringExtra("name"));
        main.findViewById(R.id.iv_mine_ploblem).performClick();
        // The help icon opens a dialog rather than a screen, so it is read from the latest dialog.
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("什么是旅行基金？", ((TextView) help.findViewById(R.id.tvDialog_title)).getText().toString());
    }

    /**
     * Switches to the Mine tab and runs pending main-looper work so the tab's views are attached
     * before any findViewById, then returns the same activity.
     */
    private static MainActivity mineTab(ActivityController<MainActivity> controller) {
        controller.get().findViewById(R.id.main_bottom_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Intent opened(MainActivity main, Class<?> screen) {
        // If the tap started nothing, this is null and the next line throws; an Intent left unread
        // here would be picked up by the following call instead.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
