/*
 * Builds a guide pickup order through Booking, submits its review and reuses the pay intent that
 * the review started to open the pay screen more than once. Each wallet attempt is read from the
 * pop-up the screen shows and dismissed with its OK. Each attempt must then end on the order's
 * detail screen, with the stored status still 0. The WeChat result test hands PayResp objects
 * straight to WXPayEntryActivity.onResp and checks how the open pay screen reacts to each error
 * code.
 */
package com.caldadex.fragment.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.mine.OrderDetail_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying a submitted guide order with WeChat (no WeChat app here) or Alipay (the served SDK finds
 * no Alipay app and no Alipay network): each says so, and the user lands on the unpaid order's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PayType_ActivityWalletsTest {

    @Test
    public void weChatAndAlipayLeaveTheOrderUnpaid() throws Exception {
        SubmitOrder review = Booking.pickupOrder("13900001803");
        review.findViewById(R.id.tv_submitorder_submit).performClick();
        Backend.idleUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(review).getNextStartedActivity();
        // The order code is taken from the started intent, so later checks follow the order the
        // backend actually created.
        String orderCode = payIntent.getStringExtra("orderCode");

        PayType_Activity pay = Booking.open(PayType_Activity.class, payIntent);
        // 250 is the pickup order's total as the pay screen formats it.
        assertEquals("￥250.0", Booking.text(pay, R.id.tv_paytype_totalFee));
        pay.findViewById(R.id.lin_paytype_weichatPay).performClick();
        // Without the WeChat app the screen answers with a pop-up rather than a toast.
        assertEquals("未安装微信！", tapPayAndReadPopUp(pay));
        assertUnpaidDetailOpened(pay, orderCode);
        assertTrue(review.isFinishing()); // the pay screen closed the order review

        // A fresh pay screen from the same intent, with no method tapped, so the screen's default
        // choice is paid.
        pay = Booking.open(PayType_Activity.class, payIntent);
        assertEquals("系统繁忙，请稍后再试;", tapPayAndReadPopUp(pay));
        assertUnpaidDetailOpened(pay, orderCode);
    }

    /** WeChat's pay result, handed to WXPayEntryActivity: paid goes on to PaySecess, cancelled closes the pay screen. */
    @Test
    public void weChatPayResultReachesThePayScreen() throws Exception {
        SubmitOrder review = Booking.pickupOrder("13900001804");
        review.findViewById(R.id.tv_submitorder_submit).performClick();
        Backend.idleUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(review).getNextStartedActivity();

        // Kept as a controller so this screen can be destroyed once its result has been checked.
        ActivityController<PayType_Activity> paid = Robolectric.buildActivity(PayType_Activity.class, payIntent).setup();
        paid.get().findViewById(R.id.lin_paytype_weichatPay).performClick();
        // In the opensdk an errCode of 0 means success; the entry activity finishes after handing
        // the result on.
        assertTrue(weChatPayResult(0).isFinishing());
        assertTrue(paid.get().isFinishing());
        // A successful payment moves on to the success screen.
        assertEquals(PaySecess_Activity.class.getName(), shadowOf(paid.get()).getNextStartedActivity().getComponent().getClassName());
        paid.destroy();

        PayType_Activity pay = Booking.open(PayType_Activity.class, payIntent);
        // -2 is the opensdk's user-cancel code, which should produce a toast and close the pay
        // screen.
        weChatPayResult(-2);
        assertEquals("取消微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    /** The pay response that the opensdk hands WXPayEntryActivity, delivered to the pay screen. */
    private static WXPayEntryActivity weChatPayResult(int errCode) {
        // Built with no intent, because the response is passed to onResp directly.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // Idles the entry's looper so whatever it posts for the pay screen runs before the checks.
        shadowOf(entry.getMainLooper()).idle();
        return entry;
    }

    /** Taps pay, waits for the pay screen's pop-up, reads it and taps its OK. */
    private static String tapPayAndReadPopUp(PayType_Activity pay) {
        // The previous latest dialog is remembered, so the wait ends only on a new pop-up and not
        // on one left from an earlier attempt.
        Dialog before = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.tv_paytype_submit).performClick();
        // The payment attempt goes through the backend first, so the pop-up arrives later.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog popUp = ShadowDialog.getLatestDialog();
        String text = ((TextView) popUp.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString();
        popUp.findViewById(R.id.tvSure_del_pic).performClick();
        return text;
    }

    private static void assertUnpaidDetailOpened(PayType_Activity pay, String orderCode) throws Exception {
        // Lets the work posted by the OK tap run before the finish and start checks.
        shadowOf(pay.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderCode, detail.getStringExtra("orderCode"));
        // from = 2 is the extra the pay screen sets, and the default of 0 makes a missing extra
        // fail.
        assertEquals(2, detail.getIntExtra("from", 0));
        // Booking.storedOrder reads the backend's copy, so the unpaid state is checked on the
        // backend and not only on screen.
        assertEquals(0, Booking.storedOrder(orderCode).getInt("orderStatus"));
    }
}
