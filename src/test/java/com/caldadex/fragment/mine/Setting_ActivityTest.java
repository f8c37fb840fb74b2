/*
 * Checks sign-out from settings. After a password login, confirming the sign-out dialog must clear
 * the login state and the token in the shared_caldadex preferences and finish the screen. It must
 * also open the verification-code login with type signout.
 */
package com.caldadex.fragment.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.caldadex.testing.Screens.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Setting_ActivityTest {

    @Test
    public void signOutClearsUserAndOpensLogin() {
        passwordLogin("13800000002", "888888");
        Setting_Activity a = Robolectric.buildActivity(Setting_Activity.class).setup().get();
        // Precondition: without a logged-in user, the later assertFalse would pass without
        // sign-out doing anything.
        assertTrue(MyTools.userIsLogin(a));

        a.findViewById(R.id.btnSetting_signout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出该账号？", ((TextView) dialog.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString());
        // The dialog uses ids named after other dialogs; tvSure_del_pic is its confirm button
        // here, as the tip text checked just above shows.
        dialog.findViewById(R.id.tvSure_del_pic).performClick();

        assertFalse(MyTools.userIsLogin(a));
        // The default of "" means a removed token and an empty one both pass.
        assertEquals("", a.getSharedPreferences("shared_caldadex", 0).getString("token", ""));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VerifyCodeLogin_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("signout", next.getStringExtra("type"));
    }
}
