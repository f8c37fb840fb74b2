package com.caldadex.tools.views.fancycoverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Horizontal gallery of banners with the centre one in front: the further a child is from the
 * centre, the smaller (down to UNSELECTED_SCALE) and the more transparent (down to
 * UNSELECTED_ALPHA) it is drawn. Gallery already draws the selected child last, on top.
 */
public class FancyCoverFlow extends Gallery {

    private static final float UNSELECTED_SCALE = 0.8f;
    private static final float UNSELECTED_ALPHA = 0.5f;

    public FancyCoverFlow(Context context) {
        this(context, null);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        if (width == 0) return false;
        float center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float childCenter = child.getLeft() + width / 2f;
        float offset = Math.min(1f, Math.abs(childCenter - center) / width);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * offset);
        float scale = 1f - (1f - UNSELECTED_SCALE) * offset;
        Matrix m = t.getMatrix();
        m.setScale(scale, scale, width / 2f, child.getHeight() / 2f);
        return true;
    }
}
