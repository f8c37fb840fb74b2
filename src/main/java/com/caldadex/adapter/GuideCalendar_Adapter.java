/*
 * Renders a grid of calendar day cells from GuideCalendarInfo entries, styling each one by its
 * state. The cases are checked in a fixed order: a day value of 0 comes first, then passed days,
 * then the order type, so a passed day is drawn grey whatever its order type. Order types 1 and
 * above both draw red text with a diagonal red line; they differ only in the state text they set,
 * and that text view stays hidden.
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
import com.caldadex.tools.infos.GuideCalendarInfo;

import java.util.List;

class GuideCalendar_Adapter extends BaseAdapter {
    private List<GuideCalendarInfo> calendarInfos;
    private Context context;

    GuideCalendar_Adapter(List<GuideCalendarInfo> calendarInfos, Context context) {
        this.calendarInfos = calendarInfos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return calendarInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return calendarInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_orderdate_grid, null);
            holder = new CalendarHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CalendarHolder) convertView.getTag();
        }

        // Turns the line image 45 degrees to form a diagonal strike over the day; it is set on
        // every bind, whether the view is new or reused.
        holder.ivRedLine.setRotation(45f);

        GuideCalendarInfo calendarInfo = calendarInfos.get(position);
        holder.tvItem.setText(calendarInfo.getDay() + "");

        // A day of 0 is drawn as white text on a white background, so the cell looks empty.
        if (calendarInfo.getDay() == 0) {
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvState.setVisibility(View.GONE);
            holder.ivRedLine.setVisibility(View.GONE);
        } else if (calendarInfo.isPass()) {
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.gray_shen3));
            holder.tvItem.setBackgroundResource(R.color.white);
            holder.tvState.setVisibility(View.GONE);
            holder.ivRedLine.setVisibility(View.GONE);
        }else if(calendarInfo.getOrderType() == 0){
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.black_title));
            holder.tvState.setVisibility(View.GONE);
            holder.ivRedLine.setVisibility(View.GONE);
        }else if(calendarInfo.getOrderType()==1){
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.red2));
            holder.tvState.setVisibility(View.GONE);
            holder.ivRedLine.setVisibility(View.VISIBLE);
            holder.tvState.setText("不接单");
        }else{
            holder.tvItem.setTextColor(context.getResources().getColor(R.color.red2));
            holder.tvState.setVisibility(View.GONE);
            holder.ivRedLine.setVisibility(View.VISIBLE);
            holder.tvState.setText("已预订");
        }
        return convertView;
    }

    private static class CalendarHolder {
        private TextView tvItem;
        private TextView tvState;
        private ImageView ivRedLine;

        public CalendarHolder(View convertView) {
            tvItem = (TextView) convertView.findViewById(R.id.tvItem_calendar);
            tvState = (TextView) convertView.findViewById(R.id.tvItem_calendar_state);
            ivRedLine = (ImageView) convertView.findViewById(R.id.ivItem_calendar_redLine);
        }
    }

}
