/*
 * Opens the coupon list and checks that among its three rows exactly one expired coupon shows the
 * outdated icon and date and exactly one used coupon shows the used icon, then that the rules link
 * opens the explanation screen.
 */
package com.caldadex.fragment.mine;

import android.view.View;
import android.widget.ListView;

import com.caldadex.R;
import com.caldadex.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.caldadex.fragment.mine.Mine.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Coupon_ActivityTest {

    @Test
    public void myCouponsShowExpiredAndUsedOnesGreyAndOpenTheRules() {
        Coupon_Activity a = Mine.open(R.id.tv_mine_coupon, Coupon_Activity.class);
        ListView list = (ListView) a.findViewById(R.id.listview_coupon);
        // Coupons load asynchronously; the wait ends when the adapter holds exactly 3 rows.
        Backend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        int expired = 0, used = 0;
        for (int i = 0; i < 3; i++) {
            // Each row is built fresh from the adapter with no recycled view, so the checks do not
            // depend on what the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            String title = text(row, R.id.tvItem_coupon_title);
            // getCreatedFromResId gives the drawable resource the state icon was loaded from, so
            // the icon can be compared to R.drawable ids.
            int state = shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivItem_coupon_state)).getDrawable()).getCreatedFromResId();
            // Rows are matched by title; a row with any other title is read but not checked.
            if (title.equals("春季限定券")) {
                expired++;
                assertEquals(R.drawable.icon_coupon_outdate, state);
                assertEquals("• 有效期至2025-04-01", text(row, R.id.tvItem_coupon_date));
            }
            if (title.equals("接送机立减券")) {
                used++;
                assertEquals(R.drawable.icon_coupon_use, state);
            }
        }
        // The counters make sure each title appeared once, so a missing or duplicated row fails
        // here.
        assertEquals(1, expired);
        assertEquals(1, used);

        a.findViewById(R.id.tv_coupon_explane).performClick();
        assertEquals(CouponExplain_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
