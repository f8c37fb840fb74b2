/*
 * Builds a home screen that shows a looping video from the app's assets, a banner slider, a
 * horizontal row of guides, a grid of host cities and an advisor card. onCreateView first reads
 * the banner, guide and district lists from LruCacheTools; when all three are present it fills the
 * views at once, otherwise it shows a loading animation and calls getHomeData. getHomeData runs an
 * OkHttp request whose callback parses the JSON into the three lists and the advisor fields, then
 * posts numbered messages to MyHandler, which calls back on the handler's thread to cache each
 * list and bind its view. Taps on fixed views go through onClick, banner taps through
 * onSliderClick, and the lifecycle callbacks pause, resume and release the player.
 */
package com.caldadex.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MainActivity;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.ImagePaperAdapter;
import com.caldadex.adapter.RecycleLocal_Adapter;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.GuideList_Activity;
import com.caldadex.fragment.homepage.HomeSearch_Activity;
import com.caldadex.fragment.homepage.HostCityList_Activity;
import com.caldadex.fragment.homepage.LocalList_Activity;
import com.caldadex.fragment.homepage.OtherService_Activity;
import com.caldadex.fragment.homepage.WriteTripInfo_Activity;
import com.caldadex.fragment.roborder.Transfer_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.LruCacheTools;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BannerInfo;
import com.caldadex.tools.infos.DistrictsInfo;
import com.caldadex.tools.infos.GuideInfo;
import com.caldadex.video_tools.VideoPlayActivity;
import com.caldadex.videoplayer.IMPlayListener;
import com.caldadex.videoplayer.IMPlayer;
import com.caldadex.videoplayer.MPlayer;
import com.caldadex.videoplayer.MPlayerException;
import com.caldadex.videoplayer.MinimalDisplay;
import com.caldadex.views.ViewPagerScroller;
import com.caldadex.webview.BannerActivity;
import com.caldadex.webview.Invatation_Activity;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the fixed views and its own slider click listener, so every
 * button and banner tap is routed through onClick or onSliderClick.
 */
public class Frag_Home extends Fragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener{

    private View mView;
    private SliderLayout sliderLayout;
    private ImageView ivCustomerIcon;
    private TextView tvCustomerName;
    private MPlayer player;
    /**
     * Set true in onStop and false in onResume; the player's completion listener reads it to
     * decide whether to restart the clip, so the video loops only between those two calls.
     */
    private boolean isStop = false;
    private SurfaceView surfaceView;
    private RecyclerView recycleLocal;
    /**
     * Height of the 16:9 top area, computed in initViews from screenWidth.
     */
    private int pagerHeight;
    private ScheduledExecutorService scheduledExecutorService = null;
    private Runnable nable = null;
    private OkHttpClient client = null;
    /**
     * These lists stay null until onCreateView either takes them from the cache or replaces them
     * with empty lists that the network callback fills; HostCityAdapter and onClick read disInfos
     * directly.
     */
    private List<BannerInfo> bannerInfos = null;
    private List<GuideInfo> guideInfos = null;
    private List<DistrictsInfo> disInfos = null;

    private int screenWidth;
    /**
     * Message codes that the network callback posts to MyHandler, one per section; failure uses
     * the literal 147, which is handled in the same switch.
     */
    private final static int BANNER_OK = 44;
    private final static int LOCAL_OK = 66;
    private final static int HOST_OK = 88;
    private final static int HOST_OK2 = 110;
    private LoadingAnimManager<MainActivity> mLoadingManager;
    private LinearLayout linActiveWindow,linLoadPlace;
    /**
     * Comes from the server or from SharedPreferences; only the value 1 lets
     * showOrHideActiveWindow show the invitation window.
     */
    private int activityValid;

    private String customerNickname;
    private String customerAvatar;
    private GridView gridHostCity;

    private LayoutInflater inflater;
    private SharedPreferences shared;
    /**
     * Created with the fragment and holds only a weak reference back to it, so queued messages do
     * not keep the fragment reachable.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Set in initViews before any HostHolder is built, because each HostHolder copies it into its
     * image height.
     */
    private int cityWidth = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        Log.w("hurry","onCreateView 主页");
        mView = inflater.inflate(R.layout.frag_home, container,false);
        screenWidth = MyTools.getScreenWith(getActivity());
        shared = getActivity().getSharedPreferences("shared_caldadex", 0);
        client = ((MyApplication)getActivity().getApplication()).getClient();
        initViews();
        initPlayer();

