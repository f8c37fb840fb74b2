package com.caldadex.testing;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Chat in the app's tests: the chat user and the app's login. */
public final class Chat {
    /** The chat tests' own user (the first login registers it), so other tests' users keep their tokens. */
    public static final String MOBILE = "13900000015";

    private Chat() { }

    /** Logs in on the SMS-code screen as the Messages tab opens it (which also signs in to chat). */
    public static void login(String mobile) {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCodeLogin_Activity.class).putExtra("type", "msg");
        VerifyCodeLogin_Activity a = Robolectric.buildActivity(VerifyCodeLogin_Activity.class, intent).setup().get();
        type(a, R.id.et_verifyLogin_mobile, mobile);
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(R.id.tv_verifyLogin_getCode).performClick();
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        type(a, R.id.et_verifyLogin_code, Backend.smsCode(mobile));
        a.findViewById(R.id.btn_verifyLogin_login).performClick();
        Backend.idleUntil(a::isFinishing);
    }

    /** The screen that the activity started last, built and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
