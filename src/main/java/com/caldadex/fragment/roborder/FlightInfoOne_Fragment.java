/*
 * Drives a flight search form: a typed flight code, a departure date from a wheel dialog, and a
 * row of earlier codes that refill the field when tapped. A query needs both values, records them
 * through DBTools and opens SelectFlight_Activity with the code, the date and a weekday name. The
 * weekday is worked out in the picker callback and held in a field until the query reads it. The
 * history row is rebuilt on each onResume, and whatever Intent the search returns is re-sent as a
 * local broadcast.
 */
package com.caldadex.fragment.roborder;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.MyTools;
import com.caldadex.views.wheeldatetimepicker.WheelYMD_Dialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * First tab of the flight screen: search by flight number and date, keep the last searched codes,
 * and hand the flight picked in SelectFlight_Activity back through "action_select_flight".
 */
public class FlightInfoOne_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to startActivityForResult and matched again in onActivityResult; results arriving
     * with other request codes are ignored.
     */
    public final static int REQUEST_CODE_FLIGHT = 12;//航班
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0 and Saturday (7) to
     * index 6.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private View mView;
    private EditText etCode;
    private TextView tvDate;
    private LinearLayout linHistory;
    /**
     * Written only in the date picker callback, together with tvDate's text, and sent as the
     * "week" extra; it stays empty until a date has been picked.
     */
    private String weekDay = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frag_flightinfo_one, container, false);
        etCode = (EditText) mView.findViewById(R.id.et_flightInfo_code);
        tvDate = (TextView) mView.findViewById(R.id.tv_flightInfo_oneDate);
        linHistory = (LinearLayout) mView.findViewById(R.id.lin_flightInfo_oneHistory);
        mView.findViewById(R.id.lin_flightInfo_oneDate).setOnClickListener(this);
        mView.findViewById(R.id.tv_flightInfo_oneQuery).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt here rather than in onCreateView so that a code stored by a query shows up when
        // the user comes back from the search screen.
        setHistory();
    }

    /**
     * 最近查询过的航班号，点击填入输入框
     */
    private void setHistory() {
        // Cleared first because onResume runs repeatedly; without this, each resume would append
        // another copy of every code.
        linHistory.removeAllViews();
        ArrayList<String> codes = DBTools.queryFlightHistory(MyApplication.getInstance().getSqlite());
        if (codes == null) return;
        for (final String code : codes) {
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_flightinfo_onehistory, linHistory, false);
            tv.setText(code);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the code is refilled; a date still has to be picked before querying.
                    etCode.setText(code);
                }
            });
            linHistory.addView(tv);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_flightInfo_oneDate:
                // Closes the soft keyboard left open by the code field so it does not sit over the
                // wheel dialog.
                MyTools.hideInput(getContext(), view);
                showDatePick();
                break;
            case R.id.tv_flightInfo_oneQuery:
                // For example " ca1234 " becomes "CA1234"; this normalised form is what is stored
                // in history and sent on.
                String code = etCode.getText().toString().trim().toUpperCase();
                String date = tvDate.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    MyTools.doToastShort(getContext(), "请输入航班号");
                    return;
                }
                if (TextUtils.isEmpty(date)) {
                    MyTools.doToastShort(getContext(), "请选择起飞日期");
                    return;
                }
                // Saved before the search screen opens, so the code is kept even if the user backs
                // out without choosing a flight.
                DBTools.insertFlightHistory(code, date, MyApplication.getInstance().getSqlite());
                Intent intent = new Intent(getContext(), SelectFlight_Activity.class);
                intent.putExtra("code", code);
                intent.putExtra("date", date);
                intent.putExtra("week", weekDay);
                // Started from the fragment, so the result is delivered to this fragment's
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_FLIGHT);
                break;
        }
    }

    /**
     * 日期范围：今天到六个月后的同一天
     */
    private void showDatePick() {
        int year = MyTools.getYear(), month = MyTools.getMonth(), day = MyTools.getCurrentMonthDay();
        // The limit is six months ahead: for month 8, 8 + 6 = 14 exceeds 12, so the limit moves to
        // next year at month 8 - 6 = 2; month 3 gives month 9 of this year, and month 6 gives 12,
        // still this year.
        int maxYear = month + 6 > 12 ? year + 1 : year;
        int maxMonth = month + 6 > 12 ? month - 6 : month + 6;
        new WheelYMD_Dialog(getActivity(), new WheelYMD_Dialog.DateChooseInterface() {
            @Override
            public void getDateTime(int year, int month, int day) {
                // Month and day are written without zero padding, so the fifth of March ends in
                // "-3-5"; this text is what the query sends as "date".
                tvDate.setText(year + "-" + month + "-" + day);
                Calendar calendar = Calendar.getInstance();
                // The dialog's month is 1-12 while Calendar months start at 0, hence month - 1.
                calendar.set(year, month - 1, day);
                weekDay = WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            }
        }, year, month, day, maxYear, maxMonth, day).showDateChooseDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: any non-null data Intent from the flight search is
        // relayed.
        if (requestCode == REQUEST_CODE_FLIGHT && data != null) {
            // FlightInfo_Activity listens for this action and finishes with the flight.
            data.setAction("action_select_flight");
            // The returned Intent is re-sent with its extras unchanged; only its action was
            // replaced, and a local broadcast stays inside this app's process.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(data);
        }
    }
}
