/*
 * MyListView and MyGridView are measured with an exact 400 px width and an AT_MOST 300 px height,
 * over an adapter of fixed 50 px rows. Each test traces the expected full height from the row
 * count.
 */
package com.caldadex.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** MyListView and MyGridView are as tall as all their rows, even when offered less. */
@RunWith(RobolectricTestRunner.class)
public class FullHeightListsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * At most 300 px is less than either expected height (1000 and 500), so a list capped by the
     * offer would fail.
     */
    private final int atMost300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST);
    private final int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);

    @Test
    public void listMeasuresAllRows() {
        MyListView list = new MyListView(context);
        // Without dividers the height is exactly rows × 50: 20 × 50 = 1000.
        list.setDividerHeight(0);
        list.setAdapter(new Rows(20));
        list.measure(width, atMost300);
        assertEquals(20 * 50, list.getMeasuredHeight());
    }

    @Test
    public void gridMeasuresAllRows() {
        MyGridView grid = new MyGridView(context);
        // With two columns, 19 items fill ceil(19 / 2) = 10 rows, so 10 × 50 = 500.
        grid.setNumColumns(2);
        grid.setAdapter(new Rows(19));
        grid.measure(width, atMost300);
        assertEquals(10 * 50, grid.getMeasuredHeight());
    }

    private class Rows extends BaseAdapter {
        private final int count;

        Rows(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is built on every call; its AbsListView.LayoutParams fix each row at 50
            // px high and as wide as the list.
            View v = new View(context);
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return v;
        }
    }
}
