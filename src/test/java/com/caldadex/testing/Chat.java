package com.caldadex.testing;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.netease.nimlib.sdk.NimServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Chat in the app's tests: the IM stand-in's accounts, named from the backend stand-in's data, and the app's login. */
public final class Chat {
    /** The chat tests' own user (the first login registers it), so other tests' users keep their tokens. */
    public static final String MOBILE = "13900000015";

    private Chat() { }

    /**
     * Gives the IM stand-in the names and avatars of the accounts the app chats with, as the real
     * servers share them: users as "ts"+userId (the service numbers 10000/10001 as "kf"+mobile),
     * guides as "gs"+guideId. Call it after NimServer.reset().
     */
    public static void users() throws JSONException {
        Backend.start();
        JSONArray users = new JSONArray(Backend.stored("users"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            String mobile = u.getString("mobile");
            boolean kf = mobile.equals("10000") || mobile.equals("10001");
            NimServer.putUser(kf ? "kf" + mobile : "ts" + u.getLong("userId"), u.getString("nickname"), u.getString("avatar"));
        }
        JSONArray guides = new JSONArray(Backend.stored("guides"));
        for (int i = 0; i < guides.length(); i++) {
            JSONObject g = guides.getJSONObject(i);
            NimServer.putUser("gs" + g.getInt("guideId"), g.getString("nickname"), g.getString("avatar"));
        }
    }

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
