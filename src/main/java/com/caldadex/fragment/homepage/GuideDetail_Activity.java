/*
 * Shows one guide's detail page. onCreate reads the guideId extra and fetches the guide's details
 * with OkHttp. The response callback parses the JSON into shared fields: header strings, decor
 * info, services, and routes with their branch lists. It then posts handler messages so the UI
 * thread fills the header via setViews (0x31), mounts the first tab via changeFrag(0)
 * (THREE_INFO_OK), or shows the load-error image (0x93). Taps are routed through onClick to
 * reserve, chat, date, the photo viewer and tab switching, and the intro video is downloaded once
 * to external storage by MyLoadAsyncTask and then played from the local file.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.Frag_Guide_Three;
import com.caldadex.fragment.Frag_Guide_comment;
import com.caldadex.login_regist.LoginMain_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.AllRoutesInfo;
import com.caldadex.tools.infos.BranchsInfo;
import com.caldadex.tools.infos.GuideDecorInfo;
import com.caldadex.tools.infos.GuideServicesInfo;
import com.caldadex.tools.infos.ReserveInfo;
import com.caldadex.tools.infos.RouteInfo;
import com.caldadex.uikit.SessionHelper;
import com.caldadex.video_tools.VideoPlayUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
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
 * Acts as the single click listener for every view registered in initViews, and keeps the parsed
 * guide data in fields that later clicks read.
 */
public class GuideDetail_Activity extends Activity implements View.OnClickListener {

