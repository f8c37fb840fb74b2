/*
 * Scales each page around its center by one minus its distance from center, then sets alpha from
 * that scale, with alpha zero beyond one page.
 */
package com.caldadex.sliderlayout.Transformers;

import android.view.View;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import com.nineoldandroids.view.ViewHelper;

public class ZoomInTransformer extends BaseTransformer{

	@Override
	protected void onTransform(View view, float position) {
		float scale = position < 0 ? position + 1f : Math.abs(1f - position);
		float alpha = 0;
		ViewHelper.setScaleX(view, scale);
		ViewHelper.setScaleY(view, scale);
		ViewHelper.setPivotX(view, view.getWidth() * .5f);
		ViewHelper.setPivotY(view, view.getHeight() * .5f);

		if (position < -1 || position > 1) {
			alpha = 0; // [-Infinity,-1) Infinity(1,+]
		} else {
			// Alpha is 2 minus scale, so an offset of 0.25 gives scale 0.75 and alpha 1.25.
			alpha = 1 - (scale - 1); // [-1,-0) [1,0)
		}

		ViewHelper.setAlpha(view, alpha);
	}
}
