/*
 * Shows a services screen with a two-page banner pager and two country grids, one for visa and one
 * for wifi. initViews sizes and wires the views, then fires one asynchronous OkHttp request. Its
 * callback runs off the main thread, so it only parses the JSON into mInfo with Gson and signals
 * MyHandler: message 49 on success, 147 on any failure. postUI then runs on the main thread. On 49
 * it fills the grids and builds the banners; on 147 it shows the loading placeholder. Page changes
 * recolour two indicator dots, and onDestroy drops pending messages and cancels the request.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.GuideHome_RoutesPagerAdapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.OtherService_Info;
import com.caldadex.webview.BannerActivity;
import com.caldadex.webview.OtherService_H5;
import com.caldadex.webview.Visa_Activity;
import com.caldadex.webview.Wifi_Activity;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherService_Activity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Assigned by the network callback just before message 49 is sent. postUI and the banner click
     * listeners read it only after that message arrives.
     */
    private OtherService_Info mInfo;
    /**
     * Copied out of mInfo in postUI; the grid adapters read these fields directly, and their
     * getCount treats null as an empty list.
     */
    private List<OtherService_Info.CountryBean> visaInfos;
    private List<OtherService_Info.CountryBean> wifiInfos;
    /**
     * Made visible when message 147 arrives; nothing in this class hides it again.
     */
    private LinearLayout linLoad;
    private ViewPager vpPics;
    private TextView tvBall1, tvBall2;
    private GridView gridVisa, gridWifi;
    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * destroyed activity alive. It is built during activity construction, so it delivers on the
     * main thread.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    private Call mCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_otherservice);
        MyTools.setTheme(OtherService_Activity.this);
        // initViews also starts the network request, so the data load begins as part of onCreate.
        initViews();
    }

    @Override
    public void onClick(View view)
    {
        // Only the three views registered in initViews send clicks here; any other id falls
        // through with no action.
        switch (view.getId())
        {
            case R.id.ivBack_otherservice://  返回
                finish();
                break;

            case R.id.lin_otherService_visa://  签证摆设图
            {
                Intent intentVisa = new Intent(OtherService_Activity.this, Visa_Activity.class);
                startActivity(intentVisa);
                break;
            }

            case R.id.lin_otherService_wifi://  wifi摆设图
            {
                Intent intentWifi = new Intent(OtherService_Activity.this, Wifi_Activity.class);
                startActivity(intentWifi);
                break;
            }
        }
    }

    /**
     * Attaches a fresh adapter to each grid whose list is non-null; a null list leaves that grid
     * without an adapter, so it shows nothing.
     */
    private void setViews()
    {
        if (visaInfos != null)
        {
            gridVisa.setAdapter(new Visa_GridAdapter());
        }
        if (wifiInfos != null)
        {
            gridWifi.setAdapter(new Wifi_GridAdapter());
        }
    }

    /**
     * 设置viewpager
     */
    private void setViewpager()
    {
        // One params object is shared by both banner images, so each fills its whole pager page.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);

        ImageView imageOne = new ImageView(OtherService_Activity.this);
        imageOne.setScaleType(ImageView.ScaleType.FIT_XY);
        // Only this first banner gets the placeholder drawable and the suffix returned by
        // MyTools.qiniu0_w_500() appended to its URL; the second loads its URL as given.
        Picasso.with(this).load(mInfo.getBanners().get(0).getPicture() + MyTools.qiniu0_w_500())
                .placeholder(R.drawable.placeholder_16_9).into(imageOne);
        imageOne.setLayoutParams(params);
        imageOne.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mInfo is read when the banner is tapped, not when the listener is set up.
                intoBanner(mInfo.getBanners().get(0).getLinkUrl());
            }
        });

        ImageView imageTwo = new ImageView(OtherService_Activity.this);
        Picasso.with(this).load(mInfo.getBanners().get(1).getPicture()).into(imageTwo);
        imageTwo.setLayoutParams(params);
        imageTwo.setScaleType(ImageView.ScaleType.FIT_XY);
        imageTwo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                intoBanner(mInfo.getBanners().get(1).getLinkUrl());
            }
        });

        // Order in this list fixes the pager positions, with imageOne at 0 and imageTwo at 1,
        // which onPageSelected maps to tvBall1 and tvBall2.
        List<View> images = new ArrayList<View>();
        images.add(imageOne);
        images.add(imageTwo);

        vpPics.setAdapter(new GuideHome_RoutesPagerAdapter(images));
    }

    /**
     * 跳转到广告
     *
     * @param url 地址
     */
    private void intoBanner(String url)
    {
        // A null or empty link makes the tap do nothing; otherwise BannerActivity receives the
        // link under the "url" extra.
        if (!TextUtils.isEmpty(url))
        {
            Intent intent = new Intent(OtherService_Activity.this, BannerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    /**
     * 请求轮播图图片和wifi，签证目标国数据
     */
    private void getPageData()
    {
        String url = "https://api.travel.example/services/home/getOtherItemData.do" + MyTools.userIdAndToken2(OtherService_Activity.this);
        Request request = new Request.Builder().url(url).build();
        // Uses the client shared through MyApplication, and stores the Call before enqueueing so
        // onDestroy can cancel it.
        mCall = ((MyApplication) getApplication()).getClient().newCall(request);
        // OkHttp runs these callbacks on a worker thread, which is why neither branch touches
        // views and both report through handler.
        mCall.enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Log.w("hurry", "获取签证和wifi信息  onFailure");
                // Network errors, including a call cancelled from onDestroy, end up here and
                // report 147.
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // string() reads the whole body at once; it is read only once here.
                String result = response.body().string();
                Log.w("hurry", "获取签证和wifi信息  onResponse:" + result);
                try
                {
                    JSONObject objRes = new JSONObject(result);
                    // Only a "code" of 200 counts as success. Any other code sends 147, and so
                    // does JSON lacking "code" or "result", because getInt or getJSONObject then
                    // throws JSONException. For example, {"code":500} gives 147.
                    if (objRes.getInt("code") == 200)
                    {
                        // mInfo is written before the message is posted, so when postUI handles 49
                        // on the main thread it sees the parsed object.
                        mInfo = new Gson().fromJson(objRes.getJSONObject("result").toString(), OtherService_Info.class);
                        handler.sendEmptyMessage(49);
                    }
                    else
                    {
                        handler.sendEmptyMessage(147);
                    }
                }
                catch (JSONException e)
                {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards every message to postUI while the activity is still reachable; once it has been
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<OtherService_Activity> mActivity;

        MyHandler(OtherService_Activity activity)
        {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (mActivity.get() != null)
            {
                mActivity.get().postUI(msg);
            }
        }
    }

    private void initLoaderPlaceView()
    {
        linLoad = findViewById(R.id.lin_load_placeholder);
    }

    private void initViews()
    {
        initLoaderPlaceView();
        vpPics = findViewById(R.id.vp_otherService);
        // Gives the pager a 16:9 height by integer arithmetic. For a width of 1080 the result is
        // 1080*9/16 = 9720/16 = 607. The surrounding layout gets the same value so both stay the
        // same height.
        vpPics.getLayoutParams().height = MyTools.getScreenWith(OtherService_Activity.this) * 9 / 16;
        RelativeLayout relaPager = findViewById(R.id.rela_otherService_pager);
        relaPager.getLayoutParams().height = MyTools.getScreenWith(OtherService_Activity.this) * 9 / 16;

        tvBall1 = findViewById(R.id.tvBall_otherservice_1);
        tvBall2 = findViewById(R.id.tvBall_otherservice_2);
        gridVisa = findViewById(R.id.grid_otherservice_visa);
        gridWifi = findViewById(R.id.grid_otherservice_wifi);

        findViewById(R.id.ivBack_otherservice).setOnClickListener(this);
        findViewById(R.id.lin_otherService_visa).setOnClickListener(this);
        findViewById(R.id.lin_otherService_wifi).setOnClickListener(this);

        // The listener only recolours the dots; it does not load anything.
        vpPics.setOnPageChangeListener(this);
        getPageData();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Each dot turns white only for its own position, so with two pages exactly one dot is
        // white.
        tvBall1.setBackgroundResource(position == 0 ? R.drawable.text_round_white : R.drawable.text_round_gray);
        tvBall2.setBackgroundResource(position == 1 ? R.drawable.text_round_white : R.drawable.text_round_gray);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    /**
     * Runs on the main thread through MyHandler. The codes 49 and 147 must match the ones sent in
     * getPageData.
     */
    private void postUI(Message msg)
    {
        switch (msg.what)
        {
            case 49:
                // The lists are copied before setViews runs, because setViews decides what to show
                // from these fields.
                visaInfos = mInfo.getVisaCountry();
                wifiInfos = mInfo.getWifiCountry();
                setViews();
                setViewpager();
                break;
            case 147:
                linLoad.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onPageStart and onPageEnd are paired across onResume and onPause. The event is sent on
        // every resume, including when returning from a child screen.
        MobclickAgent.onPageStart("其他服务");
        MobclickAgent.onResume(OtherService_Activity.this);
        MobclickAgent.onEvent(getApplicationContext(),"event_page_otherservice");//其他服务点击事件

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("其他服务");
        MobclickAgent.onPause(OtherService_Activity.this);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A null token removes every queued message, so a late 49 or 147 already posted is not
        // handled after destruction.
        handler.removeCallbacksAndMessages(null);
        Log.w("hurry", "其他服务  onDestroy");
        if (mCall != null)
        {
            mCall.cancel();
        }
        setContentView(R.layout.view_null);
    }

    /**
     * Inner class, so it reads visaInfos from the activity at call time. Each cell shows a country
     * name. Tapping the name text, not the whole cell, opens OtherService_H5 with that country's
     * URL.
     */
    class Visa_GridAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return visaInfos == null ? 0 : visaInfos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return visaInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View itemView = getLayoutInflater().inflate(R.layout.item_otherservice_visa, parent, false);
            TextView tvName = itemView.findViewById(R.id.tvItem_otherservice_countryName);

            tvName.setText(visaInfos.get(position).getCountryName());
            tvName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(OtherService_Activity.this, OtherService_H5.class);
                    // position is captured as final, and the list is read again when the name is
                    // tapped.
                    intent.putExtra("url", visaInfos.get(position).getCountryUrl());
                    startActivity(intent);
                }
            });

            return itemView;
        }
    }

    /**
     * Uses the same item layout as the visa grid. The only difference is that the
     * tvItem_otherservice_color view is filled with R.color.gree.
     */
    class Wifi_GridAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return wifiInfos == null ? 0 : wifiInfos.size();
        }

        @Override
        public Object getItem(int position)
        {
            return wifiInfos.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View itemView = getLayoutInflater().inflate(R.layout.item_otherservice_visa, parent, false);
            TextView tvName = itemView.findViewById(R.id.tvItem_otherservice_countryName);
            TextView tvColor = itemView.findViewById(R.id.tvItem_otherservice_color);

            tvName.setText(wifiInfos.get(position).getCountryName());
            tvColor.setBackgroundColor(getResources().getColor(R.color.gree));

            tvName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(OtherService_Activity.this, OtherService_H5.class);
                    intent.putExtra("url", wifiInfos.get(position).getCountryUrl());
                    startActivity(intent);
                }
            });

            return itemView;
        }
    }
}
