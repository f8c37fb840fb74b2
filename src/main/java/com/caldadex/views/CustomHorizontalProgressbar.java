package com.caldadex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar (0 to 100) without needing a style in the layout.
 */
public class CustomHorizontalProgressbar extends ProgressBar {

    public CustomHorizontalProgressbar(Context context) {
        this(context, null);
    }

    public CustomHorizontalProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
