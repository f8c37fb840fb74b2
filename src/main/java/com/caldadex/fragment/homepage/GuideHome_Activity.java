/*
 * Shows one guide's home page. onCreate starts a background HandlerThread whose handler sends an
 * OkHttp request for the guide's page JSON. The response callback fills the shared fields
 * baseInfo, gInfo and guideBasicInfo and the service, route and story lists, then posts a message
 * to MyHandler on the main thread. MyHandler runs setViews, which binds the header, price, photos
 * and video thumbnail and builds the tabbed ViewPager, or getInfoFalse on failure. Click handlers
 * cover collecting, sharing through the Umeng share SDK, chatting through NetEase NIM, reserving,
 * and playing a video that MyLoadAsyncTask first downloads to external storage; handlers that need
 * the page data return early until it has loaded.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.GuideHome_PagerAdapter;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.dialog.ShareDialog;
import com.caldadex.tools.dialog.dialog_interface.ShareListener;
import com.caldadex.tools.infos.CommentInfo;
import com.caldadex.tools.infos.GuideBasicInfo;
import com.caldadex.tools.infos.GuideDecorInfo;
import com.caldadex.tools.infos.GuideHome_BaseInfo;
import com.caldadex.tools.infos.GuideOrderDate_Info;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.caldadex.tools.infos.MyStoryInfo;
import com.caldadex.tools.infos.ReserveInfo;
import com.caldadex.tools.infos.RoutePagerInfo;
import com.caldadex.uikit.SessionHelper;
import com.caldadex.video_tools.VideoPlayUtil;
import com.caldadex.views.CustomHorizontalProgressbar;
import com.caldadex.views.Custom_NestedScrollView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, nested-scroll listener, Umeng share-result listener and
 * ShareDialog platform listener, so every callback below reads and writes this activity's fields
 * directly.
 */
