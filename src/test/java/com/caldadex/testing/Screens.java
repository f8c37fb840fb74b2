package com.caldadex.testing;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.login_regist.LoginMain_Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the login screens: type, tap and read the toast; and what the stand-in stored. */
public final class Screens {
    private Screens() { }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view, waits for the toast that follows (after the stand-in's answer) and returns its text. */
    public static String toastAfterClick(Activity a, int id) {
        int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        Backend.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in's user record for this phone, or null. */
    public static JSONObject storedUser(String mobile) throws JSONException {
        JSONArray users = new JSONArray(Backend.stored("users"));
        for (int i = 0; i < users.length(); i++)
            if (mobile.equals(users.getJSONObject(i).getString("mobile"))) return users.getJSONObject(i);
        return null;
    }

    /** Logs in on the password screen as the code-login screen opens it; returns it once it has finished. */
    public static LoginMain_Activity passwordLogin(String mobile, String password) {
        Backend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginMain_Activity.class).putExtra("type", "verifyLogin");
        LoginMain_Activity a = Robolectric.buildActivity(LoginMain_Activity.class, intent).setup().get();
        type(a, R.id.etLogin_mobile, mobile);
        type(a, R.id.etLogin_pwd, password);
        a.findViewById(R.id.btnLogin_login).performClick();
        Backend.idleUntil(a::isFinishing);
        return a;
    }
}
