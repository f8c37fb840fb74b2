package com.caldadex.views.wheeldatetimepicker.dao;

/**
 * 滚轮适配器
 */
public interface WheelAdapter {
    /**
     * 获得Item个数
     * @return 项目个数
     */ 
    int getItemsCount();
    
    /**
     * 获得滚轮项目
     * @param index 索引
     * @return 内容文本
     */
    String getItem(int index);

    /**
     * 获得项目最大长度
     * @return 这个项目的最大长度或负值，如果未知
     */
    int getMaximumLength();
}
