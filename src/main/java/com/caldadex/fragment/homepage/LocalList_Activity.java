/*
 * Shows a paged, pull-to-refresh list of local guides loaded from a server, with filters for
 * destination city, service type, sort order and travel dates. onCreate builds the views, starts
 * the loading animation, requests the hot destinations and registers a receiver for dates sent
 * back from the calendar screen; the delayed autoRefresh in setP issues the first guide request.
 * Every filter change ends in mPtrFrame.autoRefresh, whose handler clears mLocals, resets page to
 * 1 and calls doNetWork, while load-more increments page instead. OKHttpHelper callbacks parse
 * JSON with Gson and post numbered messages to MyHandler, which appends to mLocals (the list the
 * adapter reads), toggles load-more and shows or hides the placeholder. The field type holds the
 * page mode from the intent and later records which dropdown, sort or service, is being shown.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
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
import com.caldadex.R;
import com.caldadex.adapter.RecycleGuideList_Adapter;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.Destination_Info;
import com.caldadex.tools.infos.GuideList_Info;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every filter control and as the OKHttpHelper listener, so all
 * network results for both request tags arrive in onPostOk or onPostFalse.
 */
public class LocalList_Activity extends AppCompatActivity implements View.OnClickListener, OKHttpHelper.OkHttpListener {

    /* 定义控件 */
    private RecyclerView recyclerLocal;

    private TextView tvStartDate, tvEndDate;
    /**
     * tvService1..tvService5 are the rows of one shared dropdown; showOrderOrService relabels them
     * so the same views serve as either the service-type menu or the sort menu.
     */
    private TextView tvDestination, tvOrder, tvService,tvService1,tvService2,tvService3,tvService4,tvService5,tvDivedeAll;
    private ListView listCountry, listCity;
    private ImageView ivDestination, ivOrder, ivService;
    private LinearLayout linSelectDestination;
    private LinearLayout linAllservice/*全部服务*/, linSelectDestinationParent;

    /* 定义数据类集合 */
    private List<GuideList_Info> mLocals = null;
    /**
     * Replaced by a fresh empty list each time destinations are requested; onPostOk appends to it
     * and CountryAdapter and the city height calculation read it.
     */
    private List<Destination_Info> desInfos;

    /* 网络请求 */
    private RecyclerAdapterWithHF mAdapter;
    private LoadingAnimManager<LocalList_Activity> loadingAnimManager;
    /**
     * Result codes passed to getLocalListInfoResult; MyHandler maps message 49 to LOAD_OK, 147 to
     * LOAD_FALSE and 98 to LOAD_NULL.
     */
    private static final int LOAD_OK = 0, LOAD_FALSE = 1, LOAD_NULL = 2;
    /**
     * Request tags passed to okHttpHelper.doGet and echoed back to the callbacks to tell the two
     * requests apart.
     */
    private static final int TAG_GET_GUIDELIST = 10;
    private static final int TAG_GET_DESTINATION = 11;
    private OKHttpHelper<LocalList_Activity> okHttpHelper;
    /**
     * One-based page number sent with each guide request; refresh resets it to 1, load-more
     * increments it, and a failed load-more rolls it back.
     */
    private int page = 1;
    private int screenWidth = 0;
    /**
     * True while the current guide request came from load-more, so refleshComlate also ends the
     * footer state and a failure can undo the page increment.
     */
    public boolean LOAD_MORE = false;
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Starts as the intent value, but the order and service clicks overwrite it with 2 or 1 to
     * mark which dropdown is active, which also changes the request URL and the arrow that
     * animates.
     */
    private int type = 0;/*0: 推荐当地人，1: 找向导，2：接送机*/
    /**
     * Keeps the intent's page mode unchanged for the analytics events in onResume, since type is
     * reused by the dropdowns.
     */
    private int pageType = 0;
    private boolean isShowAllservice = false, isShowDestination = false, isFromBanner = false;/*是否来自顶部广告，来自顶部广告时隐藏筛选项*/
    private LinearLayout linPlaceholder;
    private TextView tvPlaceholder;
    private ImageView ivPlaceholder;
    private final MyHandler handler = new MyHandler(this);
    /**
     * Travel dates in seconds as received from the date broadcast; 0 means no date chosen and is
     * sent as-is in the query.
     */
    private long endDate = 0, startDate = 0;
    private BroadcastReceiver receiver = null;

