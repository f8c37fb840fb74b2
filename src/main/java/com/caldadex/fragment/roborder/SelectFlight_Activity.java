/*
 * Shows the flights for one date, found either by flight number or by a pair of city codes, and
 * lets the user pick one to return to the caller. onCreate reads the extras, starts the loading
 * animation, binds the views and issues one GET request. The OkHttp callbacks turn the JSON reply
 * into FlightIno objects and only post a message code to a handler tied weakly to the activity.
 * postUI then stops the animation and shows a single flight card, a list of flights or a
 * placeholder. Picking a flight sets result code 101 with the flight under "data" and finishes.
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.FlightIno;
import com.caldadex.views.CustomTopView;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择航班页面
 */
public class SelectFlight_Activity extends Activity implements OKHttpHelper.OkHttpListener {

    // true: 航班号查询 false: 按城市查询
    private boolean flightNo = true;

    private TextView tvDate, tvNameCode, tvTime, tvAirport, tvPlace;

    private ImageView ivPlace;

    private LinearLayout linFlightInfo, linPlace;

    private ListView mListView;

    /**
     * startCode is overwritten from the intent and may become null; endCode is only read from the
     * intent in city mode.
     */
    private String startCode = "", endCode = "", date, weekday;

    /**
     * Single flight parsed in flight-number mode; it stays null until a reply arrives, which the
     * card's click handler checks.
     */
    private FlightIno mInfo;

    private LoadingAnimManager<SelectFlight_Activity> loadingAnimManager;

    /**
     * Rows of the city-mode list; the adapter is handed this same list.
     */
    private ArrayList<FlightIno> mInfos;

    private OKHttpHelper<SelectFlight_Activity> okHttpHelper;

    /**
     * Created with the activity; codes used are 49 for data ready, 98 for no or unreadable result,
     * 147 for a failed request.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_selectflight);

        loadingAnimManager = new LoadingAnimManager<>(this);
        // Stays visible until postUI handles the first message, whatever its code.
        loadingAnimManager.showAnim(true);

        // A non-empty start city code switches to city search; otherwise the "code" extra is used
        // as the flight number.
        startCode = getIntent().getStringExtra("startCityCode");
        if (!TextUtils.isEmpty(startCode)) {
            endCode = getIntent().getStringExtra("endCityCode");
            flightNo = false;
        }

        weekday = getIntent().getStringExtra("week");
        date = getIntent().getStringExtra("date");

        // Extras are read first because initViews writes date and weekday into the header, and
        // views must exist before any reply reaches postUI.
        initViews();
        doNetWork();
    }

    /**
     * 航班号查询的界面初始化
     */
    private void setViews() {
        // Flight-number mode shows only the card, so the list is hidden.
        mListView.setVisibility(View.GONE);

        StringBuilder builder = new StringBuilder();
        builder.append(mInfo.getAirCompanyName()).append(" ")
                .append(mInfo.getFlightNo());
        tvNameCode.setText(builder);
        builder.delete(0, builder.length());
        String sTime = mInfo.getStartTime();
        String eTime = mInfo.getEndTime();
        // substring from the last space keeps the time with its leading space, e.g. "D 08:30" and
        // "D 10:15" give " 08:30 -  10:15".
        builder.append(sTime.substring(sTime.lastIndexOf(" ")))
                .append(" - ")
                .append(eTime.substring(eTime.lastIndexOf(" ")));
        tvTime.setText(builder);
        tvAirport.setText(mInfo.getAirline());
    }

