/*
 * One test lays a SiderBar out at 40 px wide and dispatches touches at chosen heights. It records
 * what the listener hears: the entry under the finger on down and move, and a stop on up. Then it
 * swaps in a custom entry set and checks which slots are reported.
 */
package com.caldadex.views;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SiderBarTest {

    @Test
    public void touchTellsTheLetterUnderTheFinger() {
        SiderBar bar = new SiderBar(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        bar.setOnSiderTouchedListener(new SiderBar.OnSiderTouchedListener() {
            @Override
            public void onSiderTouched(String s) {
                heard.add(s);
            }

            @Override
            public void onSiderStop() {
                heard.add("stop");
            }
        });
        // A–Z and #: 27 slots of 10 px
        layout(bar, 270);
        // At y 25 with 10 px slots, the finger is in slot 2, which is "C"; y 265 falls in slot 26,
        // which is "#".
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        // Lifting the finger reports a stop rather than another entry.
        touch(bar, MotionEvent.ACTION_UP, 265);
        assertEquals("[C, #, stop]", heard.toString());

        // the pickers' own sets: empty entries are spacers and are not reported
        heard.clear();
        // Five entries over 100 px give slots 20 px high.
        bar.setSiders(new String[]{"", "历史", "热门", "A", "B"});
        layout(bar, 100);
        // y 5 is in slot 0, the empty spacer, so nothing is heard; y 25 is slot 1 ("历史") and y 95
        // is slot 4 ("B"); with no up, no stop is heard.
        touch(bar, MotionEvent.ACTION_DOWN, 5);
        touch(bar, MotionEvent.ACTION_MOVE, 25);
        touch(bar, MotionEvent.ACTION_MOVE, 95);
        assertEquals("[历史, B]", heard.toString());
    }

    private static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 40, height);
    }

    private static void touch(View v, int action, float y) {
        // x 20 is the middle of the 40 px width; time and meta state are 0.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 20, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