    /**
     * Handler message code posted only after services, routes and all branch lists are parsed; its
     * handler mounts the first tab.
     */
    private final int THREE_INFO_OK=0x12;
    private TextView tvOrders,tvProfile,tvNamecity,tvPrice,tvServices,tvPlay,tvShouldKnow,tvComment,tvScore,tvLoad,tvContact,
            tvReserve,tvPicNum;
    private ImageView ivBack,ivPhoto,ivVideo,ivLoad,ivBackLoad;
    private RelativeLayout linLoad;
    private FragmentManager mFragmentManager;
    private LinearLayout linDate;
    /**
     * Cache directory for downloaded videos; loadVideo, MyLoadAsyncTask and onPostExecute all
     * build the file path as savePAth + "/" + videoName, so they must agree on videoName.
     */
    private String savePAth= Environment.getExternalStorageDirectory().getPath()+"/caldadex";
    private ProgressBar progressBar=null;
    /**
     * Header strings written by the network callback before it posts 0x31, so setViews reads them
     * only after they are set.
     */
    private String score,orders,city,name,price;
    private GridView gridTag;
    private OkHttpClient client=null;
    /**
     * Defaults to 0 when the launching intent has no guideId extra; the request URL and both
     * fragment bundles use this value.
     */
    private int guideId=0;
    private BroadcastReceiver receiver=null;
    private ArrayList<GuideServicesInfo> servicesInfos;
    private List<RouteInfo> routeInfos;
    private ArrayList<AllRoutesInfo> allRoutesInfos;
    private GuideDecorInfo gInfo;
    /**
     * tags comes from the decor tag string split on "/", restTimes from the rest-time string split
     * on ","; restTimes is passed on to the date screen and to ReserveInfo.
     */
    private String[] tags,restTimes;
    /**
     * Start as empty strings so the reserve extras are never null; feeEx and the refund fields are
     * filled in setViews, bookTime in the response callback.
     */
    private String feeEx="",refundType="",refundPolicy="",bookTime="";
    /**
     * Set true only when loadVideo finds the cached file; onClick then plays it instead of
     * starting a download.
     */
    private boolean videoExists=false;
    private String[] pics=null;
    private String video="",videoName="",videoPath="";
    /**
     * Comment count from the response, shown in the comment tab label by setViews.
     */
    private int commentTotal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen theme.
        MyTools.setTheme(this);
        setContentView(R.layout.act_guidedetail);
        mFragmentManager = getFragmentManager();
        client=((MyApplication)getApplication()).getClient();
        // Views are bound before the request starts, because the handler that runs on the response
        // writes into them.
        initViews();
        guideId=getIntent().getIntExtra("guideId",0);
        getGuideDetail();
    }

    /**
     * Runs on the UI thread from the 0x31 message and fills header views from fields the response
     * callback set; hiding the loading overlay is its final step.
     */
    private void setViews() {
        if (gInfo!=null){

            // Example: "1,3,5" gives three entries, which are later passed to the date and reserve
            // screens.
            restTimes =gInfo.getRestTime().split(",");

            Log.w("hurry","评分："+score+"交易："+orders+"名字："+name+"城市："+city);
            tvNamecity.setText(name+"•"+city);
            tvPrice.setText(price);
            tvProfile.setText(gInfo.getProfile());
            tvScore.setText("评分："+score+"分");
            tvOrders.setText("交易："+orders+"笔");
            tvComment.setText("评价 "+commentTotal);
            // The photo field is comma-separated, e.g. "a.jpg,b.jpg" gives two entries and the
            // label "2张". Splitting an empty string yields one empty element, so the count is at
            // least 1.
            pics=gInfo.getPhoto().split(",");
            tvPicNum.setText(pics.length+"张");
            // A blank first entry is passed as null so Picasso shows the placeholder instead of
            // requesting an empty path; only the first photo is used as the cover.
            Picasso.with(this).load(pics[0].trim().isEmpty()?null:pics[0])
                    .placeholder(R.drawable.loading_city_9_16)
                    .error(R.drawable.load_error_city_9_16)
                    .into(ivPhoto);
            video=gInfo.getVideo();

            Log.w("hurry","视频地址："+video);
            loadVideo();

            // Example: "a/b/c" gives three tags. A string made only of separators such as "/"
            // splits to zero elements, and in that case the grid gets no adapter.
            tags=gInfo.getTag().split("/");
            if (tags.length>0) gridTag.setAdapter(new TagAdapter());

            // Three numbered lines built from the service hours, overtime fee and meal fee; the
            // text is handed to ReserveInfo unchanged.
            feeEx = "1，导游服务时间："+gInfo.getItemHours()+"小时.\n" +
                    "2，导游服务超时费用："+gInfo.getExtraFee()+"元/小时.\n" +
                    "3，游客不愿共同进餐，收取餐费："+gInfo.getMealFee()+"元.";
            refundType=gInfo.getRefundType();
            refundPolicy =gInfo.getRefundPolicy();

            linLoad.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the cache file name from the last "/" segment of the video URL, so a URL ending in
     * "/v/intro.mp4" maps to "intro.mp4". If that file exists, a 400x400 thumbnail is shown and
     * videoPath is set so a tap plays it without downloading.
     */
    private void loadVideo() {
        if (video!=null&&video.length()>0){
            String[] v=video.split("/");
            videoName=v[v.length-1];
            Log.w("hurry","视频文件名："+videoName);
            File videoFile=new File(savePAth+"/"+ videoName);
            if (videoFile.exists()) {
                Bitmap bitmap=getVidioBitmap(savePAth+"/"+ videoName,400,400,
                        MediaStore.Images.Thumbnails.MICRO_KIND);
                ivVideo.setImageBitmap(bitmap);
                videoPath=savePAth+"/"+ videoName;
                Log.w("hurry","视频已缓存至本地："+videoName);
                videoExists=true;
            }else {
                videoExists=false;
            }
        }

    }


    /**
     * Recreates all three lists before the request so the callback fills fresh ones. The callback
     * runs on an OkHttp worker thread, so it only writes fields and posts handler messages and
     * never touches views.
     */
    private void getGuideDetail() {
        servicesInfos=new ArrayList<>();
        routeInfos=new ArrayList<>();
        allRoutesInfos=new ArrayList<>();
        String url="http://api.guidetour.example/services/publish/getGuideDetail.do?guideId="+guideId;
        Log.w("hurry","url="+url);
        Request request=new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","onFailure："+e.getMessage());
                Message msg=new Message();
                msg.what=0x93;
                msg.obj=e.getMessage();
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
               // Reads the whole body into memory as one string before parsing.
               String res=response.body().string();
                Log.w("hurry","onResponse："+res);
                try {
                    JSONObject object=new JSONObject(res);
                    // Checks the "code" field inside the JSON body, not the HTTP status; any other
                    // value takes the else branch with the server's message.
                    if (object.getInt("code")==200){
                        JSONObject objRes=object.getJSONObject("result");

                        commentTotal=objRes.getInt("commentTotal");
                        bookTime=objRes.getString("bookTime");

                        String lowFee=objRes.getString("lowestPrice");
                        String highFee=objRes.getString("highestPrice");
                        // Example: lowest "300" and highest "500" give "300-500", while equal
                        // values give just "300".
                        price = lowFee.equals(highFee)?lowFee:lowFee+"-"+highFee;

                        name=objRes.getString("nickname");
                        city=objRes.getString("cityName");
                        score=objRes.getString("star");
                        orders=objRes.getString("dealNum");

                        // gInfo and the header strings are set before 0x31 is posted, so the
                        // header can render while the lists below are still being parsed.
                        gInfo=new Gson().fromJson(objRes.getJSONObject("decor").toString(),
                                GuideDecorInfo.class);
                        handler.sendEmptyMessage(0x31);
                        JSONArray arrayService=objRes.getJSONArray("items");
                        if (arrayService.length()>0){
                            for (int s=0;s<arrayService.length();s++){
                                JSONObject objService=arrayService.getJSONObject(s);
                                GuideServicesInfo info=new Gson().fromJson(objService.toString(),
                                        GuideServicesInfo.class);
                                servicesInfos.add(info);
                            }
                        }

                        // Route objects are collected first, because each one's routeId is the key
                        // used to look up its branches below.
                        JSONArray arrayRoute=objRes.getJSONArray("routes");
                        if (arrayRoute.length()>0){
                            for (int r=0;r<arrayRoute.length();r++){
                                JSONObject objRoute=arrayRoute.getJSONObject(r);
                                Log.w("hurry","路线列表："+objRoute.toString());
                                RouteInfo info=new Gson().fromJson(objRoute.toString(),
                                        RouteInfo.class);
                                routeInfos.add(info);
                            }
                        }

                        // "branchs" maps each route id, as a string key, to an array of days, each
                        // of which is an array of branch objects. These are flattened into one
                        // list per route; for example, route 7 with [[a,b],[c]] yields three
                        // branches. A missing key makes getJSONArray throw, which lands in the
                        // catch below.
                        JSONObject objBranchs=objRes.getJSONObject("branchs");
                        for (int n=0;n<routeInfos.size();n++){
                            JSONArray arrayDays=objBranchs
                                    .getJSONArray(routeInfos.get(n).getRouteId()+"");
                            Log.w("hurry","路线景点列表："+arrayDays.toString());
                            List<BranchsInfo> branchs=new ArrayList<>();
                            for (int m=0;m<arrayDays.length();m++){
                                JSONArray arrayDay=arrayDays.getJSONArray(m);
                                for (int i=0;i<arrayDay.length();i++){
                                    JSONObject objBranch=arrayDay.getJSONObject(i);
                                    BranchsInfo info=new Gson()
                                            .fromJson(objBranch.toString(), BranchsInfo.class);
                                    branchs.add(info);
                                }
                            }
                            Log.w("hurry","景点数量："+branchs.size());
                            allRoutesInfos.add(new AllRoutesInfo(routeInfos.get(n),branchs,false));
                        }

                        // Posted only after every route has its AllRoutesInfo, so the fragment
                        // bundle in changeFrag sees complete lists.
                        handler.sendEmptyMessage(THREE_INFO_OK);
                    }else {
                        Message msg=new Message();
                        msg.what=0x93;
                        msg.obj=object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg=new Message();
                    msg.what=0x93;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_guidedetail_photo:
                // pics stays null until setViews runs, so taps on the photo before then do
                // nothing.
                if (pics!=null&&pics.length!=0){
                    Intent intent=new Intent(this, LookPics.class);
                    intent.putExtra("pics",pics);
                    intent.putExtra("comment","");
                    startActivity(intent);
                }
                break;
            case R.id.tv_guidedetail_reserve://预订
                // Reserving requires a logged-in user; otherwise the login screen opens with type
                // "normal".
                if (MyTools.userIsLogin(this)){
                    // gInfo is null until the response arrives, and initReserveInfo dereferences
                    // it.
                    if (gInfo==null) break;
                    Intent intentReserve=new Intent(this, ReserveGuide_Activity.class);
                    intentReserve.putExtra("info",servicesInfos);
                    intentReserve.putExtra("reserveInfo",initReserveInfo());
                    startActivity(intentReserve);
                }
                else {
                    Intent intent_login=new Intent(this,LoginMain_Activity.class);
                    intent_login.putExtra("type","normal");
                    startActivity(new Intent(intent_login));
                }
                break;

            case R.id.tv_guideDetail_contact:
                if (MyTools.userIsLogin(this)){
                    if (gInfo==null) break;
                    // Opens a chat with the account "gs" plus the guide id. If the IM client is
                    // not logged in, a login is started after the chat screen opens.
                    SessionHelper.startP2PSession(this,"gs"+gInfo.getGuideId());
                    if(NIMClient.getStatus()!= StatusCode.LOGINED) doLogin();
                }
                else {
                    Intent intentLogin=new Intent(this,LoginMain_Activity.class);
                    intentLogin.putExtra("type","normal");
                    startActivity(new Intent(intentLogin));
                }
                break;
            case R.id.ivVideo_guidedetail:
                // A cached video plays at once; otherwise a download is started for the URL from
                // the decor info.
                if (videoExists){
                    VideoPlayUtil.playLocalVideo(this,videoPath);
                }else {
                    // Disabled while downloading so a second tap cannot start another task;
                    // onPostExecute re-enables it.
                    ivVideo.setClickable(false);
                    new MyLoadAsyncTask().execute(new String[]{video});
                }
                break;
            case R.id.lin_guidedetail_date:
                // The date screen needs restTimes and the decor fields, so it waits for the
                // response like reserve does.
                if (gInfo==null) break;
                Intent intentDate=new Intent(this, GuideOrderDate_Activity.class);
                intentDate.putExtra("restTime",restTimes);
                intentDate.putExtra("restType",gInfo.getRestType());
                intentDate.putExtra("bookDate",bookTime);
                intentDate.putExtra("workState",gInfo.getWorkState());
                startActivity(intentDate);
                break;
            // Tabs 0–3 map to services, play, should-know and comments in changeFrag.
            case R.id.tv_services_guidedetail:
                changeFrag(0);
                break;
            case R.id.tv_play_guidedetail:
                changeFrag(1);
                break;
            case R.id.tv_shouldknow_guidedetail:
                changeFrag(2);
                break;
            case R.id.tv_comment_guidedetail:
                changeFrag(3);
                break;
            case R.id.ivBack_guidedetail:
                finish();
                break;
            case R.id.ivBack_load_guideInfo:
                finish();
                break;
            default:
        }
    }

    /**
     * Packs the fee text, refund and booking fields and the decor ids into one object for the
     * reserve screen. It requires gInfo to be non-null, which onClick checks before calling.
     */
    private ReserveInfo initReserveInfo() {
        ReserveInfo info=new ReserveInfo();

        info.setFeeEx(feeEx);
        info.setRefundType(refundType);
        info.setRefundPolicy(refundPolicy);

        info.setPolicy(gInfo.getPolicy());

        info.setDecorId(gInfo.getDecorId());
        info.setGuideId(gInfo.getGuideId());
        info.setGuideName(name);

        info.setRestTime(restTimes);
        info.setRestType(gInfo.getRestType());
        info.setBookDate(bookTime);
        info.setWorkState(gInfo.getWorkState());

        return info;
    }

    /**
     * Logs the outcome only; credentials come from MyTools.loginInfo, and nothing on this screen
     * reacts to success or failure.
     */
    public void doLogin(){
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry","消息界面手动登陆：onSuccess");
                    }

                    @Override
                    public void onFailed(int i) {
                        Log.w("hurry","消息界面手动登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry","消息界面手动登陆：onException");
                    }
                };

        // 调用SDK登录接口，登录结果回调至callback
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this))
                .setCallback(callback);
    }

    /**
     * Builds the IM account "ts" plus the stored userId together with the stored token. It returns
     * null when no userId is stored, which reads as 0.
     */
    private LoginInfo loginInfo() {
        SharedPreferences sP=getSharedPreferences("shared_caldadex",MODE_PRIVATE);
        long id=sP.getLong("userId",0);
        String token=sP.getString("token","");
        Log.w("hurry","ts"+id);
        LoginInfo info=new LoginInfo("ts"+id,token);
        if (id==0) info=null;
        return info;
    }

    /**
     * Created as a field initializer during construction, so it binds to the main looper and all
     * three cases run on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0x31:
                    setViews();
                    break;
                case THREE_INFO_OK:
                    changeFrag(0);
                    Log.w("hurry"," THREE_INFO_OK 服务数："+servicesInfos.size()+" 路线路："+allRoutesInfos.size());
                    break;
                // Shows the error text and swaps the animated loader for the error image; the
                // overlay stays visible so the user can go back.
                case 0x93:
                    tvLoad.setVisibility(View.VISIBLE);
                    ivLoad.setImageResource(R.drawable.loaderror_guideinfo);
                    break;
            }
        }
    };

    /**
     * Binds views, starts the animated loading image and sizes the cover photo before any data
     * arrives.
     */
    private void initViews() {
        progressBar=(ProgressBar)findViewById(R.id.progressBar_guideDetail);
        tvLoad=(TextView)findViewById(R.id.tvLoad_guideInfo);
        ivBackLoad=(ImageView)findViewById(R.id.ivBack_load_guideInfo);
        linLoad=(RelativeLayout)findViewById(R.id.linLoad_guideShop);
        ivLoad=(ImageView)findViewById(R.id.ivLoad_guideShop);
        tvContact=(TextView)findViewById(R.id.tv_guideDetail_contact);
        ivPhoto=(ImageView)findViewById(R.id.iv_guidedetail_photo);
        tvReserve=(TextView)findViewById(R.id.tv_guidedetail_reserve);
        ivVideo=(ImageView)findViewById(R.id.ivVideo_guidedetail);
        linDate=(LinearLayout)findViewById(R.id.lin_guidedetail_date);
        gridTag=(GridView)findViewById(R.id.grid_guidedetail_tag);
        tvPicNum=(TextView)findViewById(R.id.tv_guidedetail_picNum);

        Glide.with(getApplicationContext())
                .load(R.drawable.home_loading)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivLoad);

        //图片初始高度设为宽的3:4
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Example: a 1080 px wide screen gives a cover height of (int)(1080*0.75) = 810 px.
        double ratio=0.75;
        ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivPhoto.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth,(int)(screenWidth*ratio)));
        tvNamecity=(TextView)findViewById(R.id.tv_guidedetail_namecity);
        tvPrice=(TextView)findViewById(R.id.tv_guidedetail_price);
        tvOrders=(TextView)findViewById(R.id.tv_guidedetail_orders);
        tvScore=(TextView)findViewById(R.id.tv_guidedetail_score);
        tvProfile=(TextView)findViewById(R.id.tv_guidedetail_profile);
        ivBack=(ImageView)findViewById(R.id.ivBack_guidedetail);
        tvServices=(TextView)findViewById(R.id.tv_services_guidedetail);
        tvPlay=(TextView)findViewById(R.id.tv_play_guidedetail);
        tvShouldKnow=(TextView)findViewById(R.id.tv_shouldknow_guidedetail);
        tvComment=(TextView)findViewById(R.id.tv_comment_guidedetail);

        ivBackLoad.setOnClickListener(this);
        tvServices.setOnClickListener(this);
        tvPlay.setOnClickListener(this);
        tvShouldKnow.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        ivPhoto.setOnClickListener(this);
        linDate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivVideo.setOnClickListener(this);
        tvReserve.setOnClickListener(this);
        tvContact.setOnClickListener(this);

    }

    /**
     * Builds both fragments on every call but commits only one. Index 3 gets the comment fragment
     * with just guideId, while 0–2 all get Frag_Guide_Three with the same full bundle, which
     * carries no tab index.
     */
    private void changeFrag(int i) {
        Bundle bundle=new Bundle();
        bundle.putInt("guideId",guideId);
        bundle.putParcelable("guideInfo",gInfo);
        bundle.putParcelableArrayList("info",servicesInfos);
        bundle.putParcelableArrayList("route_info",allRoutesInfos);
        Frag_Guide_Three guide_three=new Frag_Guide_Three();
        guide_three.setArguments(bundle);
        Bundle bundleComment=new Bundle();
        bundleComment.putInt("guideId",guideId);
        Frag_Guide_comment guide_comment=new Frag_Guide_comment();
        guide_comment.setArguments(bundleComment);
        // The commit is wrapped so an exception from the transaction is printed instead of thrown.
        try {
            mFragmentManager.beginTransaction().replace(R.id.relaPlace_guidedetail,
                    i==3?guide_comment:guide_three).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Colors the selected tab blue and the others black.
        tvServices.setTextColor(getResources().getColor(i==0? R.color.blue_aff :R.color.black_title));
        tvPlay.setTextColor(getResources().getColor(i==1? R.color.blue_aff :R.color.black_title));
        tvShouldKnow.setTextColor(getResources().getColor(i==2? R.color.blue_aff :R.color.black_title));
        tvComment.setTextColor(getResources().getColor(i==3? R.color.blue_aff :R.color.black_title));

        // The selected tab is made unclickable so tapping it again does not rebuild the same
        // fragment.
        tvServices.setClickable(i!=0);
        tvPlay.setClickable(i!=1);
        tvShouldKnow.setClickable(i!=2);
        tvComment.setClickable(i!=3);

    }

    /**
     * Downloads the video URL in strings[0] into the cache directory, reporting percent progress
     * to the progress bar. It then shows a thumbnail and plays the file.
     */
    class MyLoadAsyncTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection conn=null;
            InputStream in=null;
            FileOutputStream out=null;
            boolean done=false;
            try {
                URL url=new URL(strings[0]);
                conn=(HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Used as the divisor for progress; HttpURLConnection returns -1 when the server
                // sends no length.
                int fileLength=conn.getContentLength();
                int totalLength=0;
                in=conn.getInputStream();

                File file=new File(savePAth);
                if (!file.exists()){
                    Log.w("hurry","文件不存在,创建");
                    file.mkdirs();
                }

                File file2=new File(savePAth+"/"+videoName);
                // If the file already exists, it is not rewritten, and the method returns the
                // already-cached message.
                if (!file2.exists()){
                    out=new FileOutputStream(savePAth+"/"+videoName);
                    byte[] buff=new byte[1024*1024];
                    int length=-1;
                    while ((length=in.read(buff))>0){
                        totalLength+=length;
                        // Multiplies in long to avoid int overflow; e.g. 30,000,000 bytes times
                        // 100 exceeds the int range. With a 60,000,000-byte file, that gives 50.
                        String progress=""+(int)(totalLength*100L/fileLength);

                        publishProgress(progress);
                        out.write(buff,0,length);
                    }
                    in.close();
                    out.flush();
                    out.close();
                    done=true;
                    return "下载视频完成";
                }else return "视频已缓存至本地："+ videoName;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try { if (out!=null) out.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (in!=null) in.close(); } catch (IOException e) { e.printStackTrace(); }
                if (conn!=null) conn.disconnect();
                if (out!=null&&!done) new File(savePAth+"/"+videoName).delete();
            }
            return "下载视频出错";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            ivVideo.setClickable(true);
            Bitmap bitmap=getVidioBitmap(savePAth+"/"+videoName,400,400,
                    MediaStore.Images.Thumbnails.MICRO_KIND);
            ivVideo.setImageBitmap(bitmap);
            videoPath=savePAth+"/"+videoName;
            if (bitmap!=null)VideoPlayUtil.playLocalVideo(GuideDetail_Activity.this,videoPath);
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Values come from doInBackground as decimal strings of 0–100.
            progressBar.setProgress(Integer.parseInt(values[0]));
        }
    }

    /**
     * Grabs a frame of the given kind from the video and then center-crops and scales it to width
     * x height. OPTIONS_RECYCLE_INPUT recycles the intermediate frame bitmap.
     */
    public  Bitmap getVidioBitmap(String filePath,int width,int height,int kind){
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(filePath, kind), width,height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Backs the tag grid with the tags array, so it must be set only after tags is assigned;
     * getView inflates a fresh item view each time.
     */
    class TagAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return tags.length;
        }

        @Override
        public Object getItem(int i) {
            return tags[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View itemView=getLayoutInflater().inflate(R.layout.item_guidedetail_tag,null);
            TextView tvTag=(TextView)itemView.findViewById(R.id.tvItem_guidedetail_tag);
            tvTag.setText(tags[i]);
            return itemView;
        }
    }

    /**
     * Tells Glide this screen stopped so its requests are paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.w("hurry","导游主页: onStop ");
        Glide.with(this).onStop();
    }

    /**
     * Analytics resume is recorded only above API 21, matched by the same check in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(android.os.Build.VERSION.SDK_INT >21){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT>21){
            MobclickAgent.onPause(this);
        }
    }
}
