/*
 * Runs the route-search tab, where the user picks a departure city, an arrival city and a date,
 * then opens a flight selection screen. City picks come back through onActivityResult and the date
 * through a wheel dialog. Each of these calls changeUI, which enables the query button only when
 * both cities and a date are set. Past routes are read from a local SQLite table on every onResume
 * and listed: tapping a route fills both cities, its delete icon removes that row, and the clear
 * action drops and recreates the table. A result from the flight screen is rebroadcast locally as
 * "action_select_flight".
 */
package com.caldadex.fragment.roborder;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.LandingCityInfo;
import com.caldadex.tools.infos.ThreecodeCityInfo;
import com.caldadex.views.MyListView;
import com.caldadex.views.wheeldatetimepicker.WheelYMD_Dialog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;

public class FlightInfoTwo_Fragment extends Fragment implements View.OnClickListener {

    private View mView;
    private MyListView listHistory;
    private TextView tvStartCity, tvEndCity, tvDate, tvQuery;
    private LinearLayout linHistory;//历史查询的地点
    /**
     * Reloaded from the database by setViews on each resume; the row-delete and clear actions
     * remove entries from this same list, so the adapter shows the change before the next reload.
     */
    private ArrayList<LandingCityInfo> historyInfos;
    private CommonAdapter<LandingCityInfo> adapter;
    /**
     * Both stay null until chosen; changeUI treats null as unset and keeps the query button
     * disabled, and the switch button swaps the two references.
     */
    private ThreecodeCityInfo startInfo, endInfo;

    /**
     * Zero means not yet chosen, and showDatePick swaps each zero for today's value. Months are
     * held 1-based, as showDatePick2 stores monthOfYear + 1 and passes month - 1 back to
     * DatePickerDialog.
     */
    private int year = 0, month = 0, day = 0;
    /**
     * Parsed from the chosen date text with the pattern yyyy-MM-dd through MyTools.dateToLong.
     */
    private long flightDate = 0;
    /**
     * Weekday label sent to the flight screen as the "week" extra; it stays empty until a date is
     * picked.
     */
    private String weekDay = "";

