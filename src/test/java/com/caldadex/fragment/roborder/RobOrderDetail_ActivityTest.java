/*
 * Drives RobOrderDetail_Activity under Robolectric against the in-process Backend, logged in by
 * writing a user id and token straight into the shared preferences the app reads. Each screen is
 * built from the intent tapOrder makes for an order code. open then waits until the order code
 * view shows that code, which marks the detail load as done. Button taps are checked through the
 * intents the shadow activity records, the confirm flow through the latest dialog and toast, and
 * its lasting effect through the orders JSON the backend stores. The second test reloads the
 * screen by pausing and resuming it and checks that the pay countdown still drops one second per
 * tick.
 */
package com.caldadex.fragment.roborder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;
import com.netease.nim.uikit.caldadex.MyContact_Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.caldadex.fragment.orders.MycustomOrder_ActivityTest.tapOrder;
import static com.caldadex.fragment.orders.MycustomOrder_ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine → orders → transfer orders of seed user 1020: pay, cancel, call, chat, confirm the service, confirm the refund. */
@RunWith(RobolectricTestRunner.class)
public class RobOrderDetail_ActivityTest {

    @Test
    public void transferOrdersPayCancelCallChatAndConfirm() throws Exception {
        // Started before the preferences are written and before any screen is built, so that
        // requests made during setup reach it.
        Backend.start();
        // commit rather than apply writes synchronously, so the screens built next already see
        // user 1020 and the token.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1020).putString("token", "demo-token-1020").commit();

        RobOrderDetail_Activity unpaid = open("P20261201028");
        // The four views are joined with spaces into one assertion, so a failure prints all of
        // them at once.
        assertEquals("CA925 新宿王子酒店 待支付 ￥400.0", text(unpaid, R.id.tv_robOrder_aircode) + " " + text(unpaid, R.id.tv_robOrder_place)
                + " " + text(unpaid, R.id.tv_orderdetail_feeTitle) + " " + text(unpaid, R.id.tv_orderdetail_totalFee));
        // Drains posted UI work so the untappable check sees the settled view tree.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", Shown.untappable(unpaid.getWindow().getDecorView()).toString()); // back, pay and cancel can be tapped
        unpaid.findViewById(R.id.tv_orderdetail_comment).performClick(); // 付款
        // getNextStartedActivity pops the recorded intent, so the later read for cancel sees only
        // what the cancel flow started.
        Intent pay = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(PayType_Activity.class.getName(), pay.getComponent().getClassName());
        assertEquals("￥400.0", pay.getStringExtra("totalFee"));
        unpaid.findViewById(R.id.tv_orderdetail_tousu).performClick(); // 取消订单
        // The cancel button only opens a confirmation dialog; the cancel screen starts after its
        // sure button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialog_cancelorder_sure).performClick();
        Intent cancel = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(CancelOrder_Activity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("cancel", cancel.getStringExtra("type"));

        // A fresh activity for a second order of the same user, where the shared action button is
        // labelled for confirming the service.
        RobOrderDetail_Activity started = open("P20261201026");
        assertEquals("确认服务", text(started, R.id.tv_orderdetail_comment));
        started.findViewById(R.id.lin_orderdetail_contactGuide).performClick();
        Intent dial = shadowOf(started).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI doubles as the assertion message, so a failure prints the number that was
        // dialled.
        assertTrue(dial.getData().toString(), dial.getData().toString().startsWith("tel:+86"));
        started.findViewById(R.id.lin_orderdetail_contactKefu).performClick();
        Intent chat = shadowOf(started).getNextStartedActivity();
        assertEquals(MyContact_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("kf10000", chat.getStringExtra("account"));
        // confirm taps the same comment view that paid above; on this order it ends with the
        // screen finishing and a toast.
        assertEquals("服务已完成！", confirm(started));
        // Reads orderStatus back from the backend's stored orders to prove the confirmation
        // reached the server and not just the UI.
        assertEquals(3, status("P20261201026"));

        RobOrderDetail_Activity refunding = open("P20261201027");
        assertEquals("送机服务 实际退款金额：￥300.0 确认退款", text(refunding, R.id.tv_robOrder_name) + " "
                + text(refunding, R.id.tvState_orderDetail_refundPrice) + " " + text(refunding, R.id.tv_orderdetail_comment));
        // The same confirm helper serves the refund, because the refund order reuses the comment
        // view as its action button.
        assertEquals("退款成功！", confirm(refunding));
        assertEquals(6, status("P20261201027"));
    }

    @Test
    public void payCountdownKeepsTimeAfterAReload() {
        Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1020).putString("token", "demo-token-1020").commit();
        // Built through a controller kept in c, unlike open, so the same activity can be paused
        // and resumed later.
        ActivityController<RobOrderDetail_Activity> c = Robolectric.buildActivity(RobOrderDetail_Activity.class, tapOrder("P20261201028")).setup();
        RobOrderDetail_Activity a = c.get();
        Backend.idleUntil(() -> text(a, R.id.tv_orderdetail_orderCode).equals("P20261201028"));
        // Broadcast with the refresh action; idling the main looper next lets any receiver on it
        // run before the view is blanked.
        a.sendBroadcast(new Intent("receive_reflesh_orderdetail")); // a payment went through
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) a.findViewById(R.id.tv_orderdetail_orderCode)).setText("");
        // With the order code blanked just above, the wait below can only end once the pause and
        // resume have made the screen reload.
        c.pause().resume();
        Backend.idleUntil(() -> text(a, R.id.tv_orderdetail_orderCode).equals("P20261201028"));
        // Idles one second so the countdown has ticked since the reload before the baseline is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int before = seconds(text(a, R.id.tvTimedown_orderdetail_pay));
        // each tick's new text waits for the frame it asks for, so ten ticks take a little over 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        // Exactly ten: a difference of 20 would mean two timers run after the reload, and fewer
        // would mean ticks were lost.
        assertEquals(10, before - seconds(text(a, R.id.tvTimedown_orderdetail_pay)));
    }

    /**
     * Parses minutes before 分 and seconds before 秒, e.g. "14分05秒" becomes ["14", "05"] and 14 * 60
     * + 5 = 845; text without 分 leaves one element and throws.
     */
    private static int seconds(String minSec) {
        String[] p = minSec.replace("秒", "").split("分");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /**
     * Waits on the order code view rather than a fixed delay, because the detail arrives
     * asynchronously from Backend.
     */
    private static RobOrderDetail_Activity open(String orderCode) {
        RobOrderDetail_Activity a = Robolectric.buildActivity(RobOrderDetail_Activity.class, tapOrder(orderCode)).setup().get();
        Backend.idleUntil(() -> text(a, R.id.tv_orderdetail_orderCode).equals(orderCode));
        return a;
    }

    /** Taps the action button, agrees in the dialog and returns the toast once the screen has closed. */
    private static String confirm(RobOrderDetail_Activity a) {
        a.findViewById(R.id.tv_orderdetail_comment).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // tvSure_del_pic is the agree button of this dialog, a different id from the cancel
        // dialog's sure button.
        ask.findViewById(R.id.tvSure_del_pic).performClick();
        // Returns once the activity is finishing, so the toast read next is the one shown when the
        // action completes.
        Backend.idleUntil(a::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Scans the stored orders array in order and returns the first match; -1 for an unknown code
     * makes any status assertion fail.
     */
    private static int status(String orderCode) throws Exception {
        JSONArray orders = new JSONArray(Backend.stored("orders"));
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i).getString("orderCode").equals(orderCode)) return orders.getJSONObject(i).getInt("orderStatus");
        return -1;
    }
}
