/*
 * Flips each page about its vertical center axis, turning 180 degrees for each page of offset.
 */
package com.caldadex.sliderlayout.Transformers;

import android.view.View;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import com.nineoldandroids.view.ViewHelper;

public class FlipHorizontalTransformer extends BaseTransformer{

	@Override
	protected void onTransform(View view, float position) {
		final float rotation = 180 * position; 
        // An offset of 0.6 gives 108 degrees, which is past 90, so the page is made invisible.
        ViewHelper.setAlpha(view, rotation > 90.0f || rotation < -90.0f ? 0.0f : 1.0f);
        ViewHelper.setPivotY(view, view.getHeight() * 0.5f);
        ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
        ViewHelper.setRotationY(view, rotation);
	}

	
}
