/*
 * Leaves pages left of center alone and shifts pages on the right back by offset times width, so
 * 0.5 of a 400-pixel page moves -200.
 */
package com.caldadex.sliderlayout.Transformers;

import android.view.View;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import com.nineoldandroids.view.ViewHelper;

public class StackTransformer extends BaseTransformer{

	@Override
	protected void onTransform(View view, float position) {
		ViewHelper.setTranslationX(view, position < 0 ? 0f : -view.getWidth() * position);
	}
}
