package com.caldadex.views.wheeldatetimepicker.dao;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器接口。
 */
public interface WheelViewAdapter {

    /**
     * 获得项目个数。
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * 获得一个新的滚轮视图项目。
     * Get a View that displays the data at the specified position in the data set
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * 获取新的视图项目，以显示空项目。
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册一个观察者，当数据集被改变或是无效时，调用
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * 取消注册观察者，当数据更改或无效时调用。
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