        mLoadingManager = new LoadingAnimManager<>((MainActivity)getActivity(),mView);

        bannerInfos = LruCacheTools.getHomeBannerData();
        guideInfos = LruCacheTools.getHomeLocalData();
        disInfos = LruCacheTools.getHomeHostcityData();

        // All three caches must be present to skip the request; if any one is missing, all three
        // lists are replaced with new empty lists and fetched again, so a partial cache is never
        // shown.
        if(bannerInfos != null && guideInfos != null && disInfos != null){
            initSlider();
            initLoaclData();
            gridHostCity.setAdapter(new HostCityAdapter());
            // The advisor name, avatar and activity flag are not cached with the lists; they are
            // read from SharedPreferences that getHostCityOK2 wrote on an earlier successful load,
            // with empty strings and 0 as defaults.
            customerNickname = shared.getString("customerNickname","");
            customerAvatar = shared.getString("customerAvatar","");
            activityValid = shared.getInt("activityValid",0);

            // The avatar request appends the size suffix returned by MyTools.qiniu1_300 to the
            // stored avatar address.
            Picasso.with(getActivity()).load(customerAvatar+MyTools.qiniu1_300()).into(ivCustomerIcon);
            tvCustomerName.setText("旅行顾问 : "+customerNickname);
            showOrHideActiveWindow();

            mLoadingManager.showAnim(false);
            // On the cached path the video starts here; on the network path getBannerInfoOK starts
            // it once the banners arrive.
            doPlay();
        }else{
            mLoadingManager.showAnim(true);
            bannerInfos = new ArrayList<>();
            guideInfos = new ArrayList<>();
            disInfos = new ArrayList<>();
            // getHomeData adds items to these lists from the OkHttp callback, so the lists must
            // exist before the call is made.
            getHomeData();
        }
        return mView;
    }

    /**
     * Creates the player on the SurfaceView found by initViews; the listener restarts playback
     * after each completion unless isStop is set, so the clip loops while the fragment is started.
     */
    private void initPlayer(){
        player = new MPlayer();
        player.setDisplay(new MinimalDisplay(surfaceView));
        player.setPlayListener(new IMPlayListener() {
            @Override
            public void onComplete(IMPlayer player) {
                Log.w("hurry","onComplete  ");
                if (!isStop) {
                    try {
                        player.play();
                    } catch (MPlayerException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens the bundled mp4 as an asset file descriptor and starts playback; any IO or player
     * error is only printed. Called from the cached path in onCreateView and from getBannerInfoOK.
     */
    private void doPlay(){
        AssetFileDescriptor fd = null;
        try {
            fd = getActivity().getAssets().openFd("caldadex.mp4");
            player.setSource("",fd);
            player.play();
        } catch (MPlayerException | IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 根据SP里的情况显示或者隐藏活动窗口
     ***/
    private void showOrHideActiveWindow(){
        // Does nothing unless the flag is 1 and the fragment is still attached to an activity.
        if(activityValid == 1 && getActivity() != null ){
            //7天显示一次
            SharedPreferences shared = getActivity().getSharedPreferences("caldadex_start_count",0);
            // Logged-in and logged-out users keep separate timestamps, so after logging in the
            // window can show again even if it was shown recently while logged out.
            String key;

            if(MyTools.userIsLogin(getActivity())){
                key = "login_active_time";
            }else{
                key = "nologin_active_time";
            }

            // A missing key reads as 0, which counts as never shown. Example: shown at time t, now
            // t + 604800001 ms, the difference exceeds the limit, so the window shows again and
            // the new time is saved; a difference exactly equal to the limit does not show it.
            long lastTime = shared.getLong(key,0);
            long now = System.currentTimeMillis();
            if(lastTime == 0 || (now - lastTime) > 604800000){
                linActiveWindow.setVisibility(View.VISIBLE);
                // The time is saved when the window is shown, not when it is closed, so closing it
                // does not change when it appears next.
                shared.edit().putLong(key,now).apply();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.video_homepage:
                startActivity(new Intent(getActivity(), VideoPlayActivity.class));
                break;
            case R.id.lin_homepage_findGuide:
                Intent intentFind = new Intent(getActivity(), LocalList_Activity.class);
                // Only this button passes type 1; the more-local link opens the same activity
                // without any type extra.
                intentFind.putExtra("type",1);
                startActivity(intentFind);
                break;

            case R.id.lin_homepage_plane:
                MyTools.UMengPoint(getActivity(),"event_click_plane");
                Intent intentPlane = new Intent(getActivity(), Transfer_Activity.class);
                startActivity(intentPlane);
                break;
            case R.id.lin_homepage_otherservice:
                MyTools.UMengPoint(getActivity(),"event_click_otherservice");
                Intent intentOther = new Intent(getActivity(), OtherService_Activity.class);
                startActivity(intentOther);
                break;
            case R.id.linMore_home_local:
                MyTools.UMengPoint(getActivity(),"event_click_morelocal");
                Intent intent2 = new Intent(getActivity(), LocalList_Activity.class);
                startActivity(intent2);
                break;
            case R.id.tv_homepage_contactTraveler:
                MyTools.UMengPoint(getActivity(),"event_click_gethelp");
                // Logged-out users are sent to the code login screen with a type string that names
                // where to continue after login.
                if(MyTools.userIsLogin(getActivity())){
                    startActivity(new Intent(getActivity(), WriteTripInfo_Activity.class));
                }else{
                    Intent intentLogin = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                    intentLogin.putExtra("type","write_tripinfo");
                    startActivity(new Intent(intentLogin));
                }
                break;
            case R.id.linMore_home_hostcity:
                Intent intent1 = new Intent(getActivity(), HostCityList_Activity.class);
                // Sends the whole district list to the city list screen; the cast relies on
                // disInfos being a Serializable list.
                intent1.putExtra("info",(Serializable)disInfos);
                startActivity(intent1);
                break;
            case R.id.lin_homeSearch:
                Intent intent = new Intent(getActivity(), HomeSearch_Activity.class);
                startActivity(intent);
                break;
            // Taps on the window container itself close the window.
            case R.id.lin_homepage_activeWindow:
                linActiveWindow.setVisibility(View.GONE);
                break;
            case R.id.iv_homepage_activeWindow:
                MyTools.UMengPoint(getActivity(),"event_click_invatation_window");
                if(MyTools.userIsLogin(getActivity())){
                    Intent intentActive = new Intent(getActivity(), Invatation_Activity.class);
                    // The invitation page address gets the user id and token from
                    // MyTools.userIdAndToken2 appended.
                    intentActive.putExtra("url", "https://h5.travel.example/invite/tourist/index.html"+MyTools.userIdAndToken2(getActivity()));
                    startActivity(intentActive);
                }else{
                    Intent intentLogin = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                    intentLogin.putExtra("type","active");
                    startActivity(new Intent(intentLogin));
                }
                // The window closes in both branches, whether the user goes to the invitation page
                // or to login.
                linActiveWindow.setVisibility(View.GONE);
                break;
            case R.id.iv_homepage_closeWindow:
                linActiveWindow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Enqueues one GET request; the callback runs off the main thread, so it only parses and
     * stores data and leaves all view work to MyHandler.
     */
    private void getHomeData(){
        Request requestPost = new Request.Builder().url("https://api.travel.example/services/home/home.do").build();
        client.newCall(requestPost).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts code 147, which ends the loading animation and shows the
                // placeholder layout.
                handler.sendEmptyMessage(147);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry","请求首页信息成功"+res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Any code other than 200 counts as a failure; the server message rides along
                    // in msg.obj.
                    if(object.getInt("code") != 200){
                        Message msg = new Message();
                        msg.obj =object.getString("message");
                        msg.what = 147;
                        handler.sendMessage(msg);
                    }else{
                        JSONObject data = object.getJSONObject("result");
                        JSONArray arrayBanner = data.getJSONArray("banners");
                        // Each section is parsed item by item with Gson from its JSON text, and
                        // its message is posted right after that section, so banners can be bound
                        // before guides and cities are parsed.
                        for(int i = 0 ; i < arrayBanner.length() ; i++){
                            BannerInfo info = new Gson().fromJson(arrayBanner.getJSONObject(i).toString(),BannerInfo.class);
                            bannerInfos.add(info);
                        }
                        handler.sendEmptyMessage(BANNER_OK);

                        // If a later section is missing, the JSONException posts 147 after the
                        // earlier success messages were already sent, so the banners can stay
                        // visible together with the placeholder.
                        JSONArray arrayGuide = data.getJSONArray("guides");
                        for(int g = 0 ; g < arrayGuide.length() ; g++){
                            GuideInfo info = new Gson().fromJson(arrayGuide.getJSONObject(g).toString(),GuideInfo.class);
                            guideInfos.add(info);
                        }
                        handler.sendEmptyMessage(LOCAL_OK);

                        JSONArray arrayDis = data.getJSONArray("districts");
                        for(int d = 0 ; d < arrayDis.length() ; d++){
                            DistrictsInfo info = new Gson().fromJson(arrayDis.getJSONObject(d).toString(),DistrictsInfo.class);
                            disInfos.add(info);
                        }
                        handler.sendEmptyMessage(HOST_OK);
                        // The advisor fields are read only after all three lists, and HOST_OK2
                        // makes getHostCityOK2 save and display them.
                        customerNickname = data.getString("customerNickname");
                        customerAvatar = data.getString("customerAvatar");
                        activityValid = data.getInt("activityValid");
                        handler.sendEmptyMessage(HOST_OK2);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds one TextSliderView per banner and stores its link and needLogin flag in that slide's
     * bundle so onSliderClick can read them back; the slider duration is set to 6000 ms.
     */
    private void initSlider(){
        for (BannerInfo info : bannerInfos) {
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .image(info.getPicture())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // Each slide gets its own new Bundle before it is filled, so slides never share their
            // link or login flag.
            textSliderView.bundle(new Bundle());
            Bundle bundle = textSliderView.getBundle();
            bundle.putString("extra", info.getLinkUrl());
            bundle.putInt("needLogin", info.getNeedLogin());
            sliderLayout.addSlider(textSliderView);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setDuration(6000);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        String url = slider.getBundle().getString("extra");
        if (!TextUtils.isEmpty(url)) {
            Intent intent;
            // The login check comes first, so an invitation banner with needLogin 1 still leads a
            // logged-out user to login.
            if(slider.getBundle().getInt("needLogin") == 1 && !MyTools.userIsLogin(getActivity())){
                intent = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
                intent.putExtra("type","return");
            }else if(url.equals("https://h5.travel.example/invite/tourist/index.html")){
                intent = new Intent(getActivity(), Invatation_Activity.class);
                intent.putExtra("url", url + MyTools.userIdAndToken2(getActivity()));
            }else{
                intent = new Intent(getActivity(), BannerActivity.class);
                intent.putExtra("url",url);
            }
            startActivity(intent);
        }
    }

    /**
     * Builds one ImageView per banner sized screenWidth by pagerHeight, loading each picture with
     * an 800 by 450 size suffix and a 16:9 placeholder; nothing happens when the fragment is
     * detached.
     */
    public void initView(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ActionBar.LayoutParams(screenWidth,pagerHeight));
        List<ImageView> images = new ArrayList<>();
        if(getActivity() != null){
            for(int i = 0 ;i < bannerInfos.size() ; i++) {
                ImageView iv = new ImageView(getActivity());
                iv.setLayoutParams(params);
                Picasso.with(getActivity()).load(bannerInfos.get(i).getPicture()+ MyTools.qiniu1_HW(800,450)).placeholder(R.drawable.placeholder_16_9).into(iv);
                images.add(iv);
            }
            new ImagePaperAdapter((ArrayList<ImageView>) images, bannerInfos);
            new ViewPagerScroller(getActivity()).setScrollDuration(1500);
        }
    }

    /**
     * Binds guideInfos to the horizontal RecyclerView; tapping an item opens the guide page with
     * that guide's id and photo.
     */
    private void initLoaclData(){
        RecycleLocal_Adapter myAdapter = new RecycleLocal_Adapter(getActivity(), guideInfos);
        myAdapter.setOnItemClick(new RecycleLocal_Adapter.OnItemClick() {
            @Override
            public void onItemClick(GuideInfo info, int position) {
                Intent intent = new Intent(getActivity(), GuideHome_Activity.class);
                intent.putExtra("guideId",info.getGuideId());
                intent.putExtra("guideIcon",info.getPhoto());
                startActivity(intent);
            }
        });
        recycleLocal.setAdapter(myAdapter);
    }

    /**
     * Looks up the views, registers this fragment as their click listener and derives every size
     * from screenWidth, which must already be set when this runs.
     */
    private void initViews(){
        linLoadPlace = (LinearLayout) mView.findViewById(R.id.lin_load_placeholder);
        linActiveWindow = (LinearLayout) mView.findViewById(R.id.lin_homepage_activeWindow);
        ImageView ivWindow = (ImageView) mView.findViewById(R.id.iv_homepage_activeWindow);
        ImageView ivCloseWindow = (ImageView) mView.findViewById(R.id.iv_homepage_closeWindow);
        linActiveWindow.setOnClickListener(this);
        ivWindow.setOnClickListener(this);
        ivCloseWindow.setOnClickListener(this);

        ivCustomerIcon = (ImageView) mView.findViewById(R.id.iv_homepage_customerIcon);
        tvCustomerName = (TextView) mView.findViewById(R.id.tv_homepage_customerName);
        LinearLayout linHomeSearch = (LinearLayout) mView.findViewById(R.id.lin_homeSearch);
        LinearLayout linFindGuide = (LinearLayout) mView.findViewById(R.id.lin_homepage_findGuide);
        LinearLayout linOtherService = (LinearLayout) mView.findViewById(R.id.lin_homepage_otherservice);
        LinearLayout linPlanes = (LinearLayout) mView.findViewById(R.id.lin_homepage_plane);
        // Height is 9/16 of the width: on a 1080 px wide screen, 1080 * 0.5625 = 607.5, which the
        // cast truncates to 607.
        pagerHeight = (int)(screenWidth*0.5625);
        sliderLayout = (SliderLayout) mView.findViewById(R.id.slider_homepage);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sliderLayout.getLayoutParams();
        // The slider is 16 dp narrower than the screen with an 8 dp left margin, leaving 8 dp on
        // each side and 15 dp below.
        params.width = screenWidth - MyTools.dip2px(16,getActivity());
        params.height = pagerHeight;
        params.setMargins(MyTools.dip2px(8,getActivity()),0,0,MyTools.dip2px(15,getActivity()));

        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.rela_homepage_top);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth,pagerHeight));
        surfaceView = (SurfaceView) mView.findViewById(R.id.video_homepage);
        surfaceView.setOnClickListener(this);

        LinearLayout linMoreLocal = (LinearLayout) mView.findViewById(R.id.linMore_home_local);
        LinearLayout linMoreHostcity = (LinearLayout) mView.findViewById(R.id.linMore_home_hostcity);
        recycleLocal = (RecyclerView) mView.findViewById(R.id.recycle_local_people);
        recycleLocal.setFocusable(false);
        gridHostCity = (GridView) mView.findViewById(R.id.grid_homepage_hostcountry);
        // Three columns share the width minus 40 dp; for example a 1080 px screen at density 3
        // gives (1080 - 120) / 3 = 320 px per city.
        int _width = MyTools.getScreenWith(getActivity())- MyTools.dip2px(40,getActivity());
        cityWidth = _width / 3;
        gridHostCity.setFocusable(false);
        TextView tvContactTraveler = (TextView) mView.findViewById(R.id.tv_homepage_contactTraveler);
        tvContactTraveler.setOnClickListener(this);
        linMoreHostcity.setOnClickListener(this);
        linMoreLocal.setOnClickListener(this);
        linFindGuide.setOnClickListener(this);
        linOtherService.setOnClickListener(this);
        linPlanes.setOnClickListener(this);
        linHomeSearch.setOnClickListener(this);


        // Horizontal layout for the guide row; setHasFixedSize tells RecyclerView that adapter
        // changes do not alter the view's own size.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recycleLocal.setLayoutManager(linearLayoutManager);
        recycleLocal.setHasFixedSize(true);
    }

    /**
     * Delivers the network callback's messages on the looper of the thread that created the
     * fragment and forwards each code to the matching fragment method.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Frag_Home> mActivity;

        MyHandler(Frag_Home activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is collected or detached are dropped, so the
            // section methods below run only while getActivity() returns an activity.
            if(mActivity.get()!=null && mActivity.get().getActivity()!= null){
                switch (msg.what) {
                    case 147:
                        mActivity.get().getHomeInfoFalse();
                        break;
                    case BANNER_OK:
                        mActivity.get().getBannerInfoOK();
                        break;
                    case LOCAL_OK:
                        mActivity.get().getLocalInfoOK();
                        break;
                    case HOST_OK:
                        mActivity.get().getHostCityOK();
                        break;
                    case HOST_OK2:
                        mActivity.get().getHostCityOK2();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Stops the loading animation at most once and clears the manager so later messages skip it,
     * then shows the placeholder layout.
     */
    private void getHomeInfoFalse(){
        if(getActivity()!= null && mLoadingManager != null){
            mLoadingManager.showAnim(false);
            mLoadingManager = null;
        }
        linLoadPlace.setVisibility(View.VISIBLE);
    }

    /**
     * The banner message is the first success message, so it starts the video and ends the loading
     * animation; the list is cached before the slides are built so a later onCreateView can take
     * the cached path once all three lists are stored.
     */
    private void getBannerInfoOK(){
        doPlay();
        if(getActivity()!= null && mLoadingManager != null){
            mLoadingManager.showAnim(false);
            mLoadingManager = null;
        }
        LruCacheTools.cacheHomeBannerData(bannerInfos);
        initSlider();
    }

    /**
     * Caches the guide list for the next onCreateView, then binds it to the row.
     */
    private void getLocalInfoOK(){
        LruCacheTools.cacheHomeLocalData(guideInfos);
        initLoaclData();
    }

    /**
     * Caches the district list and sets a new grid adapter, which reads the now filled disInfos.
     */
    private void getHostCityOK(){
        LruCacheTools.cacheHomeHostcityData(disInfos);
        gridHostCity.setAdapter(new HostCityAdapter());
    }

    /**
     * Saves the advisor fields to the SharedPreferences that onCreateView reads on the cached
     * path, then updates the advisor card and checks the invitation window.
     */
    private void getHostCityOK2(){
        shared.edit().putString("customerNickname",customerNickname).apply();
        shared.edit().putString("customerAvatar",customerAvatar).apply();
        shared.edit().putInt("activityValid",activityValid).apply();

        if(getActivity() != null) {
            Picasso.with(getActivity()).load(customerAvatar + MyTools.qiniu1_300()).into(ivCustomerIcon);
            tvCustomerName.setText("旅行顾问 : " + customerNickname);

            showOrHideActiveWindow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.w("hurry","onResume 主页");
        MobclickAgent.onPageStart("首页");
        isStop = false;
        player.onResume();
    }
    @Override
    public void onPause() {
        // Removes any posted runnable and pauses playback; the analytics page timing started in
        // onResume ends here.
        super.onPause();
        if(nable != null){
            handler.removeCallbacks(nable);
        }
        player.onPause();
        Log.w("hurry","onPause 主页");
        MobclickAgent.onPageEnd("首页");
    }

    @Override
    public void onStop() {
        super.onStop();
        if(scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        Log.w("hurry","onStop 主页");
        isStop = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.onDestroy();
        Log.w("hurry","onDestroyView 主页");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w("hurry","onDestroy 主页");
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads disInfos from the enclosing fragment on every call, so its count follows whatever that
     * list holds when the grid asks.
     */
    class HostCityAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return disInfos.size();
        }
        @Override
        public Object getItem(int i) {
            return disInfos.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Reuses the row view and its holder when the grid passes one back; only new rows
            // inflate the layout and size the picture.
            HostHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_host_country, viewGroup, false);
                holder = new HostHolder(view);
                view.setTag(holder);
            }else{
                holder = (HostHolder) view.getTag();
            }
            holder.tvCityname.setText(disInfos.get(i).getCity());
            String _pic = disInfos.get(i).getCityImages();
            // An empty picture field shows the local placeholder and makes no image request.
            if(!TextUtils.isEmpty(_pic)){
                Picasso.with(getActivity()).load(_pic+MyTools.qiniu1_150()).placeholder(R.drawable.placeholder_300).into(holder.ivPic);
            }else{
                holder.ivPic.setImageResource(R.drawable.placeholder_150);
            }

            // The listener is set again on every bind, so a recycled row opens the city at its
            // current position i.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("city", disInfos.get(i).getCity());
                    // Reports the city name with the analytics event, then opens the guide list
                    // with that city's name and code.
                    MobclickAgent.onEventValue(getActivity(), "event_click_hostcity", map, 1);
                    Intent intent = new Intent(getActivity(), GuideList_Activity.class);
                    intent.putExtra("cityName",disInfos.get(i).getCity());
                    intent.putExtra("cityCode",disInfos.get(i).getCode());
                    getActivity().startActivity(intent);
                }
            });
            return view;
        }
    }

    /**
     * Holds the row's two child views and sets the picture height to cityWidth, a third of the
     * grid's usable width.
     */
    class HostHolder {
        TextView tvCityname;
        ImageView ivPic;
        HostHolder(View view){
            tvCityname = (TextView) view.findViewById(R.id.tvItem_host_country);
            ivPic = (ImageView) view.findViewById(R.id.ivItem_host_country);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPic.getLayoutParams();
            params.height = cityWidth;
        }
    }
}