    private void doNetWork() {
        // A fresh list on every call keeps a repeated request from appending to old rows.
        mInfos = new ArrayList<>();
        String url;
        if (flightNo)
            url = "https://api.service.example/services/orderPickup/getFlightInfoByCode.do?flightNo=" +
                    getIntent().getStringExtra("code") + "&startDate=" + date;
        else
            url = "https://api.service.example/services/orderPickup/getFlightInfoByCity.do?startCityCode=" + startCode
                    + "&endCityCode=" + endCode + "&startDate=" + date;

        // Created once and reused on later calls.
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        // Tag 1 comes back in the callbacks, which do not look at it.
        okHttpHelper.doGet(url, this, 1);
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        Log.w("hurry", "onPostOk:url = " + url + "\nresult = " + result);
        try {
            // Flight-number replies carry an object under "result", city replies an array; a
            // missing key or wrong type throws JSONException and leads to code 98.
            if (flightNo) {
                JSONObject object = result.getJSONObject("result");
                mInfo = new Gson().fromJson(object.toString(), FlightIno.class);
            } else {
                JSONArray array = result.getJSONArray("result");
                // An empty array is treated as no match, and the method returns before code 49 is
                // sent.
                if (array.length() == 0) {
                    handler.sendEmptyMessage(98);
                    return;
                }

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    FlightIno info = new Gson().fromJson(object.toString(), FlightIno.class);
                    mInfos.add(info);
                }
            }
            // Both modes report success with the same code; postUI picks card or list from
            // flightNo.
            handler.sendEmptyMessage(49);
        } catch (JSONException e) {
            handler.sendEmptyMessage(98);
            e.printStackTrace();
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        // Shows the placeholder as the layout defines it, without the no-result text and image set
        // for code 98.
        handler.sendEmptyMessage(147);
        Log.w("hurry", "onPostOk:url = " + url + "\nresult = " + e);
    }

    /**
     * 按城市查询的界面初始化
     */
    private void setListView() {
        // The header gains the flight count, e.g. three flights give "(共3趟航班)" after date and
        // weekday.
        tvDate.setText(date + " " + weekday + " (共" + mInfos.size() + "趟航班)");
        linFlightInfo.setVisibility(View.GONE);

        mListView.setAdapter(new CommonAdapter<FlightIno>(this, R.layout.item_selectflight, mInfos) {
            @Override
            public void convert(ViewHolder holder, final FlightIno flightIno) {
                TextView tvNameCode = holder.getView(R.id.tvItem_selectflight_namecode);
                TextView tvTime = holder.getView(R.id.tvItem_selectflight_time);
                TextView tvAirport = holder.getView(R.id.tvItem_selectflight_airport);

                StringBuilder builder = new StringBuilder();
                builder.append(flightIno.getAirCompanyName()).append(" ")
                        .append(flightIno.getFlightNo());
                tvNameCode.setText(builder);
                builder.delete(0, builder.length());
                String sTime = flightIno.getStartTime();
                String eTime = flightIno.getEndTime();
                builder.append(sTime.substring(sTime.lastIndexOf(" ")))
                        .append(" - ")
                        .append(eTime.substring(eTime.lastIndexOf(" ")));
                tvTime.setText(builder);
                tvAirport.setText(flightIno.getAirline());

                // Choosing a row returns that flight the same way the single-flight card does.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("data", flightIno);
                        setResult(101, intent);
                        finish();
                    }
                });
            }
        });
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.list_selectFlight);

        linFlightInfo = (LinearLayout) findViewById(R.id.lin_selectflight);

        tvDate = (TextView) findViewById(R.id.tv_selectflight_date);
        tvNameCode = (TextView) findViewById(R.id.tv_selectflight_namecode);
        tvTime = (TextView) findViewById(R.id.tv_selectflight_time);
        tvAirport = (TextView) findViewById(R.id.tv_selectflight_airport);

        linPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPlace = (TextView) findViewById(R.id.tv_load_placeholder);
        ivPlace = (ImageView) findViewById(R.id.iv_load_placeholder);

        // Plain header until the reply; city mode later rewrites it with the count.
        tvDate.setText(date + " " + weekday);

        CustomTopView topView = (CustomTopView) findViewById(R.id.topView_selectflight);
        topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }
        });

        linFlightInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps made before a flight has been parsed.
                if (mInfo == null)
                    return;
                Intent intent = new Intent();
                intent.putExtra("data", mInfo);
                setResult(101, intent);
                finish();
            }
        });
    }

    private void postUI(Message msg) {
        // Nulling the manager makes later messages skip this step, so the animation is stopped
        // only once.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }

        switch (msg.what) {
            case 49:
                if (flightNo)
                    setViews();
                else
                    setListView();
                break;
            case 98:
                linPlace.setVisibility(View.VISIBLE);
                tvPlace.setText("未搜索到符合条件的航班");
                ivPlace.setImageResource(R.drawable.bg_airport_null);
                break;
            case 147:
                linPlace.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so postUI does not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive; messages
     * are dropped once it is collected.
     */
    private static final class MyHandler extends Handler {
        private WeakReference<SelectFlight_Activity> mActivity;

        MyHandler(SelectFlight_Activity av) {
            mActivity = new WeakReference<>(av);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null)
                mActivity.get().postUI(msg);

        }
    }
}
