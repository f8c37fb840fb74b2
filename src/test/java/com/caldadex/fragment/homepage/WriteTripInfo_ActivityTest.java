/*
 * Logs in by SMS code from a login screen opened with a trip-form type, fills the trip form that
 * follows, and checks that the form text reaches the advisor's chat. The IM state is reset before
 * the backend starts and before any activity is built. The form's validation is walked one empty
 * or bad field at a time, each expecting its own toast, before a valid submit closes the form and
 * opens the chat with account kf10001.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;

import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Screens;
import com.netease.nim.uikit.caldadex.MyContact_Activity;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Asking a travel advisor from the home page: log in, fill the trip form, and the text goes to advisor kf10001's chat. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON) // the app sets up IM after the IM stand-in's reset
public class WriteTripInfo_ActivityTest {

    @Test
    public void tripFormIsCheckedAndSentToTheAdvisorsChat() {
        // The reset comes before Backend.start and before the first activity build, because
        // building the first activity is what creates the lazily loaded application.
        NimServer.reset();
        Backend.start();
        String mobile = "13900001804";
        // The "write_tripinfo" type is what makes a successful login continue to the trip form
        // checked below.
        VerifyCodeLogin_Activity login = Booking.open(VerifyCodeLogin_Activity.class, new Intent().putExtra("type", "write_tripinfo"));
        Screens.type(login, R.id.et_verifyLogin_mobile, mobile);
        Screens.toastAfterClick(login, R.id.tv_verifyLogin_getCode);
        // The code typed is the one the backend issued for this mobile after the get-code tap.
        Screens.type(login, R.id.et_verifyLogin_code, Backend.smsCode(mobile));
        login.findViewById(R.id.btn_verifyLogin_login).performClick();
        // Login completes asynchronously after the backend answers, so the test idles until the
        // login screen is finishing.
        Backend.idleUntil(login::isFinishing);
        WriteTripInfo_Activity form = Booking.next(login, WriteTripInfo_Activity.class);

        // Validation runs in a fixed order: destination first, then trip days, then days equal to
        // zero, each with its own toast.
        assertEquals("请输入目的地", toastAfterSure(form));
        Screens.type(form, R.id.et_writeTI_destination, "北海道");
        assertEquals("请输入出行天数", toastAfterSure(form));
        Screens.type(form, R.id.et_writeTI_tripdays, "0");
        assertEquals("出行天数不能为0", toastAfterSure(form));
        Screens.type(form, R.id.et_writeTI_tripdays, "5");
        // One tap on each plus button; the sent message below expects 2 adults and 1 child.
        form.findViewById(R.id.iv_writeTI_add1).performClick();
        form.findViewById(R.id.iv_writeTI_add2).performClick();
        form.findViewById(R.id.btn_writeTI_sure).performClick();
        // A valid form finishes on the click itself, without idling.
        assertTrue(form.isFinishing());

        MyContact_Activity chat = Booking.next(form, MyContact_Activity.class);
        assertEquals("kf10001", chat.getIntent().getStringExtra("account"));
        List<IMMessage> sent = NimServer.messages("kf10001");
        // The last message in kf10001's conversation must carry the form fields in this exact
        // layout, with a newline between lines and a tab between the adult and child counts.
        assertEquals("目的地：北海道\n天数：5天\n成人：2人 \t 儿童：1人", sent.get(sent.size() - 1).getContent());
    }

    /**
     * Counts toasts, taps the sure button, and requires exactly one new toast straight away
     * without idling, so these validation toasts must be shown during the click itself; returns
     * that toast's text.
     */
    private static String toastAfterSure(WriteTripInfo_Activity form) {
        int shown = ShadowToast.shownToastCount();
        form.findViewById(R.id.btn_writeTI_sure).performClick();
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }
}
