/*
 * Shows a vertical list of months, each with a year/month heading and a grid of that month's days.
 * onBindViewHolder gives each month's MyGridView a new GuideCalendar_Adapter built over that
 * month's day list. Views are created in onCreateViewHolder and bound by position from the shared
 * data list.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.CalendarList_Info;
import com.caldadex.views.MyGridView;

import java.util.List;

/**
 * 导游日历 RecyclerView 使用
 */

public class RecycleCalendar_GuideDate_Adapter
        extends RecyclerView.Adapter<RecycleCalendar_GuideDate_Adapter.ViewHolder> {

    private List<CalendarList_Info> datas;
    private Context mContext;

    public RecycleCalendar_GuideDate_Adapter(Context context, List<CalendarList_Info> datas) {
        mContext = context;
        this.datas = datas;
    }

    @Override
    public RecycleCalendar_GuideDate_Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendarlist, parent, false);
        ViewHolder holder = new ViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The heading joins year, the 年 character, month and the 月 character, with no zero
        // padding.
        holder.tvDate.setText(datas.get(position).getYear() + "年" + datas.get(position).getMonth() + "月");

        // A new grid adapter is made on every bind, so a reused holder shows the month at the
        // current position.
        holder.gridCalendar.setAdapter(new GuideCalendar_Adapter(datas.get(position).getGuideCalendarInfos(), mContext));

    }

    @Override
    public int getItemCount() {
        // A null list shows no months.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDate;
        MyGridView gridCalendar;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = (TextView) itemView.findViewById(R.id.tvItem_calendarList_date);
            gridCalendar = (MyGridView) itemView.findViewById(R.id.gridItem_calendarList);
        }
    }
}
