/*
 * Opens the review screen for a pickup order, checks each field it shows, then taps submit and
 * follows the payment screen it starts. The orderCode carried by that screen's intent is used to
 * read back the order the backend stored, so the shown figures, the stored figures and the user's
 * fund balance are checked against each other. The 300.0 price, 50.0 fund deduction and 250.0 due
 * amount appear in all three places.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;

import com.caldadex.R;
import com.caldadex.testing.Backend;
import com.caldadex.testing.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Reviewing and submitting a pickup order: what it shows, what the stand-in stores, and the pay screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {

    @Test
    public void pickupOrderIsShownStoredWithFundAndGoesToPayment() throws Exception {
        SubmitOrder review = Booking.pickupOrder("13900001802");
        // The expected date string is computed once and reused for both ends of the shown range
        // and for the stored startDate check below.
        String day = NewReserveGuide_ActivityTest.day(2);
        assertEquals(day + " - " + day, Booking.text(review, R.id.tv_submitorder_goDate));
        assertEquals("成人1  儿童0", Booking.text(review, R.id.tv_submitorder_goPersons));
        assertEquals("出行前7天取消：全额退款\n出行前3天取消：退款50%\n出行前1天内取消：不退款", Booking.text(review, R.id.tv_submitorder_refund));
        assertEquals("接送机包车", Booking.text(review, R.id.tv_orderdetail_content));
        assertEquals("接机", Booking.text(review, R.id.tv_orderdetail_type));
        assertEquals("东京机场", Booking.text(review, R.id.tv_orderdetail_airport));
        assertEquals("丰田埃尔法  5座", Booking.text(review, R.id.tv_orderdetail_car));
        assertEquals("NH920", Booking.text(review, R.id.tv_orderdetail_flightNo));
        assertEquals("两件大行李", Booking.text(review, R.id.tv_submitorder_remark));
        // The amounts follow as price 300.0 minus fund 50.0 equals 250.0 due; a change to the fund
        // deduction shifts these three lines and the stored figures together.
        assertEquals("订单 ￥300.0", Booking.text(review, R.id.tv_submitorder_price1));
        assertEquals("-￥50.0", Booking.text(review, R.id.tv_submitorder_tripfee));
        assertEquals("待支付 ￥250.0", Booking.text(review, R.id.tv_submitorder_price3));

        review.findViewById(R.id.tv_submitorder_submit).performClick();
        // Submitting starts the pay screen only after the backend answers, so the looper is idled
        // until a started activity is queued; peek leaves it queued for the next line to take.
        Backend.idleUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        Intent pay = shadowOf(review).getNextStartedActivity();
        assertEquals(PayType_Activity.class.getName(), pay.getComponent().getClassName());
        assertEquals("￥250.0", pay.getStringExtra("totalFee"));
        assertEquals(101, pay.getIntExtra("guideId", 0));

        // The order code is read from the pay intent, which ties the stored record to this
        // submission.
        JSONObject order = Booking.storedOrder(pay.getStringExtra("orderCode"));
        assertEquals(101, order.getInt("guideId"));
        assertEquals(201, order.getInt("decorId"));
        // The stored startDate is a millisecond timestamp; formatting it as yyyy.MM.dd must give
        // back day, so only the calendar date is compared and not the time of day.
        assertEquals(day, new SimpleDateFormat("yyyy.MM.dd").format(order.getLong("startDate")));
        assertEquals(1, order.getInt("adultNum"));
        assertEquals("NH920", order.getString("flightNo"));
        assertEquals("两件大行李", order.getString("remark"));
        assertEquals(1011, order.getJSONArray("items").getJSONObject(0).getInt("itemId"));
        // airportType is stored as a string, so it is read with getString and compared to "0"
        // rather than to a number.
        assertEquals("0", order.getJSONArray("items").getJSONObject(0).getString("airportType"));
        // The stored totals repeat the screen's arithmetic: 300.0 total minus 50.0 fund gives
        // 250.0 amount.
        assertEquals(300.0, order.getDouble("totalFee"), 0);
        assertEquals(50.0, order.getDouble("fundAmount"), 0);
        assertEquals(250.0, order.getDouble("amount"), 0);
        assertEquals(0, order.getInt("orderStatus"));
        // After the order used the fund, the user's stored fund balance reads 0.0.
        assertEquals(0.0, Screens.storedUser("13900001802").getDouble("fundAmount"), 0);
    }
}
