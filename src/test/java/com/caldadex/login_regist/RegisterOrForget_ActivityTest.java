/*
 * Drives RegisterOrForget_Activity in its three modes (register, forgot password, set password),
 * each reached from a LoginMain_Activity built with type "verifyLogin". Each test starts the
 * backend through loginScreen and follows the intent the login screen started into open. It then
 * requests and types the SMS code with typeCode, and checks the toast and the user record the
 * backend stored, whose password must equal MyTools.md5 of the typed text. The register test hands
 * its result code back to the login screen, which must then finish. The other two log in again
 * with passwordLogin and expect MainActivity to start next.
 */
package com.caldadex.login_regist;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.caldadex.testing.Screens.passwordLogin;
import static com.caldadex.testing.Screens.storedUser;
import static com.caldadex.testing.Screens.toastAfterClick;
import static com.caldadex.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reset and set a password, each opened from the password login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrForget_ActivityTest {

    /**
     * Backend.start runs before the build so that clicks made during the test reach a running
     * backend.
     */
    private static LoginMain_Activity loginScreen() {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginMain_Activity.class).putExtra("type", "verifyLogin");
        return Robolectric.buildActivity(LoginMain_Activity.class, intent).setup().get();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views can be
     * found and clicked at once.
     */
    private static RegisterOrForget_Activity open(Intent intent) {
        return Robolectric.buildActivity(RegisterOrForget_Activity.class, intent).setup().get();
    }

    /** Asks for a code for the phone and types the one the stand-in sent. */
    private static void typeCode(RegisterOrForget_Activity r, String mobile) {
        type(r, R.id.etRegister_mobile, mobile);
        // toastAfterClick returns only after a new toast appears, which follows the backend's
        // answer, so the code read on the next line has already been sent for this phone.
        assertEquals("验证码已发送，请注意查收", toastAfterClick(r, R.id.btnRegister_getcode));
        type(r, R.id.etRegister_code, Backend.smsCode(mobile));
    }

    private static String title(RegisterOrForget_Activity r) {
        return ((TextView) r.findViewById(R.id.tvRegister_title)).getText().toString();
    }

    @Test
    public void registerStoresNewUserWithMd5Password() throws Exception {
        LoginMain_Activity login = loginScreen();
        login.findViewById(R.id.tvLogin_register).performClick();
        // The register link starts the screen for a result; keeping this request lets the test
        // feed the result back to the same request later.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        RegisterOrForget_Activity r = open(asked.intent);
        typeCode(r, "13700000201");
        type(r, R.id.etRegister_pwd, "12345");
        Button send = r.findViewById(R.id.btnRegister_send);
        // With a five-character password the button is not clickable, yet performClick still runs
        // its listener, so the screen's own check answers with the 6-20 length toast.
        assertFalse(send.isClickable());
        send.performClick(); // the screen's own check behind the gray button
        assertEquals("密码为6-20位", ShadowToast.getTextOfLatestToast());

        // Eight characters is inside 6-20, so this send goes through and the screen finishes once
        // the backend answers.
        type(r, R.id.etRegister_pwd, "abc12345");
        send.performClick();
        Backend.idleUntil(r::isFinishing);
        // Only the result code is handed back, with null data; the login screen finishing on it
        // shows that it closes after a registration.
        shadowOf(login).receiveResult(asked.intent, shadowOf(r).getResultCode(), null);
        assertTrue(login.isFinishing());
        JSONObject user = storedUser("13700000201");
        assertEquals(MyTools.md5("abc12345"), user.getString("password"));
        assertEquals(user.getLong("userId"), MyTools.getUserId(r));
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        LoginMain_Activity login = loginScreen();
        login.findViewById(R.id.tvLogin_forget).performClick();
        // The forgot link uses a plain start rather than a start for result, so
        // getNextStartedActivity finds it.
        RegisterOrForget_Activity r = open(shadowOf(login).getNextStartedActivity());
        assertEquals("忘记密码？", title(r));
        typeCode(r, "13800000004");
        type(r, R.id.etRegister_pwd, "newpass1");
        assertEquals("新密码设置成功!", toastAfterClick(r, R.id.btnRegister_send));
        assertEquals(MyTools.md5("newpass1"), storedUser("13800000004").getString("password"));

        // passwordLogin builds a fresh login screen and waits for it to finish; MainActivity
        // starting next proves the new password is accepted.
        LoginMain_Activity again = passwordLogin("13800000004", "newpass1");
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setPasswordForUserWithoutOneThenLogIn() throws Exception {
        LoginMain_Activity login = loginScreen();
        type(login, R.id.etLogin_mobile, "13800000003");
        type(login, R.id.etLogin_pwd, "anything1");
        // This phone is a user with no password set, so any typed password ends in the dialog
        // rather than a login.
        login.findViewById(R.id.btnLogin_login).performClick();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该手机号已注册未设密码", ((TextView) dialog.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        // Confirming the dialog opens the register screen in its set-password mode, titled 设置密码.
        dialog.findViewById(R.id.tvSure_del_pic).performClick();

        RegisterOrForget_Activity r = open(shadowOf(login).getNextStartedActivity());
        assertEquals("设置密码", title(r));
        typeCode(r, "13800000003");
        type(r, R.id.etRegister_pwd, "mypass66");
        assertEquals("新密码设置成功!", toastAfterClick(r, R.id.btnRegister_send));
        assertEquals(MyTools.md5("mypass66"), storedUser("13800000003").getString("password"));

        LoginMain_Activity again = passwordLogin("13800000003", "mypass66");
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
