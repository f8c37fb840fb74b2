package com.caldadex.views.wheeldatetimepicker.dao;

import com.caldadex.views.wheeldatetimepicker.widget.WheelView;

/**
 * 滚轮选项点击监听器
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * 选项被点击时调用
     * Callback method to be invoked when current item clicked
     * @param wheel  the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
