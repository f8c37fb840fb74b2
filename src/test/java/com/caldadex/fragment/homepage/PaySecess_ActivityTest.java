/*
 * Builds the pay-success activity with different guideId extras and follows where its buttons
 * lead. One test checks the exact flags on the visa button's intent. The other follows the back
 * arrow to the custom-order screen and that screen's back arrow to the order list, building each
 * next activity from the intent the previous one recorded.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;

import com.caldadex.R;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.fragment.orders.MycustomOrder_Activity;
import com.caldadex.webview.Visa_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Payment done → the visa button opens the visa page in a fresh task, clearing the screens under it; back after a custom trip leads on to the order list. */
@RunWith(RobolectricTestRunner.class)
public class PaySecess_ActivityTest {

    @Test
    public void visaButtonClearsTheTask() {
        // guideId 4 is the case checked for the visa button.
        PaySecess_Activity screen = Robolectric.buildActivity(PaySecess_Activity.class, new Intent().putExtra("guideId", 4)).setup().get();
        screen.findViewById(R.id.tv_payOk_visa).performClick();
        Intent visa = shadowOf(screen).getNextStartedActivity();
        assertEquals(Visa_Activity.class.getName(), visa.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, visa.getFlags());
    }

    @Test
    public void backArrowAfterACustomTripLeadsOnToTheOrderList() {
        // With guideId 5 the back arrow starts the custom-order screen.
        PaySecess_Activity screen = Robolectric.buildActivity(PaySecess_Activity.class, new Intent().putExtra("guideId", 5)).setup().get();
        screen.findViewById(R.id.ivBack_paysuccess).performClick();
        // The custom-order activity is built from the recorded intent so that its own back arrow
        // can be clicked.
        MycustomOrder_Activity custom = Robolectric.buildActivity(MycustomOrder_Activity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        custom.findViewById(R.id.ivBack_mycustom_order).performClick();
        assertEquals(MyOrders_Activity.class.getName(), shadowOf(custom).getNextStartedActivity().getComponent().getClassName());
    }
}