    /**
     * sortType "1" matches the first sort option ("smart sort"); itemType "" means all services,
     * and cityCode and countryCode are filled from the destination picker.
     */
    private String cityCode = "", countryCode = "", itemType = "", sortType = "1";
    /**
     * sortFlag is true only for the "lowest price" sort; dataChanging is true while a guide
     * request is in flight and makes the RecyclerView swallow touches.
     */
    private boolean sortFlag = false, dataChanging = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_local_list);
        // The page mode must be read before initViews, which sets the title and, for mode 2, the
        // default itemType and hides the service filter.
        type = getIntent().getIntExtra("type", 0);
        pageType = type;
        countryCode = getIntent().getStringExtra("countryCode");
        // A non-empty countryCode in the intent switches to the by-country endpoint in doNetWork
        // and hides the filter bar in initViews.
        isFromBanner = !TextUtils.isEmpty(countryCode);
        initViews();
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);
        // setLocalList also calls setP, which schedules the first guide request; the destination
        // request below runs in parallel with it.
        setLocalList();
        doNetWork(TAG_GET_DESTINATION);
        initReceiver();
    }

    private void initReceiver() {
        // Receives the chosen travel dates, writes them into the two date labels and refreshes the
        // list only when both dates are set.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    if (data.getAction().equals("user_travel_date_loacl")) {
                        startDate = data.getLongExtra("int_start_date", 0);
                        endDate = data.getLongExtra("int_end_date", 0);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                        // The extras are seconds, so they are multiplied by 1000 to get the
                        // milliseconds Date expects; a missing extra gives 0 and formats as the
                        // epoch day.
                        Date dt = new Date(startDate * 1000L);
                        Date dt2 = new Date(endDate * 1000L);
                        String sTime = sdf.format(dt);   //开始时间
                        String eTime = sdf.format(dt2);  //结束时间
                        if (sTime.length() != 0) {
                            tvStartDate.setText(sTime);
                        }
                        if (eTime.length() != 0) {
                            tvEndDate.setText(" - " + eTime);
                        }
                        // Both dates must be non-zero before refreshing, so picking only a start
                        // date updates the label without reloading.
                        if (startDate != 0 && endDate != 0) {
                            Log.w("hurry", "initReceiver  有开始和结束日期:" + sTime + " / " + eTime);
                            mPtrFrame.autoRefresh();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_travel_date_loacl");
        // Registered for the lifetime of the activity and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    /**
     * 进入日历方法
     */
    private void intoCalendar() {
        // Sends the currently shown dates to the calendar screen, or "0" for each date not yet
        // chosen, plus the broadcast action this screen's receiver listens for.
        Intent intent = new Intent(this, SelectDate_Calender.class);
        String _startDate = tvStartDate.getText().toString();
        String _endDate = tvEndDate.getText().toString();
        // The start label still holds its prompt text ("please choose travel time") when no date
        // has been chosen.
        if (_startDate.equals("请选择出行时间")) {
            _startDate = "0";
        }
        if (_endDate.length() == 0) {
            _endDate = "0";
        } else {
            // The end label is " - " followed by a yyyy.MM.dd date, which contains no hyphen, so
            // the last "-" is at index 1 and substring(3) returns only the date.
            _endDate = _endDate.substring(_endDate.lastIndexOf("-") + 2);
        }
        intent.putExtra("start_date", _startDate);
        intent.putExtra("end_date", _endDate);
        intent.putExtra("intent", "user_travel_date_loacl");
        Log.w("hurry", "开始：" + _startDate + "  结束：" + _endDate);
        startActivity(intent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_locallist:
                finish();
                break;
            case R.id.lin_locallist_destination:
                // The destination picker cannot open until the destination request has filled
                // desInfos.
                if (desInfos == null || desInfos.size() == 0) { return; }
                if (isShowDestination) {
                    hideCityList();
                } else {
                    // A new CountryAdapter is set on each open, and the list scrolls to the
                    // previously chosen country, whose cities fill the right-hand list.
                    listCountry.setAdapter(new CountryAdapter());
                    listCountry.setSelection(countryIndex);
                    listCity.setAdapter(new CityAdapter(desInfos.get(countryIndex).getCity()));
                    showCityList();
                    hideAlbum();/*CityList出现的同时隐藏全部选项*/
                }
                break;
            case R.id.lin_locallist_order:
                // When the dropdown is already open as the sort menu it is closed; when it is open
                // as the service menu the service arrow is turned back and the same dropdown is
                // refilled as the sort menu.
                if (isShowAllservice) {
                    if (type == 2)  hideAlbum();
                    else {
                        if (Build.VERSION.SDK_INT >= 11) {
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivService, "rotationX", 180, 0);//卷曲屏
                            AnimatorSet set2 = new AnimatorSet();
                            set2.setDuration(300).playTogether(animator2);
                            set2.start();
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
            case R.id.lin_locallist_service:
                // Mirror of the order case: closes the dropdown if it is the service menu,
                // otherwise switches it from sort to service.
                if (isShowAllservice) {
                    if (type == 1) hideAlbum();
                    else {
                        if (Build.VERSION.SDK_INT >= 11) {
                            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivOrder, "rotationX", 180, 0);//卷曲屏
                            AnimatorSet set2 = new AnimatorSet();
                            set2.setDuration(300).playTogether(animator2);
                            set2.start();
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
            case R.id.lin_locallist_allService:
                hideAlbum();
                break;
            case R.id.tv_allService_1:
                // Choosing "all services" again when no service filter is set just closes the
                // menu; otherwise itemType is cleared and the list reloads.
                if (itemType.equals(""))
                    hideAlbum();
                else {
                    tvService.setText("全部服务");
                    selected("");
                }
                break;
            case R.id.tv_allService_2:
                if (type == 2) {
                    tvOrder.setText("智能排序");
                    sortFlag = false;
                } else tvService.setText("接送机");
                // In sort mode the four rows send sortType "1" to "4"; in service mode they send
                // itemType "1|2", "3", "4" and "5".
                selected(type == 2 ? "1" : "1|2");
                break;
            case R.id.tv_allService_3:
                if (type == 2) {
                    tvOrder.setText("价格最低");
                    sortFlag = true;
                } else tvService.setText("包车服务");
                selected(type == 2 ? "2" : "3");
                break;
            case R.id.tv_allService_4:
                if (type == 2) {
                    tvOrder.setText("交易量最高");
                    sortFlag = false;
                } else tvService.setText("徒步伴游");
                selected(type == 2 ? "3" : "4");
                break;
            case R.id.tv_allService_5:
                if (type == 2) {
                    tvOrder.setText("评分最高");
                    sortFlag = false;
                } else tvService.setText("其他服务");
                selected(type == 2 ? "4" : "5");
                break;
            case R.id.tv_startDate_localList:
                intoCalendar();
                break;
            case R.id.tv_endDate_localList:
                intoCalendar();
                break;
            case R.id.lin_selectdestination_parent:
                hideCityList();
                break;
            default:break;
        }
    }

    /**
     * Applies a dropdown choice to sortType in sort mode or to itemType in service mode and
     * reloads; picking the value already set returns before hideAlbum, leaving the menu open.
     */
    private void selected(String _type){
        if (type == 2) {
            if (sortType.equals(_type)) return;
            sortType = _type;
            mPtrFrame.autoRefresh();
        } else {
            if (itemType.equals(_type)) return;
            itemType = _type;
            mPtrFrame.autoRefresh();
        }
        hideAlbum();
    }

    /**
     * Sort mode hides the first row and its divider so only four sort options show; service mode
     * shows all five service options.
     */
    private void showOrderOrService(){
        tvService1.setVisibility( (type == 2) ? View.GONE : View.VISIBLE);
        tvDivedeAll.setVisibility((type != 2) ? View.VISIBLE : View.GONE);
        tvService2.setText((type == 2) ? "智能排序" : "接送机");
        tvService3.setText((type == 2) ? "价格最低" : "包车服务");
        tvService4.setText((type == 2) ? "交易量最高" : "徒步伴游");
        tvService5.setText((type == 2) ? "评分最高" : "其他服务");
    }

    /**
     * 请求网络
     */
    private void doNetWork(int tag) {
        // The helper is created lazily and reused for both request tags.
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        String url = "";
        switch (tag) {
            case TAG_GET_DESTINATION:
                // The list is replaced before the request so a repeat call does not append
                // duplicates to the old entries.
                desInfos = new ArrayList<>();
                url = "https://api.travel.example/services/region/getHotDestination.do" + MyTools.userIdAndToken2(LocalList_Activity.this);
                break;
            case TAG_GET_GUIDELIST:
                // Set before the request so the list ignores touches until getLocalListInfoResult
                // clears it.
                dataChanging = true;
                if(!isFromBanner){
                    // Without this a null countryCode would be concatenated into the query as the
                    // text "null".
                    if (TextUtils.isEmpty(countryCode))
                        countryCode = "";
                    // Only while type is still 0, that is before either dropdown has been opened,
                    // the query also carries entryType=1.
                    if (type == 0 ){
                        url = "https://api.travel.example/services/home/searchGuideList.do" + "?cityCode=" + cityCode + "&countryCode=" + countryCode + "&endDate=" + endDate + "&itemType=" + itemType + "&sortFlag="+sortFlag+"&sortType="+sortType+"&startDate=" + startDate + "&page=" + page + "&entryType=1";
                    } else {
                        url = "https://api.travel.example/services/home/searchGuideList.do" + "?cityCode=" + cityCode + "&countryCode=" + countryCode + "&endDate=" + endDate + "&itemType=" + itemType + "&sortFlag="+sortFlag+"&sortType="+sortType+"&startDate=" + startDate + "&page=" + page;
                    }
                }
                else{
                    // The banner entry uses a separate endpoint filtered only by page and
                    // countryCode, ignoring the date, city, service and sort filters.
                    url = "https://api.travel.example/services/home/getGuideListByCountry.do" + "?page=" + page + "&countryCode=" + countryCode;
                }
                break;
        }
        okHttpHelper.doGet(url, this, tag);
    }

    /**
     * okhttp成功的回调
     */
    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        try {
            switch (tag) {
                case TAG_GET_GUIDELIST:
                    JSONArray arrayGuides = result.getJSONArray("result");
                    // mLocals is null only after onDestroy, so a late response is dropped.
                    if (mLocals == null) { return; }
                    // An empty result shows the "no guides found" placeholder only when nothing is
                    // loaded yet; an empty later page falls through, appends nothing and then
                    // disables load-more in getLocalListInfoResult.
                    if (arrayGuides.length() == 0 && mLocals.size() == 0) {/*首次没有加载到数据，无数据占位图*/
                        handler.sendEmptyMessage(98);
                        break;
                    }
                    List<GuideList_Info> infos = new ArrayList<>();
                    for (int i = 0; i < arrayGuides.length(); i++) {
                        JSONObject objLocal = arrayGuides.getJSONObject(i);
                        GuideList_Info _info = new Gson().fromJson(objLocal.toString(), GuideList_Info.class);
                        if (mLocals == null) { return; }
                        infos.add(_info);
                    }
                    // The parsed page is handed to MyHandler rather than added here, so mLocals
                    // and the adapter are changed inside handleMessage.
                    handler.sendMessage(handler.obtainMessage(49, infos));
                    break;
                case TAG_GET_DESTINATION:
                    JSONArray array = result.getJSONArray("result");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Destination_Info info = new Gson().fromJson(obj.toString(), Destination_Info.class);
                        if (desInfos == null) {return; }
                        desInfos.add(info);
                    }
                    // Message 216 makes MyHandler size the destination dropdown from the number of
                    // countries loaded.
                    handler.sendEmptyMessage(216);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a malformed guide response shows the error placeholder; a malformed destination
            // response just leaves desInfos partly filled.
            if (tag == TAG_GET_GUIDELIST) {
                handler.sendEmptyMessage(147);
            }
        }
    }

    /**
     * okhttp失败的回调
     */
    @Override
    public void onPostFalse(String url, String e, int tag) {
        switch (tag) {
            case TAG_GET_GUIDELIST:
                // Destination failures are ignored; a guide failure shows the network-error
                // placeholder and may roll back the page.
                handler.sendEmptyMessage(147);
                break;
        }
    }

    /**
     * 占位图的初始化
     */
    private void initPlaceholder() {
        linPlaceholder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPlaceholder = (TextView) findViewById(R.id.tv_load_placeholder);
        ivPlaceholder = (ImageView) findViewById(R.id.iv_load_placeholder);
    }

    /**
     * 无数据和网络错误的缺省页
     */
    private void showOrHidePlaceHolder(boolean show, String msg, int pic) {
        // An empty msg selects the default network-error text and image, and pic is then ignored;
        // a non-empty msg is shown with pic.
        if (show) {
            linPlaceholder.setVisibility(View.VISIBLE);
            if (msg.length() > 0) {
                tvPlaceholder.setText(msg);
                ivPlaceholder.setImageResource(pic);
            } else {
                tvPlaceholder.setText(R.string.net_err);
                ivPlaceholder.setImageResource(R.drawable.net_error);
            }
        } else linPlaceholder.setVisibility(View.GONE);
    }

    /**
     * 初始化各种UI语柄
     */
    private void initViews() {
        mLocals = new ArrayList<>();
        TextView tvTitle = (TextView) this.findViewById(R.id.tv_locallist_title);
        initPlaceholder();
        tvDivedeAll = (TextView) findViewById(R.id.tvDivede_allService_all);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen width is passed to the guide adapter in setLocalList.
        screenWidth = dm.widthPixels;
        recyclerLocal = (RecyclerView) this.findViewById(R.id.recycler_locallist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerLocal.setLayoutManager(linearLayoutManager);
        recyclerLocal.setHasFixedSize(true);
        // Returning dataChanging consumes touches while a request is running, so the list cannot
        // be scrolled or tapped while mLocals is being cleared and refilled.
        recyclerLocal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.w("hurry","onTouch : "+dataChanging);
                return dataChanging;
            }
        });


        tvStartDate = (TextView) this.findViewById(R.id.tv_startDate_localList);
        tvEndDate = (TextView) this.findViewById(R.id.tv_endDate_localList);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);

        LinearLayout linDestination = (LinearLayout) findViewById(R.id.lin_locallist_destination);
        LinearLayout linOrder = (LinearLayout) findViewById(R.id.lin_locallist_order);
        LinearLayout linService = (LinearLayout) findViewById(R.id.lin_locallist_service);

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
        LinearLayout linSelectParent = (LinearLayout) findViewById(R.id.linisdiojsoi);
        linAllservice = (LinearLayout) findViewById(R.id.lin_locallist_allService);
        tvService1 = (TextView) findViewById(R.id.tv_allService_1);
        tvService2 = (TextView) findViewById(R.id.tv_allService_2);
        tvService3 = (TextView) findViewById(R.id.tv_allService_3);
        tvService4 = (TextView) findViewById(R.id.tv_allService_4);
        tvService5 = (TextView) findViewById(R.id.tv_allService_5);
         // Banner entries show no filter bar, matching the by-country request that ignores
         // filters.
         if(isFromBanner)
             linSelectParent.setVisibility(View.GONE);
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
        if (type == 1) {
            tvTitle.setText("找向导");
        } else if (type == 2) {
            // Mode 2 fixes the service filter to "1|2", the pickup value also used by the service
            // menu, and hides the service control so it cannot be changed.
            itemType = "1|2";
            tvTitle.setText("接送机");
            linService.setVisibility(View.GONE);
        }
    }

    /**
     * 设置Recycle，并绑定适配器添加Item的点击事件
     */
    private void setLocalList() {
        // The adapter receives the mLocals reference, so later addAll and clear calls followed by
        // notifyDataSetChanged on the wrapper are enough to update the list.
        RecycleGuideList_Adapter adapter = new RecycleGuideList_Adapter(LocalList_Activity.this, mLocals, screenWidth);
        adapter.setOnItemClick(new RecycleGuideList_Adapter.OnItemClick() {
            @Override
            public void onItemClick(GuideList_Info info, int position, View iv) {

                // Each tap sends an analytics event keyed by the guide's nickname before opening
                // that guide's page with its id and photo.
                HashMap<String,String> map = new HashMap<>();
                map.put("guide",info.getNickname());
                MobclickAgent.onEventValue(getApplicationContext(),"event_click_searchguide",map,1);
                /* 跳转到指定当地人界面 */
                Intent intent = new Intent(LocalList_Activity.this, GuideHome_Activity.class);
                intent.putExtra("guideId", info.getGuideId());
                intent.putExtra("guideIcon", info.getPhoto());
                startActivity(intent);
            }
        });
        // The pull-to-refresh library's header/footer wrapper is what the RecyclerView shows, so
        // notifications go through mAdapter.
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerLocal.setAdapter(mAdapter);
        setP();
    }


    private void setP() {/*下拉刷新模块*/
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_localList);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);/* 保持“欢快”地显示刷新状态 */
        // Load-more starts off and is switched on by getLocalListInfoResult only after a full page
        // arrives.
        mPtrFrame.setLoadMoreEnable(false);
        mPtrFrame.setAutoLoadMoreEnable(true);
        if (mPtrFrame != null) {
            // The 100 ms delayed autoRefresh triggers onRefreshBegin, which issues the first guide
            // request.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("hurry", "onRefreshBegin");
                LOAD_MORE = false;
                mLocals.clear();
                page = 1;
                doNetWork(TAG_GET_GUIDELIST);
            }
        });

        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Marked before the request so a failure can undo the increment below.
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                page++;
                doNetWork(TAG_GET_GUIDELIST);
            }
        });
    }

    /**
     * 隐藏and显示全部选项的菜单
     */
    void hideAlbum() {
        // Fades the dropdown out, turns the active arrow back and slides it to -45dp; the view is
        // set GONE only when the animation ends so the fade stays visible, while the flag is
        // cleared at once so repeated calls do nothing.
        if (isShowAllservice) {
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(linAllservice, "alpha", 1f, 0f);//渐隐
                // The arrow follows type: the order arrow in sort mode, the service arrow
                // otherwise.
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(type == 2 ? ivOrder : ivService, "rotationX", 180f, 0f);//卷曲屏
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
            } else linAllservice.setVisibility(View.GONE);
            isShowAllservice = false;
        }
    }

    /**
     * Makes the dropdown visible before animating so the fade-in and the slide to +45dp can be
     * seen, then marks it open.
     */
    void showAlbum() {
        if (Build.VERSION.SDK_INT >= 11) {
            linAllservice.setVisibility(View.VISIBLE);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(linAllservice, "alpha", 0f, 1f);//渐显
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(type == 2 ? ivOrder : ivService, "rotationX", 0f, 180f);//卷曲屏
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(linAllservice, "translationY", dp2Px(45));
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).playTogether(animator1, animator2, animator3);
            set.start();
        } else linAllservice.setVisibility(View.VISIBLE);
        isShowAllservice = true;
    }

    /**
     * Same pattern as hideAlbum for the destination picker and its arrow.
     */
    void hideCityList() {
        if (isShowDestination) {
            if (Build.VERSION.SDK_INT >= 11) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(linSelectDestinationParent, "alpha", 1f, 0f);//渐隐
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivDestination, "rotationX", 180f, 0f);//卷曲屏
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
            } else linSelectDestinationParent.setVisibility(View.GONE);
            isShowDestination = false;
        }
    }

    /**
     * Position of the chosen country in desInfos; it highlights that row and picks the cities
     * shown when the picker reopens.
     */
    int countryIndex = 0;

    void showCityList() {
        if (Build.VERSION.SDK_INT >= 11) {
            linSelectDestinationParent.setVisibility(View.VISIBLE);
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(linSelectDestinationParent, "alpha", 0f, 1f);//渐显
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivDestination, "rotationX", 0f, 180f);//卷曲屏
            ObjectAnimator animator3 = ObjectAnimator.ofFloat(linSelectDestinationParent, "translationY", dp2Px(45));
            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).playTogether(animator1, animator2, animator3);
            set.start();
        } else linSelectDestinationParent.setVisibility(View.VISIBLE);
        isShowDestination = true;
    }

    /**
     * Converts dp to pixels with rounding, for example 45dp at density 2.0 gives (int)(90 + 0.5) =
     * 90; if reading the metrics fails the dp value is returned unchanged.
     */
    public int dp2Px(int dp) {
        int px = dp;
        try {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            px = (int) (dp * metric.density + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return px;
    }

    
    /**
     * Holds the activity only weakly so queued messages do not keep a destroyed activity alive,
     * and skips messages once it is gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LocalList_Activity> mActivity;

        MyHandler(LocalList_Activity activity) {mActivity = new WeakReference<>(activity); }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // Called for every message, including the destination one, so any pull-refresh
                // indicator is ended whichever request finished.
                mActivity.get().refleshComlate();
                switch (msg.what) {
                    case 216:
                        mActivity.get().getDestinitionSucess();
                        break;
                    case 49:
                        if (mActivity.get().mLocals != null)
                            mActivity.get().mLocals.addAll((List<GuideList_Info>) msg.obj);
                        mActivity.get().getLocalListInfoResult(LOAD_OK);
                        break;
                    case 147:
                        mActivity.get().getLocalListInfoResult(LOAD_FALSE);
                        break;
                    case 98:
                        mActivity.get().getLocalListInfoResult(LOAD_NULL);
                        break;
                    default:break;
                }
            }
        }
    }

    private void refleshComlate() {
        mPtrFrame.refreshComplete();
        // The load-more footer is completed only when this request came from load-more.
        if (LOAD_MORE)
            mPtrFrame.loadMoreComplete(true);
    }

    private void getDestinitionSucess() {
        int linDesHeight;
        // More than seven countries caps the picker at 320dp; otherwise it is 43dp per country,
        // for example five countries give 215dp.
        if (desInfos.size() > 7) {
            linDesHeight = MyTools.dip2px(320, this);
        } else {
            linDesHeight = MyTools.dip2px(43, this) * desInfos.size();
        }
        linSelectDestination.getLayoutParams().height = linDesHeight;
    }

    private void getLocalListInfoResult(int result) {
        // Re-enables touches on the list for every result, success or failure.
        dataChanging  = false;
        switch (result) {
            case LOAD_OK:
                if(!LocalList_Activity.this.isFinishing()) {
                    // Treats a page as ten guides: with page 2 and 17 guides loaded, 17 < 20 so
                    // load-more is turned off; 20 guides would keep it on.
                    if (mLocals.size() < page * 10) {
                        mPtrFrame.setLoadMoreEnable(false);
                    } else {
                        mPtrFrame.setLoadMoreEnable(true);
                    }
                    showOrHidePlaceHolder(false, "", 0);
                    mAdapter.notifyDataSetChanged();
                } else {
                    return;
                }
                break;
            case LOAD_FALSE:
                // Undoes a failed load-more increment, for example page 3 failing drops back to 2
                // so the next load-more asks for page 3 again.
                if (LOAD_MORE && page > 1) page--;
                mAdapter.notifyDataSetChanged();
                showOrHidePlaceHolder(true, "", 0);
                break;
            case LOAD_NULL:
                mAdapter.notifyDataSetChanged();
                showOrHidePlaceHolder(true, "未查询到当地人", R.drawable.guide_list_err);
                break;
        }
        // The initial loading animation is hidden after the first guide result and the manager is
        // dropped, so later requests skip this.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("推荐当地人/找向导/接送机");
        MobclickAgent.onResume(this);
        // Counts the page event for the page type from the intent.
        switch (pageType){
            case 0:
                Log.w("hurry","推荐当地人 计数事件");
                MobclickAgent.onEvent(getApplicationContext(),"event_page_local");
                break;
            case 1:
                Log.w("hurry","找向导 计数事件");
                MobclickAgent.onEvent(getApplicationContext(),"event_page_findguide");
                break;
            case 2:
                Log.w("hurry","接送机 计数事件");
                MobclickAgent.onEvent(getApplicationContext(),"event_page_plane");
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("推荐当地人/找向导/接送机");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach the activity after teardown.
        handler.removeCallbacksAndMessages(null);
        page = 1;
        if(receiver != null)
            unregisterReceiver(receiver);
        // Nulling both lists makes late network callbacks return early in onPostOk.
        desInfos = null;
        mLocals = null;
        setContentView(R.layout.view_null);
    }

    /**
     * 目的地选择框的国家列表
     */
    class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Shows nothing when desInfos is null, as it is after onDestroy.
            return desInfos == null ? 0 : desInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return desInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            CountryHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_country_text, parent, false);
                holder = new CountryHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CountryHolder) convertView.getTag();
            }
            // The chosen country is drawn on white and the others on gray2; notifyDataSetChanged
            // after a tap redraws these colours.
            holder.tvCountry.setBackgroundColor(getResources().getColor(countryIndex == position ? R.color.white : R.color.gray2));
            holder.tvCountry.setText(desInfos.get(position).getCountryName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a country only updates countryCode and the city list; the guide
                    // list reloads when a city is picked.
                    countryIndex = position;
                    countryCode = desInfos.get(position).getCountryCode();
                    listCity.setAdapter(new CityAdapter(desInfos.get(position).getCity()));
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    class CountryHolder {
        TextView tvCountry;

        CountryHolder(View layout) {
            tvCountry = (TextView) layout.findViewById(R.id.tvitem_destination_country);
        }
    }

    /**
     * 目的地选择框的内层嵌套数据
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
        public View getView(final int i, View convertView, ViewGroup parent) {
            CityHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_country_text, parent, false);
                holder = new CityHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CityHolder) convertView.getTag();
            }
            // Rows reuse the country item layout and its text view.
            holder.tvCity.setText(infos.get(i).getCityName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a city closes the picker, shows the city name in the filter bar,
                    // stores its code and reloads from page 1 through onRefreshBegin.
                    hideCityList();
                    tvDestination.setText(infos.get(i).getCityName());
                    cityCode =infos.get(i).getCityCode();
                    mPtrFrame.autoRefresh();
                }
            });
            return convertView;
        }
    }

    static class CityHolder {
        TextView tvCity;

        CityHolder(View layout) {
            tvCity = (TextView) layout.findViewById(R.id.tvitem_destination_country);
        }
    }
}
