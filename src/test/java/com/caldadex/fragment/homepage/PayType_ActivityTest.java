/*
 * Drives a UnionPay payment. payWithUnionPay logs user 1001 in through shared preferences, opens
 * the pay screen for a fixed order, chooses UnionPay and submits, then waits until the plugin has
 * been started for a result. It runs the plugin activity and feeds its result code and intent back
 * to the screen. One test keeps the plugin's default answer and checks the cancel notice, the
 * screen finishing and the stored order still at status 0. The other sets a success answer and
 * looks for the order-refresh broadcast.
 */
package com.caldadex.fragment.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A UnionPay payment made through the plugin stand-in comes back unpaid to the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayType_ActivityTest {

    private static final String ORDER = "G20261201006"; // the seed's unpaid order of user 1001

    @Test
    public void unionPayComesBackUnpaid() throws Exception {
        PayType_Activity screen = payWithUnionPay();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户取消了支付", shadowOf(notice).getMessage().toString());
        // The negative button dismisses the notice; the looper is then idled so the screen's
        // posted finish runs.
        notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The first started intent is the plugin, and a second read returns null, showing that no
        // success screen followed.
        assertEquals(PayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(screen).getNextStartedActivity()); // no PaySecess_Activity
        // Backend.stored gives the stored orders as a JSON array string; the loop checks the
        // status of every entry whose code matches.
        JSONArray orders = new JSONArray(Backend.stored("orders"));
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("orderCode").equals(ORDER))
                assertEquals(0, orders.getJSONObject(i).getInt("orderStatus"));
    }

    /** A payment that goes through (only a test may set the plugin so) tells the order pages to reload. */
    @Test
    public void aPaymentThatGoesThroughReloadsTheOrderPages() throws Exception {
        // The plugin's answer is reset in finally, so a failure here does not leave it set for
        // other tests.
        UPPayAssistEx.setTestResult("success");
        try {
            payWithUnionPay();
        } finally {
            UPPayAssistEx.setTestResult(null);
        }
        assertEquals("支付成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every broadcast the application sent is scanned, because others may have been sent
        // around the refresh broadcast.
        boolean told = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            told |= "receive_reflesh_orderdetail".equals(sent.getAction());
        assertTrue(told);
    }

    /** The user picks UnionPay and submits; the plugin's answer comes back to the screen. */
    private static PayType_Activity payWithUnionPay() {
        Backend.start();
        // commit() writes synchronously, so the screen built just after sees the login.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1001).putString("token", "demo-token-1001").commit();
        PayType_Activity screen = Robolectric.buildActivity(PayType_Activity.class, new Intent()
                .putExtra("orderCode", ORDER).putExtra("totalFee", "300").putExtra("guideId", 2)).setup().get();
        screen.findViewById(R.id.lin_paytype_unionPay).performClick();
        screen.findViewById(R.id.tv_paytype_submit).performClick();
        // Submit first goes through the backend, so the test waits until the screen has started
        // the plugin for a result.
        Backend.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The tn extra must end with the order code's digits, which follow its leading letter.
        assertTrue(started.intent.getStringExtra("tn").endsWith("20261201006"));
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // Robolectric does not route results between activities, so receiveResult hands the
        // plugin's result code and intent to the screen by hand.
        shadowOf(screen).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return screen;
    }
}
