/*
 * Tests the custom-trip order of seed user 1020. logIn writes that user's id and token into
 * shared_caldadex before each test, and tapOrder opens My orders and clicks the row whose text is
 * the order code. The first test checks the requirement fields and the three sub-order rows, opens
 * each sub-order through subOrder, and follows the plan's pay button into PayType_Activity. The
 * second builds the deposit screen directly with orderStatus 0, sends the refresh broadcast plus a
 * pause and resume, and expects the reloaded detail to show paid. tapOrder and text are public
 * static so other order tests reuse them.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mine → orders → a custom-trip order, its deposit, flight and plan sub-orders (seed user 1020). */
@RunWith(RobolectricTestRunner.class)
public class MycustomOrder_ActivityTest {

    @Before
    public void logIn() {
        Backend.start();
        // commit rather than apply, so the id and token are on disk before any activity under test
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE).edit()
                .putLong("userId", 1020).putString("token", "demo-token-1020").commit();
    }

    @Test
    public void customOrderShowsRequirementsAndOpensEachSubOrder() {
        Intent toCustom = tapOrder("C20261201021");
        assertEquals(MycustomOrder_Activity.class.getName(), toCustom.getComponent().getClassName());
        MycustomOrder_Activity custom = Robolectric.buildActivity(MycustomOrder_Activity.class, toCustom).setup().get();
        Backend.idleUntil(() -> text(custom, R.id.tv_mycustom_order_name).equals("接送机旅客"));
        assertEquals("2个成人,1个儿童", text(custom, R.id.tv_mycustom_order_persons));
        assertEquals("不接受转机", text(custom, R.id.tv_mycustom_order_flight));
        assertEquals("无", text(custom, R.id.tv_mycustom_order_otherwant));
        assertEquals("8000\n12000", text(custom, R.id.tv_mycustom_order_trustFee));
        ListView list = custom.findViewById(R.id.list_mycustom_order_type);
        String[] rows = {"定金 ￥800.0 已付款", "机票 ￥2400.0 已付款", "行程方案 ￥8200.0 待付款"};
        for (int i = 0; i < rows.length; i++) {
            // getView with a null convertView inflates a fresh row, so the rows are checked
            // without laying out the ListView.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.tvItem_mycustom_order_type)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvItem_mycustom_order_deposit)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvItem_mycustom_order_state)).getText());
        }

        // Indexes 0, 1 and 2 follow the rows array above: deposit, flight, then plan.
        Activity deposit = subOrder(custom, list, 0, MycustomOrder_Deposit_Activity.class);
        Backend.idleUntil(() -> text(deposit, R.id.tv_deposit_ordercode).equals("C20261201021"));
        assertEquals("已付款 申请退款 ￥800.0 海鲜", text(deposit, R.id.tv_deposit_state) + " " + text(deposit, R.id.tv_deposit_pay)
                + " " + text(deposit, R.id.tv_deposit_price) + " " + text(deposit, R.id.tv_deposit_meals));

        Activity plane = subOrder(custom, list, 1, MycustomOrder_Plane_Activity.class);
        Backend.idleUntil(() -> text(plane, R.id.tv_plane_ordercode).equals("C20261201022"));
        assertEquals("北京-曼谷往返 经济舱3人 ￥2400.0 已付款", text(plane, R.id.tv_plane_explain) + " "
                + text(plane, R.id.tv_plane_price) + " " + text(plane, R.id.tv_plane_state));
        RecyclerView flights = plane.findViewById(R.id.recycler_plane_order);
        assertEquals(1, flights.getAdapter().getItemCount());

        Activity trip = subOrder(custom, list, 2, MycustomOrder_Trip_Activity.class);
        Backend.idleUntil(() -> text(trip, R.id.tv_trip_ordercode).equals("C20261201023"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", Shown.untappable(trip.getWindow().getDecorView()).toString()); // back, pay and the guide rows reachable
        // 9000.0 equals the 800.0 deposit plus the 8200.0 plan amount shown in the rows above.
        assertEquals("健一 合计 : 8200.0 总价 : 9000.0 去付款", text(trip, R.id.tv_trip_name) + " "
                + text(trip, R.id.tv_trip_waitfee) + " " + text(trip, R.id.tv_trip_totalfee) + " " + text(trip, R.id.tv_trip_pay));
        trip.findViewById(R.id.tv_trip_pay).performClick();
        Intent pay = shadowOf(trip).getNextStartedActivity();
        assertEquals(PayType_Activity.class.getName(), pay.getComponent().getClassName());
        assertEquals("C20261201023", pay.getStringExtra("orderCode"));
        // totalFee travels as a String and matches the plan row's pending amount.
        assertEquals("8200.0", pay.getStringExtra("totalFee"));
    }

    /** Opened from a list loaded before the deposit was paid: once paid, the reloaded detail shows it paid. */
    @Test
    public void depositPaidAfterOpeningShowsPaidWhenItReloads() {
        // Built by hand with orderStatus 0, as a list loaded before payment would pass it, while
        // the backend already holds the deposit as paid.
        ActivityController<MycustomOrder_Deposit_Activity> deposit = Robolectric.buildActivity(MycustomOrder_Deposit_Activity.class,
                new Intent().putExtra("orderCode", "C20261201021").putExtra("orderStatus", 0)).setup();
        Backend.idleUntil(() -> text(deposit.get(), R.id.tv_deposit_ordercode).equals("C20261201021"));
        deposit.get().sendBroadcast(new Intent("receive_reflesh_orderdetail")); // as the pay screen does on success
        shadowOf(Looper.getMainLooper()).idle();
        // Pause then resume after the broadcast is what triggers the reload.
        deposit.pause().resume();
        OkHttpClient client = ((MyApplication) deposit.get().getApplication()).getClient();
        // The order code doesn't change on reload, so it can't signal the second answer; instead
        // this waits until the app's OkHttpClient has no running call.
        Backend.idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        // Runs the UI update posted by the finished call before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已付款 申请退款", text(deposit.get(), R.id.tv_deposit_state) + " " + text(deposit.get(), R.id.tv_deposit_pay));
    }

    /** Opens My orders as the Mine tab does and taps the row of this order; returns what it started. */
    public static Intent tapOrder(String orderCode) {
        // from=1 is the extra the Mine tab passes, per the method's description.
        MyOrders_Activity orders = Robolectric.buildActivity(MyOrders_Activity.class, new Intent().putExtra("from", 1)).setup().get();
        RecyclerView list = orders.findViewById(R.id.recycler_myOrders);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // its pull-to-refresh starts after 100 ms
        Backend.idleUntil(() -> list.getAdapter().getItemCount() > 1); // rows and the load-more footer
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to row i and then measuring and laying out at 480x4000 makes the
            // RecyclerView bind that row, so findViewHolderForAdapterPosition can return it.
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 480, 4000);
            // It can still be null, for example for a row not bound by this layout, hence the null
            // check below.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && shows(row.itemView, "订单编号：" + orderCode)) {
                row.itemView.performClick();
                return shadowOf(orders).getNextStartedActivity();
            }
        }
        // Reached when no bound row shows the text, which includes an order missing from the list.
        throw new AssertionError("no row for " + orderCode);
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string;
     * a partial match does not count, so the code C20261201021 would not match a row showing
     * C202612010210.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static Activity subOrder(Activity custom, ListView list, int i, Class<? extends Activity> screen) {
        // performItemClick needs a row view; a freshly inflated one for position i is enough, and
        // i is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        ShadowActivity.IntentForResult started = shadowOf(custom).getNextStartedActivityForResult();
        // The sub-order screens are started for a result with request code 18; any other code
        // fails here.
        assertEquals(18, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    /**
     * Casts the view to TextView, so an id of a non-text view throws ClassCastException and an id
     * that isn't found throws NullPointerException.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