    /**
     * These codes tell onActivityResult which child screen a returning result belongs to.
     */
    public final static int REQUEST_CODE_STARTCITY = 10;//起始地
    public final static int REQUEST_CODE_ENDCITY = 11;//降落地
    public final static int REQUEST_CODE_FLIGHT = 12;//航班

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_flightinfo_two, container, false);
        initViews();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed here rather than in onCreateView so that a route inserted by the
        // query action shows up when the user comes back from the flight screen.
        setViews();
    }

    private void setViews() {
        // A null or empty result hides the whole history block, and no adapter is built.
        historyInfos = DBTools.queryLandingCity(MyApplication.getInstance().getSqlite());
        if (historyInfos == null || historyInfos.size() == 0) {
            linHistory.setVisibility(View.GONE);
        } else {
            linHistory.setVisibility(View.VISIBLE);
            // A new adapter is built on each resume over the freshly queried list.
            adapter = new CommonAdapter<LandingCityInfo>(getContext(), R.layout.item_flightinfo_history, historyInfos) {
                @Override
                public void convert(ViewHolder holder, final LandingCityInfo info) {
                    ImageView ivDel = ((ImageView) holder.getView(R.id.ivItem_history_del));
                    TextView tvCode = ((TextView) holder.getView(R.id.tvItem_history_code));
                    tvCode.setText(info.getStartInfo().getCityName() + " - " + info.getEndInfo().getCityName());
                    ivDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The in-memory list is updated first so the row disappears at once,
                            // and the block hides when the last row goes. The table row is then
                            // deleted by matching the start and end city names.
                            historyInfos.remove(info);
                            adapter.notifyDataSetChanged();
                            if (historyInfos.size() == 0) {
                                linHistory.setVisibility(View.GONE);
                            }
                            DBTools.delLandingCity(info.getStartInfo().getCityName(), info.getEndInfo().getCityName(), MyApplication.getInstance().getSqlite());
                        }
                    });
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a row reuses its stored city objects and leaves the date
                            // alone, so changeUI enables the query only if a date was already
                            // chosen.
                            startInfo = info.getStartInfo();
                            endInfo = info.getEndInfo();
                            tvStartCity.setText(startInfo.getCityName());
                            tvEndCity.setText(endInfo.getCityName());
                            changeUI();
                        }
                    });
                }
            };

            listHistory.setAdapter(adapter);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_flightInfo_startCity://起始地确认
                Intent intent = new Intent(getContext(), LandingCity_Activity.class);
                startActivityForResult(intent, REQUEST_CODE_STARTCITY);
                break;
            case R.id.lin_flightInfo_endCity://降落地确认
                Intent intent2 = new Intent(getContext(), LandingCity_Activity.class);
                startActivityForResult(intent2, REQUEST_CODE_ENDCITY);
                break;
            case R.id.iv_flightInfo_switch:
                String sCity = tvStartCity.getText().toString();
                String eCity = tvEndCity.getText().toString();
                // The swap runs whenever at least one side is set. With only the start set, the
                // start becomes empty, the end gets its name and startInfo becomes null; the query
                // stays disabled because one side is still unset.
                if (TextUtils.isEmpty(sCity) && TextUtils.isEmpty(eCity)) {//两者都没有选中
                    return;
                }
                ThreecodeCityInfo info = startInfo;
                startInfo = endInfo;
                endInfo = info;
                tvStartCity.setText(eCity);
                tvEndCity.setText(sCity);
                break;
            case R.id.lin_flightInfo_date:
                showDatePick();
                break;
            case R.id.tv_flightInfo_query:
                // The button is made unclickable while the route is saved and the intent is built.
                // startActivityForResult does not wait for the child screen, so it becomes
                // clickable again straight after.
                tvQuery.setClickable(false);
                // Reading getThreeCode below needs both cities set; changeUI makes this button
                // clickable only in that case.
                DBTools.insertLandingCity(startInfo, endInfo, MyApplication.getInstance().getSqlite());
                Intent intent3 = new Intent(getContext(), SelectFlight_Activity.class);
                intent3.putExtra("startCityCode", startInfo.getThreeCode());
                intent3.putExtra("endCityCode", endInfo.getThreeCode());
                // The date goes out as the displayed text, built in showDatePick without zero
                // padding.
                intent3.putExtra("date", tvDate.getText().toString());
                intent3.putExtra("week", weekDay);
                startActivityForResult(intent3, REQUEST_CODE_FLIGHT);
                tvQuery.setClickable(true);
                break;

            case R.id.tv_flightinfo_delAll://清空数据表
                // The table is recreated with the same schema as in initViews, so later inserts
                // and queries in DBTools still find it.
                historyInfos.clear();
                adapter.notifyDataSetChanged();
                MyApplication.getInstance().getSqlite().execSQL("DROP TABLE table_flightinfo_landingplace");
                MyApplication.getInstance().getSqlite().execSQL("create TABLE IF NOT EXISTS table_flightinfo_landingplace(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "cityname TEXT,firstletter TEXT,three_code TEXT,cityname2 TEXT,firstletter2 TEXT,three_code2 TEXT,fly_date TEXT)");
                linHistory.setVisibility(View.GONE);
                break;
        }
    }

    private void showDatePick() {
        // The latest selectable date is six months after the starting date, wrapping into the next
        // year. For example, month 9 gives 9 + 6 = 15 > 12, so maxYear = year + 1, maxMonth = 3,
        // and maxDay stays the same day.
        year = year == 0 ? MyTools.getYear() : year;
        month = month == 0 ? MyTools.getMonth() : month;
        day = day == 0 ? MyTools.getCurrentMonthDay() : day;
        int maxDay = day;
        int maxYear = 0, maxMonth = 0;
        if (month + 6 > 12) {
            maxYear = year + 1;
            maxMonth = month + 6 - 12;
        } else {
            maxYear = year;
            maxMonth = month + 6;
        }

        //------------------------------------自定义时间选择器---------------------------------------
        WheelYMD_Dialog ymdDialog = new WheelYMD_Dialog(getActivity(), new WheelYMD_Dialog.DateChooseInterface() {
            @Override
            public void getDateTime(int year, int month, int day) {
                // These callback parameters shadow the year, month and day fields, so the text is
                // built from the values picked in the dialog.
                tvDate.setText(year + "-" + month + "-" + day);
                flightDate = MyTools.dateToLong(year + "-" + month + "-" + day, "yyyy-MM-dd");
                changeUI();
                // The weekday number is day % 7 plus one less than what MyTools.getWeekDayFromDate
                // returns for that year and month. For example, day 10 with a lookup of 5 gives 3
                // + 4 = 7, which maps to 周日.
                int week = day % 7 + (MyTools.getWeekDayFromDate(year, month) - 1);
                // Folds values outside 1..7 back into the range the switch maps to weekday names.
                if (week > 7) week -= 7;
                if (week < 1) week += 7;
                switch (week) {
                    case 1:
                        weekDay = "周一";
                        break;
                    case 2:
                        weekDay = "周二";
                        break;
                    case 3:
                        weekDay = "周三";
                        break;
                    case 4:
                        weekDay = "周四";
                        break;
                    case 5:
                        weekDay = "周五";
                        break;
                    case 6:
                        weekDay = "周六";
                        break;
                    case 7:
                        weekDay = "周日";
                        break;

                }
                Log.w("hurry", "flightDate = " + flightDate + "   星期" + week);
            }
        }, MyTools.getYear(), MyTools.getMonth(), MyTools.getCurrentMonthDay(), maxYear, maxMonth, maxDay);
        ymdDialog.showDateChooseDialog();

    }

    /**
     * Does the same as showDatePick with the platform DatePickerDialog, and also writes the picked
     * date back into the fields so the next opening starts there. DatePicker months are 0-based,
     * hence the + 1.
     */
    private void showDatePick2() {
        Log.w("hurry", "showDatePick");
        year = year == 0 ? MyTools.getYear() : year;
        month = month == 0 ? MyTools.getMonth() : month;
        day = day == 0 ? MyTools.getCurrentMonthDay() : day;
        DatePickerDialog picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                StringBuilder builder = new StringBuilder();
                builder.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
                tvDate.setText(builder);
                flightDate = MyTools.dateToLong(builder.toString(), "yyyy-MM-dd");
                FlightInfoTwo_Fragment.this.year = year;
                FlightInfoTwo_Fragment.this.month = monthOfYear + 1;
                FlightInfoTwo_Fragment.this.day = dayOfMonth;
                changeUI();
                int week = FlightInfoTwo_Fragment.this.day % 7 + (MyTools.getWeekDayFromDate(FlightInfoTwo_Fragment.this.year, FlightInfoTwo_Fragment.this.month) - 1);
                if (week > 7) {
                    week -= 7;
                }
                if (week < 1) {
                    week += 7;
                }
                switch (week) {
                    case 1:
                        weekDay = "周一";
                        break;
                    case 2:
                        weekDay = "周二";
                        break;
                    case 3:
                        weekDay = "周三";
                        break;
                    case 4:
                        weekDay = "周四";
                        break;
                    case 5:
                        weekDay = "周五";
                        break;
                    case 6:
                        weekDay = "周六";
                        break;
                    case 7:
                        weekDay = "周日";
                        break;

                }
                Log.w("hurry", "flightDate = " + flightDate + "   星期" + week);
            }
        }, year, month - 1, day);
        // Setting the minimum to now keeps past days from being selected.
        picker.getDatePicker().setMinDate(System.currentTimeMillis());
        // The maximum is built as dotted text six months ahead, using the same year wrap as
        // showDatePick, and parsed with yyyy.MM.dd.
        String time = "";
        if (month + 6 > 12) {
            time = (year + 1) + "." + (month + 6 - 12) + "." + day;
        } else {
            time = year + "." + (month + 6) + "." + day;
        }
        long max = MyTools.dateToLong(time, "yyyy.MM.dd");
        picker.getDatePicker().setMaxDate(max);
        picker.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without data leaves the current choices as they are; resultCode is not checked.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_STARTCITY:
                // The city screen returns its choice as a ThreecodeCityInfo under the "data"
                // extra.
                startInfo = (ThreecodeCityInfo) data.getSerializableExtra("data");
                tvStartCity.setText(startInfo.getCityName());
                changeUI();
                break;
            case REQUEST_CODE_ENDCITY:
                endInfo = (ThreecodeCityInfo) data.getSerializableExtra("data");
                tvEndCity.setText(endInfo.getCityName());
                changeUI();
                break;
            case REQUEST_CODE_FLIGHT:
                // The flight screen's result intent is sent on as a local broadcast;
                // FlightInfo_Activity's receiver makes it that activity's result and finishes.
                data.setAction("action_select_flight");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(data);
                break;
        }


    }

    /**
     * Type 1 is the inactive grey style and type 2 the active blue one; type 2 needs both cities
     * plus non-empty date text.
     */
    private void changeUI() {
        int type = 1;
        if (startInfo != null && endInfo != null && !TextUtils.isEmpty(tvDate.getText().toString())) {
            type = 2;
        }
        tvQuery.setTextColor(type == 1 ? Color.parseColor("#bcbdc3") : Color.parseColor("#ffffff"));
        tvQuery.setBackgroundResource(type == 1 ? R.drawable.text_touming_gray_round : R.drawable.btn_blue);
        tvQuery.setClickable(type == 2);
    }


    private void initViews() {
        tvStartCity = (TextView) mView.findViewById(R.id.tv_flightInfo_startCity);
        tvEndCity = (TextView) mView.findViewById(R.id.tv_flightInfo_endCity);
        ImageView ivSwitch = (ImageView) mView.findViewById(R.id.iv_flightInfo_switch);
        tvDate = (TextView) mView.findViewById(R.id.tv_flightInfo_date);
        tvQuery = (TextView) mView.findViewById(R.id.tv_flightInfo_query);
        linHistory = (LinearLayout) mView.findViewById(R.id.lin_flightInfo_history);
        listHistory = (MyListView) mView.findViewById(R.id.list_flightInfo_history);
        TextView tvDelAll = (TextView) mView.findViewById(R.id.tv_flightinfo_delAll);

        ivSwitch.setOnClickListener(this);
        tvQuery.setOnClickListener(this);
        tvDelAll.setOnClickListener(this);
        mView.findViewById(R.id.lin_flightInfo_date).setOnClickListener(this);
        mView.findViewById(R.id.lin_flightInfo_startCity).setOnClickListener(this);
        mView.findViewById(R.id.lin_flightInfo_endCity).setOnClickListener(this);

        // The button stays inactive until changeUI finds every input set.
        tvQuery.setClickable(false);
        // Creates the history table if it is missing, before onResume's setViews first queries it.
        MyApplication.getInstance().getSqlite().execSQL("create TABLE IF NOT EXISTS table_flightinfo_landingplace(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "cityname TEXT,firstletter TEXT,three_code TEXT,cityname2 TEXT,firstletter2 TEXT,three_code2 TEXT,fly_date TEXT)"
        );
    }


}
