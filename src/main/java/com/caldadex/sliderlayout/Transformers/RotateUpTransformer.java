/*
 * Swings each page around its top-center point, tilting -15 degrees for each page of offset. It
 * resets horizontal translation to zero and reports paging as enabled.
 */
package com.caldadex.sliderlayout.Transformers;

import android.view.View;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import com.nineoldandroids.view.ViewHelper;

public class RotateUpTransformer extends BaseTransformer{
	private static final float ROT_MOD = -15f;

	@Override
	protected boolean isPagingEnabled(){
		return true;
	}

	@Override
	protected void onTransform(View view, float position) {
		final float width = view.getWidth();
		// An offset of 1 tilts -15 degrees, and an offset of -0.5 tilts 7.5.
		final float rotation = ROT_MOD * position;

		ViewHelper.setPivotX(view, width * 0.5f);
        ViewHelper.setPivotY(view, 0.0f);
        ViewHelper.setTranslationX(view, 0.0f);
        ViewHelper.setRotation(view, rotation);
	}

	
}
