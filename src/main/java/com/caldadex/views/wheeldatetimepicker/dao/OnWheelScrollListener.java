package com.caldadex.views.wheeldatetimepicker.dao;

import com.caldadex.views.wheeldatetimepicker.widget.WheelView;

/**
 * 滚轮滚动监听器
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingStarted(WheelView wheel);
	
    /**
     * 滚动结束
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
	void onScrollingFinished(WheelView wheel);
}
