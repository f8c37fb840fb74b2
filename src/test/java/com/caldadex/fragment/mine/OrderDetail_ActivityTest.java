/*
 * Robolectric tests of the order detail screen reached from My orders. The first test taps the row
 * for order G19000000006 and waits for the detail to bind. It then checks the shown fields and
 * follows two paths: the contact-guide tap into a dial intent, and the cancel dialog into
 * CancelOrder_Activity with its extras. The second test builds the detail activity by hand and
 * stops after resume, so a contact-guide tap lands before the detail answer is handled; it expects
 * nothing started and the detail to load afterwards.
 */
package com.caldadex.fragment.mine;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.caldadex.fragment.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetail_ActivityTest {

    @Test
    public void paidOrderShowsItsDetailCallsTheGuideAndCancels() {
        MyOrders_Activity orders = Mine.open(R.id.tv_mine_orders, MyOrders_Activity.class);
        Mine.later();
        Mine.awaitRow((RecyclerView) orders.findViewById(R.id.recycler_myOrders), "订单编号：G19000000006").performClick();
        OrderDetail_Activity a = Mine.next(orders, OrderDetail_Activity.class);
        // The detail arrives asynchronously, so the field checks below wait for the order code to
        // be bound rather than racing the response.
        Backend.idleUntil(() -> text(a, R.id.tv_orderdetail_orderCode).equals("G19000000006"));
        assertEquals("2成人  1儿童", text(a, R.id.tv_orderdetail_persons));
        assertEquals("已付款", text(a, R.id.tvState_orderdetail_one));
        assertEquals("陪玩包车", text(a, R.id.tv_orderdetail_content));
        assertEquals("￥800.0", text(a, R.id.tv_orderdetail_totalFee));
        // The refund rules are one TextView holding one rule per line, joined with \n.
        assertEquals("出行前7天取消：全额退款\n出行前3天取消：退款50%\n出行前1天内取消：不退款", text(a, R.id.tv_orderdetail_refund));
        // every shown control can be tapped: the back button and the long content's last buttons get a size
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", Shown.untappable(a.getWindow().getDecorView()).toString());

        a.findViewById(R.id.lin_orderdetail_contactGuide).performClick();
        // getNextStartedActivity removes the intent it returns, so later checks see only what was
        // started after this point.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+81 900000101", dial.getData().toString());

        a.findViewById(R.id.tv_orderdetail_tousu).performClick();
        // Tapping tv_orderdetail_tousu only shows the dialog; confirming it is what starts the
        // cancel screen read next.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialog_cancelorder_sure).performClick();
        Intent cancel = shadowOf(a).getNextStartedActivity();
        assertEquals(CancelOrder_Activity.class.getName(), cancel.getComponent().getClassName());
        assertEquals("G19000000006", cancel.getStringExtra("orderCode"));
        assertEquals("cancel", cancel.getStringExtra("type"));
        // With a default of true, this passes only if the extra is present and set to false.
        assertFalse(cancel.getBooleanExtra("showDesc", true));
    }

    /** Tapping "contact guide" while the detail is still loading does nothing; the detail then shows. */
    @Test
    public void contactGuideBeforeTheDetailLoadsWaitsForIt() {
        MyOrders_Activity orders = Mine.open(R.id.tv_mine_orders, MyOrders_Activity.class);
        Mine.later();
        Mine.awaitRow((RecyclerView) orders.findViewById(R.id.recycler_myOrders), "订单编号：G19000000006").performClick();
        // resumed but not yet idled: the detail request has gone out and its answer is not handled yet
        ActivityController<OrderDetail_Activity> opening = Robolectric.buildActivity(OrderDetail_Activity.class,
                shadowOf(orders).getNextStartedActivity()).create().start().postCreate(null).resume();
        OrderDetail_Activity a = opening.get();
        a.findViewById(R.id.lin_orderdetail_contactGuide).performClick();
        // Null means the early tap neither dialed nor started anything while the guide data was
        // still unknown.
        assertNull(shadowOf(a).getNextStartedActivity());
        // visible() completes the lifecycle, after which the pending answer is handled and bound.
        opening.visible();
        Backend.idleUntil(() -> text(a, R.id.tv_orderdetail_orderCode).equals("G19000000006"));
        assertEquals("已付款", text(a, R.id.tvState_orderdetail_one));
    }
}
