/*
 * Shows a paged vertical list of popular cities fetched from a web service, with pull-to-refresh
 * and load-more. onCreate builds the views, shows a loading animation and wires the adapter and
 * refresh frame, which auto-refreshes after 100 ms. A refresh resets page to 1 and clears the
 * list, a load-more advances page, and both call getMoreGuideList. The OkHttp callback parses the
 * JSON off the main thread and posts a message coded 49 (cities), 98 (empty) or 147 (error) to
 * MyHandler, which calls postUI on the main thread. postUI appends data, adjusts page and
 * load-more, updates the placeholder, and removes the loading animation the first time it runs.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.caldadex.adapter.RecycleHostCity_Vertical_Adapter;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.DistrictsInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//热门城市
public class HostCityList_Activity extends Activity {
    private final static int LOAD_OK = 0;
    private final static int LOAD_FALSE = 1;
    private final static int LOAD_NULL = 2;

    /**
     * Backing list shared with the adapter; it is cleared on refresh and appended only in postUI,
     * so each change must be followed by an adapter notification.
     */
    private List<DistrictsInfo> disInfos = null;

    /**
     * Shared client taken from MyApplication in onCreate, before any request can be made.
     */
    private OkHttpClient client = null;

    private PtrClassicFrameLayout mPtrFrame;//刷新控件
    /**
     * 1-based page number sent with each request; it is decremented after a failed later page so
     * the next load-more asks for it again.
     */
    private int page = 1;//加载的数据页
    private RecyclerView recyclerHostCity;//热门城市显示列表
    private RecycleHostCity_Vertical_Adapter adapter;//城市列表适配器
    /**
     * Screen width in pixels, read in initViews and passed to the adapter.
     */
    private int screenWidth = 0;

    /**
     * Once a load-more sets this true it stays true, so every later postUI also calls
     * loadMoreComplete.
     */
    public boolean LOAD_MORE = false;
    /**
     * Loading overlay shown from onCreate until the first result; postUI sets this to null so the
     * overlay is hidden only once.
     */
    private LoadingAnimManager<HostCityList_Activity> loadingAnimManager;
    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<HostCityList_Activity> mActivity;

        MyHandler(HostCityList_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hostcity_list);
        // The client must be set before setCityList, because the delayed auto-refresh started
        // there sends a request.
        client = ((MyApplication) getApplication()).getClient();
        initViews();
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);
        setCityList();
    }

    private LinearLayout linPlaceholder;
    private TextView tvPlaceholder;
    private ImageView ivPlaceholder;

    private void initPlaceholder() {
        linPlaceholder = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvPlaceholder = (TextView) findViewById(R.id.tv_load_placeholder);
        ivPlaceholder = (ImageView) findViewById(R.id.iv_load_placeholder);
    }

    //此方法为显示网络请求之后的占位控件
    private void showOrHidePlaceHolder(boolean show, String msg, int pic) {
        if (show) {
            linPlaceholder.setVisibility(View.VISIBLE);
            // An empty message selects the generic network-error text and image and ignores pic;
            // the failure path passes ("", 0) to get exactly this.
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
        initPlaceholder();
        disInfos = new ArrayList<>();
        // Display metrics give the width in pixels, which is later handed to the adapter.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        recyclerHostCity = (RecyclerView) findViewById(R.id.recycler_hostcity);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerHostCity.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size.
        recyclerHostCity.setHasFixedSize(true);
        findViewById(R.id.ivBack_hostcity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ivSearch_hostcity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HostCityList_Activity.this, HomeSearch_Activity.class));
            }
        });
    }

    private void setCityList() {
        //设置适配器
        adapter = new RecycleHostCity_Vertical_Adapter(this, disInfos, screenWidth);
        // Tapping a city opens GuideList_Activity, passing the city's name and code as the extras
        // cityName and cityCode.
        adapter.setOnItemClick(new RecycleHostCity_Vertical_Adapter.OnItemClick() {
            @Override
            public void onItemClick(DistrictsInfo info, int position) {
                Intent intent = new Intent(HostCityList_Activity.this, GuideList_Activity.class);
                intent.putExtra("cityName", info.getCity());
                intent.putExtra("cityCode", info.getCode());
                startActivity(intent);
            }
        });
        // The city adapter is wrapped in RecyclerAdapterWithHF for the refresh frame;
        // notifications still go to the inner adapter, since it holds disInfos.
        RecyclerAdapterWithHF mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerHostCity.setAdapter(mAdapter);
        setP();
    }

    // 下拉刷新控件之逻辑
    private void setP() {
        // header
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // Load-more starts disabled and is enabled only by getHostcityInfoResult when a full page
        // arrives; with auto-load set, the frame then calls loadMore itself.
        mPtrFrame.setLoadMoreEnable(false);
        mPtrFrame.setAutoLoadMoreEnable(true);
        // The first load is started by a delayed autoRefresh, which runs onRefreshBegin, rather
        // than by calling getMoreGuideList directly.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100);
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("hurry", "onRefreshBegin");
                // Clearing before the request means the empty check in the callback sees size 0,
                // so an empty first page produces the empty placeholder.
                disInfos.clear();
                page = 1;
                getMoreGuideList();
            }
        });

        // load more container
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                // The page advances before the request; a failure rolls it back in postUI.
                page++;
                getMoreGuideList();
            }
        });
    }

    //加载热门城市数据
    private void getMoreGuideList() {
        String url = "https://api.travelapp.example/services/home/searchMoreCity.do?page=" + page;
        Log.w("hurry", "url=" + url);
        Request request = new Request.Builder().url(url).build();
        // The callback runs on an OkHttp worker thread, so results are posted to handler instead
        // of touching views here.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                Message msg = new Message();
                msg.what = 147;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once as a string; a body that is not JSON raises JSONException
                // and is reported as an error message.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Any code other than 200 counts as failure, and the server's message field is
                    // forwarded.
                    if (object.getInt("code") == 200) {
                        JSONArray arrayGuides = object.getJSONArray("result");
                        // Code 98 is sent only when this page is empty and nothing is loaded yet;
                        // an empty later page goes out as 49 with an empty list, which then
                        // disables load-more.
                        if (arrayGuides.length() == 0 && disInfos.size() == 0) {
                            //请求成功但是数据为空
                            handler.sendEmptyMessage(98);
                        } else {
                            List<DistrictsInfo> infos = new ArrayList<>();
                            for (int i = 0; i < arrayGuides.length(); i++) {
                                JSONObject objLocal = arrayGuides.getJSONObject(i);
                                // Each array element is converted back to a string and parsed by
                                // Gson into a DistrictsInfo.
                                DistrictsInfo _info = new Gson().fromJson(objLocal.toString(), DistrictsInfo.class);
                                infos.add(_info);
                            }
                            Log.w("hurry", "城市数量：" + infos.size());
                            Message msg = new Message();
                            msg.what = 49;
                            msg.obj = infos;
                            handler.sendMessage(msg);
                        }
                    } else {
                        //请求失败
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

    private void postUI(Message msg) {
        // The refresh header is completed on every message, whichever action started the request.
        mPtrFrame.refreshComplete();
        if (LOAD_MORE)
            mPtrFrame.loadMoreComplete(true);
        switch (msg.what) {
            case 49:
                // Code 49 always carries the List<DistrictsInfo> built in onResponse, so this cast
                // holds.
                disInfos.addAll((List<DistrictsInfo>) msg.obj);
                getHostcityInfoResult(0);
                break;
            case 98:
                getHostcityInfoResult(2);
                break;
            case 147:
                // Only later pages are rolled back: a failed page 3 sets page to 2, so the next
                // load-more requests 3 again, while page 1 stays 1.
                if (page > 1)
                    page--;
                getHostcityInfoResult(1);
                break;
        }
        //移除进度动画
        if (null != loadingAnimManager) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
    }

    /**
     * Result 0 is success, 1 is failure and 2 is empty; postUI maps message codes 49, 147 and 98
     * onto them.
     */
    private void getHostcityInfoResult(int result) {
        switch (result) {
            case 0:
                // Pages hold 10 cities: with page 2 and 17 cities loaded, 17 < 20 disables
                // load-more, while 20 loaded keeps it enabled.
                if (disInfos.size() < page * 10)
                    mPtrFrame.setLoadMoreEnable(false);
                else
                    mPtrFrame.setLoadMoreEnable(true);
                //获取列表数据成功
                showOrHidePlaceHolder(false, "", 0);
                Log.w("hurry", "获取导游成功");
                adapter.notifyDataSetChanged();
                break;
            case 1:
                //获取列表数据失败
                adapter.notifyDataSetChanged();
                // Passing an empty message shows the default network-error placeholder.
                showOrHidePlaceHolder(true, "", 0);
                break;
            case 2:
                //城市数据为空
                adapter.notifyDataSetChanged();
                showOrHidePlaceHolder(true, "热门城市为空", R.drawable.scenic_detail_err);
                MyTools.showSnackShort(recyclerHostCity, "热门城市为空");
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this page's start and a view event for this screen to the analytics service.
        MobclickAgent.onPageStart("热门城市");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(getApplicationContext(), "event_page_hostcity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd pairs with the onPageStart call in onResume.
        MobclickAgent.onPageEnd("热门城市");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued result messages so none reach postUI after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
