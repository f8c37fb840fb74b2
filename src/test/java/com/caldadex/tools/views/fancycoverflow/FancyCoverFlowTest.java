/*
 * A single test builds a FancyCoverFlow over a three-item adapter and lays it out at 600×100 with
 * item 1 selected. It then checks that the adapter's getView returns the view built by
 * getCoverFlowItem, that the selected child is the middle item, and that
 * getChildStaticTransformation draws it fully opaque while each side child gets an alpha below 1.
 */
package com.caldadex.tools.views.fancycoverflow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FancyCoverFlowTest {

    @Test
    public void bannersByPositionWithCentreInFront() {
        Context context = RuntimeEnvironment.getApplication();
        FancyCoverFlow flow = new FancyCoverFlow(context);
        FancyCoverFlowAdapter adapter = new FancyCoverFlowAdapter() {
            @Override
            public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
                ImageView iv = new ImageView(parent.getContext());
                // Three items 200 px wide exactly fill the 600 px width measured below, so all
                // three become children.
                iv.setLayoutParams(new FancyCoverFlow.LayoutParams(200, 100));
                iv.setTag(position);
                return iv;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        // Checked before the flow has an adapter: the view getView returns still carries the
        // position tag set by getCoverFlowItem.
        assertEquals(2, adapter.getView(2, null, flow).getTag());

        flow.setAdapter(adapter);
        // The selection is set before measuring and layout, so layout places item 1 in the centre.
        flow.setSelection(1);
        flow.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flow.layout(0, 0, 600, 100);
        assertEquals(3, flow.getCount());
        assertEquals(1, flow.getSelectedItemPosition());
        assertEquals(1, flow.getSelectedView().getTag());

        Transformation centre = new Transformation();
        // The centred child's transformation keeps full alpha, within a tolerance of 0.01.
        flow.getChildStaticTransformation(flow.getSelectedView(), centre);
        assertEquals(1f, centre.getAlpha(), 0.01f);
        assertEquals(3, flow.getChildCount());
        for (int i = 0; i < flow.getChildCount(); i++) {
            View child = flow.getChildAt(i);
            // The selected child is skipped; every other child must be drawn partly transparent.
            if (child == flow.getSelectedView()) continue;
            Transformation side = new Transformation();
            flow.getChildStaticTransformation(child, side);
            assertTrue(side.getAlpha() < 1f);
        }
    }
}
