/*
 * Drives the order list through paying, cancelling, confirming service and accepting a refund,
 * each on its own seeded order, and checks the backend's stored status after each. A second test
 * builds the cancel screen directly for an order the backend refuses to cancel and checks that no
 * wait dialog stays open after either of two refused taps. A third sends the list's refresh
 * broadcast and checks that the reload keeps the same number of rows. The helpers at the end read
 * the latest dialog's tip text and look up a stored order by its code.
 */
package com.caldadex.fragment.mine;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Screens;
import com.caldadex.testing.Shown;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.caldadex.fragment.mine.Mine.row;
import static com.caldadex.fragment.mine.Mine.text;
import static com.caldadex.fragment.mine.Mine.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyOrders_ActivityTest {

    @Test
    public void ordersListPaysCancelsConfirmsAndAcceptsRefund() throws Exception {
        MyOrders_Activity a = Mine.open(R.id.tv_mine_orders, MyOrders_Activity.class);
        // Lets the delayed list refresh start before rows are looked for.
        Mine.later();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_myOrders);
        View unpaid = Mine.awaitRow(list, "订单编号：G19000000001");
        assertEquals("待付款", text(unpaid, R.id.tvItem_myorders_state));
        // The services text ends with a newline, and the expected string includes it.
        assertEquals("陪玩包车(丰田埃尔法5座) 1天\n", text(unpaid, R.id.tvItem_myorders_services));
        unpaid.findViewById(R.id.tvItem_myorders_payOrRefund).performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayType_Activity.class.getName(), pay.getComponent().getClassName());
        // Here totalFee is passed as a plain "800.0" without a currency sign.
        assertEquals("800.0", pay.getStringExtra("totalFee"));

        row(list, "订单编号：G19000000002").findViewById(R.id.tvItem_myorders_cancel).performClick();
        // MainActivity's update prompt may open meanwhile: wait for the cancel dialog itself
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDialog_cancelorder_price) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The stated 80% rule gives 640.0 from a paid amount of 800.0.
        assertEquals("实际退款金额：640.0元\n原因：按退订政策退还实付金额的80%，旅行基金与优惠券原路退回",
                ((TextView) ask.findViewById(R.id.tvDialog_cancelorder_price)).getText().toString());
        // Confirming in the dialog starts the cancel screen, which is built from the recorded
        // intent.
        ask.findViewById(R.id.tvDialog_cancelorder_sure).performClick();
        CancelOrder_Activity cancel = Mine.next(a, CancelOrder_Activity.class);
        TextView policy = (TextView) cancel.findViewById(R.id.tv_cancelorder_policy);
        GridView reasons = (GridView) cancel.findViewById(R.id.grid_cancelorder_reason);
        // Both the reason grid and the policy text load asynchronously, and the wait covers both.
        Backend.idleUntil(() -> reasons.getAdapter() != null && policy.getText().length() > 0);
        assertEquals("出行前7天取消：全额退款\n出行前3天取消：退款50%\n出行前1天内取消：不退款", policy.getText().toString());
        // The first reason cell is tapped; the stored cancelReason checked below is its text.
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.tvItem_cancelorder_reason).performClick();
        assertEquals("取消订单成功！", toastAfter(cancel.findViewById(R.id.btnSure_cancelorder)));
        // After the cancel the stored order has status 4 and keeps the chosen reason under cancel.
        assertEquals(4, order("G19000000002").getInt("orderStatus"));
        assertEquals("行程有变", order("G19000000002").getJSONObject("cancel").getString("cancelReason"));

        View toConfirm = row(list, "订单编号：G19000000003");
        assertEquals("确认服务", text(toConfirm, R.id.tvItem_myorders_payOrRefund));
        // For this order the same button reads 确认服务 and asks for confirmation in a dialog before
        // calling the backend.
        toConfirm.findViewById(R.id.tvItem_myorders_payOrRefund).performClick();
        assertEquals("确认此次服务已完成？", dialogText());
        // The dialog's confirm button has the id tvSure_del_pic, and the same id confirms the
        // refund below.
        assertEquals("服务已完成！", toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure_del_pic)));
        assertEquals(3, order("G19000000003").getInt("orderStatus"));

        // The list can reload after the earlier actions, so the row is looked up again once it is
        // present.
        Backend.idleUntil(() -> row(list, "订单编号：G19000000004") != null);
        View refunding = row(list, "订单编号：G19000000004");
        // The refund fee shows with a space between the currency sign and the amount.
        assertEquals("￥ 640.0", text(refunding, R.id.tvItem_myorders_refundFee));
        refunding.findViewById(R.id.tvItem_myorders_payOrRefund).performClick();
        assertEquals("确认退款金额无误？", dialogText());
        assertEquals("退款成功！", toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.tvSure_del_pic)));
        // Accepting the refund sets the stored status to 6.
        assertEquals(6, order("G19000000004").getInt("orderStatus"));
    }

    /** A cancel the stand-in refuses (the order is completed meanwhile), tapped twice: each answer closes the wait dialog. */
    @Test
    public void cancelRefusedTwiceLeavesNoWaitDialogOpen() {
        Screens.passwordLogin(Mine.MOBILE, "123456");
        // The cancel screen is built straight from an intent carrying the order code, decor id and
        // type, without going through the list.
        CancelOrder_Activity cancel = Robolectric.buildActivity(CancelOrder_Activity.class, new Intent()
                .putExtra("orderCode", "G19000000005").putExtra("decorId", 201).putExtra("type", "cancel")).setup().get();
        GridView reasons = (GridView) cancel.findViewById(R.id.grid_cancelorder_reason);
        Backend.idleUntil(() -> reasons.getAdapter() != null);
        // A reason is selected first, so each submit goes to the backend instead of stopping at
        // validation.
        reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.tvItem_cancelorder_reason).performClick();
        for (int tap = 1; tap <= 2; tap++) {
            assertEquals("订单当前状态不可取消", toastAfter(cancel.findViewById(R.id.btnSure_cancelorder)));
            // After each refusal the latest dialog, the wait dialog, must no longer be showing;
            // the second tap checks that a repeat does not leave one open.
            assertFalse("tap " + tap, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Paying elsewhere sends the refresh broadcast: the list reloads without listing any order twice. */
    @Test
    public void refreshAfterPayingListsEachOrderOnce() {
        MyOrders_Activity a = Mine.open(R.id.tv_mine_orders, MyOrders_Activity.class);
        Mine.later();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_myOrders);
        Mine.awaitRow(list, "订单编号：G19000000001");
        // The row count is taken after the first load and before the observer is registered, so
        // only the broadcast's reload sets the flag.
        int shown = list.getAdapter().getItemCount();
        boolean[] reloaded = {false};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // The action string is the one the list listens on, spelled as it is.
        a.sendBroadcast(new Intent("receive_reflesh_orderlist"));
        Shown.waitFor(() -> reloaded[0]);
        // A reload that appended rows instead of replacing them would change the count.
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    static String dialogText() {
        // Waits until the latest dialog contains the tip text view, then returns that text.
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvTip_dialog_orderDetail) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTip_dialog_orderDetail)).getText().toString();
    }

    /**
     * Scans the stored orders array and returns the first order with this code, or null if none
     * matches.
     */
    static JSONObject order(String code) throws Exception {
        JSONArray orders = new JSONArray(Backend.stored("orders"));
        for (int i = 0; i < orders.length(); i++) if (code.equals(orders.getJSONObject(i).getString("orderCode"))) return orders.getJSONObject(i);
        return null;
    }
}
