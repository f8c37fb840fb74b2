/*
 * Builds a three-month calendar that starts at the current month and hands it to a RecyclerView
 * adapter. The launching intent picks the mode. An "intent" value of "user_travel_date" makes
 * every day orderable (initData2). Otherwise a workState of 0 marks every day as taking no orders
 * (initNoOrder), and any other value blocks the days taken from rest timestamps and booked dates
 * (initData). Each builder fills allInfos with one MyCalendarList_Info per month, whose cells
 * begin with day-0 padding for the weekdays before the 1st. A broadcast receiver closes the screen
 * when a broadcast with its own action arrives.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.adapter.RecycleCalendar_MyDate_Adapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.RecycleViewDivider;
import com.caldadex.tools.infos.GuideCalendarInfo;
import com.caldadex.tools.infos.MyCalendarInfo;
import com.caldadex.tools.infos.MyCalendarList_Info;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 3个月工作日历
 */

public class MyCalender extends Activity {
    private ImageView ivBack;
    private RecyclerView recyclerCalendar;
    private RecycleCalendar_MyDate_Adapter mAdapter;
    private TextView tvDate;
    /**
     * One entry per month, always three, rebuilt by whichever init method onCreate picks.
     */
    private List<MyCalendarList_Info> allInfos;
    /**
     * Reassigned for each month inside the builders, so after building it holds only the last
     * month's cells.
     */
    private List<MyCalendarInfo> calendarInfos;
    private String[] restTimes;//休息时间
    /**
     * Rest days first, then booked days, all as "yyyy/MM/dd" strings; built only by initData.
     */
    private String[] newRestTimes;//重新生成的时间数组
    private int restType=1;//休息类型
    private int workState=1;//工作状态
    private BroadcastReceiver receiver=null;
    private String action="";
    private String bookDate="";//预定日期，逗号分隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_mycalendar);
        restTimes=getIntent().getStringArrayExtra("restTime");//获取已设置休息时间
        restType=getIntent().getIntExtra("restType",1);//获取休息类型
        workState=getIntent().getIntExtra("workState",1);
        bookDate=getIntent().getStringExtra("bookDate");
        action=getIntent().getStringExtra("intent");
        // The same action string is also passed to the adapter and matched by the receiver.
        if (action.equals("user_travel_date")){
            initData2();
        }else {
            if (workState==0){
                initNoOrder();
            }else {
                initData();
            }
        }
        // initViews must follow the data builders, because the adapter is created from allInfos.
        initViews();
        initReceiver();
    }

    private void initNoOrder() {
        allInfos=new ArrayList<>();
        // Months are 1-based here. For example, current month 11 with z=2 gives 13, which rolls to
        // January of the next year; month 12 with z=2 gives 14, which rolls to February.
        for (int z=0;z<3;z++){
            calendarInfos=new ArrayList<>();
            int _m=MyTools.getMonth()+z;
            int _y=MyTools.getYear();
            if (_m==13){
                _m=1;
                _y=MyTools.getYear()+1;
            }else if (_m==14){
                _m=2;
                _y=MyTools.getYear()+1;
            }
            //得到某月是周几，返回0-6
            Log.w("hurry","星期："+MyTools.getWeekDayFromDate(_y,_m));
            // This index is the number of leading padding cells. If the 1st falls on index 3 and
            // the month has 30 days, 33 cells are built: i=3 is day 1 and i=32 is day 30.
            int weak_index=MyTools.getWeekDayFromDate(_y,_m);//该月，1号是周几，0-6
            int today=0;
            // Only the first month is compared against today; later months keep today at 0, so
            // none of their days are past.
            if (z==0){
                today=MyTools.getCurrentMonthDay();
            }
            int days=MyTools.getMonthDays(_m,_y);
            for (int i=0;i<days+weak_index;i++){
                MyCalendarInfo info=new MyCalendarInfo();
                if (i<weak_index){
                    info.setDay(0);
                    info.setPass(true);
                    info.setOrder(false);
                }else {
                    info.setOrder(false);//不接单
                    info.setWorkState(1);
                    info.setDay(i+1-weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    // Days strictly before today are past; today itself stays selectable.
                    if (i+1-weak_index<today){
                        info.setPass(true);
                    }else {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            allInfos.add(new MyCalendarList_Info(_y,_m,calendarInfos,0,0,0));
        }
    }

    private void initReceiver() {
        receiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Both actions are registered, but only a broadcast matching the action that
                // opened this screen closes it, so the other mode's broadcast is ignored.
                if (data!=null&&data.getAction().equals(action)){
                    MyCalender.this.finish();
                }
            }
        };
        IntentFilter filter=new IntentFilter();
        filter.addAction("user_travel_date");
        filter.addAction("order_travel_date");
        // Registered in onCreate and removed in onDestroy, so the receiver lives exactly as long
        // as the activity.
        registerReceiver(receiver,filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
    }

    /**
     * Unlike the other builders, every real day is marked orderable with workState 0, and padding
     * cells are marked not clickable.
     */
    private void initData2() {
        allInfos=new ArrayList<>();
        for (int z=0;z<3;z++){
            calendarInfos=new ArrayList<>();
            int _m=MyTools.getMonth()+z;
            int _y=MyTools.getYear();
            if (_m==13){
                _m=1;
                _y=MyTools.getYear()+1;
            }else if (_m==14){
                _m=2;
                _y=MyTools.getYear()+1;
            }
            //得到某月是周几，返回0-6
            int weak_index=MyTools.getWeekDayFromDate(_y,_m);//该月，1号是周几，0-6
            int today=0;
            if (z==0){
                today=MyTools.getCurrentMonthDay();
            }
            int days=MyTools.getMonthDays(_m,_y);
            for (int i=0;i<days+weak_index;i++){
                MyCalendarInfo info=new MyCalendarInfo();
                if (i<weak_index){
                    info.setDay(0);
                    info.setPass(true);
                    info.setClick(false);
                }else {
                    info.setWorkState(0);//不工作
                    info.setOrder(true);
                    info.setDay(i+1-weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    if (i+1-weak_index<today){
                        info.setPass(true);
                    }else {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            allInfos.add(new MyCalendarList_Info(_y,_m,calendarInfos,0,0,0));
        }
    }

    private void initViews() {
        tvDate= (TextView) findViewById(R.id.tvCalendar_date);
        // The title always shows the current year and month, not the month scrolled into view.
        tvDate.setText(MyTools.getYear()+"年"+MyTools.getMonth()+"月");//设置标题栏日期

        ivBack= (ImageView) findViewById(R.id.ivBack_myCalendar);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerCalendar= (RecyclerView) findViewById(R.id.recycler_mycalendar);
        MyTools.setRecyclerLin(this,recyclerCalendar);
        mAdapter=new RecycleCalendar_MyDate_Adapter(this,allInfos,action);
        recyclerCalendar.setAdapter(mAdapter);
        recyclerCalendar.addItemDecoration(new RecycleViewDivider(
                this,0,1,getResources().getColor(R.color.divide)));
    }

    /*指定日期*/
    private void initData() {
        allInfos=new ArrayList<>();
        // Splitting an empty string gives one empty element, which the length checks below skip.
        String[] bookDates=bookDate.split(",");
        // Rest dates fill indexes 0 to restTimes.length-1 and booked dates follow at the offset
        // restTimes.length; entries skipped as empty stay null.
        newRestTimes=new String[restTimes.length+bookDates.length];//利用数组扩容重组数组
        Log.w("hurry","newRestTime长度："+newRestTimes.length);
        List<GuideCalendarInfo> rests=new ArrayList<>();//不接单的日期
        if (restTimes.length>0){
            for (int n=0;n<restTimes.length;n++){
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
                if (restTimes[n].length()>0){
                    // Rest timestamps are seconds, so they are multiplied by 1000. For example,
                    // 86400 becomes 86,400,000 ms. Booked dates below are already milliseconds.
                    // Both are formatted in the device's default time zone.
                    long _day=Long.valueOf(restTimes[n]);//时间戳，秒
                    Date dt=new Date(_day*1000);//转为毫秒
                    String rTime=sdf.format(dt);
                    Log.w("hurry","休息时间:"+rTime);
                    newRestTimes[n]=rTime;
                }
            }
        }
        if (bookDates.length>0){
            for (int n=0;n<bookDates.length;n++){
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
                if (bookDates[n].length()>0){
                    long _day=Long.valueOf(bookDates[n]);//时间戳，毫秒
                    Date dt=new Date(_day);
                    String rTime=sdf.format(dt);
                    Log.w("hurry","预定时间:"+rTime);
                    newRestTimes[restTimes.length+n]=rTime;
                }
            }
        }

        if (newRestTimes.length>0){
            for (int r=0;r<newRestTimes.length;r++){
                // Null slots come from the empty entries skipped above.
                if (newRestTimes[r]!=null){
                    // Fixed positions in "yyyy/MM/dd": characters 0–3 are the year, 5–6 the month
                    // and 8–9 the day.
                    int day=Integer.valueOf(newRestTimes[r].substring(8,10));
                    int month=Integer.valueOf(newRestTimes[r].substring(5,7));
                    Log.w("hurry", "day=" + day+"month="+month);
                    int year=Integer.valueOf(newRestTimes[r].substring(0,4));
                    Log.w("hurry", "year=" + year);
                    rests.add(new GuideCalendarInfo(day,year,month));
                }
            }
        }

        /*组装月份*/
        for (int z=0;z<3;z++){
            calendarInfos=new ArrayList<>();
            int _m=MyTools.getMonth()+z;
            int _y=MyTools.getYear();
            if (_m==13){
                _m=1;
                _y=MyTools.getYear()+1;
            }else if (_m==14){
                _m=2;
                _y=MyTools.getYear()+1;
            }
            //得到某月是周几，返回0-6
            Log.w("hurry","星期："+MyTools.getWeekDayFromDate(_y,_m));
            int weak_index=MyTools.getWeekDayFromDate(_y,_m);//该月，1号是周几，0-6
            int today=0;
            if (z==0){
                today=MyTools.getCurrentMonthDay();
            }
            int days=MyTools.getMonthDays(_m,_y);
            for (int i=0;i<days+weak_index;i++){
                MyCalendarInfo info=new MyCalendarInfo();
                if (i<weak_index){
                    info.setDay(0);
                    info.setPass(true);
                    info.setOrder(false);
                }else {
                    /*判断是否有休息时间*/
                    info.setOrder(true);
                    if (rests.size()>0){
                        for (int a=0;a<rests.size();a++){
                            // Year, month and day together pick out a single cell. A later match
                            // keeps the day unorderable.
                            if (rests.get(a).getYear()==_y&&rests.get(a).getMonth()==_m&&i+1-weak_index==rests.get(a).getDay()){
                                //rests.get(a).getMonth()是月份
                                Log.w("hurry","不接单="+rests.get(a).getDay());
                                info.setOrder(false);//不接单
                            }
                        }
                    }
                    info.setDay(i+1-weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    if (i+1-weak_index<today){
                        info.setPass(true);
                    }else {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            allInfos.add(new MyCalendarList_Info(_y,_m,calendarInfos,0,0,0));
        }
    }

    /**
     * Analytics session tracking runs only on API levels above 21, the same as in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onPause(this);
        }
    }
}
