/*
 * Builds SelectSits_Activity with a two-seat list passed as the serializable "data" extra and
 * checks both the rendered rows and the result of a tap. The looper is idled so the list lays out
 * its children before they are counted. The second row must show its seat count with 座 appended
 * and its description as given. Tapping that row must set result code 103 and put its position
 * into the "index" extra.
 */
package com.caldadex.fragment.roborder;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.PickUpPriceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The seat list shows each choice (CommonAdapter stand-in) and returns the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class SelectSits_ActivityTest {

    @Test
    public void showsEachSeatChoiceAndReturnsTheTappedOne() {
        ArrayList<PickUpPriceInfo.ItemSitsBean> seats = new ArrayList<>();
        seats.add(seat(5, "经济型 5座"));
        seats.add(seat(7, "商务型 7座"));
        SelectSits_Activity screen = Robolectric.buildActivity(SelectSits_Activity.class,
                new Intent().putExtra("data", seats)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.list_selectsits);
        // Both seats are laid out as child views, so the rows can be read and clicked directly.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("7座", ((TextView) row.findViewById(R.id.tvItem_selectsits_sits)).getText().toString());
        assertEquals("商务型 7座", ((TextView) row.findViewById(R.id.tvItem_selectsits_place)).getText().toString());

        row.performClick();
        assertEquals(103, shadowOf(screen).getResultCode());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("index", -1));
    }

    /**
     * Fills only the seat count and the description, the two fields a row shows.
     */
    private static PickUpPriceInfo.ItemSitsBean seat(int sits, String desc) {
        PickUpPriceInfo.ItemSitsBean seat = new PickUpPriceInfo.ItemSitsBean();
        seat.setItemSit(sits);
        seat.setItemDesc(desc);
        return seat;
    }
}
