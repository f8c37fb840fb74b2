/*
 * Builds three consecutive months of calendar cells for a guide's order dates, shows them in a
 * RecyclerView, and returns a result to the caller when the user leaves. onCreate reads the rest
 * times, rest type, work state and booked dates from the Intent. It then fills allInfos through
 * initNoOrder (work state 0) or initData, and only after that calls initViews, which hands
 * allInfos to the adapter, so the fill must come first. Each month is a CalendarList_Info holding
 * GuideCalendarInfo cells: leading blank cells, then one cell per day marked as passed or not and
 * given an order type. The back icon and the back key both finish with result code 540 and with
 * start/end strings built from startDate and endDate.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.caldadex.R;
import com.caldadex.adapter.RecycleCalendar_GuideDate_Adapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.RecycleViewDivider;
import com.caldadex.tools.infos.CalendarList_Info;
import com.caldadex.tools.infos.GuideCalendarInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GuideOrderDate_Activity extends Activity
{
    /**
     * One entry per displayed month, in order from the current month; built by initNoOrder or
     * initData and passed to the adapter in initViews.
     */
    private List<CalendarList_Info> allInfos;
    /**
     * Cell list of the month being built; it is reassigned on each month pass, so after setup it
     * refers to the last month.
     */
    private List<GuideCalendarInfo> calendarInfos;
    /**
     * Day numbers within the current month where 0 means unset; only nonzero values are turned
     * into year.month.day strings on exit.
     */
    private int startDate = 0;
    private int endDate = 0;
    /**
     * Sent back unchanged as int_start_date and int_end_date, and only by the back icon.
     */
    private int mStartDate = 0;
    private int mEndDate = 0;
    /**
     * Rest timestamps from the Intent, which initData reads as seconds since the epoch.
     */
    private String[] restTimes;
    /**
     * Comma-separated booked timestamps, which initData reads as milliseconds since the epoch.
     */
    private String bookDate = "";
    /**
     * Value 1 shows the all-year button and 2 shows the weekday button; any other value hides
     * both.
     */
    private int restType = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_guide_orderdate);


        // These extras must be read before the branch below, because initData uses restTimes and
        // bookDate.
        restTimes = getIntent().getStringArrayExtra("restTime");
        restType = getIntent().getIntExtra("restType",1);

        // Defaults to 1 when absent, which takes the initData path.
        int workState = getIntent().getIntExtra("workState", 1);
        bookDate = getIntent().getStringExtra("bookDate");


        if (workState == 0)
        {
            initNoOrder();
        }else
            {
                initData();
            }
        initViews();
    }

    /**
     * Fills allInfos without rest or booking data. Every real day gets order type 1, and the
     * leading blank cells get order type 0 with day 0 and pass true, the reverse of the types
     * initData gives them.
     */
    private void initNoOrder()
    {
        allInfos = new ArrayList<>();
        for (int z = 0; z < 3; z++)
        {
            calendarInfos = new ArrayList<>();
            int _m = MyTools.getMonth() + z;
            int _y = MyTools.getYear();
            // z runs from 0 to 2, so the month can reach current+2 and can only overflow to 13 or
            // 14. For example, starting in November the months are 11, 12, then 13, which wraps to
            // 1 of the next year.
            if (_m == 13)
            {
                _m = 1;
                _y = MyTools.getYear() + 1;
            } else if (_m == 14)
            {
                _m = 2;
                _y = MyTools.getYear() + 1;
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            // Used as the number of blank cells before day 1. With weak_index 3 and a 30-day month
            // the loop makes 33 cells, and i = 3 becomes day 1.
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);
            // Left at 0 for later months, so none of their days count as passed; only in the
            // current month are days before today marked as passed.
            int today = 0;
            if (z == 0)
            {
                today = MyTools.getCurrentMonthDay();
            }
            int days = MyTools.getMonthDays(_m, _y);
            for (int i = 0; i < days + weak_index; i++)
            {
                GuideCalendarInfo info = new GuideCalendarInfo();
                if (i < weak_index)
                {
                    info.setDay(0);
                    info.setPass(true);
                    info.setOrderType(0);
                } else
                {
                    info.setOrderType(1);
                    info.setDay(i + 1 - weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    if ((i + 1 - weak_index) < today)
                    {
                        info.setPass(true);
                    } else
                    {
                        info.setPass(false);
                    }
                }
                calendarInfos.add(info);
            }
            allInfos.add(new CalendarList_Info(_y, _m, calendarInfos));
        }
    }

    /**
     * Converts the rest and booking timestamps into day/month/year entries, then builds the same
     * three months as initNoOrder. Each real day gets order type 0 by default, 1 when it matches a
     * rest entry and 2 when it matches a booked entry.
     */
    private void initData()
    {
        allInfos = new ArrayList<>();

        // An empty bookDate splits into one empty entry, which the loop below skips; its slot
        // stays null and is skipped again during parsing.
        String[] bookDates = bookDate.split(",");
        String[] newRestTime = new String[restTimes.length];
        String[] newBeOrderTime = new String[bookDates.length];
        Log.w("hurry", "newRestTime长度：" + newRestTime.length);
        //格式化时间戳为：    ****/**/**
        List<GuideCalendarInfo> rests = new ArrayList<>();


        List<GuideCalendarInfo> beOrders = new ArrayList<>();

        if (restTimes.length > 0)
        {
            for (int n = 0; n < restTimes.length; n++)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                if (restTimes[n].length() > 0)
                {
                    // Rest values are seconds, so they are scaled by 1000 before the Date is
                    // built; booked values below are used as milliseconds directly.
                    long _day = Long.valueOf(restTimes[n]);

                    Date dt = new Date(_day * 1000);
                    // SimpleDateFormat formats in the device's default time zone, so the resulting
                    // calendar day depends on that zone.
                    String rTime = sdf.format(dt);
                    Log.w("hurry", "休息时间:" + rTime);
                    newRestTime[n] = rTime;
                }
            }
        }
        if (bookDates.length > 0)
        {
            for (int n = 0; n < bookDates.length; n++)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                if (bookDates[n].length() > 0)
                {
                    long _day = Long.valueOf(bookDates[n]);

                    Date dt = new Date(_day);
                    String rTime = sdf.format(dt);
                    Log.w("hurry", "预定时间:" + rTime);
                    newBeOrderTime[n] = rTime;
                }
            }
        }


        if (newRestTime.length > 0)
        {
            for (int r = 0; r < newRestTime.length; r++)
            {
                if (newRestTime[r] != null)
                {
                    // The text has fixed positions in yyyy/MM/dd form: characters 0-3 are the
                    // year, 5-6 the month and 8-9 the day.
                    int day = Integer.valueOf(newRestTime[r].substring(8, 10));
                    int month = Integer.valueOf(newRestTime[r].substring(5, 7));
                    int year = Integer.valueOf(newRestTime[r].substring(0, 4));

                    rests.add(new GuideCalendarInfo(day, year, month));
                }
            }
        }


        if (newBeOrderTime.length > 0)

        {
            for (int r = 0; r < newBeOrderTime.length; r++)
            {
                if (newBeOrderTime[r] != null)
                {
                    int day = Integer.valueOf(newBeOrderTime[r].substring(8, 10));
                    int month = Integer.valueOf(newBeOrderTime[r].substring(5, 7));
                    int year = Integer.valueOf(newBeOrderTime[r].substring(0, 4));

                    beOrders.add(new GuideCalendarInfo(day, year, month));
                }
            }
        }

        //设置过的休息日置为不可预定
        for (int z = 0; z < 3; z++)
        {
            calendarInfos = new ArrayList<>();
            int _m = MyTools.getMonth() + z;
            int _y = MyTools.getYear();
            if (_m == 13)
            {
                _m = 1;
                _y = MyTools.getYear() + 1;
            } else if (_m == 14)
            {
                _m = 2;
                _y = MyTools.getYear() + 1;
            }
            Log.w("hurry", "星期：" + MyTools.getWeekDayFromDate(_y, _m));
            int weak_index = MyTools.getWeekDayFromDate(_y, _m);
            int today = 0;
            if (z == 0)
            {
                today = MyTools.getCurrentMonthDay();
            }
            int days = MyTools.getMonthDays(_m, _y);
            for (int i = 0; i < days + weak_index; i++)
            {
                GuideCalendarInfo info = new GuideCalendarInfo();
                if (i < weak_index)
                {
                    info.setDay(0);
                    info.setPass(true);
                    info.setOrderType(1);
                } else
                {
                    // The booked check runs after the rest check, so a day that matches both ends
                    // up with order type 2.
                    info.setOrderType(0);

                    //设置了不接单的日期标记为不接单
                    if (rests.size() > 0)
                    {
                        for (int a = 0; a < rests.size(); a++)
                        {
                            // Matching compares the year, the month and the day within the month.
                            if (rests.get(a).getYear() == _y && rests.get(a).getMonth() == _m && (i + 1 - weak_index == rests.get(a).getDay()))
                            {
                                Log.w("hurry", "不接单=" + rests.get(a).getDay());
                                info.setOrderType(1);
                            }
                        }
                    }
                    //如果已预定
                    if (beOrders.size() > 0)
                    {
                        for (int a = 0; a < beOrders.size(); a++)
                        {
                            if (beOrders.get(a).getYear() == _y && beOrders.get(a).getMonth() == _m && (i + 1 - weak_index == beOrders.get(a).getDay()))
                            {
                                Log.w("hurry", "被预定=" + beOrders.get(a).getDay());
                                info.setOrderType(2);
                            }
                        }
                    }

                    info.setDay(i + 1 - weak_index);
                    info.setYear(_y);
                    info.setMonth(_m);
                    if ((i + 1 - weak_index) < today)
                    {
                        info.setPass(true);
                    } else
                    {
                        info.setPass(false);
                    }
                }

                calendarInfos.add(info);
            }
            allInfos.add(new CalendarList_Info(_y, _m, calendarInfos));
        }
    }

    /**
     * Sets up the rest-type buttons, the back handler and the calendar list; allInfos must already
     * be filled, because the adapter receives that list.
     */
    private void initViews()
    {
       Button btnAllyear = (Button) findViewById(R.id.btnCala_noRest_allYear);
       Button btnWeakday = (Button) findViewById(R.id.btnCala_noRest_weakday);


        if (restType == 1)
        {
            btnAllyear.setVisibility( View.VISIBLE);
        }else
            {
                btnAllyear.setVisibility( View.GONE);
            }
        if (restType == 2)
        {
            btnWeakday.setVisibility(View.VISIBLE);
        }else
        {
            btnWeakday.setVisibility(View.GONE);
        }






        RecyclerView recyclerCalendar = (RecyclerView) findViewById(R.id.recycler_calendarList);


        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_myCalendar);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The strings stay empty while the day is 0; otherwise they use the current year
                // and month, so startDate 5 gives year.month.5.
                String _start = "";
                String _end = "";
                if (startDate !=0)
                {
                    _start = MyTools.getYear()+"."+MyTools.getMonth()+"."+startDate;
                }
                if ( endDate != 0)
                {
                    _end = MyTools.getYear()+"."+MyTools.getMonth()+"."+endDate;
                }
                Intent intent = new Intent();
                intent.putExtra("start_date", _start);
                intent.putExtra("end_date", _end);
                intent.putExtra("int_start_date", mStartDate);
                intent.putExtra("int_end_date", mEndDate);
                // Uses the same result code as the back-key path, but only this path also sends
                // the two int extras.
                setResult(540, intent);
                finish();
            }
        });


        MyTools.setRecyclerLin(this, recyclerCalendar);
        recyclerCalendar.setAdapter(new RecycleCalendar_GuideDate_Adapter(this, allInfos));
        recyclerCalendar.addItemDecoration(new RecycleViewDivider(this, 0, 1, getResources().getColor(R.color.divide)));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isexit;
        Log.w("hurry", "onKeyDown0");
        // Requiring repeat count 0 means only the first event of a held key acts, giving one
        // result and one finish per press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            Log.w("hurry", "onKeyDown1");
            Intent intent = new Intent();

            String _start = "";
            String _end = "";
            if (startDate !=0)
            {
                _start = MyTools.getYear()+"."+MyTools.getMonth()+"."+startDate;
            }
            if ( endDate != 0)
            {
                _end = MyTools.getYear()+"."+MyTools.getMonth()+"."+endDate;
            }

            intent.putExtra("start_date", _start);
            intent.putExtra("end_date", _end);
            setResult(540, intent);
            finish();
            isexit = true;
        } else
        {
            isexit = super.onKeyDown(keyCode, event);
        }
        return isexit;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // This page-start call pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("当地人接单时间"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("当地人接单时间");
        MobclickAgent.onPause(this);
    }

}
