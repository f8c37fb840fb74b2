/*
 * One test drives a WheelView over ten digit items, recording each old-to-new change. Out-of-range
 * selection is ignored while the wheel is not cyclic. Cyclic selection wraps. The measured height
 * is the visible item count times the item height, and an upward drag of two item heights advances
 * the selection by two, wrapping past the end.
 */
package com.caldadex.views.wheeldatetimepicker.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.caldadex.R;
import com.caldadex.views.wheeldatetimepicker.adapters.AbstractWheelTextAdapter;
import com.caldadex.views.wheeldatetimepicker.dao.OnWheelChangedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    @Test
    public void currentItemAndCyclicWrap() {
        Context context = RuntimeEnvironment.getApplication();
        WheelView wheel = new WheelView(context);
        final List<String> changes = new ArrayList<>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + ">" + newValue);
            }
        });
        // Five visible items set the measured height checked below.
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new Digits(context));
        // The first change, from the default 0 to 3, is recorded as "0>3".
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(12); // out of range and not cyclic: ignored
        assertEquals(3, wheel.getCurrentItem());

        wheel.setCyclic(true);
        // Once the wheel is cyclic, -1 wraps to the last index, 10 - 1 = 9, recorded as "3>9".
        wheel.setCurrentItem(-1);
        assertEquals(9, wheel.getCurrentItem());

        // 40dp items: dragging up by two items moves on two, past 9 to 1
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // At Robolectric's default density 1 dp is 1 px, so five 40 px items give 200.
        assertEquals(5 * 40, wheel.getMeasuredHeight());
        wheel.layout(0, 0, 200, 200);
        touch(wheel, MotionEvent.ACTION_DOWN, 100);
        // The drag is 100 - 20 = 80 px up, two 40 px items, so 9 moves to 10, which wraps to 0,
        // and then to 1; the listener hears a single change, "9>1".
        touch(wheel, MotionEvent.ACTION_MOVE, 20);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("[0>3, 3>9, 9>1]", changes.toString());
    }

    private static void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static class Digits extends AbstractWheelTextAdapter {
        /**
         * The adapter has ten items whose text is the index, "0" to "9".
         */
        Digits(Context context) {
            super(context, R.layout.item_birth_year, R.id.tempValue, 0, 20, 16);
        }

        @Override
        public int getItemsCount() {
            return 10;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.valueOf(index);
        }
    }
}
