/*
 * Opens the about screen from the Mine tab and checks its version text, the update dialog that the
 * update check produces, and the screens its rows start. It ends on the contact-service screen,
 * whose message row opens a chat with kf10000 and whose call row leads through a popup to a dial
 * intent.
 */
package com.caldadex.fragment.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import com.caldadex.Agreements_Activity;
import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.caldadex.fragment.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutUs_ActivityTest {

    @Test
    public void aboutShowsVersionFindsUpdateAndReachesService() {
        // Both storage permissions are granted on the application before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AboutUs_Activity a = Mine.open(R.id.lin_mine_aboutus, AboutUs_Activity.class);
        assertEquals("示例商城1.0", text(a, R.id.tv_aboutus_version));
        a.findViewById(R.id.tvAbout_checkUpdate).performClick();
        // The update check answers asynchronously, so the looper is idled until an alert dialog
        // exists.
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        a.findViewById(R.id.tvAbout_agreements).performClick();
        // getNextStartedActivity removes the intent it returns, so the privacy-policy check after
        // the next tap sees only that tap's screen.
        assertEquals(Agreements_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tvAbout_privatePolicy).performClick();
        assertEquals(Privacypolicy_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.tvAbout_contactService).performClick();
        ContactService_Activity service = Mine.next(a, ContactService_Activity.class);
        service.findViewById(R.id.lin_kefu_msg).performClick();
        assertEquals("kf10000", shadowOf(service).getNextStartedActivity().getStringExtra("account"));
        service.findViewById(R.id.lin_kefu_call).performClick();
        // The call row shows a popup window, and the dial intent is started from the button inside
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnDialog_contact_kefu_out).performClick();
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number keeps its space inside the tel URI.
        assertEquals("tel:+86 10000000000", dial.getData().toString());
    }
}
