/*
 * ViewPager whose paging can be switched off. When it is disabled, the pager swallows leftward
 * drag moves so the user cannot advance to the next page. All other touch events still reach the
 * normal ViewPager handling.
 */
package com.caldadex.views.calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager（屏蔽滑动事件）
 */
public class MyViewPager extends ViewPager {
    private boolean isCanScroll = true;// 设置True是可以滑动

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isCanScroll) {
            return super.dispatchTouchEvent(ev);
        } else {
            // beforeX holds the X of the last move let through; e.g. down at 300 then a move to
            // 280 gives -20, so that move is consumed and beforeX stays 300, while a later move to
            // 310 passes and becomes the new reference.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (ev.getX() - beforeX < 0) {
                        // 向左滑动时消费事件，禁止翻到下一页
                        return true;
                    }
                    beforeX = ev.getX();
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    public boolean isScrollble() {
        return isCanScroll;
    }

    public void setScrollble(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }


    private float beforeX;

}
