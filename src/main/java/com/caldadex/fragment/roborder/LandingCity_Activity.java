/*
 * Lets the user pick a landing city from two server-supplied city lists shown as tabs, with a
 * letter side bar, a delayed name search, a located-city row and a history of past picks. onCreate
 * starts location updates and a GET request. onPostOk parses the reply into mInfos1, mInfos2,
 * mInfoHost and the two side-bar label arrays, then posts a message that MyHandler passes to
 * postUI, which hides the loading animation and fills the list. mainInfos is the one list the
 * adapter shows; tab changes and the search runnable clear and refill it before building a new
 * adapter. Picking a row saves it to history, returns it with result code 10 and closes the
 * screen.
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.LandingCityAdapter;
import com.caldadex.tools.DBTools;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.ThreecodeCityInfo;
import com.caldadex.views.SiderBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要抢单--我的降落机场 搜索界面
 */
public class LandingCity_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener,
        com.caldadex.views.SiderBar.OnSiderTouchedListener, LandingCityAdapter.OnItemClickListener, AMapLocationListener {

    /**
     * Tab titles and their underline views; tabChanged colours the selected pair blue and the
     * other grey or transparent.
     */
    private TextView tvTabOne, tvTabTwo;
    private View divideOne, divideTwo;
    /**
     * City name used to find the located row; it starts from the saved "city_loc" value.
     * onLocationChanged overwrites it, but matching happens only in onPostOk, so a fix that
     * arrives after the reply does not change locaitonCity.
     */
    private String localCity;
    private SharedPreferences shared;
    private SiderBar siderBar;
    private ListView mListView;
    private TextView tvIndex;
    private RelativeLayout relaNetErr;
    private LoadingAnimManager<LandingCity_Activity> loadingAnimManager;
    private OKHttpHelper<LandingCity_Activity> okhttphelper;
    public AMapLocationClient mLocationClient = null;    //定位服务类
    /**
     * mInfos1 holds every first-tab row, mInfos2 the second-tab rows except those whose
     * firstLetter is "热门", which go to mInfoHost instead. mainInfos is the visible subset, rebuilt
     * from one of these lists.
     */
    private ArrayList<ThreecodeCityInfo> mainInfos, mInfos1, mInfos2, mHistoryInfos, mInfoHost;
    /**
     * Side-bar labels: slot 0 and the last slot are empty, 1 is "定位", 2 is "历史", then one letter
     * per group. For example, 20 groups give length 24, with letters in slots 3 to 22.
     */
    private String[] srideBar;
    private String[] srideBar2;
    /**
     * 0 selects the first tab and 1 the second; onSiderTouched, tabChanged and the search runnable
     * all branch on it.
     */
    private int currentIndex = 0;
    /**
     * Built at field initialisation; it forwards every message to postUI through a weak reference.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Latest search text, written by the editor listeners and read when the runnable runs.
     */
    private String searchWords = "";
    private LinearLayout linNull;
    /**
     * Last parsed row whose city name is contained in localCity; it stays null when no row
     * matches.
     */
    private ThreecodeCityInfo locaitonCity;
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_landingcity);
        shared = getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
        localCity = shared.getString("city_loc", "杭州");
        initViews();
        // Location starts before the request, and the loading animation stays visible until the
        // first message reaches postUI.
        initLocation();
        if (loadingAnimManager == null)
            loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);
        doNetWork();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // History is re-read on each resume, but the list only shows it after the next setListView
        // call builds a new adapter.
        mHistoryInfos = DBTools.queryThreecodeCity(MyApplication.getInstance().getSqlite());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_landingCity2:
            case R.id.ivBack_landingCity:
                finish();
                break;
            case R.id.tv_landingCity_tabOne:
                // Tapping the tab that is already selected does nothing, so the list is not
                // rebuilt.
                if (currentIndex != 0) {
                    currentIndex = 0;
                    tabChanged();
                }
                break;
            case R.id.tv_landingCity_tabTwo:
                if (currentIndex != 1) {
                    currentIndex = 1;
                    tabChanged();
                }
                break;
        }
    }

    private void doNetWork() {
        // Fresh lists on each call keep a repeated request from appending duplicate rows.
        mainInfos = new ArrayList<>();
        mInfos1 = new ArrayList<>();
        mInfos2 = new ArrayList<>();
        mInfoHost = new ArrayList<>();
        if (okhttphelper == null)
            okhttphelper = new OKHttpHelper<>(this);

        String url = "https://api.example/services/airport/getGlobalCityThreeCode.do";
        okhttphelper.doGet(url, this, 1);
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        try {
            // The reply's "result" is an array of two arrays, one per tab; each holds groups, and
            // each group is an array of city objects.
            JSONArray array = result.getJSONArray("result");
            JSONArray array1 = array.getJSONArray(0);
            JSONArray array2 = array.getJSONArray(1);

            // Four extra slots: the three fixed leading labels plus the empty trailing one.
            srideBar = new String[array1.length() + 4];
            srideBar[0] = "";
            srideBar[1] = "定位";
            srideBar[2] = "历史";
            srideBar[array1.length() + 3] = "";

            srideBar2 = new String[array2.length() + 4];
            srideBar2[0] = "";
            srideBar2[1] = "定位";
            srideBar2[2] = "历史";
            srideBar2[array2.length() + 3] = "";

            JSONArray arrayCity;
            ThreecodeCityInfo info1, info2;
            JSONObject obj1, obj2;
            for (int i = 0; i < array1.length(); i++) {
                arrayCity = array1.getJSONArray(i);
                // A group's label is taken from its first object's firstLetter.
                srideBar[i + 3] = arrayCity.getJSONObject(0).getString("firstLetter");
                for (int m = 0; m < arrayCity.length(); m++) {
                    obj1 = arrayCity.getJSONObject(m);
                    info1 = new Gson().fromJson(obj1.toString(), ThreecodeCityInfo.class);
                    // Only the first row of each group gets showTag set to true.
                    info1.setShowTag(m == 0);
                    // Substring match, so a localCity of "Abc City" matches a row named "Abc".
                    // Later matches overwrite earlier ones, so a match in the second array wins.
                    if (localCity.contains(info1.getCityName()))
                        locaitonCity = info1;
                    mInfos1.add(info1);
                }
            }
            for (int i = 0; i < array2.length(); i++) {
                arrayCity = array2.getJSONArray(i);
                srideBar2[i + 3] = arrayCity.getJSONObject(0).getString("firstLetter");
                for (int m = 0; m < arrayCity.length(); m++) {
                    obj2 = arrayCity.getJSONObject(m);
                    info2 = new Gson().fromJson(obj2.toString(), ThreecodeCityInfo.class);
                    info2.setShowTag(m == 0);
                    if (localCity.contains(info2.getCityName()))
                        locaitonCity = info2;
                    // The "热门" group's label still lands in srideBar2, which is why onSiderTouched
                    // handles that label.
                    if (info2.getFirstLetter().equals("热门"))
                        mInfoHost.add(info2);
                    else
                        mInfos2.add(info2);
                }
            }
            // The first tab is shown first, matching the default currentIndex of 0.
            mainInfos.addAll(mInfos1);
            // View updates are left to postUI through the handler.
            handler.sendEmptyMessage(49);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply shows the same network-error view as a failed request.
            handler.sendEmptyMessage(147);
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        handler.sendEmptyMessage(147);
    }

    private void setListView(ArrayList<ThreecodeCityInfo> hostInfos) {
        // A new adapter is built on each call. onSiderTouched assumes positions 0, 1 and 2 are the
        // located, history and hot rows, and that city rows start at 3.
        mListView.setAdapter(new LandingCityAdapter(mainInfos, hostInfos, mHistoryInfos, this, locaitonCity));
        linNull.setVisibility(View.GONE);
        siderBar.setVisibility(View.VISIBLE);
        siderBar.setOnSiderTouchedListener(this);
    }

    @Override
    public void onItemClick(ThreecodeCityInfo info) {
        Intent intent = new Intent();
        // putExtra with an object needs ThreecodeCityInfo to be Serializable or Parcelable.
        intent.putExtra("data", info);
        setResult(10, intent);
        // Saved into the history table that initViews creates, so onResume's query shows it next
        // time.
        DBTools.insertThreecodeCity(info, MyApplication.getInstance().getSqlite());
        finish();
    }

    @Override
    public void onSiderTouched(String selected) {
        if (selected.equals("定位")) {
            mListView.setSelection(0);
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(selected);
        } else if (selected.equals("历史")) {
            mListView.setSelection(1);
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(selected);
        } else if (selected.equals("热门")) {
            // "热门" only moves the list on the second tab, the only tab that passes a hot list.
            if (currentIndex == 1) {
                mListView.setSelection(2);
                tvIndex.setVisibility(View.VISIBLE);
                tvIndex.setText(selected);
            }
        } else {
            // Jumps to the first row with the tapped letter, shifted past the three header rows.
            // If its index is 5, the selection is 8. With no match the list stays put and the
            // bubble is not shown.
            for (int i = 0; i < mainInfos.size(); i++) {
                if (mainInfos.get(i).getFirstLetter().equals(selected)) {
                    mListView.setSelection(i + 3);
                    tvIndex.setVisibility(View.VISIBLE);
                    tvIndex.setText(selected);
                    return;
                }
            }
        }
    }

    @Override
    public void onSiderStop() {
        // Hides the letter bubble when the finger leaves the side bar.
        tvIndex.setVisibility(View.GONE);
    }

    private void tabChanged() {
        // Switching tabs shows the tab's full list without reapplying searchWords.
        mainInfos.clear();
        if (currentIndex == 0) {
            tvTabOne.setTextColor(Color.parseColor("#3399ff"));
            tvTabTwo.setTextColor(Color.parseColor("#333333"));
            divideOne.setBackgroundColor(Color.parseColor("#3399ff"));
            divideTwo.setBackgroundColor(Color.parseColor("#00000000"));
            siderBar.setSiders(srideBar);
            mainInfos.addAll(mInfos1);
            setListView(null);
        } else {
            tvTabOne.setTextColor(Color.parseColor("#333333"));
            tvTabTwo.setTextColor(Color.parseColor("#3399ff"));
            divideOne.setBackgroundColor(Color.parseColor("#00000000"));
            divideTwo.setBackgroundColor(Color.parseColor("#3399ff"));
            siderBar.setSiders(srideBar2);
            mainInfos.addAll(mInfos2);
            setListView(mInfoHost);
        }
    }

    private void initViews() {
        relaNetErr = (RelativeLayout) findViewById(R.id.rela_landingCity_netErr);
        linNull = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        mListView = (ListView) findViewById(R.id.list_landingCity);
        tvIndex = (TextView) findViewById(R.id.tv_landingCity_index);
        siderBar = (SiderBar) findViewById(R.id.siderbar_landingCity);
        tvTabOne = (TextView) findViewById(R.id.tv_landingCity_tabOne);
        tvTabTwo = (TextView) findViewById(R.id.tv_landingCity_tabTwo);
        divideOne = findViewById(R.id.divide_landingCity_tabOne);
        divideTwo = findViewById(R.id.divide_landingCity_tabTwo);
        tvTabOne.setOnClickListener(this);
        tvTabTwo.setOnClickListener(this);
        findViewById(R.id.ivBack_landingCity).setOnClickListener(this);
        findViewById(R.id.ivBack_landingCity2).setOnClickListener(this);
        final EditText etSearch = (EditText) findViewById(R.id.et_landingCity);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit cancels the pending search and schedules it again 800 ms later. Three
                // keystrokes 300 ms apart therefore give one search, 800 ms after the third.
                handler.removeCallbacks(runnable);
                searchWords = arg0.toString();
                handler.postDelayed(runnable, 800);
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWords = etSearch.getText().toString();
                    // Pressing the search key runs the search after 50 ms without cancelling the
                    // 800 ms one already queued.
                    handler.postDelayed(runnable, 50);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        // The table is created during onCreate, before onResume's first history query.
        MyApplication.getInstance().getSqlite().execSQL(
                "create TABLE IF NOT EXISTS table_history_threecodecity" +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT,cityName TEXT,firstLetter TEXT,threeCode TEXT)");
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            MyTools.hideInput(LandingCity_Activity.this, tvTabOne);
            // Filters the current tab's full list by substring on the city name. Empty text
            // restores the whole list, and no match shows the placeholder. On the second tab the
            // hot rows are always passed, whatever the search.
            mainInfos.clear();
            if (currentIndex == 0) {
                if (TextUtils.isEmpty(searchWords)) {
                    mainInfos.addAll(mInfos1);
                    setListView(null);
                    linNull.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < mInfos1.size(); i++) {
                        if (mInfos1.get(i).getCityName().contains(searchWords))
                            mainInfos.add(mInfos1.get(i));
                    }
                    setListView(null);
                    if (mainInfos.size() == 0)
                        linNull.setVisibility(View.VISIBLE);
                    else {
                        setListView(null);
                        linNull.setVisibility(View.GONE);
                    }
                }
            } else {
                if (TextUtils.isEmpty(searchWords)) {
                    mainInfos.addAll(mInfos2);
                    setListView(mInfoHost);
                    linNull.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < mInfos2.size(); i++) {
                        if (mInfos2.get(i).getCityName().contains(searchWords))
                            mainInfos.add(mInfos2.get(i));
                    }
                    setListView(mInfoHost);
                    if (mainInfos.size() == 0)
                        linNull.setVisibility(View.VISIBLE);
                    else {
                        setListView(mInfoHost);
                        linNull.setVisibility(View.GONE);
                    }
                }
            }
            // Drops any other queued copy of this runnable.
            handler.removeCallbacks(this);
        }
    };

    private void initLocation() {
        try {
            // If the client cannot be built, no updates arrive and localCity keeps its saved
            // value.
            mLocationClient = new AMapLocationClient(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms，最低1000ms。  十个小时 36000000ms
        mLocationOption.setInterval(36000000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.w("hurry", "onLocationChanged");
        if (aMapLocation != null) {
            // Only a zero error code updates localCity and the saved province and city, which
            // become the next launch's default.
            if (aMapLocation.getErrorCode() == 0) {
                localCity = aMapLocation.getCity();
                shared.edit().putString("province_loc", aMapLocation.getProvince()).apply();
                shared.edit().putString("city_loc", aMapLocation.getCity()).apply();
                Log.w("hurry", "地址：" + aMapLocation.getProvince() + aMapLocation.getCity() + " 杭州code=" + aMapLocation.getCityCode());
            } else
                Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode()
                        + ", errInfo:" + aMapLocation.getErrorInfo());
        }
    }

    private void postUI(Message msg) {
        // The first message hides and releases the loading animation; later messages skip this.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
        switch (msg.what) {
            case 49:
                // Success: labels for the first tab, then the list.
                siderBar.setSiders(srideBar);
                setListView(null);
                break;
            case 98:
                // This branch hides the side bar and shows the empty placeholder.
                siderBar.setVisibility(View.GONE);
                linNull.setVisibility(View.VISIBLE);
                break;
            case 147:
                // Failure: hides the side bar and shows the network-error layout.
                siderBar.setVisibility(View.GONE);
                relaNetErr.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            Log.w("hurry", "停止定位");
            // Stops repeating updates and releases the client; the null check keeps a repeated
            // onDestroy from using it again.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    /**
     * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LandingCity_Activity> mContent;

        MyHandler(LandingCity_Activity av) {
            mContent = new WeakReference<>(av);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContent.get() != null)
                mContent.get().postUI(msg);
        }
    }
}
