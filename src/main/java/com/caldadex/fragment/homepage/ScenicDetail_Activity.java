/*
 * Shows one scenic spot's details. onCreate starts the loading animation, binds the views, reads
 * scenicId, scenicType and scenicImage from the Intent and shows the passed cover image. It then
 * fetches the full details by id and type. The OkHttp callback parses the reply into mInfos off
 * the main thread and posts 49 or 147 to MyHandler, which on the main thread calls
 * getScenicInfoSucess. Success fills the texts, the star row and the embedded map page through
 * setViews; failure shows the placeholder layout. Either path stops the loading animation once and
 * clears mLoadingManager.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.caldadex.tools.infos.ScenicDetail_info;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScenicDetail_Activity extends Activity implements View.OnClickListener{
    private int scenicId=0;  //景点id
    /**
     * onCreate overwrites this with the "scenicType" extra, whose fallback when absent is 0, not
     * 1.
     */
    private int scenicType=1;   //默认为景点
    private LinearLayout linLoad;

    private ImageView ivPic,            //封面图
            ivStar1,ivStar2,ivStar3,ivStar4,ivStar5;
    private TextView tvTitle,            //标题
            tvPicNums,          //照片数量
            tvPlayHours,        //开放时间，游玩时间
            tvScore,            //评分分数
            tvScenicDesc,       //景点描述
            tvMobile,           //电话
            tvAddress,          //地址
            tvWorkTime;         //工作时间
    private WebView webview;

    /**
     * Stays null until setViews splits the image URLs, and onClick checks for null or empty before
     * opening the gallery.
     */
    private String []pics;

    private ScenicDetail_info mInfos;
    /**
     * Set to null right after the animation is hidden, so the null checks in setViews and
     * getScenicInfoSucess keep the hiding to one time.
     */
    private LoadingAnimManager<ScenicDetail_Activity> mLoadingManager;   //加载动画

    private final MyHandler handler=new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_scenicdetail);
        mLoadingManager = new LoadingAnimManager<>(this);
        // The animation is started before any view is bound, so it covers the screen while the
        // request is pending.
        mLoadingManager.showAnim(true);
        initView();
        scenicId=getIntent().getIntExtra("scenicId",0);
        scenicType=getIntent().getIntExtra("scenicType",0);
        String scenicImage=getIntent().getStringExtra("scenicImage");
        if (scenicImage!=null&&scenicImage.length()>0){
            // The URL gets the suffix from MyTools.qiniu3_w_500, and Picasso neither reads this
            // image from nor stores it in its memory cache.
            Picasso.with(ScenicDetail_Activity.this).load(scenicImage +MyTools.qiniu3_w_500()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(ivPic);
        }
        getScenicDetail();  //获取景点详情数据
    }

    //设置显示的数据
    private void setViews() {
        Log.w("hurry","成功4");
        tvTitle.setText(mInfos.getTitle());
        // Image URLs are ';'-separated. For example, "a.jpg;b.jpg" gives 2 and shows "2张".
        // Trailing empty parts are dropped, and an empty string gives no images.
        pics=mInfos.getScenicImages().length()==0?new String[0]:mInfos.getScenicImages().split(";");
        tvPicNums.setText(pics.length+"张");
        // A null or empty suggested time leaves the line blank, while a missing phone, address or
        // opening hours shows "(空)". In the hours, each ';' starts a new line, so
        // "8:00-12:00;14:00-18:00" shows as two lines.
        tvPlayHours.setText(mInfos.getAdviseTime()!=null&&mInfos.getAdviseTime().length()!=0?"建议游玩时间："+mInfos.getAdviseTime():"");
        setStar();
        tvScenicDesc.setText(mInfos.getScenicDesc()!=null&&mInfos.getScenicDesc().length()!=0?mInfos.getScenicDesc():"");
        tvMobile.setText(mInfos.getPhoneNumber()!=null&&mInfos.getPhoneNumber().length()!=0?mInfos.getPhoneNumber():"(空)");
        tvAddress.setText(mInfos.getAddress()!=null&&mInfos.getAddress().length()!=0?mInfos.getAddress():"(空)");
        tvWorkTime.setText(mInfos.getBusinessHours()!=null&&mInfos.getBusinessHours().length()!=0?mInfos.getBusinessHours().replaceAll(";","\n"):"(空)");

        // The map page loads only when both latitude and longitude are non-empty; otherwise the
        // WebView is removed from the layout.
        if (mInfos.getLatitude()==null||mInfos.getLongitude()==null||mInfos.getLatitude().length()==0||mInfos.getLongitude().length()==0){
            Log.w("hurry","隐藏地图");
            webview.setVisibility(View.GONE);
        }else {
            // The title is Uri.encode'd so spaces, '&' or non-ASCII text cannot break the query
            // string, while the coordinates are inserted as received.
            String url="https://h5.travelguide.example/science/mapView.html?lat="+mInfos.getLatitude()+"&lng="+mInfos.getLongitude()+"&content="+Uri.encode(mInfos.getTitle());
            webview.loadUrl(url);
            Log.w("hurry","展示地图:"+url);
        }

        if (mLoadingManager != null) {  //隐藏加载动画
            mLoadingManager.showAnim(false);
            mLoadingManager = null;
        }
        Log.w("hurry","定制地图");

    }

    private void setStar(){
        // Each star lights when the score reaches its position, with no half stars; for example,
        // 3.5 lights three stars and shows "3.5分". Because star is a double, a score of 4 shows
        // "4.0分".
        double star=mInfos.getStar();
        tvScore.setText(star+"分");
        ivStar1.setImageResource(star>=1?R.drawable.star_red_big:R.drawable.star_null_big);
        ivStar2.setImageResource(star>=2?R.drawable.star_red_big:R.drawable.star_null_big);
        ivStar3.setImageResource(star>=3?R.drawable.star_red_big:R.drawable.star_null_big);
        ivStar4.setImageResource(star>=4?R.drawable.star_red_big:R.drawable.star_null_big);
        ivStar5.setImageResource(star>=5?R.drawable.star_red_big:R.drawable.star_null_big);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack_scenicDetail:
                finish();
                break;
            case R.id.iv_scenicDetail_pic:  //查看图集
                // The gallery opens only after the details have loaded and at least one image URL
                // was found.
                if (pics==null||pics.length==0){return;}

                Intent intent=new Intent(ScenicDetail_Activity.this,LookPics.class);
                // The whole URL array goes to LookPics as one String[] extra, with an empty
                // "comment".
                intent.putExtra("pics",pics);
                intent.putExtra("comment","");
                startActivity(intent);
                break;
        }
    }

    //获取景点详情
    private void getScenicDetail(){
        String url="https://api.travelguide.example/services/publish/getScenicDetail.do?scenicId="+scenicId+"&scenicType="+scenicType;
        Log.w("hurry","获取景点详情：url="+url);
        Request request=new Request.Builder()
                .url(url)
                .build();
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","获取景点详情:onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                Log.w("hurry","获取景点详情:onResponse = "+result);
                try {
                    JSONObject object=new JSONObject(result);
                    // Success needs "code" 200; every other outcome, including a network failure
                    // or a JSON error, sends 147.
                    if (object.getInt("code")==200){
                        mInfos = new Gson().fromJson(object.getJSONObject("result").toString(), ScenicDetail_info.class);  //数据转成对象，用于本页面数据展示
                        handler.sendEmptyMessage(49);
                    }else {
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
            }
        });
    }

    //视图初始化
    private void initView() {

        linLoad= (LinearLayout) findViewById(R.id.lin_load_placeholder);
        ivPic= (ImageView) findViewById(R.id.iv_scenicDetail_pic);
        ivStar1= (ImageView) findViewById(R.id.ivStar_scenicDetail_1);
        ivStar2= (ImageView) findViewById(R.id.ivStar_scenicDetail_2);
        ivStar3= (ImageView) findViewById(R.id.ivStar_scenicDetail_3);
        ivStar4= (ImageView) findViewById(R.id.ivStar_scenicDetail_4);
        ivStar5= (ImageView) findViewById(R.id.ivStar_scenicDetail_5);

        tvTitle= (TextView) findViewById(R.id.tvTitle_scenicDetail);
        tvPicNums= (TextView) findViewById(R.id.tv_scenicDetail_picNum);
        tvPlayHours= (TextView) findViewById(R.id.tv_scenicDetail_playHours);
        tvScore= (TextView) findViewById(R.id.tv_scenicDetail_score);
        tvScenicDesc= (TextView) findViewById(R.id.tv_scenicDetail_desc);
        tvMobile= (TextView) findViewById(R.id.tv_scenicDetail_mobile);
        tvAddress= (TextView) findViewById(R.id.tv_scenicDetail_address);
        tvWorkTime= (TextView) findViewById(R.id.tv_scenicDetail_workTime);
        webview= (WebView) findViewById(R.id.webview_scenicDetail);

        //webview设置，
        WebViewTools.setWebViewAttr(webview); //常规设置

        // The map WebView is made non-focusable.
        webview.setFocusable(false);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("hurry","进度条进度："+newProgress);
            }
        });


        findViewById(R.id.ivBack_scenicDetail).setOnClickListener(this);
        ivPic.setOnClickListener(this);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int vScreenWidth=dm.widthPixels;
        // The cover spans the full screen width at 0.6 of it in height; for example, 1080 gives
        // (int)648.0 = 648.
        int vScreenHeight=(int)(vScreenWidth*0.6);
        ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // New RelativeLayout.LayoutParams carry no rules or margins, so any alignment set for
        // ivPic in the layout file no longer applies.
        ivPic.setLayoutParams(new RelativeLayout.LayoutParams(vScreenWidth,vScreenHeight));
    }

    //处理获取景点详情的结果
    private void getScenicInfoSucess(boolean isSucess) {
        if (isSucess){
            setViews();
        }else {
            linLoad.setVisibility(View.VISIBLE);
            if (mLoadingManager!=null){
                mLoadingManager.showAnim(false);
                mLoadingManager=null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued 49 or 147 message, so getScenicInfoSucess does not run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("景点详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("景点详情");
        MobclickAgent.onPause(this);
    }

    private static class MyHandler extends Handler{
        private final WeakReference<ScenicDetail_Activity> mActivity;
        MyHandler(ScenicDetail_Activity activity){
            mActivity=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored once the activity has been collected; 49 maps to success and
            // 147 to failure.
            if (mActivity.get()!=null){
                switch (msg.what){
                    case 49:
                        mActivity.get().getScenicInfoSucess(true);
                        break;
                    case 147:
                        mActivity.get().getScenicInfoSucess(false);
                        break;
                }
            }
        }
    }
}
