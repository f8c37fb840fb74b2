/*
 * Logs in by phone and password through Screens.passwordLogin, then checks that each MyTools
 * getter returns what the backend stored for that user. The token is read from the stored record,
 * not made up here, and both query strings are built from it. userIdAndToken2 must begin with ?
 * and userIdAndToken with &, so each fits at a different place in a URL. The saved login_pwd must
 * equal the MD5 of the typed password.
 */
package com.caldadex.login_regist;

import android.content.Context;

import com.caldadex.tools.MyTools;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.caldadex.testing.Screens.passwordLogin;
import static com.caldadex.testing.Screens.storedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user record a login stores, as MyTools reads it back. */
@RunWith(RobolectricTestRunner.class)
public class LoggedInUserTest {

    @Test
    public void myToolsReadsBackTheStoredUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Checked before the login, so the true result later comes from the login and not from
        // preferences left behind.
        assertFalse(MyTools.userIsLogin(context));
        passwordLogin("13800000002", "888888");

        JSONObject user = storedUser("13800000002");
        String token = user.getString("token");
        assertTrue(MyTools.userIsLogin(context));
        assertEquals(1002L, MyTools.getUserId(context));
        assertEquals(token, MyTools.getUserToken(context));
        assertEquals("?userId=1002&token=" + token, MyTools.userIdAndToken2(context));
        assertEquals("&userId=1002&token=" + token, MyTools.userIdAndToken(context));
        assertEquals("ts1002", MyTools.loginInfo(context).getAccount());
        assertEquals(user.getString("nickname"), MyTools.getUserName(context));
        assertEquals("13800000002", MyTools.getUserMobile(context));
        assertEquals(MyTools.md5("888888"), context.getSharedPreferences("shared_caldadex", 0).getString("login_pwd", ""));
    }
}