public class GuideHome_Activity extends AppCompatActivity implements View.OnClickListener,
        Custom_NestedScrollView.ScrollListener, UMShareListener, ShareListener {

    /**
     * Read from the "guideId" extra in initBackThread and 0 when absent; every request URL below
     * appends it.
     */
    private int guideId = 0;
    /**
     * Header image URL from the intent. setViews replaces an empty value with the first photo, and
     * the share thumbnail is built from it.
     */
    private String intentIcon = "";
    /**
     * topRelaHeight is set in initViews as screenWidth * 5 / 8. mTabHeight is the tab strip's top,
     * refreshed on every layout. btnType comes from the response's "buttonType": 1 means chat with
     * the guide; any other value means the fixed account from MyConstant.
     */
    private int topRelaHeight = 0, mTabHeight = 0, mDays = 0, btnType = 1;
    private ShareDialog shareDialog;
    private UMWeb web;
    /**
     * video holds the remote URL. videoName is its last path segment, which also names the cached
     * file under savePAth.
     */
    private String video = "", videoName = "";
    private int tabSelectNum = 0;
    /**
     * Decides what a tap on the video thumbnail does: play the cached file when true, download it
     * first when false.
     */
    private boolean videoExists = false;
    private String videoPath = "";
    /**
     * Cache directory for downloaded videos on external storage; the download task creates it when
     * it is missing.
     */
    private String savePAth = Environment.getExternalStorageDirectory().getPath() + "/Photo_Guidehome";
    private int screenWidth = 0;
    /**
     * Message codes handled by MyHandler, one branch per value. RESULT_LOGIN is instead the
     * request code for the login screen and is matched in onActivityResult.
     */
    private final static int RESULT_LOGIN = 15, COLLECT_OK = 16,
            COLLECT_FALSE = 17, COLLECT_STATE_FALSE = 18, COLLECT_STATE_OK = 19;
    private final static int THREAD_FINISH_OK = 49, THREAD_FINISH_FALSE = 147;
    /**
     * Taken from the intent with default 0 and passed unchanged to the reservation screen.
     */
    private long mStartDate, mEndDate;
    /**
     * pics comes from the comma-separated photo field. restTimes comes from the comma-separated
     * rest-time field, or is an empty array when that field is null.
     */
    private String[] pics, restTimes;

    private LinearLayout linContact, linLoad;
    private ImageView ivPhoto, ivCollection, ivShare, ivVideo, ivKefu;
    private TextView tvName2City, tvPrice, tvProfile, tvScores, tvOrders, tvContact, tvPicNum,
            tvState, tvServiceCity, tvTopTitle;
    /**
     * Holds only the page-detail request, so onDestroy can cancel it; the collect requests are not
     * kept.
     */
    private Call mCall;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout relaState, relaToast;

    /**
     * These page-data fields are written on an OkHttp callback thread before THREAD_FINISH_OK is
     * posted, and read on the main thread only after that message arrives.
     */
    private GuideDecorInfo gInfo;
    private GuideHome_BaseInfo baseInfo;
    private GuideBasicInfo guideBasicInfo;
    private GuideOrderDate_Info mOrderDateInfo;
    private ArrayList<GuideServicesInfo> servicesInfos;
    private ArrayList<RoutePagerInfo> routeInfos;
    /**
     * Set to null after its animation is first hidden, so setViews or getInfoFalse hides it at
     * most once.
     */
    private LoadingAnimManager<GuideHome_Activity> mLoadingManager;
    private Custom_NestedScrollView mNestedScrollView;

    private HandlerThread handlerThread;
    private Handler asyncHandler;
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread. Every UI update from network callbacks goes through it.
     */
    private final GuideHome_Activity.MyHandler myHandler = new GuideHome_Activity.MyHandler(this);
    private ArrayList<MyStoryInfo> mMyStoryInfos;

    private CustomHorizontalProgressbar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_guidehome);

        // Must come before initViews, which derives the header height from this width.
        screenWidth = MyTools.getScreenWith(this);

        initViews();

        mLoadingManager = new LoadingAnimManager<>(this);
        mLoadingManager.showAnim(true);

        // Must run before the message below, because it creates asyncHandler and reads guideId,
        // which the request URL needs.
        initBackThread();

        // The handler never inspects msg.what, so this message only serves to trigger
        // getGuideDetail on the background thread.
        asyncHandler.sendEmptyMessage(51);

        // These extras are read after the request is queued. This is still in time: the result
        // reaches the main thread through myHandler, and that message can only run after onCreate
        // returns, so setViews sees intentIcon.
        intentIcon = getIntent().getStringExtra("guideIcon");
        mStartDate = getIntent().getLongExtra("start_date", 0);
        mEndDate = getIntent().getLongExtra("end_date", 0);
        mDays = getIntent().getIntExtra("days", 0);
        if (intentIcon != null && intentIcon.length() > 0) {
            // topRelaHeight is already set by initViews. For example, a 1080 px wide screen gives
            // a 1080 x 675 request size.
            Picasso.with(this).load(intentIcon + MyTools.qiniuWH(screenWidth, topRelaHeight))
                    .placeholder(R.drawable.placeholder_4_3).into(ivPhoto);
        }
    }

    /**
     * Starts a dedicated looper thread and a handler on it; quit in onDestroy.
     */
    private void initBackThread() {
        guideId = getIntent().getIntExtra("guideId", 0);
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
        asyncHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // getGuideDetail only enqueues the call, so the response callbacks run on OkHttp's
                // threads, not on this one.
                getGuideDetail();
            }
        };
    }

    @Override
    public void onClick(View view) {
        Intent intentLogin, intentReserve;
        switch (view.getId()) {
            case R.id.toolbar:
            case R.id.iv_guidehome_topBack:
                finish();
                break;
            case R.id.iv_guidehome_collection://取消或收藏
                // Opened for a result so that onActivityResult can reload the collect state after
                // a successful login.
                if (!MyTools.userIsLogin(this)) {
                    intentLogin = new Intent(this, VerifyCodeLogin_Activity.class);
                    intentLogin.putExtra("type", "collected");
                    startActivityForResult(new Intent(intentLogin), RESULT_LOGIN);
                } else {
                    if (baseInfo == null) {
                        break;
                    }
                    // Stays unclickable until collectSucess re-enables it, whether the request
                    // succeeds or fails, which blocks repeated toggles while one request is
                    // pending.
                    ivCollection.setClickable(false);
                    collectedOrCancel();
                }
                break;
            case R.id.iv_guidehome_share:
                MyTools.UMengPoint(getApplicationContext(), "event_click_share");
                if (baseInfo == null || gInfo == null) {
                    break;
                }
                // The dialog and the web share object are built only on the first tap. Later taps
                // reuse them, and each onClick platform callback below shares this same web
                // object.
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(GuideHome_Activity.this, R.style.dialog_loading);

                    shareDialog.setShareListener(GuideHome_Activity.this);
                    shareDialog.getWindow().getAttributes().width = MyTools.getScreenWith(GuideHome_Activity.this);

                    UMImage image = new UMImage(this, intentIcon + "?imageView2/1/w/250/h/250");
                    web = new UMWeb(baseInfo.getShareUrl());
                    web.setTitle("听说你要去" + baseInfo.getCityName() + "，推荐你一个很不错的当地玩咖" + baseInfo.getNickname());
                    web.setThumb(image);
                    web.setDescription(gInfo.getProfile());
                }
                shareDialog.show();

                break;
            case R.id.iv_guidehome_photo:
                MyTools.UMengPoint(getApplicationContext(), "event_click_album");

                // pics is null until setViews has run, so taps before the page loads do nothing.
                if (pics != null && pics.length != 0) {
                    Intent intent = new Intent(getApplicationContext(), LookPics.class);
                    intent.putExtra("pics", pics);
                    intent.putExtra("comment", "");
                    startActivity(intent);
                }
                break;
            case R.id.ivVideo_guidehome:
                MyTools.UMengPoint(getApplicationContext(), "event_click_video");

                // The button stays disabled while downloading. onPostExecute re-enables it, hides
                // the progress bar and plays the file only if the download succeeded.
                if (!videoExists) {
                    ivVideo.setClickable(false);
                    progressBar.setVisibility(View.VISIBLE);
                    new MyLoadAsyncTask().execute(video);
                } else {
                    VideoPlayUtil.playLocalVideo(GuideHome_Activity.this, videoPath);
                }
                break;
            case R.id.lin_guidehome_contact:
                if (!MyTools.userIsLogin(this)) {
                    intentLogin = new Intent(this, VerifyCodeLogin_Activity.class);
                    intentLogin.putExtra("type", "return");
                    startActivity(new Intent(intentLogin));
                } else {
                    if (baseInfo == null || gInfo == null) {
                        break;
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(MyTools.getUserName(this), baseInfo.getNickname());
                    MobclickAgent.onEvent(this, "event_001", map);

                    // With btnType 1 the chat target is "gs" followed by the guide id; otherwise
                    // it is the MyConstant account. A NIM login is started when the client is not
                    // logged in; its outcome is only logged.
                    SessionHelper.startP2PSession(this,
                            btnType == 1 ? "gs" + gInfo.getGuideId() : MyConstant.kefu_1, true);
                    if (NIMClient.getStatus() != StatusCode.LOGINED) {
                        doLogin();
                    }
                }
                break;
            case R.id.tv_guidehome_reserve:
                MyTools.UMengPoint(getApplicationContext(), "event_click_reserve");

                if (!MyTools.userIsLogin(this)) {
                    intentLogin = new Intent(this, VerifyCodeLogin_Activity.class);
                    intentLogin.putExtra("type", "return");
                    startActivity(new Intent(intentLogin));
                } else {
                    if (baseInfo == null || gInfo == null) {
                        break;
                    }
                    // Hands the service list, a ReserveInfo built from the loaded data and the
                    // intent's date range to the reservation screen.
                    intentReserve = new Intent(this, NewReserveGuide_Activity.class);

                    intentReserve.putExtra("info", servicesInfos);
                    intentReserve.putExtra("reserveInfo", initReserveInfo());
                    intentReserve.putExtra("start_date", mStartDate);
                    intentReserve.putExtra("end_date", mEndDate);
                    intentReserve.putExtra("days", mDays);
                    startActivity(intentReserve);
                }
                break;
            case R.id.iv_guidehome_closeToast:
                final Animation animation = AnimationUtils.loadAnimation(GuideHome_Activity.this, R.anim.slide_out_to_bottom);
                relaToast.startAnimation(animation);
                // The listener hides the toast and clears its animation as soon as the animation
                // starts.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.w("hurry", "onAnimationStart");
                        relaToast.setVisibility(View.GONE);
                        relaToast.clearAnimation();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.w("hurry", "onAnimationEnd");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.w("hurry", "onAnimationRepeat");
                    }
                });
                break;
        }
    }

    //收藏、取消收藏
    private void collectedOrCancel() {
        final String url = "https://api.guide-home.example/services/account/userCollection.do" + "?guideId=" + guideId
                + MyTools.userIdAndToken(this);
        Log.w("hurry", "收藏地址：guideId=" + guideId);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "收藏 失败");
                myHandler.sendEmptyMessage(COLLECT_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp thread, so the outcome is handed to myHandler instead of
                // touching views. A body without a numeric "code" throws JSONException and is
                // treated as a failure.
                String result = response.body().string();
                Log.w("hurry", "收藏、 取消收藏  onResponse:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 200) {
                        myHandler.sendEmptyMessage(COLLECT_OK);
                    } else {
                        myHandler.sendEmptyMessage(COLLECT_FALSE);
                    }
                } catch (JSONException e) {
                    myHandler.sendEmptyMessage(COLLECT_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    //获取收藏状态
    private void getCollectState() {
        String url = "https://api.guide-home.example/services/account/getUserCollectState.do" + "?guideId=" + guideId
                + MyTools.userIdAndToken(this);

        Log.w("hurry", "获取收藏状态：guideId=" + guideId);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "获取收藏状态 失败");
                myHandler.sendEmptyMessage(COLLECT_STATE_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "获取收藏状态  onResponse:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code") == 200) {
                        // The "isCollect" value travels in arg1, and MyHandler copies it into
                        // baseInfo and the icon.
                        myHandler.obtainMessage(COLLECT_STATE_OK, json.getJSONObject("result").getInt("isCollect"), 0).sendToTarget();
                    } else {
                        myHandler.sendEmptyMessage(COLLECT_STATE_FALSE);
                    }
                } catch (JSONException e) {
                    myHandler.sendEmptyMessage(COLLECT_STATE_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void scrollOritention(int l, int t, int oldl, int oldt) {

    }


    /**
     * Runs on the main thread after THREAD_FINISH_OK, when baseInfo, gInfo and the lists have been
     * filled by getGuideDetail.
     */
    private void setViews() {
        if (mLoadingManager != null) {
            mLoadingManager.showAnim(false);
            mLoadingManager = null;
        }
        if (gInfo != null) {
            // State "U" is checked before the review state, so only one banner text is set. Either
            // case hides the collect and share buttons.
            if (gInfo.getState().equals("U")) {
                relaState.setVisibility(View.VISIBLE);
                tvState.setText(R.string.guide_home_nohave);
                ivCollection.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);
            } else if (gInfo.getReviewState() == 0) {
                relaState.setVisibility(View.VISIBLE);
                tvState.setText(R.string.guide_home_unpass);
                ivCollection.setVisibility(View.GONE);
                ivShare.setVisibility(View.GONE);
            }
            tvServiceCity.setText(new StringBuilder().append("服务城市：").append(gInfo.getServeCityName()));
            ivCollection.setImageResource(baseInfo.getIsCollect() == 0 ? R.drawable.icon_collection :
                    R.drawable.icon_collectioned);
            // For example, "x,y" gives two entries. restTimes is reused by initReserveInfo, so it
            // must be set before a reservation starts.
            if (gInfo.getRestTime() != null) {
                restTimes = gInfo.getRestTime().split(",");
            } else {
                restTimes = new String[0];
            }
            // Built before setViewPager, which passes it to the pager adapter.
            mOrderDateInfo = new GuideOrderDate_Info();
            mOrderDateInfo.setRestTime(restTimes);
            mOrderDateInfo.setRestType(gInfo.getRestType());
            mOrderDateInfo.setWorkState(gInfo.getWorkState());
            mOrderDateInfo.setBookDate(baseInfo.getBookTime());

            tvName2City.setText(baseInfo.getNickname() + "•" + baseInfo.getCityName());
            tvTopTitle.setText(baseInfo.getNickname() + "•" + baseInfo.getCityName());
            String s;
            // Equal bounds show a single value, such as "200"; otherwise a range is shown, such as
            // "200-500".
            if (baseInfo.getLowestPrice().equals(baseInfo.getHighestPrice())) {
                s = baseInfo.getLowestPrice();
            } else {
                s = baseInfo.getLowestPrice() + "-" + baseInfo.getHighestPrice();
            }
            tvPrice.setText(s);
            tvProfile.setText(gInfo.getProfile());
            tvScores.setText("评分：" + baseInfo.getStar() + "分");
            tvOrders.setText("交易：" + baseInfo.getDealNum() + "笔");

            //照片墙
            pics = gInfo.getPhoto().split(",");
            tvPicNum.setText(pics.length + "张");

            //主页图片
            Log.w("hurry", "Picasso 主页图片");
            // When no header image came with the intent, the first photo is used as the header and
            // is also stored in intentIcon for the share thumbnail.
            if (TextUtils.isEmpty(intentIcon)) {
                intentIcon = pics[0];
                Picasso.with(this).load(pics[0] + MyTools.qiniu0_w_600())
                        .placeholder(R.drawable.placeholder_4_3).into(ivPhoto);
            }
            //Video
            Picasso.with(this).load(gInfo.getScreenshot() + MyTools.qiniu1_150()).into(ivVideo);

            video = gInfo.getVideo();
            Log.w("hurry", "视频地址：" + video);

            // loadVideo reads video and gInfo, so video must be assigned before each call.
            loadVideo();
            video = gInfo.getVideo();
            Log.w("hurry", "视频地址：" + video);
            loadVideo();
        }

        // The tabs are built after the fields above are set, because the adapter receives the
        // lists and mOrderDateInfo.
        setViewPager();

        Log.w("hurry", "btnType = " + btnType);
        // Only a btnType other than 1 shows the extra icon and slides in the bottom toast.
        if (btnType == 1) {
            tvContact.setText("联系TA");
        } else {//客服
            tvContact.setText("客服");
            ivKefu.setVisibility(View.VISIBLE);
            relaToast.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(GuideHome_Activity.this, R.anim.slide_in_from_bottom);
            relaToast.startAnimation(animation);
        }
    }

    /**
     * For example, a URL ending in "/clips/a.mp4" names the file "a.mp4" under savePAth. Whether
     * that file exists sets videoExists and so decides between playing and downloading.
     */
    private void loadVideo() {
        if (video != null && video.length() > 0) {
            String[] v = video.split("/");
            videoName = v[v.length - 1];
            File file = new File(savePAth + "/" + videoName);

            String screenshort = gInfo.getScreenshot();
            Log.w("hurry", "视频截图：" + screenshort);
            // A server screenshot, when present, is shown cropped to 100 x 100 and takes
            // precedence over a frame from the cached file.
            if (screenshort != null && screenshort.length() > 0) {
                Picasso.with(this).load(screenshort).resize(100, 100).centerCrop().into(ivVideo);
            }

            if (file.exists()) {
                // A frame is extracted from the local video only when there is no screenshot and
                // the file is already cached.
                if (screenshort == null || screenshort.length() == 0) {
                    Bitmap bitmap = getVidioBitmap(savePAth + "/" + videoName, 400, 400, MediaStore.Video.Thumbnails.MICRO_KIND);
                    ivVideo.setImageBitmap(bitmap);
                }

                videoPath = savePAth + "/" + videoName;
                Log.w("hurry", "视频已缓存至本地：" + videoName);
                videoExists = true;
            } else {
                videoExists = false;
            }
        }
    }

    /**
     * setupWithViewPager creates one tab per adapter page and re-selects a tab. That selection
     * callback is the first one, which the tab listener in initViews skips.
     */
    private void setViewPager() {
        GuideHome_PagerAdapter pagerAdapter = new GuideHome_PagerAdapter(getSupportFragmentManager(), this,
                servicesInfos, routeInfos, mOrderDateInfo, gInfo, baseInfo.getComments(), baseInfo.getCommentTotal(),
                guideBasicInfo, mMyStoryInfos, baseInfo.getStoryNum());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * The three lists are replaced before the request, so each load starts with empty lists that
     * the callback fills.
     */
    private void getGuideDetail() {
        servicesInfos = new ArrayList<>();
        routeInfos = new ArrayList<>();
        mMyStoryInfos = new ArrayList<>();
        String url = "https://api.guide-home.example/services/publish/getGuideHomePage.do" + "?guideId=" + guideId
                + MyTools.userIdAndToken(this);

        Log.w("hurry", "url guideId=" + guideId);
        Request request = new Request.Builder().url(url).build();
        mCall = ((MyApplication) getApplication()).getClient().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                myHandler.sendEmptyMessage(THREAD_FINISH_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        JSONObject objRes = object.getJSONObject("result");
                        // Each get call throws JSONException when a key is missing or has the
                        // wrong type. The catch below then reports THREAD_FINISH_FALSE, and no
                        // success message is sent.
                        baseInfo = new GuideHome_BaseInfo(objRes.getInt("commentTotal"), objRes.getString("bookTime"),
                                objRes.getString("lowestPrice"), objRes.getString("highestPrice"), objRes.getString("nickname"),
                                objRes.getString("cityName"), objRes.getString("star"), objRes.getString("dealNum"),
                                objRes.getString("priceDesc"), objRes.getInt("storyNum"), objRes.getInt("isCollect"));

                        JSONArray array = objRes.getJSONArray("comments");
                        ArrayList<CommentInfo> infos = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            infos.add(new Gson().fromJson(array.getJSONObject(i).toString(), CommentInfo.class));
                        }
                        // Read before the message is posted so that setViews can pick the contact
                        // button mode.
                        btnType = objRes.getInt("buttonType");
                        baseInfo.setComments(infos);
                        baseInfo.setShareUrl(objRes.getString("shareUrl"));

                        gInfo = new Gson().fromJson(objRes.getJSONObject("decor").toString(), GuideDecorInfo.class);
                        guideBasicInfo = new Gson().fromJson(objRes.getJSONObject("baseInfo").toString(), GuideBasicInfo.class);
                        JSONArray arrayService = objRes.getJSONArray("items");
                        GuideServicesInfo _info;
                        if (arrayService.length() > 0) {
                            for (int s = 0; s < arrayService.length(); s++) {
                                JSONObject objService = arrayService.getJSONObject(s);
                                _info = new Gson().fromJson(objService.toString(), GuideServicesInfo.class);
                                if (servicesInfos == null) {
                                    return;
                                }
                                servicesInfos.add(_info);
                            }
                        }

                        JSONArray arrayRoute = objRes.getJSONArray("routes");
                        if (arrayRoute.length() > 0) {
                            for (int r = 0; r < arrayRoute.length(); r++) {
                                JSONObject objRoute = arrayRoute.getJSONObject(r);
                                Log.w("hurry", "路线列表：" + objRoute.toString());
                                RoutePagerInfo info = new Gson().fromJson(objRoute.toString(), RoutePagerInfo.class);
                                if (routeInfos == null) {
                                    return;
                                }
                                routeInfos.add(info);
                            }
                        }

                        JSONArray arrayStories = objRes.getJSONArray("story");
                        for (int i = 0; i < arrayStories.length(); i++) {
                            JSONObject objStories = arrayStories.getJSONObject(i);
                            mMyStoryInfos.add(new Gson().fromJson(objStories.toString(), MyStoryInfo.class));
                        }

                        // Posted only after every field and list is filled, so setViews never sees
                        // partial data.
                        myHandler.sendEmptyMessage(THREAD_FINISH_OK);
                    } else {
                        // A non-200 code is handled the same way as a network failure; the server
                        // message rides along in obj.
                        Message msg = myHandler.obtainMessage();
                        msg.what = THREAD_FINISH_FALSE;
                        msg.obj = object.getString("message");
                        myHandler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    myHandler.sendEmptyMessage(THREAD_FINISH_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("hurry", "onActivityResult:" + resultCode);
        UMShareAPI.get(GuideHome_Activity.this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_LOGIN && resultCode == RESULT_OK) {//登陆成功
            getCollectState();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.w("hurry", "分享开始");

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Log.w("hurry", "分享成功");
        MyTools.doToastShort(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Log.w("hurry", "分享出错:" + share_media + "   " + throwable.toString());
        MyTools.doToastShort(this, "分享出错");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Log.w("hurry", "取消分享");
    }

    /**
     * Binds the views, registers this activity as click listener, sizes the header and pager, and
     * installs the tab and layout listeners. It reads screenWidth, so onCreate sets that first.
     */
    private void initViews() {
        mNestedScrollView = (Custom_NestedScrollView) findViewById(R.id.nestedScrollView);
        mNestedScrollView.setFillViewport(true);
        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);

        relaState = (RelativeLayout) findViewById(R.id.rela_guidehome_state);
        tvState = (TextView) findViewById(R.id.tv_guidehome_state);
        relaState.setOnClickListener(this);
        relaToast = (RelativeLayout) findViewById(R.id.rela_guidehome_bottomToast);
        findViewById(R.id.iv_guidehome_closeToast).setOnClickListener(this);

        tvTopTitle = (TextView) findViewById(R.id.tv_guidehome_topTitle);
        ImageView ivTopBack = (ImageView) findViewById(R.id.iv_guidehome_topBack);
        ivTopBack.setOnClickListener(this);
        RelativeLayout parentView = (RelativeLayout) findViewById(R.id.guidehome_parentView);

        progressBar = (CustomHorizontalProgressbar) findViewById(R.id.progressBar_guidehome);
        ivPhoto = (ImageView) findViewById(R.id.iv_guidehome_photo);
        ivCollection = (ImageView) findViewById(R.id.iv_guidehome_collection);
        tvServiceCity = (TextView) findViewById(R.id.tv_guidehome_servicecity);
        ivShare = (ImageView) findViewById(R.id.iv_guidehome_share);
        ivVideo = (ImageView) findViewById(R.id.ivVideo_guidehome);
        tvPicNum = (TextView) findViewById(R.id.tv_guidehome_picNum);
        tvName2City = (TextView) findViewById(R.id.tv_guidehome_namecity);
        tvPrice = (TextView) findViewById(R.id.tv_guidehome_price);
        tvProfile = (TextView) findViewById(R.id.tv_guidehome_profile);
        tvOrders = (TextView) findViewById(R.id.tv_guidehome_orders);
        tvScores = (TextView) findViewById(R.id.tv_guidehome_score);
        ivKefu = (ImageView) findViewById(R.id.iv_guideHome_kefu);
        tvContact = (TextView) findViewById(R.id.tv_guidehome_contact);
        linContact = (LinearLayout) findViewById(R.id.lin_guidehome_contact);
        TextView tvGoOrder = (TextView) findViewById(R.id.tv_guidehome_reserve);

        linContact.setOnClickListener(this);
        tvGoOrder.setOnClickListener(this);
        RelativeLayout relaTop = (RelativeLayout) findViewById(R.id.rela_guidehome_top);
        // For example, a 1080 px wide screen gives a header 675 px high.
        topRelaHeight = screenWidth * 5 / 8;
        relaTop.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, topRelaHeight));

        viewPager = (ViewPager) findViewById(R.id.vp_guidehome);
        tabLayout = (TabLayout) findViewById(R.id.tab_guidehome);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager is made as tall as the screen, so its pages can scroll inside the nested
        // scroll view.
        params.height = MyTools.getScreenHeight(this);
        viewPager.setLayoutParams(params);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first selection callback only increments the counter. Later selections log
                // an event, scroll the tab strip to the top and broadcast the tab change.
                if (tabSelectNum > 0) {
                    if ("服务内容".equals(tab.getText())) {
                        MyTools.UMengPoint(getApplicationContext(), "event_click_service");
                    } else {
                        MyTools.UMengPoint(getApplicationContext(), "event_click_aboutwho");
                    }

                    // mTabHeight is the tab strip's top, so this scroll pins the tabs at the top
                    // of the viewport.
                    mNestedScrollView.scrollTo(0, mTabHeight);
                    sendBroadcast(new Intent("action_tab_changed_service"));
                }
                tabSelectNum++;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.w("hurry", "onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.w("hurry", "onTabReselected");
            }
        });

        // The listener is never removed, so after every layout pass it re-reads the tab position
        // and re-installs the scroll listener with the new offset.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTabHeight = tabLayout.getTop();
                Log.w("hurry", "mTabHeight=" + mTabHeight);
                mNestedScrollView.setScrollListener(GuideHome_Activity.this, mTabHeight);
            }
        });

        ivShare.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        ivCollection.setOnClickListener(this);
    }

    /**
     * Combines baseInfo, gInfo and the restTimes set by setViews. The caller checks baseInfo and
     * gInfo for null before calling.
     */
    private ReserveInfo initReserveInfo() {
        ReserveInfo info = new ReserveInfo();
        info.setFeeEx(baseInfo.getPriceDesc());
        info.setRefundType(gInfo.getRefundType());
        info.setRefundPolicy(gInfo.getRefundPolicy());
        info.setPolicy(gInfo.getPolicy());
        info.setDecorId(gInfo.getDecorId());
        info.setGuideId(gInfo.getGuideId());
        info.setGuideName(baseInfo.getNickname());
        info.setRestTime(restTimes);
        info.setRestType(gInfo.getRestType());
        info.setBookDate(baseInfo.getBookTime());
        info.setWorkState(gInfo.getWorkState());

        return info;
    }

    /**
     * 自动登录
     */
    public void doLogin() {
        // Logs in to NIM with the credentials from MyTools.loginInfo. The result is only logged,
        // so a failed login is not shown to the user.
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry", "导游主页手动登陆：onSuccess");
                    }

                    @Override
                    public void onFailed(int i) {
                        Log.w("hurry", "导游主页手动登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry", "导游主页手动登陆：onException");
                    }
                };

        NIMClient.getService(AuthService.class).login(
                MyTools.loginInfo(getApplicationContext())
        ).setCallback(callback);
    }

    @Override
    public void onClickWXFriend() {
        ShareAction shareAction = new ShareAction(GuideHome_Activity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(GuideHome_Activity.this).withMedia(web);
        shareAction.share();
    }

    @Override
    public void onClickWXCircle() {
        ShareAction shareAction = new ShareAction(GuideHome_Activity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(GuideHome_Activity.this).withMedia(web);
        shareAction.share();
    }

    @Override
    public void onClickQQFriend() {
        ShareAction shareAction = new ShareAction(GuideHome_Activity.this).setPlatform(SHARE_MEDIA.QQ)
                .setCallback(GuideHome_Activity.this).withMedia(web);
        shareAction.share();
    }

    @Override
    public void onClickQzone() {
        ShareAction shareAction = new ShareAction(GuideHome_Activity.this).setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(GuideHome_Activity.this).withMedia(web);
        shareAction.share();
    }

    @Override
    public void onClickSina() {
        ShareAction shareAction = new ShareAction(GuideHome_Activity.this).setPlatform(SHARE_MEDIA.SINA)
                .setCallback(GuideHome_Activity.this).withMedia(web);
        shareAction.share();
    }

    @Override
    public void onClickMsg() {

    }

    @Override
    public void onClickLink() {

    }

    /**
     * Takes a frame from the video file and scales it to width x height. OPTIONS_RECYCLE_INPUT
     * recycles the intermediate full-size frame.
     */
    public Bitmap getVidioBitmap(String filePath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Reached when the request fails, returns a non-200 code or the JSON cannot be parsed: it
     * stops the loading animation, shows the placeholder layout and hides the page content.
     */
    private void getInfoFalse() {
        if (mLoadingManager != null) {
            mLoadingManager.showAnim(false);
            mLoadingManager = null;
        }

        linLoad.setVisibility(View.VISIBLE);
        if (mNestedScrollView != null)
            mNestedScrollView.setVisibility(View.GONE);
    }

    /**
     * Re-enables the collect button in both branches, undoing the setClickable(false) done in
     * onClick.
     */
    private void collectSucess(boolean ok) {
        if (ok) {
            ivCollection.setClickable(true);
            Animation ainm;
            int isCollect = baseInfo.getIsCollect();
            // The local flag flips on success: 0 becomes 1 with the filled icon, and 1 becomes 0
            // with the outline icon.
            if (isCollect == 0) {
                baseInfo.setIsCollect(1);
                MyTools.doToastShort(this, "收藏成功！");

                ivCollection.setImageResource(R.drawable.icon_collectioned);
                ainm = AnimationUtils.loadAnimation(this, R.anim.collection_bloom);
                ivCollection.clearAnimation();
                ivCollection.startAnimation(ainm);
            } else {
                ainm = AnimationUtils.loadAnimation(this, R.anim.alpha_gone);
                ivCollection.startAnimation(ainm);
                baseInfo.setIsCollect(0);

                ivCollection.setImageResource(R.drawable.icon_collection);
                ainm = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
                ivCollection.clearAnimation();
                ivCollection.startAnimation(ainm);
            }
        } else {
            ivCollection.setClickable(true);
            MyTools.doToastShort(this, "操作失败！");
        }
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so pending messages do not
     * keep a finished activity alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<GuideHome_Activity> mActivity;

        MyHandler(GuideHome_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is cleared once the activity has been garbage-collected; messages
            // arriving after that are dropped.
            if (mActivity.get() != null) {
                switch (msg.what) {
                    case THREAD_FINISH_FALSE:
                        mActivity.get().getInfoFalse();
                        break;
                    case THREAD_FINISH_OK:
                        mActivity.get().setViews();
                        break;
                    case COLLECT_OK:
                        mActivity.get().collectSucess(true);
                        break;
                    case COLLECT_FALSE:
                        mActivity.get().collectSucess(false);
                        break;
                    case COLLECT_STATE_OK:
                        // arg1 carries the server's isCollect value, 0 or not, and drives both the
                        // stored flag and the icon.
                        mActivity.get().baseInfo.setIsCollect(msg.arg1);
                        mActivity.get().ivCollection.setImageResource(msg.arg1 == 0 ? R.drawable.icon_collection : R.drawable.icon_collectioned);
                        break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MobclickAgent onResume and onPause calls are paired, so page time is tracked between
        // them.
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(getApplicationContext(), "event_page_guidehome");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(GuideHome_Activity.this).release();
        // Cancels the detail request, stops the background looper and drops queued messages, so
        // setViews or getInfoFalse does not run after destruction.
        if (mCall != null) {
            mCall.cancel();
        }
        handlerThread.quit();
        myHandler.removeCallbacksAndMessages(null);

        setContentView(R.layout.view_null);
    }

    //异步下载视频
    class MyLoadAsyncTask extends AsyncTask<String, String, String> {

        /**
         * onPostExecute decides what to do from this flag; the returned string is not read.
         */
        private boolean loaded = false;

        @Override
        protected String doInBackground(String... params) {
            String s;
            HttpURLConnection conn = null;
            InputStream in = null;
            FileOutputStream out = null;
            File partial = null;
            try {
                URL url = new URL(params[0]);//资源标识符
                conn = (HttpURLConnection) url.openConnection();// 打开一条到达URL所引用的远程对象的连接
                conn.setRequestMethod("GET");// 设置向远程对象发出的请求的方法类型
                conn.connect(); // 连接到远程对象上
                int fileOfLength = conn.getContentLength();
                int totallength = 0;

                in = conn.getInputStream();//返回输入流
                // Creates the cache directory first, because FileOutputStream cannot create
                // missing parent directories.
                File file = new File(savePAth);
                if (!file.exists()) {
                    Log.w("hurry", "文件不存在,创建");
                    boolean ok = file.mkdirs();
                    Log.w("hurry", "ok=" + ok);
                }
                file = new File(savePAth + "/" + videoName);
                // An already cached file is not downloaded again and counts as loaded.
                if (!file.exists()) {
                    // Marks the file as incomplete while it is being written, so the finally block
                    // deletes it if an exception stops the copy.
                    partial = file;
                    out = new FileOutputStream(savePAth + "/" + videoName);
                    // A 1 MiB (1,048,576 byte) read buffer.
                    byte[] buff = new byte[1024 * 1024];//1m的数组
                    int length;
                    while ((length = in.read(buff)) > 0) {
                        totallength += length;
                        // Computed in long, because multiplying by 100 in int would overflow past
                        // about 21 MB of data. For example, 5,000,000 of 20,000,000 bytes gives
                        // "25".
                        final String str = "" + totallength * 100L / fileOfLength;
                        publishProgress(str);//通知更新进度条
                        out.write(buff, 0, length);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    // Cleared only after a successful close, so the finally block keeps a finished
                    // file.
                    partial = null;
                    loaded = true;
                    return "下载视频完成";
                } else {
                    loaded = true;
                    return "视频已缓存至本地：" + videoName;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                s = "下载视频出错";
            } catch (IOException e) {
                e.printStackTrace();
                s = "下载视频出错2";
            } finally {
                // On success the streams are already closed, and closing them again here is
                // harmless. On an exception this is the only place they get closed.
                closeQuietly(in);
                closeQuietly(out);
                if (conn != null) {
                    conn.disconnect();
                }
                if (partial != null && partial.exists()) {
                    partial.delete();
                }
            }
            return s;
        }

        /**
         * Swallows close failures so that cleanup of one stream does not skip the others.
         */
        private void closeQuietly(Closeable c) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            ivVideo.setClickable(true);
            progressBar.setVisibility(View.GONE);
            if (loaded) {
                videoPath = savePAth + "/" + videoName;
                VideoPlayUtil.playLocalVideo(GuideHome_Activity.this, videoPath);
                videoExists = true;
            } else {
                MyTools.doToastShort(GuideHome_Activity.this, "下载视频出错");
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {//当前的下载的进度表示
            progressBar.setProgress(Integer.parseInt(values[0]));//更新进度条
        }

    }


}
