/*
 * Checks, for each login form, the field lengths at which the submit button becomes clickable,
 * typing through Screens.type so text-change listeners run. Phone numbers are accepted at 2 and 20
 * characters and refused at 1 and 21. Codes and passwords are probed one below, at and one above
 * each limit. Each enabled call types both fields, so every check starts from the pair it names,
 * not from what the previous check left.
 */
package com.caldadex.login_regist;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.caldadex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.caldadex.testing.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** When each login form's button can be used, as the user types. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormRulesTest {

    /**
     * 21 digits, one more than the longest phone number accepted.
     */
    private static final String PHONE_21 = "123456789012345678901";

    /** Types the pair and tells whether the button then takes taps. */
    private static boolean enabled(Activity a, int first, String one, int second, String two, int button) {
        type(a, first, one);
        type(a, second, two);
        // Clickability is what these tests take as the button being enabled.
        return a.findViewById(button).isClickable();
    }

    @Test
    public void codeLoginTurnsBlueWithPhone2To20AndCode6() {
        VerifyCodeLogin_Activity a = Robolectric.buildActivity(VerifyCodeLogin_Activity.class).setup().get();
        int m = R.id.et_verifyLogin_mobile, c = R.id.et_verifyLogin_code, b = R.id.btn_verifyLogin_login;
        assertTrue(enabled(a, m, "13", c, "123456", b));
        // getCreatedFromResId tells which drawable resource the background came from: blue when
        // usable, gray when not, as the check below shows.
        assertEquals(R.drawable.btn_blue, shadowOf(((Button) a.findViewById(b)).getBackground()).getCreatedFromResId());
        assertTrue(enabled(a, m, "12345678901234567890", c, "123456", b));
        assertFalse(enabled(a, m, "1", c, "123456", b));
        assertEquals(R.drawable.pic_login_gray, shadowOf(((Button) a.findViewById(b)).getBackground()).getCreatedFromResId());
        assertFalse(enabled(a, m, PHONE_21, c, "123456", b));
        // The code must be exactly 6 digits: 5 here and 7 on the next line both fail.
        assertFalse(enabled(a, m, "13800000000", c, "12345", b));
        assertFalse(enabled(a, m, "13800000000", c, "1234567", b));
    }

    @Test
    public void passwordLoginNeedsPhone2To20AndPassword6To20() {
        LoginMain_Activity a = Robolectric.buildActivity(LoginMain_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginMain_Activity.class).putExtra("type", "verifyLogin")).setup().get();
        int m = R.id.etLogin_mobile, p = R.id.etLogin_pwd, b = R.id.btnLogin_login;
        // With an empty form the button starts unclickable.
        assertFalse(a.findViewById(b).isClickable());
        assertTrue(enabled(a, m, "13", p, "123456", b));
        assertTrue(enabled(a, m, "13800000000", p, "12345678901234567890", b));
        assertFalse(enabled(a, m, "1", p, "123456", b));
        assertFalse(enabled(a, m, PHONE_21, p, "123456", b));
        assertFalse(enabled(a, m, "13800000000", p, "12345", b));
        assertFalse(enabled(a, m, "13800000000", p, "123456789012345678901", b));
    }

    @Test
    public void registerNeedsPhone2To20Password6To20AndCode4() {
        RegisterOrForget_Activity a = Robolectric.buildActivity(RegisterOrForget_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOrForget_Activity.class)
                        .putExtra("type", "register").putExtra("returnType", "verifyLogin")).setup().get();
        int m = R.id.etRegister_mobile, p = R.id.etRegister_pwd, b = R.id.btnRegister_send;
        assertFalse(a.findViewById(b).isClickable());
        // The code is typed once and stays at 4 digits through the checks below, which vary only
        // phone and password.
        type(a, R.id.etRegister_code, "1234");
        assertTrue(enabled(a, m, "13", p, "123456", b));
        assertTrue(enabled(a, m, "12345678901234567890", p, "12345678901234567890", b));
        assertFalse(enabled(a, m, "1", p, "123456", b));
        assertFalse(enabled(a, m, PHONE_21, p, "123456", b));
        assertFalse(enabled(a, m, "13800000000", p, "12345", b));
        assertFalse(enabled(a, m, "13800000000", p, "123456789012345678901", b));
        // Shortening the code to 3 digits leaves the button unclickable.
        type(a, R.id.etRegister_code, "123");
        assertFalse(a.findViewById(b).isClickable());
    }
}
