/*
 * Opens LoginMain_Activity the way the app does, from the intent the code-login screen starts when
 * its password link is tapped, with the in-process Backend running. The code-login activity is
 * kept in a field so the success test can check that it closes too. A wrong password must toast
 * the server's message and leave the user logged out. The right one opens MainActivity, finishes
 * both screens and stores user id 1002.
 */
package com.caldadex.login_regist;

import android.content.Intent;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.tools.MyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.caldadex.testing.Screens.toastAfterClick;
import static com.caldadex.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password login, opened from the SMS-code login screen's "password login" link. */
@RunWith(RobolectricTestRunner.class)
public class LoginMain_ActivityTest {

    private VerifyCodeLogin_Activity codeLogin;

    private LoginMain_Activity open() {
        Backend.start();
        codeLogin = Robolectric.buildActivity(VerifyCodeLogin_Activity.class).setup().get();
        codeLogin.findViewById(R.id.lin_verifyLogin_pwd).performClick();
        Intent intent = shadowOf(codeLogin).getNextStartedActivity();
        // The link must pass type "verifyLogin", the same extra LoginFormRulesTest sets by hand.
        assertEquals("verifyLogin", intent.getStringExtra("type"));
        return Robolectric.buildActivity(LoginMain_Activity.class, intent).setup().get();
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginMain_Activity a = open();
        type(a, R.id.etLogin_mobile, "13800000002");
        type(a, R.id.etLogin_pwd, "654321");
        assertEquals("密码错误", toastAfterClick(a, R.id.btnLogin_login));
        assertFalse(a.isFinishing());
        assertFalse(MyTools.userIsLogin(a));
    }

    @Test
    public void rightPasswordOpensMainAndClosesCodeLogin() {
        LoginMain_Activity a = open();
        type(a, R.id.etLogin_mobile, "13800000002");
        type(a, R.id.etLogin_pwd, "888888");
        a.findViewById(R.id.btnLogin_login).performClick();
        // Both screens finish asynchronously after the login response, so wait on both rather than
        // checking once.
        Backend.idleUntil(() -> a.isFinishing() && codeLogin.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MyTools.userIsLogin(a));
        assertEquals(1002L, MyTools.getUserId(a));
    }
}
