/*
 * Fills a calendar grid, one cell per MyCalendarInfo, with a day number, an optional start/end
 * label and an optional red line. A chain of branches picks each cell's look from the info's
 * flags. The order is: blank filler (day 0), past day, then by order type, with clicked,
 * earlier-clicked and default styles inside order type 0. Cells reuse their views through a holder
 * stored in the view tag.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.infos.MyCalendarInfo;

import java.util.List;

/**
 * 日历 GridViewAdapter
 */
class MyCalendarAdapter extends BaseAdapter {
    private List<MyCalendarInfo> calendarInfos;
    private Context context;

    MyCalendarAdapter(List<MyCalendarInfo> calendarInfos, Context context) {
        this.calendarInfos = calendarInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return calendarInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return calendarInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        CalendarHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_calendar, viewGroup, false);
            holder = new CalendarHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CalendarHolder) convertView.getTag();
        }

        // Set on every bind so the line keeps its 45-degree tilt on recycled views.
        holder.ivRedLine.setRotation(45f);//正数：顺时针旋转
        MyCalendarInfo myCalendarInfo = calendarInfos.get(position);
        // Day 0 still gets the text "0"; the branch below paints it white on white so the cell
        // looks empty.
        holder.tvItem.setText("" + myCalendarInfo.getDay());

        // Order matters: past days are checked before order type, so a past day never shows the
        // red line or the clicked style.
        if (myCalendarInfo.getDay() == 0) {

            //没有日期 tvState 不显示 字体白色
            holder.tvState.setVisibility(View.INVISIBLE);
            holder.ivRedLine.setVisibility(View.GONE);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvItem.setBackgroundResource(R.color.white);

        } else if (myCalendarInfo.isPass()) {

            //有日期 小于今天 tvState 不显示 字体灰色
            holder.tvState.setVisibility(View.INVISIBLE);
            holder.ivRedLine.setVisibility(View.GONE);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.gray_shen3));
            holder.tvItem.setBackgroundResource(R.color.white);

        } else if (myCalendarInfo.getOrderType() == 0) {
            //有日期 大于今天 可带点击

            holder.ivRedLine.setVisibility(View.GONE);
            //判断是否点了当前日期
            if (myCalendarInfo.isClick()) {

                //点了当前日期 bg蓝色 字体白色
                holder.tvState.setTextColor(context.getResources().getColor(R.color.blue_main));
                // Start is checked before end, so a cell flagged as both shows the start label.
                if (myCalendarInfo.isStart()) {
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvState.setText("开始");
                } else if (myCalendarInfo.isEnd()) {
                    holder.tvState.setVisibility(View.VISIBLE);
                    holder.tvState.setText("结束");
                } else {
                    holder.tvState.setVisibility(View.INVISIBLE);
                }

                holder.tvItem.setBackgroundResource(R.drawable.btn_blue);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.white));

            } else if (myCalendarInfo.isOldClick()){
                //点了以前的日期
                holder.tvState.setVisibility(myCalendarInfo.getClickType() == 2 ? View.INVISIBLE : View.VISIBLE);
                holder.tvState.setTextColor(context.getResources().getColor(R.color.blue_main));
                holder.tvState.setText(myCalendarInfo.getState() == 1 ? "开始" : "结束");

                holder.tvItem.setBackgroundResource(R.drawable.btn_blue);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.white));

            } else {
                //默认的日期 bg白色 字体黑色
                holder.tvState.setVisibility(View.INVISIBLE);
                holder.tvItem.setBackgroundResource(R.color.white);
                holder.tvItem.setTextColor(context.getResources().getColor(R.color.black_title));
            }

        } else if (myCalendarInfo.getOrderType() == 1) {
            //tvState不显示，日期显示，显示红线 字体红色
            holder.ivRedLine.setVisibility(View.VISIBLE);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.red2));
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvState.setVisibility(View.INVISIBLE);

        } else {
            //tvState不显示，日期显示，显示红线 字体红色
            holder.ivRedLine.setVisibility(View.VISIBLE);
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.red2));
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvState.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    private static class CalendarHolder{
        //日历每天TextView
        private TextView tvItem;
        //状态（开始/结束）的TextView
        private TextView tvState;
        //红色的线条
        private ImageView ivRedLine;

        /**
         * Views are looked up once per inflated cell; later binds reuse these references.
         */
        CalendarHolder(View view){
            tvItem = (TextView) view.findViewById(R.id.tvItem_calendar);
            tvState = (TextView) view.findViewById(R.id.tvItem_calendar_state2);
            ivRedLine = (ImageView) view.findViewById(R.id.ivItem_calendar_redLine);
        }
    }
}
