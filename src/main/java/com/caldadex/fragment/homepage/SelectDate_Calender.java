/*
 * Builds a three-month date picker. onCreate reads the launch extras and fills allInfos with one
 * MyCalendarList_Info per month through one of three builders, then gives that list to a
 * RecyclerView adapter. Each month's cell list starts with blank day-0 cells for the weekday
 * offset of the 1st, followed by one cell per day that carries pass, order-type and selection
 * flags. The choice comes back as a broadcast: the receiver registered here closes the screen and,
 * for a finished selection, opens NewReserveGuide_Activity with the chosen range. Page analytics
 * are started and ended around the time the screen is visible.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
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

public class SelectDate_Calender extends Activity {
    /**
     * Working list for the month being built. Each builder reassigns it once per month, so after
     * building it holds only the last month's cells.
     */
    private List<MyCalendarInfo> calendarInfos;
    /**
     * One entry per shown month, in order from the current month. It must be built before
     * initViews, which passes it to the adapter.
     */
    private List<MyCalendarList_Info> allInfos;
    /**
     * Rest days as strings of epoch seconds. Only initData reads them, and it skips empty entries.
     */
    private String[] restTimes;
    private BroadcastReceiver receiver = null;
    private String action = "";
    /**
     * Comma-separated strings of epoch milliseconds for booked days. Only initData reads it.
     */
    private String bookDate = "";
    /**
     * The current range ends are read by fixed character positions: year 0-4, month 5-7, day 8-10.
     * Any separator between the parts is ignored.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Static, so the value from the latest launch can be read without an instance and outlives
     * this one. It is 0 when the extra is absent.
     */
    public static int typeDays = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(SelectDate_Calender.this);
        setContentView(R.layout.act_mycalendar);
        // All extras are read before any builder runs, because the builders depend on these
        // fields.
        restTimes = getIntent().getStringArrayExtra("restTime");
        int workState = getIntent().getIntExtra("workState", 1);
        bookDate = getIntent().getStringExtra("bookDate");
        action = getIntent().getStringExtra("intent");
        startDate = getIntent().getStringExtra("start_date");
        endDate = getIntent().getStringExtra("end_date");
        typeDays = getIntent().getIntExtra("typeDays", 0);
        // The two travel-date actions use the builder that only marks the range. Otherwise
        // workState 0 picks the builder that makes every day unavailable, and the default of 1
        // picks the full builder.
        if (action.equals("user_travel_date") || action.equals("user_travel_date_loacl")) {//修改旅行日期点击事件后的日历
            initData2();
        } else {
            if (workState == 0) {
                initNoOrder();
            } else {
                initData();
            }
        }
        // initViews must come after the builder, because the adapter is given allInfos as it
        // stands at that point.
        initViews();
        initReceiver();//用户返回后续操作
    }

    /**
     * Builds the calendar for changing a travel date. Rest days and bookings are ignored, and only
     * the current start and end are marked: a matching cell gets oldClick and state 1 for the
     * start or 2 for the end.
     */
    private void initData2() {
        List<GuideCalendarInfo> hadOrders = new ArrayList<>();
        GuideCalendarInfo info;
        // The range is marked only when startDate has more than one character. endDate is then
        // parsed at the same positions, so it has to be present whenever startDate is.
        if (startDate != null && startDate.length() > 1) {
            Log.w("hurry", "startDate=" + startDate.length() + "  endDate=" + endDate.length());
            //起始日
            int day1 = Integer.valueOf(startDate.substring(8, 10));
            int month1 = Integer.valueOf(startDate.substring(5, 7));
            int year1 = Integer.valueOf(startDate.substring(0, 4));
            //结束日
            int day2 = Integer.valueOf(endDate.substring(8, 10));
            int month2 = Integer.valueOf(endDate.substring(5, 7));
            int year2 = Integer.valueOf(endDate.substring(0, 4));
            info = new GuideCalendarInfo(day1, year1, month1);
            hadOrders.add(info);
            info = new GuideCalendarInfo(day2, year2, month2);
            hadOrders.add(info);
        }


        allInfos = new ArrayList<>();
        // Three months, starting with the current one.
        for (int z = 0; z < 3; z++) {
            calendarInfos = new ArrayList<>();
            int _m = MyTools.getMonth() + z;
            int _y = MyTools.getYear();
            //月份超过12时顺延到下一年
            if (_m == 13) {
                _m = 1;
                _y = MyTools.getYear() + 1;
            } else if (_m == 14) {
                _m = 2;
                _y = MyTools.getYear() + 1;
            }
            //本月1号是星期几
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);
            //星期开始为（周日-周六=0-6）
            int today;//今日之前的日期灰显并且不可点
            // Only the first month greys out days before today. Later months use 0, so none of
            // their days falls below it.
            if (z == 0) {
                today = MyTools.getCurrentMonthDay();
            } else {
                today = 0;
            }
            //本月天数
            int days = MyTools.getMonthDays(_m, _y);
            // The grid length is the offset plus the month length. If the 1st falls on Wednesday
            // (index 3) in a 30-day month, there are 33 cells: i=3 holds day 1 and i=32 holds day
            // 30.
            for (int i = 0; i < weak_index + days; i++) {
                MyCalendarInfo calendarInfo = new MyCalendarInfo();
                // Leading cells are placeholders: day 0, marked passed and not clickable.
                if ((i < weak_index)) {
                    calendarInfo.setDay(0);//不存在的日期添为0
                    calendarInfo.setPass(true);
                    calendarInfo.setClick(false);
                } else {
                    calendarInfo.setOrderType(0);
                    //标识出部分选中的日期
                    if (hadOrders.size() > 0) {
                        for (int a = 0; a < hadOrders.size(); a++) {
                            int mn = hadOrders.get(a).getMonth();
                            int dn = hadOrders.get(a).getDay();
                            // Only month and day are compared, not the year. When start and end
                            // are the same day, both entries match and the later one wins, so
                            // state ends as 2.
                            if (mn == _m && i + 1 - weak_index == dn) {
                                Log.w("hurry", "不接单=" + hadOrders.get(a).getDay());
                                calendarInfo.setOldClick(true);
                                calendarInfo.setState(a + 1);
                            }
                        }
                    }
                    calendarInfo.setDay(i + 1 - weak_index);
                    calendarInfo.setYear(_y);
                    calendarInfo.setMonth(_m);
                    // The test is strictly less than today, so today itself stays selectable.
                    if ((i + 1 - weak_index) < today) {
                        calendarInfo.setPass(true);
                    } else {
                        calendarInfo.setPass(false);
                    }
                }
                calendarInfos.add(calendarInfo);
            }
            MyCalendarList_Info info1;
            info1 = new MyCalendarList_Info(_y, _m, calendarInfos, 0, 0, 0);
            allInfos.add(info1);
        }
    }

    /**
     * Builds the calendar with every real day set to orderType 1, the not-clickable value in the
     * in-code legend. It reads no range, rest or booking data.
     */
    private void initNoOrder() {
        allInfos = new ArrayList<>();
        for (int z = 0; z < 3; z++) {
            calendarInfos = new ArrayList<>();
            int _m = MyTools.getMonth() + z;
            int _y = MyTools.getYear();
            //月份超过12时顺延到下一年
            if (_m == 13) {
                _m = 1;
                _y = MyTools.getYear() + 1;
            } else if (_m == 14) {
                _m = 2;
                _y = MyTools.getYear() + 1;
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            //本月1号是星期几
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);
            //星期开始为（周日-周六=0-6）
            int today;//今日之前的日期灰显并且不可点
            if (z == 0) {
                today = MyTools.getCurrentMonthDay();
            } else {
                today = 0;
            }
            //本月天数
            int days = MyTools.getMonthDays(_m, _y);
            for (int i = 0; i < weak_index + days; i++) {
                MyCalendarInfo calendarInfo = new MyCalendarInfo();
                // Here placeholders get orderType 0 and no click flag, unlike the ones in
                // initData2.
                if (i < weak_index) {
                    calendarInfo.setDay(0);//不存在的日期添为0
                    calendarInfo.setPass(true);
                    calendarInfo.setOrderType(0);
                } else {
                    //不可点 = 1, 可点 = 0,已停留订单= 2
                    calendarInfo.setOrderType(1);
                    calendarInfo.setDay(i + 1 - weak_index);
                    calendarInfo.setYear(_y);
                    calendarInfo.setMonth(_m);
                    // As in the other builders, only days before today in the first month are
                    // marked passed.
                    if ((i + 1 - weak_index) < today) {
                        calendarInfo.setPass(true);
                    } else {
                        calendarInfo.setPass(false);
                    }
                }
                calendarInfos.add(calendarInfo);
            }
            MyCalendarList_Info info1;
            info1 = new MyCalendarList_Info(_y, _m, calendarInfos, 0, 0, 0);
            allInfos.add(info1);
        }
    }

    /**
     * Registers for four actions, but only user_select_date_calendar leads to the next screen.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if (intent.getAction().equals("user_select_date_calendar")) {
                        Intent i = new Intent(SelectDate_Calender.this, NewReserveGuide_Activity.class);
                        // info and reserveInfo come from this screen's own launch intent. The
                        // dates and the day count come from the broadcast, and any that are
                        // missing default to 0.
                        i.putExtra("info",getIntent().getSerializableExtra("info"));
                        i.putExtra("reserveInfo",(Parcelable) getIntent().getParcelableExtra("reserveInfo"));
                        i.putExtra("start_date", intent.getLongExtra("int_start_date", 0));
                        i.putExtra("end_date", intent.getLongExtra("int_end_date", 0));
                        i.putExtra("days", intent.getIntExtra("days", 0));
                        startActivity(i);
                    }
                }
                // finish sits outside the action check, so any of the other three registered
                // actions simply closes the picker.
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_travel_date");
        filter.addAction("user_travel_date_loacl");
        filter.addAction("order_travel_date");
        filter.addAction("user_select_date_calendar");
        // Registration happens in onCreate and unregistration in onDestroy, so the receiver stays
        // active for the whole activity lifetime, including while it is paused.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This guard skips unregistering if initReceiver never assigned the receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void initViews() {
        TextView tvYear = (TextView) findViewById(R.id.tvCalendar_date);
        // The header always shows today's year and month, whichever month the list is scrolled to.
        tvYear.setText(MyTools.getYear() + "年" + MyTools.getMonth() + "月");
        findViewById(R.id.ivBack_myCalendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerCalendar = (RecyclerView) findViewById(R.id.recycler_mycalendar);
        MyTools.setRecyclerLin(SelectDate_Calender.this, recyclerCalendar);
        // The adapter gets the month list together with the same action string that chose the
        // builder. The cell flags set above determine what each day shows.
        RecycleCalendar_MyDate_Adapter mAdapter = new RecycleCalendar_MyDate_Adapter(SelectDate_Calender.this, allInfos, action);
        recyclerCalendar.setAdapter(mAdapter);
        // A horizontal-orientation divider with size argument 1, drawn in the divide color.
        recyclerCalendar.addItemDecoration(new RecycleViewDivider(
                SelectDate_Calender.this, LinearLayoutManager.HORIZONTAL, 1, getResources().getColor(R.color.divide)));
    }

    /**
     * Builds the full calendar. Range ends are marked as in initData2, rest days get orderType 1,
     * and booked days get orderType 2.
     */
    private void initData() {
        List<GuideCalendarInfo> hadOrders = new ArrayList<>();
        GuideCalendarInfo info;
        boolean isSingleDay = false;
        if (startDate != null && startDate.length() > 1) {
            // Equal start and end strings mean a one-day range. The matching cell then also gets
            // clickType 2.
            if (startDate.equals(endDate)) {
                isSingleDay = true;
            }
            Log.w("hurry", "startDate=" + startDate.length() + "  endDate=" + endDate.length());
            //起始日
            int day1 = Integer.valueOf(startDate.substring(8, 10));
            int month1 = Integer.valueOf(startDate.substring(5, 7));
            int year1 = Integer.valueOf(startDate.substring(0, 4));
            //结束日
            int day2 = Integer.valueOf(endDate.substring(8, 10));
            int month2 = Integer.valueOf(endDate.substring(5, 7));
            int year2 = Integer.valueOf(endDate.substring(0, 4));
            info = new GuideCalendarInfo(day1, year1, month1);
            hadOrders.add(info);
            info = new GuideCalendarInfo(day2, year2, month2);
            hadOrders.add(info);
        }

        allInfos = new ArrayList<>();
        //获得Intent传过来的数据
        String[] bookDates = bookDate.split(",");
        // temp and temp1 line up index by index with their sources. Empty entries leave null
        // slots, which the parse loops skip.
        String[] temp = new String[restTimes.length];
        String[] temp1 = new String[bookDates.length];
        Log.w("hurry", "newRestTime长度：" + temp.length);
        List<GuideCalendarInfo> restDays = new ArrayList<>();
        List<GuideCalendarInfo> beBookDays = new ArrayList<>();

        //导游长假数据（String）
        if (restTimes.length > 0) {
            for (int n = 0; n < restTimes.length; n++) {
                // SimpleDateFormat uses the device's default time zone, so the calendar day an
                // epoch value lands on depends on that zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                if (restTimes[n].length() > 0) {
                    // Rest times are in seconds and are converted to milliseconds for Date. Booked
                    // dates below are used as milliseconds as they are.
                    long day = Long.valueOf(restTimes[n]);
                    day = day * 1000;
                    Date d = new Date(day);
                    String time = format.format(d);
                    Log.w("hurry", "休息时间:" + time);
                    temp[n] = time;
                }
            }
        }

        //导游预约数据（String）
        if (bookDates.length > 0) {
            for (int n = 0; n < bookDates.length; n++) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                if (bookDates[n].length() > 0) {
                    long day = Long.valueOf(bookDates[n]);
                    Date d = new Date(day);
                    String time = format.format(d);
                    Log.w("hurry", "预定时间:" + time);
                    temp1[n] = time;
                }
            }
        }

        if (temp.length > 0) {
            for (String aTemp : temp) {
                if (aTemp != null) {
                    //经过计算后的时间存到GuideCalendarInfo中
                    int day1 = Integer.valueOf(aTemp.substring(8, 10));
                    int month1 = Integer.valueOf(aTemp.substring(5, 7));
                    int year1 = Integer.valueOf(aTemp.substring(0, 4));
                    info = new GuideCalendarInfo(day1, year1, month1);
                    restDays.add(info);
                }
            }
        }

        if (temp1.length > 0) {
            for (String aTemp1 : temp1) {
                if (aTemp1 != null) {
                    //经过计算后的时间存到GuideCalendarInfo中
                    int day1 = Integer.valueOf(aTemp1.substring(8, 10));
                    int month1 = Integer.valueOf(aTemp1.substring(5, 7));
                    int year1 = Integer.valueOf(aTemp1.substring(0, 4));
                    info = new GuideCalendarInfo(day1, year1, month1);
                    beBookDays.add(info);
                }
            }
        }


        // The same three-month grid as the other builders, with rest and booking flags added to
        // each real day.
        for (int z = 0; z < 3; z++) {
            calendarInfos = new ArrayList<>();
            int _m = MyTools.getMonth() + z;
            int _y = MyTools.getYear();
            //月份超过12时顺延到下一年
            if (_m == 13) {
                _m = 1;
                _y = MyTools.getYear() + 1;
            } else if (_m == 14) {
                _m = 2;
                _y = MyTools.getYear() + 1;
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            //本月1号是星期几
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);
            //星期开始为（周日-周六=0-6）
            int today;//今日之前的日期灰显并且不可点
            if (z == 0) {
                today = MyTools.getCurrentMonthDay();
            } else {
                today = 0;
            }
            //本月天数
            int days = MyTools.getMonthDays(_m, _y);
            for (int i = 0; i < weak_index + days; i++) {
                MyCalendarInfo calendarInfo = new MyCalendarInfo();
                if (i < weak_index) {
                    calendarInfo.setDay(0);//不存在的日期添为0
                    calendarInfo.setPass(true);
                    calendarInfo.setOrderType(0);
                } else {
                    //不可点 = 1, 可点 = 0,已停留订单= 2
                    calendarInfo.setOrderType(0);
                    //标识出部分选中的日期
                    if (hadOrders.size() > 0) {
                        for (int a = 0; a < hadOrders.size(); a++) {
                            int mn = hadOrders.get(a).getMonth();
                            int dn = hadOrders.get(a).getDay();
                            if (mn == _m && i + 1 - weak_index == dn) {
                                Log.w("hurry", "不接单=" + hadOrders.get(a).getDay());
                                if (isSingleDay) {
                                    calendarInfo.setClickType(2);
                                }
                                calendarInfo.setOldClick(true);
                                calendarInfo.setState(a + 1);
                            }
                        }
                    }
                    // Rest and booking matches also compare the year, unlike the range ends.
                    if (restDays.size() > 0) {
                        for (int a = 0; a < restDays.size(); a++) {
                            int mn = restDays.get(a).getMonth();
                            int dn = restDays.get(a).getDay();
                            if (restDays.get(a).getYear() == _y && mn == _m && i + 1 - weak_index == dn) {
                                Log.w("hurry", "不接单=" + restDays.get(a).getDay());
                                calendarInfo.setOrderType(1);
                            }
                        }
                    }
                    // Checked after rest days, so a day that appears in both lists ends with
                    // orderType 2.
                    if (beBookDays.size() > 0) {
                        for (int a = 0; a < beBookDays.size(); a++) {
                            int mn = beBookDays.get(a).getMonth();
                            int dn = beBookDays.get(a).getDay();
                            if (beBookDays.get(a).getYear() == _y && mn == _m && i + 1 - weak_index == dn) {
                                Log.w("hurry", "被预定=" + beBookDays.get(a).getDay());
                                calendarInfo.setOrderType(2);
                            }
                        }
                    }

                    calendarInfo.setDay(i + 1 - weak_index);
                    calendarInfo.setYear(_y);
                    calendarInfo.setMonth(_m);
                    // A cell with a rest or booking flag can also be marked passed. Both flags are
                    // kept.
                    if ((i + 1 - weak_index) < today) {
                        calendarInfo.setPass(true);
                    } else {
                        calendarInfo.setPass(false);
                    }
                }
                calendarInfos.add(calendarInfo);
            }
            MyCalendarList_Info info1;
            info1 = new MyCalendarList_Info(_y, _m, calendarInfos, 0, 0, 0);
            allInfos.add(info1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPageEnd in onPause so the start and end calls pair up.
        MobclickAgent.onPageStart("选择出行日期");//统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择出行日期");
        MobclickAgent.onPause(this);
    }
}
