/*
 * Checks mailing visa material. The first stored user's id and token are written into
 * shared_caldadex as the login, SendToEmail_Activity is opened for template 7, and an address is
 * typed and sent. After the screen finishes, the success toast must show, and the newest record in
 * the backend's mails list must carry that address and template id.
 */
package com.caldadex.fragment.orders;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SendToEmail_ActivityTest {

    @Test
    public void visaMaterialIsMailedForTheTemplate() throws Exception {
        Backend.start();
        // Uses the first stored user, so the written token is one the backend holds.
        JSONObject user = new JSONArray(Backend.stored("users")).getJSONObject(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", user.getLong("userId")).putString("token", user.getString("token")).commit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendToEmail_Activity.class)
                .putExtra("templateId", 7).putExtra("title", "日本单次旅游签证");
        final SendToEmail_Activity activity = Robolectric.buildActivity(SendToEmail_Activity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_sendEmail_email)).setText("traveller@mail.example");
        activity.findViewById(R.id.tv_sendEmail_send).performClick();

        Backend.idleUntil(activity::isFinishing);
        assertEquals("发送成功，请注意查收邮件", ShadowToast.getTextOfLatestToast());
        JSONArray mails = new JSONArray(Backend.stored("mails"));
        // The newest mail is the last array entry; earlier records in the store are ignored.
        JSONObject mail = mails.getJSONObject(mails.length() - 1);
        assertEquals("traveller@mail.example", mail.getString("email"));
        assertEquals(7, mail.getInt("templateId"));
    }
}
