package com.caldadex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to an OnScrollListener. Nested scrolling is on, so
 * inside a Custom_NestedScrollView the outer view scrolls its header first.
 */
public class ScrollListener_ScrollView extends ScrollView {

    private OnScrollListener listener;

    public interface OnScrollListener {
        void onScrollChanged(ScrollListener_ScrollView view, int l, int t, int oldl, int oldt);
    }

    public ScrollListener_ScrollView(Context context) {
        this(context, null);
    }

    public ScrollListener_ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
