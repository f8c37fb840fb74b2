/*
 * Tests visa and WiFi order details. The first test logs in as seed user 1020, opens each order
 * through tapOrder, and checks the price, state, recipient and applicant fields. It also checks
 * that the visa cancel dialog leads to CancelOrder_Activity with showDesc set. The second logs in
 * as 1027 and, for an unpaid visa order and an unpaid WiFi order, uses tenSecondsAfterAReload to
 * require the pay countdown to drop by exactly 10 over 10 seconds after a broadcast-and-resume
 * reload.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.caldadex.fragment.orders.MycustomOrder_ActivityTest.tapOrder;
import static com.caldadex.fragment.orders.MycustomOrder_ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine → orders → a paid visa order and a courier WiFi order of seed user 1020; unpaid ones of seed user 1027. */
@RunWith(RobolectricTestRunner.class)
public class VisaOrders_ActivityTest {

    @Test
    public void visaAndWifiOrdersShowTheirDetailsAndVisaCanBeCancelled() {
        Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1020).putString("token", "demo-token-1020").commit();

        VisaOrders_Activity visa = Robolectric.buildActivity(VisaOrders_Activity.class, tapOrder("V20261201024")).setup().get();
        Backend.idleUntil(() -> text(visa, R.id.tv_visadetail_name).equals("泰国签证"));
        // Unit price, count and total: 300.0 x2 gives 600.0.
        assertEquals("￥300.0  x2 ￥600.0", text(visa, R.id.tv_visadetail_price) + " " + text(visa, R.id.tv_visadetail_number)
                + " " + text(visa, R.id.tv_visadetail_totalFee));
        assertEquals("已付款 待收件 待寄出", text(visa, R.id.tvState_orderdetail_one) + " " + text(visa, R.id.tvState_orderdetail_two)
                + " " + text(visa, R.id.tvState_orderdetail_three));
        assertEquals("收件人：接送机旅客", text(visa, R.id.tv_visadetail_receivePerson));
        // Two applicants, matching the x2 count above.
        assertEquals(2, ((ListView) visa.findViewById(R.id.list_visadetail_applyPerson)).getAdapter().getCount());
        visa.findViewById(R.id.tv_visadetail_tousu).performClick(); // labelled 取消订单
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.tvDialog_cancelorder_sure).performClick();
        Intent cancel = shadowOf(visa).getNextStartedActivity();
        assertEquals(CancelOrder_Activity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("V20261201024", cancel.getStringExtra("orderCode"));
        // With a default of false, this passes only if the extra is present and true.
        assertTrue(cancel.getBooleanExtra("showDesc", false));

        WifiOrderDetail wifi = Robolectric.buildActivity(WifiOrderDetail.class, tapOrder("W20261201025")).setup().get();
        Backend.idleUntil(() -> text(wifi, R.id.tv_wifidetail_orderCode).equals("W20261201025"));
        assertEquals("快递 ￥300.0/台 x10天x1台 ￥150.0", text(wifi, R.id.tv_wifidetail_pickupType) + " " + text(wifi, R.id.tv_wifidetail_deposit)
                + " " + text(wifi, R.id.tv_wifidetail_wifiDays) + " " + text(wifi, R.id.tv_wifidetail_totalFee));
        assertEquals("地址： 北京 海淀区 中关村1号", text(wifi, R.id.tv_wifidetail_receiveAddress));
        assertEquals("开机即可使用\n支持5台设备", text(wifi, R.id.tv_wifidetail_useMethod));
    }

    @Test
    public void payCountdownsKeepTimeAfterAReload() {
        Backend.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1027).putString("token", "demo-token-1027").commit();
        // A countdown that ran twice after the reload would drop 20, and one that stopped would
        // drop 0; only 10 passes.
        assertEquals(10, tenSecondsAfterAReload(VisaOrders_Activity.class, "V20261227001", R.id.tv_visadetail_name, R.id.tvTimedown_visaOrder_pay));
        assertEquals(10, tenSecondsAfterAReload(WifiOrderDetail.class, "W20261227002", R.id.tv_wifidetail_orderCode, R.id.tvTimedown_wifidetail_pay));
    }

    /** Opens the unpaid order, reloads it as after a payment broadcast and returns the seconds its countdown drops in 10 s. */
    private static int tenSecondsAfterAReload(Class<? extends Activity> screen, String orderCode, int loaded, int timer) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, tapOrder(orderCode)).setup();
        Activity a = c.get();
        // loaded is a field that becomes non-empty once the order's data is bound.
        Backend.idleUntil(() -> !text(a, loaded).isEmpty());
        a.sendBroadcast(new Intent("receive_reflesh_orderdetail")); // a payment went through
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) a.findViewById(loaded)).setText("");
        c.pause().resume();
        Backend.idleUntil(() -> !text(a, loaded).isEmpty());
        // One second of idle lets the countdown tick after the reload before the baseline is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int before = seconds(text(a, timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // For example, 14分50秒 before and 14分40秒 after gives 890 - 880 = 10.
        return before - seconds(text(a, timer));
    }

    /**
     * Parses text such as 14分30秒 into 14*60+30 = 870. The text needs a number before 分 and one
     * after it, or parseInt or the index p[1] throws.
     */
    private static int seconds(String minSec) {
        String[] p = minSec.replace("秒", "").split("分");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }
}
