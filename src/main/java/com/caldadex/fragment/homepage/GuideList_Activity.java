/*
 * Shows a paged, pull-to-refresh list of guides for the city named in the launching intent,
 * filtered by service type, sort order and a travel date range. A refresh or a load-more goes
 * through doNetWork, which builds the query from the shared filter fields and the page counter and
 * passes it to OKHttpHelper. The helper's callbacks parse the JSON and post message 49 (guides),
 * 98 (nothing found) or 147 (error) to a handler that holds the activity weakly, and postUI
 * applies the result to the list and the footer state. The date range arrives by broadcast or from
 * the calendar screen's result. One dropdown panel is reused for either the service options or the
 * sort options, depending on type.
 */
package com.caldadex.fragment.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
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
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索出来的导游列表
 * <p>
 * 传进来的参数：cityName, cityCode, search(若是从搜索跳转而来，search=true)
 */

public class GuideList_Activity extends Activity implements View.OnClickListener,
        OKHttpHelper.OkHttpListener {
    /**
     * Stays 0 until a header is tapped; afterwards it decides which filter selected() writes and
     * which header arrow hideAlbum and showAlbum rotate.
     */
    private int type = 0; //代表上方展开的列表，1：服务类型    2：排序类型
    /**
     * True while the dropdown panel is shown; hideAlbum does nothing while it is false.
     */
    private boolean isShowAllservice = false;
    private LinearLayout linLoad, linAllservice;
    private ImageView ivLoad, ivOrder, ivService;

    private TextView tvLoad, tvTitle, tvOrder, tvService, tvService1, tvService2, tvService3,
            tvService4, tvService5, tvDivedeAll;
    private RecyclerView recyclerGuide;
    private PtrClassicFrameLayout mPtrFrame;
    private OKHttpHelper<GuideList_Activity> okHttpHelper;
    private OkHttpClient client;

    /**
     * The adapter is built on this same list in setGuideList, so clearing or appending here,
     * followed by notifyDataSetChanged, is what changes the screen. A refresh empties it and a
     * load-more appends to it.
     */
    private List<GuideList_Info> guideInfos = new ArrayList<>();
    private RecyclerAdapterWithHF mAdapter;
    /**
     * One-based page sent in the query. It rises on each load-more and goes back down in postUI
     * when a load-more fails.
     */
    private int page = 1;

    /**
     * Service values that can be set are "", "1|2", "3", "4" and "5". They come from the service
     * rows in onClick and are sent as itemType.
     */
    private String itemType = "";      // 代表全部服务
    /**
     * Sort values "1" to "4" come from the sort rows; "1" is the default set here.
     */
    private String sortType = "1";    // 代表智能排序
    /**
     * Set to true only by the lowest-price row; every other sort row resets it to false.
     */
    private boolean sortFlag = false; //为true时按价格最低排序
    /**
     * Start and end of the trip in seconds (the receiver multiplies them by 1000 for Date). 0
     * means no date and is sent as 0.
     */
    private long endDate = 0;
    private long startDate = 0;
    private int days = 0;
    /**
     * Set to true by the load-more listener. While it is true, doNetWork keeps the existing items
     * and postUI calls loadMoreComplete.
     */
    public boolean LOAD_MORE = false;
    /**
     * True for pull refreshes and false for load-more. It decides whether a successful result
     * scrolls back to the top and whether a failed page is rolled back.
     */
    public boolean scrollToTop = true;
    /**
     * When true, doNetWork adds searchFlag and cityName to the query.
     */
    public boolean isFromSearch = false;

    /**
     * Shown during the first load only: postUI hides it and sets the field to null after the first
     * response of any kind.
     */
    private LoadingAnimManager<GuideList_Activity> loadingAnimManager;

    /**
     * screenWidth must be set before initViews, because setGuideList hands it to the adapter. The
     * first load is posted 100 ms later by setPtr, so it runs after the cityName and cityCode
     * extras below have been read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_guidelist);
        screenWidth = MyTools.getScreenWith(this);
        client = ((MyApplication) getApplication()).getClient();
        initViews();
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);
        initReceiver();
        cityName = getIntent().getStringExtra("cityName");
        cityCode = getIntent().getStringExtra("cityCode");
        if (cityName != null && cityName.length() > 0) {
            tvTitle.setText(cityName);
        }
        isFromSearch = getIntent().getBooleanExtra("search", false);
    }

    private BroadcastReceiver receiver = null;

    /**
     * Listens for the "user_travel_date" broadcast, which carries the chosen range, and reloads
     * the list when both ends are set. It is registered here and unregistered in onDestroy.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // The long extras are seconds and are scaled to milliseconds for formatting as
                // "yyyy.MM.dd". The end label is given a " - " prefix, which intoCalendar strips
                // again.
                if (data != null && data.getAction().equals("user_travel_date")) {
                    startDate = data.getLongExtra("int_start_date", 0);
                    endDate = data.getLongExtra("int_end_date", 0);
                    days = data.getIntExtra("days", 0);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                    Date dt = new Date(startDate * 1000);
                    Date dt2 = new Date(endDate * 1000);
                    String sTime = sdf.format(dt);
                    String eTime = sdf.format(dt2);
                    if (sTime.length() != 0) {
                        tvStartDate.setText(sTime);
                    }
                    if (eTime.length() != 0) {
                        tvEndDate.setText(" - " + eTime);
                    }
                    // autoRefresh runs onRefreshBegin, which resets page to 1 and queries again
                    // with the new dates; if either end is 0, only the labels change.
                    if (startDate != 0 && endDate != 0) {
                        Log.w("GuideList", "initReceiver  有开始和结束日期:" + sTime + " / " + eTime);
                        mPtrFrame.autoRefresh();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_travel_date");
        registerReceiver(receiver, filter);
    }

    /**
     * Routes every tap in the activity: back, the two filter headers, the date labels, the panel
     * background and the five panel rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_guidelist:
                finish();
                break;
            // Sort header. If the panel is already open on sort, the tap closes it. If it is open
            // on service, the service arrow is flipped back and the panel is relabelled for sort;
            // below API 11 that switch is skipped and the panel stays as it is. If the panel is
            // closed, it opens on sort.
            case R.id.lin_locallist_order: // 下展伸列表控制  排序
                if (isShowAllservice) {
                    if (type == 2) {
                        hideAlbum();
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= 11) {
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivService, "rotationX", 180, 0);
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(300).playTogether(animator2);
                        set.start();
                        type = 2;
                        showOrderOrService();
                        showAlbum();
                    }
                } else {
                    type = 2;
                    showOrderOrService();
                    showAlbum();
                }
                break;
            // Service header, the mirror of the sort case: the same tap closes the panel, and a
            // tap while sort is showing flips the sort arrow back and switches the panel to
            // service rows.
            case R.id.lin_locallist_service:
                if (isShowAllservice) {
                    if (type == 1) {
                        hideAlbum();
                        break;
                    }
                    if (Build.VERSION.SDK_INT >= 11) {
                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivOrder, "rotationX", 180, 0);
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(300).playTogether(animator2);
                        set.start();
                        type = 1;
                        showOrderOrService();
                        showAlbum();
                    }
                } else {
                    type = 1;
                    showOrderOrService();
                    showAlbum();
                }
                break;
            case R.id.tv_startDate_guidelist:
                intoCalendar();
                break;
            case R.id.tv_endDate_guidelist:
                intoCalendar();
                break;
            // Tapping the panel's own background closes it without changing any filter.
            case R.id.lin_locallist_allService:
                hideAlbum();
                break;

            // This row is visible only in service mode (showOrderOrService hides it for sort). If
            // "all services" is already the filter, the tap just closes the panel.
            case R.id.tv_allService_1://全部服务
                if (itemType.equals("")) {
                    hideAlbum();
                    break;
                }
                tvService.setText("全部服务");
                selected("");
                break;
            // Rows 2 to 5 serve both modes. In sort mode they map to sortType "1" to "4"; in
            // service mode they map to itemType "1|2", "3", "4" and "5". For example, tapping row
            // 3 in sort mode sets the label to lowest price, sets sortFlag to true and calls
            // selected("2").
            case R.id.tv_allService_2:
                if (type == 2) {
                    tvOrder.setText("智能排序");
                    sortFlag = false;
                } else {
                    tvService.setText("接送机");
                }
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
                    tvService.setText("其他服务");
                }
                selected(type == 2 ? "4" : "5");
                break;
        }
    }

    /**
     * Writes _type into sortType or itemType according to the open panel, then refreshes and
     * closes the panel. When the value equals the current one, it returns early without calling
     * hideAlbum, so the panel stays open.
     */
    private void selected(String _type) {
        if (type == 2) {
            if (sortType.equals(_type)) {
                return;
            } else {
                sortType = _type;
                mPtrFrame.autoRefresh();
            }
        } else {
            if (itemType.equals(_type)) {
                return;
            } else {
                itemType = _type;
                mPtrFrame.autoRefresh();
            }
        }
        hideAlbum();

    }

    //显示排序和服务列表
    private void showOrderOrService() {
        // Relabels the shared rows for the current type and hides the "all" row and its divider in
        // sort mode, because sorting has no "all" option.
        tvService1.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        tvDivedeAll.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
        tvService2.setText(type == 2 ? "智能排序" : "接送机");
        tvService3.setText(type == 2 ? "价格最低" : "包车服务");
        tvService4.setText(type == 2 ? "交易量最高" : "徒步伴游");
        tvService5.setText(type == 2 ? "评分最高" : "其他服务");
    }


    //显示日历选择
    private void intoCalendar() {
        Intent intent = new Intent(GuideList_Activity.this, SelectDate_Calender.class);
        String _startDate = tvStartDate.getText().toString();
        String _endDate = tvEndDate.getText().toString();
        if (_startDate.equals("请选择出行时间")) {
            _startDate = "0";
        }
        if (_endDate.length() == 0) {
            _endDate = "0";
        } else {
            // Drops the " - " prefix the labels get. With dot-separated dates there is no other
            // hyphen, so " - 2020.01.05" becomes "2020.01.05".
            _endDate = _endDate.substring(_endDate.lastIndexOf("-") + 2);
        }
        intent.putExtra("start_date", _startDate);
        intent.putExtra("end_date", _endDate);
        intent.putExtra("intent", "user_travel_date");
        Log.w("GuideList", "开始：" + _startDate + "  结束：" + _endDate);
        startActivityForResult(intent, 540);
    }

    //日历选择回传
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copies the returned labels and numeric range into the fields used by the next query.
        // This path logs the range but starts no refresh itself.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 540) {
            String start_date = data.getStringExtra("start_date");
            String end_date = data.getStringExtra("end_date");
            startDate = data.getLongExtra("int_start_date", 0);
            endDate = data.getLongExtra("int_end_date", 0);
            days = data.getIntExtra("days", 0);

            if (start_date.length() != 0) {
                tvStartDate.setText(start_date);
            }
            if (end_date.length() != 0) {
                tvEndDate.setText(" - " + end_date);
            }
            if (startDate != 0 && endDate != 0) {
                Log.w("GuideList", "onActivityResult  有开始和结束日期:" + startDate + " / " + endDate);

            }
        }
    }

    /**
     * Builds the query from cityCode, every filter field and page, and sends it with tag 1; the
     * result comes back through onPostOk or onPostFalse. The helper is created on first use and
     * reused after that.
     */
    private void doNetWork() {
        if (!LOAD_MORE) {
            Log.w("GuideList", "非加载更多");
            guideInfos.clear();
        }
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        String url = "https://api.travelguide.example/services/home/searchGuideList.do?cityCode=" + cityCode +
                "&appId=1" + "&endDate=" + endDate + "&itemType=" + itemType + "&sortFlag=" + sortFlag +
                "&sortType=" + sortType + "&startDate=" + startDate + "&page=" + page;
        if (isFromSearch) {
            url += "&searchFlag=1&cityName=" + cityName;
        }
        okHttpHelper.doGet(url, this, 1);
    }

    /**
     * An empty "result" array while no guides are held posts 98. Otherwise each entry is mapped
     * with Gson into a new list, which travels as the payload of message 49 and is appended by
     * postUI. An empty page after earlier pages also ends up as 49, with an empty list. Parse
     * errors post 147 with the exception message.
     */
    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        try {
            JSONArray arrayGuides = result.getJSONArray("result");
            if (arrayGuides.length() == 0 && guideInfos.size() == 0) {
                handler.sendEmptyMessage(98);
            } else {
                List<GuideList_Info> infos = new ArrayList<>();
                for (int i = 0; i < arrayGuides.length(); i++) {
                    JSONObject objGuide = arrayGuides.getJSONObject(i);
                    Log.w("GuideList", "导游信息：" + objGuide.toString());
                    GuideList_Info _info = new Gson().fromJson(objGuide.toString(), GuideList_Info.class);
                    try {
                        infos.add(_info);
                    } catch (NullPointerException ignored) {
                    }
                }
                Log.w("GuideList", "导游数量：" + infos.size());
                handler.sendMessage(handler.obtainMessage(49, infos));
            }
        } catch (JSONException e) {
            Message msg = new Message();
            msg.what = 147;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }

    /**
     * A request failure posts 147 with the helper's error text, so postUI shows the network error
     * view.
     */
    @Override
    public void onPostFalse(String url, String e, int tag) {
        Message msg = new Message();
        msg.what = 147;
        msg.obj = e;
        handler.sendMessage(msg);
    }

    /**
     * Sends the same query straight through the application's shared OkHttpClient instead of the
     * helper. Failures, a non-200 "code" and parse errors all post 147. On success the guides are
     * added directly to guideInfos inside the callback, and 49 is posted with no payload.
     */
    private void getGuideList2() {
        if (!LOAD_MORE) {
            Log.w("GuideList", "非加载更多");
            guideInfos.clear();
        }
        String url = "https://api.travelguide.example/services/home/searchGuideList.do?cityCode=" + cityCode +
                "&appId=1" + "&endDate=" + endDate + "&itemType=" + itemType + "&sortFlag=" + sortFlag +
                "&sortType=" + sortType + "&startDate=" + startDate + "&page=" + page;
        if (isFromSearch) {
            url += "&searchFlag=1&cityName=" + cityName;
        }
        Log.w("GuideList", "url=" + url);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("GuideList", "onFailure：" + e.getMessage());
                Message msg = new Message();
                msg.what = 147;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string before parsing, so the JSON must fit in
                // memory.
                String res = response.body().string();
                Log.w("GuideList", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // The server's own "code" field, not the HTTP status, decides success. On any
                    // other code its "message" becomes the error payload.
                    if (object.getInt("code") == 200) {
                        JSONArray arrayGuides = object.getJSONArray("result");
                        if (arrayGuides.length() == 0 && guideInfos.size() == 0) {
                            handler.sendEmptyMessage(98);
                        } else {
                            for (int i = 0; i < arrayGuides.length(); i++) {
                                JSONObject objGuide = arrayGuides.getJSONObject(i);
                                Log.w("GuideList", "导游信息：" + objGuide.toString());
                                GuideList_Info _info = new Gson().fromJson(objGuide.toString(), GuideList_Info.class);
                                try {
                                    guideInfos.add(_info);
                                } catch (NullPointerException ignored) {
                                }
                            }
                            Log.w("GuideList", "导游数量：" + guideInfos.size());
                            handler.sendEmptyMessage(49);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 147;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.what = 147;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The device width read in onCreate, passed to the list adapter.
     */
    private int screenWidth;
    private TextView tvStartDate, tvEndDate;
    private String cityName, cityCode;

    /**
     * Finds and wires all views. setGuideList runs partway through and also sets up the
     * pull-to-refresh frame, which schedules the first load.
     */
    private void initViews() {
        linLoad = (LinearLayout) findViewById(R.id.linLoad_guideList);
        ivLoad = (ImageView) findViewById(R.id.ivLoad_guideList);
        tvLoad = (TextView) findViewById(R.id.tvNull_guideList);

        tvTitle = (TextView) findViewById(R.id.tvTitle_guidelist);
        recyclerGuide = (RecyclerView) findViewById(R.id.recycler_guidelist);
        findViewById(R.id.ivBack_guidelist).setOnClickListener(this);

        tvStartDate = (TextView) findViewById(R.id.tv_startDate_guidelist);
        tvEndDate = (TextView) findViewById(R.id.tv_endDate_guidelist);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);

        setGuideList();


        LinearLayout linDestination = (LinearLayout) findViewById(R.id.lin_locallist_destination);
        LinearLayout linOrder = (LinearLayout) findViewById(R.id.lin_locallist_order);
        LinearLayout linService = (LinearLayout) findViewById(R.id.lin_locallist_service);
        tvOrder = (TextView) findViewById(R.id.tv_locallist_order);
        ivOrder = (ImageView) findViewById(R.id.iv_locallist_order);
        tvService = (TextView) findViewById(R.id.tv_locallist_service);
        ivService = (ImageView) findViewById(R.id.iv_locallist_service);
        linAllservice = (LinearLayout) findViewById(R.id.lin_locallist_allService);
        tvService1 = (TextView) findViewById(R.id.tv_allService_1);
        tvService2 = (TextView) findViewById(R.id.tv_allService_2);
        tvService3 = (TextView) findViewById(R.id.tv_allService_3);
        tvService4 = (TextView) findViewById(R.id.tv_allService_4);
        tvService5 = (TextView) findViewById(R.id.tv_allService_5);
        tvDivedeAll = (TextView) findViewById(R.id.tvDivede_allService_all);


        findViewById(R.id.ivBack_guidelist).setOnClickListener(this);
        linDestination.setOnClickListener(this);
        linOrder.setOnClickListener(this);
        linService.setOnClickListener(this);
        linAllservice.setOnClickListener(this);
        tvService1.setOnClickListener(this);
        tvService2.setOnClickListener(this);
        tvService3.setOnClickListener(this);
        tvService4.setOnClickListener(this);
        tvService5.setOnClickListener(this);

    }

    /**
     * Vertical list backed by guideInfos. It is wrapped in RecyclerAdapterWithHF so the refresh
     * frame can add its header and load-more footer.
     */
    private void setGuideList() {
        //设置横向或者垂直滑动 RecyclerView.HORIZONTAL RecyclerView.VERTICAL
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerGuide.setLayoutManager(linearLayoutManager);
        recyclerGuide.setHasFixedSize(true);
        RecycleGuideList_Adapter adapter = new RecycleGuideList_Adapter(this, guideInfos, screenWidth);
        adapter.setOnItemClick(new RecycleGuideList_Adapter.OnItemClick() {
            // Records an analytics event named with the guide's nickname, then opens the guide's
            // home page with the current date range and day count.
            @Override
            public void onItemClick(GuideList_Info info, int position, View view) {
                HashMap<String, String> map = new HashMap<>();
                map.put("guide", info.getNickname());
                MobclickAgent.onEventValue(getApplicationContext(), "event_click_searchguide", map, 1);
                Intent intent = new Intent(GuideList_Activity.this, GuideHome_Activity.class);
                intent.putExtra("guideId", info.getGuideId());
                intent.putExtra("guideIcon", info.getPhoto());
                intent.putExtra("start_date", startDate);
                intent.putExtra("end_date", endDate);
                intent.putExtra("days", days);
                // The guide is marked as not bookable when either its book state or its work state
                // is "0".
                intent.putExtra("noOrder", info.getBookState().equals("0") || info.getWorkState().equals("0"));
                startActivity(intent);
            }
        });
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerGuide.setAdapter(mAdapter);
        setPtr();
    }

    /**
     * Load-more starts disabled, and getGuideListSucess turns it on only after a full page
     * arrives. The delayed autoRefresh makes the first load.
     */
    private void setPtr() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_guideList);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(false);
        mPtrFrame.setAutoLoadMoreEnable(true);

        if (mPtrFrame != null) {
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }

        // A pull, or any autoRefresh, restarts from page 1 with an empty list.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("GuideList", "onRefreshBegin");
                scrollToTop = true;
                guideInfos.clear();
                page = 1;
                doNetWork();
            }
        });
        // Load-more asks for the next page and keeps the current items; postUI takes the page back
        // down if the request fails.
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                scrollToTop = false;
                LOAD_MORE = true;
                Log.w("GuideList", "loadMore");
                page++;
                doNetWork();
            }
        });
    }


    /**
     * Fades the panel out, flips the active header arrow back and slides the panel by -45dp over
     * 300 ms. It is set to GONE only when the animation ends, so it stays visible while fading.
     * The flag is cleared at once, so a second call does nothing.
     */
    void hideAlbum() {  //收缩
        if (isShowAllservice) {
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(linAllservice, "alpha", 1, 0);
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
     * The panel is made visible before the fade-in so the alpha animation can be seen. The arrow
     * of the active header turns to 180 degrees, and the single-value translationY moves the panel
     * from its current offset to +45dp.
     */
    void showAlbum() { //展开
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
     * Converts dp to pixels with rounding: at density 3.0, 45 becomes (int)(135 + 0.5) = 135. If
     * reading the display metrics throws, the dp value comes back unchanged.
     */
    public int dp2Px(int dp) {
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            dp = (int) (dp * metric.density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dp;
    }

    /**
     * Always ends the refresh indicator, and ends the load-more footer too while LOAD_MORE is set,
     * before acting on the result. On 147 during a load-more, the page goes back down: a failed
     * request for page 3 leaves page at 2, so the next load-more asks for 3 again. The first-load
     * animation is dismissed after the first message of any kind.
     */
    private void postUI(Message msg) {
        mPtrFrame.refreshComplete();
        if (LOAD_MORE) {
            mPtrFrame.loadMoreComplete(true);
        }
        switch (msg.what) {
            case 49:
                // The payload is the list built in onPostOk; it is appended here on the handler's
                // thread.
                guideInfos.addAll((List<GuideList_Info>) msg.obj);
                getGuideListSucess(true);
                break;
            case 98:
                getGuidelistNull();
                break;
            case 147:
                if (!scrollToTop) {
                    page--;
                }
                getGuideListSucess(false);
                break;
        }
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
    }

    /**
     * On success, load-more stays on only while the list holds at least ten items per page
     * fetched. For example, page 2 with 17 items gives 17 < 20, so the footer is turned off. On
     * failure, the overlay shows the network error text and image.
     */
    private void getGuideListSucess(boolean ok) {
        linLoad.setVisibility(ok ? View.GONE : View.VISIBLE);
        // 显示ptr footer
        if (ok) {
            if (guideInfos.size() < page * 10) {
                mPtrFrame.setLoadMoreEnable(false);
            } else {
                mPtrFrame.setLoadMoreEnable(true);
            }
            if (scrollToTop) {
                recyclerGuide.scrollToPosition(0);
            }
        } else {
            tvLoad.setText(R.string.net_err);
            ivLoad.setImageResource(R.drawable.net_error);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the overlay with the "no guides found" text and image, and refreshes the list, which
     * is empty at this point.
     */
    private void getGuidelistNull() {
        linLoad.setVisibility(View.VISIBLE);
        tvLoad.setText("未查询到当地人");
        ivLoad.setImageResource(R.drawable.load_guidelist_error);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the analytics page timer; onPause ends it under the same page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索进入的导游列表");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("搜索进入的导游列表");
        MobclickAgent.onPause(this);
    }

    /**
     * Removes queued result messages so that postUI cannot run against this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);

    }

    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive; a message that
     * arrives after the activity has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<GuideList_Activity> mActivity;

        MyHandler(GuideList_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }
}
