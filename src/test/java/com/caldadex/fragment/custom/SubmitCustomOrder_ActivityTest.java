/*
 * Walks a stored custom trip from My custom trips through its detail and a plan to the payment
 * screen. There, a coupon and the travel fund lower the price; the test then checks the order
 * Backend stored and the screen opened after a delay. chooseCoupon drives CouponSelect_Activity
 * separately and hands its result back to the payment screen with receiveResult, because the two
 * activities are built independently here.
 */
package com.caldadex.fragment.custom;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.caldadex.R;
import com.caldadex.fragment.mine.CouponSelect_Activity;
import com.caldadex.fragment.orders.MycustomOrder_Trip_Activity;
import com.caldadex.fragment.mine.Mine;
import com.caldadex.fragment.mine.MyCustom_Activity;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Shown;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.caldadex.fragment.mine.Mine.toastAfter;
import static com.caldadex.fragment.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitCustomOrder_ActivityTest {

    @Test
    public void customTripPlanIsReadAndPaidWithCouponAndFund() throws Exception {
        MyCustom_Activity list = Mine.open(R.id.tv_mine_custom, MyCustom_Activity.class);
        Mine.later();
        // The trip is found in the list by its title, 泰国6日定制游, and tapped to open its detail.
        Mine.awaitRow((RecyclerView) list.findViewById(R.id.list_mycustom), "泰国6日定制游").performClick();
        Mycustom_detail_Activity detail = Mine.next(list, Mycustom_detail_Activity.class);
        Backend.idleUntil(() -> text(detail, R.id.tv_mycustom_detail_address).equals("泰国"));
        assertEquals("2个成人,1个儿童", text(detail, R.id.tv_mycustom_detail_persons));
        // The trust fee shows two amounts on separate lines, 8000 and 12000.
        assertEquals("8000\n12000", text(detail, R.id.tv_mycustom_detail_trustFee));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", Shown.untappable(detail.getWindow().getDecorView()).toString()); // back and the plans reachable
        ((ListView) detail.findViewById(R.id.list_mycustom_plan)).performItemClick(null, 0, 0);

        Mycustom_TripPlans_Activity plan = Mine.next(detail, Mycustom_TripPlans_Activity.class);
        assertEquals("￥9000.0", text(plan, R.id.tv_tripplan_price));
        plan.findViewById(R.id.tv_tripplan_sure).performClick();
        SubmitCustomOrder_Activity pay = Mine.next(plan, SubmitCustomOrder_Activity.class);
        // The total is derived: the totalFee of 8000.0 handed to the coupon screen, minus the 100
        // travel fund shown beside it, gives 7900.0.
        Backend.idleUntil(() -> text(pay, R.id.tv_submitCustomOrder_totalFee).equals("￥7900.0"));
        assertEquals("-￥100.0", text(pay, R.id.tv_submitCustomOrder_tripfee));

        // Selecting the coupon worth 50 gives 7900 - 50 = 7850; clearing it (couponId 0) restores
        // 7900, and the third call selects it again for the order.
        assertEquals(50, chooseCoupon(pay, true).getIntExtra("price", -1));
        assertEquals("￥7850.0", text(pay, R.id.tv_submitCustomOrder_totalFee));
        Intent none = chooseCoupon(pay, false);
        assertEquals(0, none.getIntExtra("couponId", -1));
        assertEquals("￥7900.0", text(pay, R.id.tv_submitCustomOrder_totalFee));
        chooseCoupon(pay, true);

        assertEquals("确认成功，即将进入订单详情..", toastAfter(pay.findViewById(R.id.tv_submitCustomOrder_submit)));
        JSONObject order = null;
        JSONArray orders = new JSONArray(Backend.stored("orders"));
        // The order is found by itemId 819; if several match, the last one wins.
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).optInt("itemId") == 819) order = orders.getJSONObject(i);
        assertNotNull(order);
        assertEquals(601, order.getInt("couponId"));
        // The stored amount equals the shown total with the coupon applied, 7850.
        assertEquals(7850.0, order.getDouble("amount"), 0.001);
        // Advancing the main looper's clock by 1300 ms lets the delayed start of the trip screen
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Intent trip = shadowOf(pay).getNextStartedActivity();
        assertEquals(MycustomOrder_Trip_Activity.class.getName(), trip.getComponent().getClassName());
        assertEquals(order.getString("orderCode"), trip.getStringExtra("orderCode"));
    }

    /** Opens the coupon choice, taps the usable coupon (select or clear it), goes back and hands the result over. */
    private static Intent chooseCoupon(SubmitCustomOrder_Activity pay, boolean expectSelected) {
        // Each call opens a new CouponSelect_Activity from the Intent the payment screen started.
        pay.findViewById(R.id.lin_submitCustomOrder_coupon).performClick();
        Intent open = shadowOf(pay).getNextStartedActivity();
        assertEquals("8000.0", open.getStringExtra("totalFee"));
        CouponSelect_Activity select = Robolectric.buildActivity(CouponSelect_Activity.class, open).setup().get();
        ListView coupons = (ListView) select.findViewById(R.id.listview_coupon);
        Backend.idleUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
        // The coupons' row order is not relied on: row 0 is used if its title is 新人专享券, otherwise
        // row 1.
        int usable = Mine.text(coupons.getAdapter().getView(0, null, coupons), R.id.tvItem_coupon_title).equals("新人专享券") ? 0 : 1;
        // The same tap selects or clears the coupon depending on the current choice;
        // expectSelected states which outcome is expected.
        coupons.performItemClick(null, usable, 0);
        // Leaving through the back button sets result code 560 and the couponId extra.
        select.findViewById(R.id.ivBack_coupon).performClick();
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(560, shadowOf(select).getResultCode());
        assertEquals(expectSelected ? 601 : 0, result.getIntExtra("couponId", -1));
        // The result is delivered to the payment screen as the answer to the Intent it started.
        shadowOf(pay).receiveResult(open, 560, result);
        return result;
    }
}
