package com.caldadex.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * NestedScrollView holding a header above a tab strip and a pager. Scroll changes go to the
 * ScrollListener. While the tabs (at tabTop) are below the top, an upward drag inside a page
 * scrolls this view first, so the tabs stick at the top and the page scrolls after.
 */
public class Custom_NestedScrollView extends NestedScrollView {

    private ScrollListener listener;
    private int tabTop;

    public interface ScrollListener {
        void scrollOritention(int l, int t, int oldl, int oldt);
    }

    public Custom_NestedScrollView(Context context) {
        super(context);
    }

    public Custom_NestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Custom_NestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener listener, int tabTop) {
        this.listener = listener;
        this.tabTop = tabTop;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (dy > 0 && getScrollY() < tabTop) {
            int d = Math.min(dy, tabTop - getScrollY());
            scrollBy(0, d);
            consumed[1] = d;
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.scrollOritention(l, t, oldl, oldt);
        }
    }
}
