package com.caldadex.fragment.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.mine.OrderDetail_Activity;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        String orderCode = payIntent.getStringExtra("orderCode");

        PayType_Activity pay = Booking.open(PayType_Activity.class, payIntent);
        assertEquals("￥250.0", Booking.text(pay, R.id.tv_paytype_totalFee));
        pay.findViewById(R.id.lin_paytype_weichatPay).performClick();
        assertEquals("未安装微信！", tapPayAndReadPopUp(pay));
        assertUnpaidDetailOpened(pay, orderCode);
        assertTrue(review.isFinishing()); // the pay screen closed the order review

        pay = Booking.open(PayType_Activity.class, payIntent);
        assertEquals("系统繁忙，请稍后再试;", tapPayAndReadPopUp(pay));
        assertUnpaidDetailOpened(pay, orderCode);
    }

    /** Taps pay, waits for the pay screen's pop-up, reads it and taps its OK. */
    private static String tapPayAndReadPopUp(PayType_Activity pay) {
        Dialog before = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.tv_paytype_submit).performClick();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog popUp = ShadowDialog.getLatestDialog();
        String text = ((TextView) popUp.findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString();
        popUp.findViewById(R.id.tvSure_del_pic).performClick();
        return text;
    }

    private static void assertUnpaidDetailOpened(PayType_Activity pay, String orderCode) throws Exception {
        shadowOf(pay.getMainLooper()).idle();
        assertTrue(pay.isFinishing());
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderCode, detail.getStringExtra("orderCode"));
        assertEquals(2, detail.getIntExtra("from", 0));
        assertEquals(0, Booking.storedOrder(orderCode).getInt("orderStatus"));
    }
}
