/*
 * Tests VerifyCodeLogin_Activity, the SMS-code login screen, whose type extra picks where a login
 * leads: "mine" goes to MainActivity, "active" to Active_Activity with the user's id and token on
 * the page URL. open starts the backend and builds the screen. logIn requests a code, types the
 * one the backend sent, taps login, waits for the screen to finish and returns the intent it
 * started. Other tests cover the empty-phone check and the code countdown, a wrong code, an area
 * code picked through SelectCountry_Activity's result, and the WeChat button when no WeChat app
 * can be started.
 */
package com.caldadex.login_regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.mine.SelectCountry_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.webview.Active_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.caldadex.testing.Screens.storedUser;
import static com.caldadex.testing.Screens.toastAfterClick;
import static com.caldadex.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SMS-code login screen, opened as the Mine tab opens it (type "mine"). */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeLogin_ActivityTest {

    private static VerifyCodeLogin_Activity open(String type) {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeLogin_Activity.class).putExtra("type", type);
        return Robolectric.buildActivity(VerifyCodeLogin_Activity.class, intent).setup().get();
    }

    /** Requests a code for the phone and logs in with the one the stand-in sent; returns the next screen. */
    private static Intent logIn(VerifyCodeLogin_Activity a, String mobile) {
        type(a, R.id.et_verifyLogin_mobile, mobile);
        // The toast comes after the backend's answer, so Backend.smsCode already holds the code
        // sent to this phone.
        assertEquals("验证码已发送，请注意查收", toastAfterClick(a, R.id.tv_verifyLogin_getCode));
        type(a, R.id.et_verifyLogin_code, Backend.smsCode(mobile));
        a.findViewById(R.id.btn_verifyLogin_login).performClick();
        // Finishing marks the login as done; the screen started next is then read from the shadow.
        Backend.idleUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void requestingCodeNeedsPhoneThenCountsDown() {
        VerifyCodeLogin_Activity a = open("mine");
        // A phone of only spaces is refused with the enter-your-phone toast, without sending a
        // request.
        type(a, R.id.et_verifyLogin_mobile, "   ");
        a.findViewById(R.id.tv_verifyLogin_getCode).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_verifyLogin_mobile, "13700000101");
        assertEquals("验证码已发送，请注意查收", toastAfterClick(a, R.id.tv_verifyLogin_getCode));
        // The sent code has six characters.
        assertEquals(6, Backend.smsCode("13700000101").length());
        TextView getCode = a.findViewById(R.id.tv_verifyLogin_getCode);
        // The main looper is paused, so virtual time moves only through idleFor. 18 s into a 60 s
        // countdown leaves 42, or 41 if a tick lands on the boundary, hence the 4[12]S pattern.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("4[12]S"));
        assertFalse(getCode.isClickable());
        // 18 + 42 = 60 s in all; after that the label returns to 获取验证码 and the view takes clicks
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        VerifyCodeLogin_Activity a = open("mine");
        type(a, R.id.et_verifyLogin_mobile, "13700000102");
        // No code was requested for this phone, so the backend's 验证码错误 message is shown as a
        // toast.
        type(a, R.id.et_verifyLogin_code, "123456");
        assertEquals("验证码错误", toastAfterClick(a, R.id.btn_verifyLogin_login));
        // After the failed login the screen stays open and nothing is stored as a logged-in user.
        assertFalse(a.isFinishing());
        assertFalse(MyTools.userIsLogin(a));
    }

    @Test
    public void rightCodeLogsInAndStoresUser() throws Exception {
        VerifyCodeLogin_Activity a = open("mine");
        Intent next = logIn(a, "13700000103");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MyTools.userIsLogin(a));
        // The user id saved on the device must equal the id in the backend's record for the phone.
        assertEquals(storedUser("13700000103").getLong("userId"), MyTools.getUserId(a));
    }

    @Test
    public void activeLoginOpensActivityPageWithUser() {
        VerifyCodeLogin_Activity a = open("active");
        Intent next = logIn(a, "13700000104");
        assertEquals(Active_Activity.class.getName(), next.getComponent().getClassName());
        // userIdAndToken2 gives the "?userId=…&token=…" query, appended straight after the page
        // path.
        assertEquals("https://h5.tripfund.example/activity/index.html" + MyTools.userIdAndToken2(a), next.getStringExtra("url"));
    }

    @Test
    public void areaCodeComesFromCountryPicker() throws Exception {
        VerifyCodeLogin_Activity a = open("mine");
        a.findViewById(R.id.tv_verifyLogin_areacode).performClick();
        // Tapping the area code opens the country picker for a result.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SelectCountry_Activity.class.getName(), asked.intent.getComponent().getClassName());

        SelectCountry_Activity picker = Robolectric.buildActivity(SelectCountry_Activity.class, asked.intent).setup().get();
        ListView list = picker.findViewById(R.id.lvSel_country);
        // The picker's adapter is set only once its country list has arrived, so the test waits
        // for it before filtering.
        Backend.idleUntil(() -> list.getAdapter() != null);
        type(picker, R.id.et_selectCountry_word, "日本");
        // Typing 日本 filters the list; idling one second of virtual time lets posted work run
        // before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Feeds the picker's result code and data back into the login screen's onActivityResult.
        shadowOf(a).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("+81", ((TextView) a.findViewById(R.id.tv_verifyLogin_areacode)).getText().toString());
        // The label shows +81, and the later login stores districtId "81", so the picked code
        // reaches the backend.
        logIn(a, "9012345678");
        assertEquals("81", storedUser("9012345678").getString("districtId"));
    }

    /** The picker reloads its list when it comes back to the front; a row tapped meanwhile gives that row's country. */
    @Test
    public void countryTappedWhileThePickerReloadsIsTheOneChosen() {
        VerifyCodeLogin_Activity a = open("mine");
        a.findViewById(R.id.tv_verifyLogin_areacode).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The controller is kept so the picker can be paused and resumed after setup.
        ActivityController<SelectCountry_Activity> picking = Robolectric.buildActivity(SelectCountry_Activity.class, asked.intent).setup();
        SelectCountry_Activity picker = picking.get();
        ListView list = picker.findViewById(R.id.lvSel_country);
        Backend.idleUntil(() -> list.getAdapter() != null);
        // Pausing and resuming brings the picker back to the front, which reloads its list. A tap
        // on row 0 right after must still give that row's country, +33.
        picking.pause().resume();
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(a).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+33", ((TextView) a.findViewById(R.id.tv_verifyLogin_areacode)).getText().toString());
    }

    @Test
    public void wechatLoginFindsNoWeChatApp() {
        Activity a = open("mine");
        // checkActivities(true) makes a start fail for an intent no installed activity handles, as
        // on a device without WeChat.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a device: no WeChat app to start
        a.findViewById(R.id.lin_verifyLogin_wx).performClick();
        // The tap shows the waiting toast and sets the WeChat request type to "login", but no app
        // is installed, so nothing starts and the screen stays open.
        assertEquals("正在获取授权信息，请稍后..", ShadowToast.getTextOfLatestToast());
        assertEquals("login", MyConstant.WX_TYPE);
        assertFalse(MyApplication.getInstance().getWXAPI().isWXAppInstalled());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
