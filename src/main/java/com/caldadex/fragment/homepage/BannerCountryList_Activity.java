/*
 * Shows a paged, pull-to-refresh list of guides for a country reached from a banner, with
 * drop-down panels to pick a city, filter by service or change the sort order, and a travel date
 * range chosen on a calendar screen. The filter state lives in fields (cityCode, countryCode,
 * itemType, sortType, sortFlag, the dates and page), which getMoreGuideList puts into the query
 * URL. Any filter change calls mPtrFrame.autoRefresh; its handler clears the list and reloads from
 * page 1, while load-more requests the next page. Network callbacks run off the main thread and
 * only post results to MyHandler, which on the main thread stops the refresh indicator, appends to
 * the shared mLocals list and updates the adapter or placeholder. onDestroy cancels both calls,
 * drops queued messages and nulls the lists so that late callbacks stop at their null checks.
 */
package com.caldadex.fragment.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.RecycleGuideList_Adapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Destination_Info;
import com.caldadex.tools.infos.GuideList_Info;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner跳转进入的界面 国家列表
 */
public class BannerCountryList_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Pull-to-refresh container around the guide list. Its refresh handler restarts at page 1, its
     * load-more listener fetches the next page, and every filter change triggers it through
     * autoRefresh.
     */
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerView recyclerLocal;

    /**
     * Backing list shared with RecycleGuideList_Adapter. It is cleared when a refresh starts,
     * appended only on the main thread by MyHandler, and set to null in onDestroy so that network
     * callbacks arriving later return early.
     */
    private List<GuideList_Info> mLocals = null;
    /**
     * 1-based page number sent to the server. A full page is taken to hold 10 items, as checked in
     * getLocalListInfoResult.
     */
    private int page = 1;
    private int screenWidth = 0;
    /**
     * True while the current request came from load-more rather than a refresh. It decides whether
     * loadMoreComplete is called and whether a failed request rolls page back.
     */
    public boolean LOAD_MORE = false;
    private TextView tvOrder, tvService, tvDestination, tvService1, tvService2, tvService3, tvService4, tvService5, tvDivedeAll;
    private ImageView ivOrder, ivService, ivDestination;
    private int type = 0;// 0为选取推荐当地人，1为筛选  找向导 ，2 为  接送机
    /**
     * Keeps the launch value of type for the analytics event in onResume, because type itself is
     * overwritten with 1 or 2 whenever the sort or service panel opens.
     */
    private int pageType = 0;
    private LinearLayout linAllservice, linSelectDestination, linSelectDestinationParent;
    private ListView listCountry, listCity;
    /**
     * Open state of the service/sort panel and of the destination panel. The hide methods check
     * these, so closing a panel that is already closed does nothing.
     */
    private boolean isShowAllservice = false, isShowDestination = false;
    /**
     * Created on the main thread while the activity is constructed, so messages sent from OkHttp
     * worker threads are handled on the main thread.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Travel dates in seconds since the epoch (the receiver multiplies them by 1000 to format
     * them). 0 means no date has been chosen and is sent as 0 in the query.
     */
    private long endDate = 0, startDate = 0;
    private BroadcastReceiver receiver = null;
    private TextView tvStartDate, tvEndDate;
    /**
     * Query filters. An empty cityCode or itemType is sent as an empty parameter, itemType ""
     * stands for all services, and sortType starts at "1", the first sort entry.
     */
    private String cityCode = "", countryCode = "", itemType = "", sortType = "1";
    /**
     * Set to true only by the third entry in sort mode; every other sort entry resets it to false.
     */
    private boolean sortFlag = false;
    private LinearLayout linPlaceholder;
    private TextView tvPlaceholder;
    private ImageView ivPlaceholder;
    private OkHttpClient client;
    /**
     * mCall is the guide-list request and is replaced on each load; mCall2 is the one-time
     * destination request. onDestroy cancels both.
     */
    private Call mCall, mCall2;
    private String country;
    /**
     * Index in desInfos of the highlighted country. It is set from the launch country when the
     * destinations arrive and is updated by taps in CountryAdapter.
     */
    int countryIndex = 0;
    private List<Destination_Info> desInfos;
    /**
     * Result kinds passed to getLocalListInfoResult, separate from MyHandler's message ids.
     */
    private static final int LOAD_OK = 0, LOAD_FALSE = 1, LOAD_NULL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_local_list);

        // A missing "type" extra gives 0.
        type = getIntent().getIntExtra("type", 0);
        pageType = type;
        countryCode = getIntent().getStringExtra("countryCode");
        country = getIntent().getStringExtra("country");

        client = ((MyApplication) getApplication()).getClient();

        // Order matters here. initViews creates mLocals and finds the views that setLocalList, the
        // handlers and the receiver use, and setLocalList installs the refresh handler whose
        // delayed autoRefresh performs the first load.
        initViews();
        setLocalList();
        queryDestination();
        // The receiver is registered here and unregistered in onDestroy, so date picks are
        // received only while the activity exists.
        initReceiver();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This is the same action string that intoCalendar passes to the calendar screen
                // in its "intent" extra.
                if (null != intent && intent.getAction().equals("user_travel_date_loacl")) {
                    startDate = intent.getLongExtra("int_start_date", 0);
                    endDate = intent.getLongExtra("int_end_date", 0);

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                    // The extras are in seconds; multiplying by 1000L in long arithmetic gives the
                    // milliseconds Date expects. A missing extra gives 0, which is formatted as
                    // the epoch day.
                    Date dt = new Date(startDate * 1000L);
                    Date dt2 = new Date(endDate * 1000L);
                    String sTime = sdf.format(dt);
                    String eTime = sdf.format(dt2);
                    if (sTime.length() != 0) {
                        tvStartDate.setText(sTime);
                    }
                    if (eTime.length() != 0) {
                        // The end date is shown with a " - " prefix, and intoCalendar relies on
                        // that prefix to cut the date back out.
                        tvEndDate.setText(" - " + eTime);
                    }
                    // The list reloads only when both dates are set. autoRefresh runs
                    // onRefreshBegin, which resets page and fetches again with the new dates.
                    if (startDate != 0 && endDate != 0) {
                        Log.w("hurry", "initReceiver  有开始和结束日期:" + sTime + " / " + eTime);
                        mPtrFrame.autoRefresh();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("user_travel_date_loacl");
        registerReceiver(receiver, filter);
    }

    /**
     * 进入日历界面
     */
    private void intoCalendar() {
        // Passes the dates currently shown back to the calendar as text, with "0" for a date that
        // is not set.
        Intent intent = new Intent(this, SelectDate_Calender.class);
        String _startDate = tvStartDate.getText().toString();
        String _endDate = tvEndDate.getText().toString();
        // If the start label still shows its hint text, no start date was picked, so "0" is sent.
        if (_startDate.equals("请选择出行时间")) {
            _startDate = "0";
        }
        if (_endDate.length() == 0) {
            _endDate = "0";
        } else {
            // Removes the " - " prefix: lastIndexOf("-") finds the dash and +2 skips it and the
            // space after it, leaving the yyyy.MM.dd text. This works because the date part uses
            // dots, not dashes.
            _endDate = _endDate.substring(_endDate.lastIndexOf("-") + 2);
        }
        intent.putExtra("start_date", _startDate);
        intent.putExtra("end_date", _endDate);
        // Tells the calendar which broadcast action to use, matching the filter registered in
        // initReceiver.
        intent.putExtra("intent", "user_travel_date_loacl");
        Log.w("hurry", "开始：" + _startDate + "  结束：" + _endDate);
        startActivity(intent);
    }

    /**
     * Routes every tap on this screen. The sort and service headers share one panel,
     * linAllservice, whose mode is held in type (2 for sort, 1 for service).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sort header: if the panel is open in sort mode it closes; if it is open in service
            // mode, the service arrow is reset and the panel switches to sort entries; if it is
            // closed, it opens in sort mode.
            case R.id.lin_locallist_order:
                if (isShowAllservice) {
                    if (type == 2) {
                        hideAlbum();
                    } else {
                        if (Build.VERSION.SDK_INT >= 11) {
                            // Turns the service arrow back to its closed angle, because showAlbum
                            // rotates only the arrow of the new mode.
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivService, "rotationX", 180, 0);
                            AnimatorSet set = new AnimatorSet();
                            set.setDuration(300).playTogether(animator2);
                            set.start();

                            type = 2;
                            showOrderOrService();
                            showAlbum();
                            hideCityList();
                        }
                    }

                } else {
                    type = 2;
                    showOrderOrService();
                    showAlbum();
                    hideCityList();
                }
                break;
            case R.id.lin_locallist_destination:
                // Does nothing until queryDestination has delivered at least one destination.
                if (null != desInfos && desInfos.size() != 0) {
                    if (isShowDestination) {
                        hideCityList();
                    } else {
                        // A new CountryAdapter is built on each opening and scrolled to
                        // countryIndex, and the city list is built from that country's cities.
                        listCountry.setAdapter(new CountryAdapter());
                        listCountry.setSelection(countryIndex);
                        listCity.setAdapter(new CityAdapter(desInfos.get(countryIndex).getCity()));
                        showCityList();
                        // Only one panel is open at a time: opening the destinations closes the
                        // service/sort panel, and opening that panel calls hideCityList.
                        hideAlbum();
                    }
                }
                break;
            case R.id.lin_locallist_service:
                if (isShowAllservice) {
                    if (type == 1) {
                        hideAlbum();
                    } else {
                        if (Build.VERSION.SDK_INT >= 11) {
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivOrder, "rotationX", 180, 0);
                            AnimatorSet set = new AnimatorSet();
                            set.setDuration(300).playTogether(animator2);
                            set.start();

                            type = 1;
                            showOrderOrService();
                            showAlbum();
                            hideCityList();
                        }

                    }
                } else {
                    type = 1;
                    showOrderOrService();
                    showAlbum();
                    hideCityList();
                }
                break;
            // A tap on the panel itself, outside its five entries, closes it.
            case R.id.lin_locallist_allService:
                hideAlbum();
                break;
            case R.id.tv_allService_1:
                // The first entry is shown only in service mode. It clears the service filter, or
                // just closes the panel when no filter is set.
                if (itemType.equals("")) {
                    hideAlbum();
                } else {
                    tvService.setText("全部服务");
                    selected("");
                }
                break;
            case R.id.tv_allService_2:
                if (type == 2) {
                    tvOrder.setText("智能排序");
                    sortFlag = false;
                } else {
                    tvService.setText("接送机");
                }
                // Each entry sends a different value depending on the mode. In sort mode, entries
                // 2–5 send sortType "1" to "4"; in service mode they send itemType "1|2", "3", "4"
                // and "5". For example, entry 3 in sort mode sets sortType "2" with sortFlag true.
                selected(type == 2 ? "1" : "1|2");
                break;
            case R.id.tv_allService_3:
                if (type == 2) {
                    tvOrder.setText("价格最低");
                    sortFlag = true;
                } else {
                    tvService.setText("包车服务");
                }
                selected(type == 2 ? "2" : "3");
                break;
            case R.id.tv_allService_4:
                if (type == 2) {
                    tvOrder.setText("交易量最高");
                    sortFlag = false;
                } else {
                    tvService.setText("徒步伴游");
                }
                selected(type == 2 ? "3" : "4");
                break;
            case R.id.tv_allService_5:
                if (type == 2) {
                    tvOrder.setText("评分最高");
                    sortFlag = false;
                } else {
                    tvService.setText("当地玩法");
                }
                selected(type == 2 ? "4" : "5");
                break;
            case R.id.ivBack_locallist:
                finish();
                break;
            // Both date labels open the same calendar screen.
            case R.id.tv_startDate_localList:
                intoCalendar();
                break;
            case R.id.tv_endDate_localList:
                intoCalendar();
                break;
            // A tap on the destination panel's container, outside the two lists, closes it.
            case R.id.lin_selectdestination_parent:
                hideCityList();
                break;
        }

    }

    /**
     * Stores the value in sortType in sort mode or in itemType otherwise, then reloads through
     * autoRefresh. If the value equals the current one, it returns before hideAlbum, so nothing
     * reloads and the panel stays open.
     */
    private void selected(String _type) {
        if (type == 2) {
            if (sortType.equals(_type)) {
                return;
            }
            sortType = _type;
            mPtrFrame.autoRefresh();
        } else {
            if (itemType.equals(_type)) {
                return;
            }
            itemType = _type;
            mPtrFrame.autoRefresh();
        }
        hideAlbum();
    }

    /**
     * Relabels the shared panel. Sort mode hides the first entry and its divider and uses entries
     * 2–5 for the four sort orders; service mode shows all five entries.
     */
    private void showOrderOrService() {
        tvService1.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        tvDivedeAll.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        tvService2.setText(type == 2 ? "智能排序" : "接送机");
        tvService3.setText(type == 2 ? "价格最低" : "包车服务");
        tvService4.setText(type == 2 ? "交易量最高" : "徒步伴游");
        tvService5.setText(type == 2 ? "评分最高" : "其他服务");
    }

    /**
     * Builds the query from the current filter fields and page, then loads it asynchronously.
     * Results reach the UI only through handler messages, because these callbacks run on an OkHttp
     * worker thread.
     */
    private void getMoreGuideList() {
        String url = "https://api.caldadex.com/services/home/searchGuideList.do?cityCode=" + cityCode
                + "&countryCode=" + countryCode + "&endDate=" + endDate + "&itemType=" + itemType
                + "&sortFlag=" + sortFlag + "&sortType=" + sortType + "&startDate=" + startDate
                + "&page=" + page;
        Log.w("hurry", "url=" + url);
        Request request = new Request.Builder().url(url).build();
        // Cancelling the previous call stops an older page or filter from arriving after a newer
        // request. Its onFailure then sees isCanceled and sends nothing.
        if (null != mCall) {
            mCall.cancel();
        }
        mCall = client.newCall(request);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                if (call.isCanceled()) {
                    return;
                }
                handler.sendEmptyMessage(MyHandler.LOAD_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONArray arrayGuides = object.getJSONArray("result");
                        // mLocals is null after onDestroy, and a cancelled call has been
                        // superseded; in both cases the result is dropped without a message.
                        if (mLocals == null || call.isCanceled()) {
                            return;
                        }
                        // NONE_DATA is sent only when the server returns nothing and the list is
                        // empty. An empty page during load-more still goes through LOAD_SUCCESS
                        // with an empty list, and the page-size check then turns load-more off.
                        if (arrayGuides.length() == 0 && mLocals.size() == 0) {
                            handler.sendEmptyMessage(MyHandler.NONE_DATA);
                        } else {
                            // The results are parsed into a new list rather than into mLocals, so
                            // the shared list is changed only on the main thread, in MyHandler.
                            List<GuideList_Info> infos = new ArrayList<>();
                            for (int i = 0; i < arrayGuides.length(); i++) {
                                JSONObject objLocal = arrayGuides.getJSONObject(i);
                                GuideList_Info _info = new Gson().fromJson(
                                        objLocal.toString(), GuideList_Info.class);
                                if (mLocals == null) {
                                    return;
                                }

                                infos.add(_info);
                            }
                            handler.sendMessage(handler.obtainMessage(MyHandler.LOAD_SUCCESS, infos));
                            Log.w("hurry", "推荐当地人数量：" + infos.size());
                        }
                    } else {
                        // Any code other than 200 is reported as a failure, with the server's
                        // "message" attached.
                        Message msg = new Message();
                        msg.what = MyHandler.LOAD_FAIL;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON, or one missing "code" or "result", also ends
                    // as LOAD_FAIL.
                    handler.sendEmptyMessage(MyHandler.LOAD_FAIL);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the hot destinations once, appending each entry to a fresh desInfos and then sending
     * GET_DESTINATION_SUCCESS. On a failure or a non-200 code, at most a log line is written and
     * the destination header stays inactive.
     */
    private void queryDestination() {
        desInfos = new ArrayList<>();
        // The query string from MyTools.userIdAndToken2 is appended directly to the path.
        Request request = new Request.Builder().url("https://api.caldadex.com/services/region/getHotDestination.do"
                + MyTools.userIdAndToken2(this)).build();
        mCall2 = client.newCall(request);
        mCall2.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "查询目的地列表  onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "查询目的地列表 onResponse :" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONArray array = object.getJSONArray("result");
                        Destination_Info info;
                        for (int i = 0; i < array.length(); i++) {
                            info = new Gson().fromJson(array.getJSONObject(i).toString(), Destination_Info.class);
                            // desInfos is null after onDestroy, so parsing stops without sending a
                            // message.
                            if (desInfos == null) {
                                return;
                            }
                            desInfos.add(info);
                        }
                        handler.sendEmptyMessage(MyHandler.GET_DESTINATION_SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initPlaceholder() {
        linPlaceholder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPlaceholder = (TextView) findViewById(R.id.tv_load_placeholder);
        ivPlaceholder = (ImageView) findViewById(R.id.iv_load_placeholder);
    }

    /**
     * Shows or hides the load placeholder. With show true and an empty msg, it falls back to the
     * network-error text and image and ignores pic.
     */
    private void showOrHidePlaceHolder(boolean show, String msg, int pic) {
        if (show) {
            linPlaceholder.setVisibility(View.VISIBLE);
            if (msg.length() > 0) {
                tvPlaceholder.setText(msg);
                ivPlaceholder.setImageResource(pic);
            } else {
                tvPlaceholder.setText(R.string.net_err);
                ivPlaceholder.setImageResource(R.drawable.net_error);
            }
        } else {
            linPlaceholder.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // mLocals must exist before setLocalList hands it to the adapter.
        mLocals = new ArrayList<>();
        initPlaceholder();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, passed to the guide adapter in setLocalList.
        screenWidth = dm.widthPixels;

        recyclerLocal = (RecyclerView) findViewById(R.id.recycler_locallist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerLocal.setLayoutManager(linearLayoutManager);
        recyclerLocal.setHasFixedSize(true);

        /** 选择出行时间 **/
        tvStartDate = (TextView) findViewById(R.id.tv_startDate_localList);
        tvEndDate = (TextView) findViewById(R.id.tv_endDate_localList);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);

        LinearLayout linDestination, linOrder, linService;
        linDestination = (LinearLayout) findViewById(R.id.lin_locallist_destination);
        linOrder = (LinearLayout) findViewById(R.id.lin_locallist_order);
        linService = (LinearLayout) findViewById(R.id.lin_locallist_service);
        tvDestination = (TextView) findViewById(R.id.tv_locallist_destination);
        tvOrder = (TextView) findViewById(R.id.tv_locallist_order);
        ivOrder = (ImageView) findViewById(R.id.iv_locallist_order);
        tvService = (TextView) findViewById(R.id.tv_locallist_service);
        ivService = (ImageView) findViewById(R.id.iv_locallist_service);
        linSelectDestination = (LinearLayout) findViewById(R.id.lin_selectdestination);
        linSelectDestinationParent = (LinearLayout) findViewById(R.id.lin_selectdestination_parent);
        listCountry = (ListView) findViewById(R.id.list_selectdestination_country);
        listCity = (ListView) findViewById(R.id.list_selectdestination_city);
        ivDestination = (ImageView) findViewById(R.id.iv_locallist_destination);
        linAllservice = (LinearLayout) findViewById(R.id.lin_locallist_allService);
        tvService1 = (TextView) findViewById(R.id.tv_allService_1);
        tvService2 = (TextView) findViewById(R.id.tv_allService_2);
        tvService3 = (TextView) findViewById(R.id.tv_allService_3);
        tvService4 = (TextView) findViewById(R.id.tv_allService_4);
        tvService5 = (TextView) findViewById(R.id.tv_allService_5);
        tvDivedeAll = (TextView) findViewById(R.id.tvDivede_allService_all);

        findViewById(R.id.ivBack_locallist).setOnClickListener(this);
        linDestination.setOnClickListener(this);
        linOrder.setOnClickListener(this);
        linService.setOnClickListener(this);
        linAllservice.setOnClickListener(this);
        tvService1.setOnClickListener(this);
        tvService2.setOnClickListener(this);
        tvService3.setOnClickListener(this);
        tvService4.setOnClickListener(this);
        tvService5.setOnClickListener(this);
        linSelectDestinationParent.setOnClickListener(this);

        // The header starts with the country name from the launch intent; picking a city replaces
        // it.
        tvDestination.setText(country);
    }

    /**
     * 设置 当地人列表
     **/
    private RecyclerAdapterWithHF mAdapter;

    /**
     * The guide adapter reads mLocals directly, so later changes appear after notifyDataSetChanged
     * on the wrapping mAdapter. An item tap logs an analytics event with the guide's nickname and
     * opens GuideHome_Activity with the guide's id and photo.
     */
    private void setLocalList() {
        RecycleGuideList_Adapter adapter = new RecycleGuideList_Adapter(BannerCountryList_Activity.this,
                mLocals, screenWidth);
        adapter.setOnItemClick(new RecycleGuideList_Adapter.OnItemClick() {
            @Override
            public void onItemClick(GuideList_Info info, int position, View iv) {
                HashMap<String, String> map = new HashMap<>();
                map.put("guide", info.getNickname());
                MobclickAgent.onEventValue(getApplicationContext(), "event_click_searchguide", map, 1);

                Intent intent = new Intent(BannerCountryList_Activity.this, GuideHome_Activity.class);
                intent.putExtra("guideId", info.getGuideId());
                intent.putExtra("guideIcon", info.getPhoto());
                startActivity(intent);
            }
        });
        mAdapter = new RecyclerAdapterWithHF(adapter);

        recyclerLocal.setAdapter(mAdapter);
        // setP runs after the adapter is attached, so the delayed first refresh fills a list that
        // is already bound.
        setP();

    }

    /**
     * 为 PtrFrameLayout 设置刷新加载 方法
     **/
    private void setP() {
        // 刷新 和 加载更多
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_localList);
        // Load-more starts disabled and is enabled only in getLocalListInfoResult, after a full
        // page arrives.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(false);
        mPtrFrame.setAutoLoadMoreEnable(true);

        if (null != mPtrFrame) {
            // The first load is posted 100 ms later instead of calling autoRefresh directly from
            // onCreate.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }

        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                Log.w("hurry", "onRefreshBegin");
                // A refresh always resets paging and empties the shared list before requesting
                // page 1.
                LOAD_MORE = false;
                mLocals.clear();
                page = 1;
                getMoreGuideList();
            }

        });

        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                // page is incremented before the request; a failed request rolls it back in
                // getLocalListInfoResult.
                page += 1;
                getMoreGuideList();
            }
        });
    }

    /**
     * 当 筛选 或 服务 界面 二级界面展开时 一些控件的隐藏和显示
     */
    void hideAlbum() {
        // Reverses showAlbum: fades the panel out, turns the current mode's arrow back and moves
        // the panel by -45 dp, then sets it to GONE when the animation ends. Below API 11 it is
        // simply hidden.
        if (isShowAllservice) {
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(linAllservice, "alpha", 1, 0);
                // The arrow is chosen by type, so type must still hold the mode the panel was
                // opened in.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(type == 2 ? ivOrder : ivService, "rotationX", 180, 0);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(linAllservice, "translationY", -dp2Px(45));

                AnimatorSet set = new AnimatorSet();
                set.setDuration(300).playTogether(animator1, animator2, animator3);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linAllservice.setVisibility(View.GONE);
                    }
                });
            } else {
                linAllservice.setVisibility(View.GONE);
            }
            isShowAllservice = false;
        }
    }

    /**
     * Makes the panel visible first so the fade-in, the 0→180 arrow turn and the slide to +45 dp
     * can be seen. Unlike hideAlbum, it runs even when the panel is already open.
     */
    void showAlbum() {
        if (Build.VERSION.SDK_INT >= 11) {
            linAllservice.setVisibility(View.VISIBLE);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(linAllservice, "alpha", 0, 1);

            ObjectAnimator animator2 = ObjectAnimator.ofFloat(type == 2 ? ivOrder : ivService, "rotationX", 0, 180);

            ObjectAnimator animator3 = ObjectAnimator.ofFloat(linAllservice, "translationY", dp2Px(45));

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).playTogether(animator1, animator2, animator3);
            set.start();
        } else {
            linAllservice.setVisibility(View.VISIBLE);
        }
        isShowAllservice = true;
    }

    /**
     * Follows the same pattern as hideAlbum, for the destination panel and its arrow.
     */
    void hideCityList() {
        if (isShowDestination) {
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(linSelectDestinationParent, "alpha", 1, 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivDestination, "rotationX", 180, 0);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(linSelectDestinationParent, "translationY", -dp2Px(45));

                AnimatorSet set = new AnimatorSet();
                set.setDuration(300).playTogether(animator1, animator2, animator3);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        linSelectDestinationParent.setVisibility(View.GONE);
                    }
                });
            } else {
                linSelectDestinationParent.setVisibility(View.GONE);
            }
            isShowDestination = false;
        }
    }

    /**
     * Follows the same pattern as showAlbum, for the destination panel; it marks the panel open
     * for the next hideCityList.
     */
    void showCityList() {
        if (Build.VERSION.SDK_INT >= 11) {
            linSelectDestinationParent.setVisibility(View.VISIBLE);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(linSelectDestinationParent, "alpha", 0, 1);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivDestination, "rotationX", 0, 180);
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(linSelectDestinationParent, "translationY", dp2Px(45));

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).playTogether(animator1, animator2, animator3);
            set.start();
        } else {
            linSelectDestinationParent.setVisibility(View.VISIBLE);
        }
        isShowDestination = true;
    }

    /**
     * Converts dp to pixels with rounding: 45 dp at density 2.0 gives (int)(90 + 0.5) = 90. If
     * reading the display metrics throws, the dp value is returned unchanged.
     */
    public int dp2Px(int dp) {
        int orDp = dp;
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density; // 屏幕密度
            // 1px = 1dp*(dpi/160)
            return orDp = (int) (dp * density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orDp;
    }

    /**
     * Called for every handler message, so the refresh header always stops, and after a load-more
     * the footer stops too.
     */
    private void refleshComlate() {
        mPtrFrame.refreshComplete();
        if (LOAD_MORE) {
            mPtrFrame.loadMoreComplete(true);
        }
    }

    /**
     * Sizes the destination panel: more than 7 destinations cap it at 320 dp, otherwise it gets 43
     * dp per row (5 destinations give 5 × dip2px(43)). It then finds the launch country's index;
     * if no name matches, countryIndex keeps its current value.
     */
    private void getDestinitionSucess() {
        int linDesHeight;
        if (desInfos.size() > 7) {
            linDesHeight = MyTools.dip2px(320, getApplicationContext());
        } else {
            linDesHeight = desInfos.size() * MyTools.dip2px(43, getApplicationContext());
        }
        linSelectDestination.getLayoutParams().height = linDesHeight;

        for (int i = 0; i < desInfos.size(); i++) {
            if (desInfos.get(i).getCountryName().equals(country)) {
                countryIndex = i;
                break;
            }
        }
    }

    private void getLocalListInfoResult(int result) {
        switch (result) {
            case LOAD_OK:
                // Skips the UI work once the activity is finishing.
                if (BannerCountryList_Activity.this.isFinishing()) {
                    break;
                }

                // A total below page × 10 means the last page came back short, so load-more is
                // turned off. For example, on page 2, 17 items give 17 < 20 and load-more goes
                // off, while 20 items keep it on.
                if (mLocals.size() < (page * 10)) {
                    mPtrFrame.setLoadMoreEnable(false);
                } else {
                    mPtrFrame.setLoadMoreEnable(true);
                }

                showOrHidePlaceHolder(false, "", 0);
                mAdapter.notifyDataSetChanged();
                break;
            case LOAD_FALSE:
                // A failed load-more steps page back, so the next loadMore asks for the same page
                // again: page 3 fails, page becomes 2, and the next load-more requests 3.
                if (LOAD_MORE && page > 1) {
                    page--;
                }
                mAdapter.notifyDataSetChanged();
                // Called with an empty msg, so every failure shows the network-error placeholder.
                showOrHidePlaceHolder(true, "", 0);
                break;
            case LOAD_NULL:
                mAdapter.notifyDataSetChanged();
                // An empty result shows its own text and image instead of the network error.
                showOrHidePlaceHolder(true, "未查询到当地人", R.drawable.guide_list_err);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w("hurry", "LocalList_Activity   onStop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("推荐当地人/找向导/接送机");
        MobclickAgent.onResume(this);

        // The analytics event is chosen by pageType, the mode the screen was opened in; any other
        // value logs no event.
        switch (pageType) {
            case 0:
                Log.w("hurry", "推荐当地人 计数事件");
                MobclickAgent.onEvent(getApplicationContext(), "event_page_local");
                break;
            case 1:
                Log.w("hurry", "找向导 计数事件");
                MobclickAgent.onEvent(getApplicationContext(), "event_page_findguide");
                break;
            case 2:
                Log.w("hurry", "接送机 计数事件");
                MobclickAgent.onEvent(getApplicationContext(), "event_page_plane");
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("推荐当地人/找向导/接送机");
        MobclickAgent.onPause(this);
    }

    /**
     * Tears down in an order that lets late network callbacks exit early instead of touching the
     * destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled calls end in onFailure or see isCanceled, so neither sends a message.
        if (null != mCall) {
            mCall.cancel();
        }
        if (null != mCall2) {
            mCall2.cancel();
        }
        // The queued handler messages are removed after this, so no result already posted reaches
        // the activity.
        page = 1;

        // 移除handler的队列消息
        handler.removeCallbacksAndMessages(null);

        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        // Nulling the lists is what the null checks in both network callbacks and in the adapters'
        // getCount look for.
        desInfos = null;
        mLocals = null;
        // Swaps in the view_null layout, replacing the views inflated from act_local_list.
        setContentView(R.layout.view_null);
    }

    /**
     * Static nested class that holds the activity through a WeakReference, so queued messages do
     * not keep a destroyed activity reachable. Messages are ignored once the reference is cleared.
     */
    private static class MyHandler extends Handler {
        public static final int LOAD_SUCCESS = 49;
        private final static int NONE_DATA = 98;
        private final static int LOAD_FAIL = 147;
        private final static int GET_DESTINATION_SUCCESS = 216;

        private final WeakReference<BannerCountryList_Activity> mActivity;

        MyHandler(BannerCountryList_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Runs for every message, including GET_DESTINATION_SUCCESS, so any running
                // refresh indicator is stopped then as well.
                mActivity.get().refleshComlate();

                switch (msg.what) {
                    case LOAD_SUCCESS:
                        if (mActivity.get().mLocals != null) {
                            // Unchecked cast: the obj of a LOAD_SUCCESS message is the list built
                            // in getMoreGuideList.
                            mActivity.get().mLocals.addAll((List<GuideList_Info>) msg.obj);
                        }
                        mActivity.get().getLocalListInfoResult(LOAD_OK);
                        break;
                    case GET_DESTINATION_SUCCESS:
                        mActivity.get().getDestinitionSucess();
                        break;
                    case NONE_DATA:
                        mActivity.get().getLocalListInfoResult(LOAD_NULL);
                        break;
                    case LOAD_FAIL:
                        mActivity.get().getLocalListInfoResult(LOAD_FALSE);
                        break;
                }
            }
        }
    }

    /**
     * Lists the countries in desInfos. A tap sets countryIndex and countryCode, rebuilds the city
     * list and redraws the highlight. The guide list is not reloaded until a city is picked.
     */
    class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return desInfos == null ? 0 : desInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return desInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            CountryHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_country_text, viewGroup, false);
                holder = new CountryHolder(view);
                view.setTag(holder);
            } else {
                holder = (CountryHolder) view.getTag();
            }

            // The selected country is white and the others are gray2. The colour is set on every
            // bind because row views are recycled.
            holder.tvCountry.setBackgroundColor(getResources().getColor(countryIndex == i ? R.color.white : R.color.gray2));
            holder.tvCountry.setText(desInfos.get(i).getCountryName());
            // A new listener is set on each bind, so it captures this row's position i.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    countryIndex = i;
                    countryCode = desInfos.get(i).getCountryCode();
                    listCity.setAdapter(new CityAdapter(desInfos.get(i).getCity()));
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Caches the row's text view on the view tag, so recycled rows skip findViewById.
     */
    class CountryHolder {
        TextView tvCountry;

        CountryHolder(View view) {
            tvCountry = (TextView) view.findViewById(R.id.tvitem_destination_country);
        }
    }

    /**
     * Lists the cities of one country; a null list shows no rows.
     */
    class CityAdapter extends BaseAdapter {
        private List<Destination_Info.CityBean> infos;

        CityAdapter(List<Destination_Info.CityBean> infos) {
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos == null ? 0 : infos.size();
        }

        @Override
        public Object getItem(int i) {
            return infos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            CityHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_country_text, viewGroup, false);
                holder = new CityHolder(view);
                view.setTag(holder);
            } else {
                holder = (CityHolder) view.getTag();
            }
            holder.tvCity.setText(infos.get(i).getCityName());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A city tap closes the panel, shows the city name in the header, stores
                    // cityCode and reloads through autoRefresh. The reload uses the countryCode
                    // most recently set by a country tap.
                    hideCityList();
                    tvDestination.setText(infos.get(i).getCityName());
                    cityCode = infos.get(i).getCityCode();
                    mPtrFrame.autoRefresh();
                }
            });
            return view;
        }
    }

    /**
     * Reuses the country row layout and its text id for city rows.
     */
    static class CityHolder {
        TextView tvCity;

        CityHolder(View view) {
            tvCity = (TextView) view.findViewById(R.id.tvitem_destination_country);
        }
    }

}
