/*
 * Shows one travel route. The cover image and the day and scenic counts come straight from the
 * launching Intent, while the route name and its stops are fetched from the server. onCreate binds
 * the views, reads the extras, then starts an asynchronous OkHttp request whose callback only
 * parses the JSON into mInfos and posts a message to MyHandler. On the main thread, MyHandler then
 * calls setViews on success or getRouteInfoFalse on failure. Both outcomes fade out and hide the
 * loading overlay and then null ivAnim, so only one of them may run per screen.
 */
package com.caldadex.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.RouteDetail_recyclerAdapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BranchsInfo;
import com.caldadex.tools.infos.RouteDetail_Info;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteDetail_Activity extends AppCompatActivity implements View.OnClickListener{

    private int routeId=0;  //路线编号
    private int days=0;  //天数
    private int scenics=0;  //景点数
    private String cover="";  //封面图

    private RecyclerView recyclerRoute;  //适配路线信息的滚动控件
    private TextView tvRouteName,  //路线名
                     tvDesc;   //天数与景点数
    private ImageView ivCover,
                      ivAnim;  //封面图和过渡动画
    private RouteDetail_Info mInfos;

    private LinearLayout linLoad,linAnim;  //失败占位布局,过渡动画布局

    /**
     * Created in a field initializer, so the handler belongs to the main thread's looper; it keeps
     * only a weak reference to the activity, so a pending message alone does not keep a finished
     * screen alive.
     */
    private final MyHandler handler=new MyHandler(this);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_routedetail);
        MyTools.setTheme(this);
        // initViews has to come first because tvDesc, ivCover and the views used by the result
        // handlers are all looked up there.
        initViews();
        getIntentData();
        int ivCoverWidth,ivCoverHeigth;
        ivCoverWidth=MyTools.getScreenWith(this);
        // The cover is requested at screen width by a 4:3 height, matching the height initViews
        // gives ivCover; for example, a 1080-pixel-wide screen gives 1080*3/4 = 810, with integer
        // division dropping any fraction.
        ivCoverHeigth=ivCoverWidth*3/4;

        tvDesc.setText(days + "天 " + scenics + "个景点");
        // getStringExtra returns null when "cover" was not passed, replacing the "" default, so
        // both null and empty are checked; in either case no image load is started.
        if (cover!=null&&cover.length()>0){
            Picasso.with(this).load(cover+ MyTools.qiniuWH(ivCoverWidth,ivCoverHeigth))
                    .placeholder(R.drawable.placeholder_16_9).into(ivCover);
        }

        getRouteDetail();  //获取路线详情

    }

    //获取上页传递过来的数据
    private void getIntentData() {
        // Each missing extra falls back to 0, so without "routeId" the request is made for route
        // 0.
        routeId=getIntent().getIntExtra("routeId", 0);
        days = getIntent().getIntExtra("days", 0);
        scenics = getIntent().getIntExtra("scenics", 0);
        cover = getIntent().getStringExtra("cover");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_routedetail:  //返回
                finish();
                break;
            case R.id.iv_routedetail_map:  //查看路线地图
                Intent intent=new Intent(RouteDetail_Activity.this,LookRouteMap_Activity.class);
                intent.putExtra("id",routeId);
                startActivity(intent);
                break;
        }
    }


    //设置界面
    private void setViews() {
        if (mInfos!=null){
            tvRouteName.setText(mInfos.getRouteName());
            // getBranchs is a list of groups, each a list of stops.
            ArrayList<ArrayList<BranchsInfo>> infos=mInfos.getBranchs();  //获取数据列表
            ArrayList<BranchsInfo> adapterInfos=new ArrayList<>();

            int line;
            //二维列表拆为一维列表
            for (line=0;line<infos.size();line++){
                adapterInfos.addAll(infos.get(line));
            }

            RouteDetail_recyclerAdapter mAdapter=new RouteDetail_recyclerAdapter(adapterInfos,this);
            mAdapter.setOnItemClick(new RouteDetail_recyclerAdapter.OnScenicItemClick() {
                @Override
                public void onItemClick(BranchsInfo info, int position) {
                    Intent intent=new Intent(RouteDetail_Activity.this,ScenicDetail_Activity.class);
                    // scenicId, scenicType and scenicImage are the keys ScenicDetail_Activity
                    // reads in its onCreate.
                    intent.putExtra("scenicId",Integer.valueOf(info.getScenicId()));
                    intent.putExtra("scenicType",info.getScenicType());
                    intent.putExtra("scenicImage",info.getScenicImages());
                    intent.putExtra("fromType",2);
                    startActivity(intent);
                }
            });
            recyclerRoute.setAdapter(mAdapter);
            //去除过渡动画
            Animation animation=new AlphaAnimation(1f,0.0f);
            animation.setDuration(300);
            ivAnim.setAnimation(animation);
            linAnim.setAnimation(animation);
            linAnim.setVisibility(View.GONE);
            ivAnim=null;
        }
    }

    //获取路线详情
    private void getRouteDetail(){
        // The query carries routeId followed directly by the text returned by
        // MyTools.userIdAndToken.
        final String url="https://api.travelguide.example/services/publish/getRouteDetail.do?routeId="+routeId+ MyTools.userIdAndToken(this);
        Log.w("hurry","通过线路详情获取线路详情  routeId："+routeId);
        Request request=new Request.Builder().url(url).build();
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","通过线路详情获取线路详情  onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result=response.body().string();
                Log.w("hurry","通过线路详情获取线路详情  onResponse:"+result);
                try {
                    JSONObject object=new JSONObject(result);
                    // Only a "code" of 200 counts as success; any other code, a network failure or
                    // malformed JSON all end in message 147. mInfos is set before message 49 is
                    // sent, so setViews finds it filled.
                    if (object.getInt("code")==200){
                        JSONObject objRes=object.getJSONObject("result");
                        mInfos=new Gson().fromJson(objRes.toString(),RouteDetail_Info.class);
                        handler.sendEmptyMessage(49);
                    }else {
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    //控件初始化
    private void initViews() {
        linLoad= (LinearLayout) findViewById(R.id.lin_load_placeholder);
        linAnim= (LinearLayout) findViewById(R.id.lin_routedetail_anim);
        ivAnim= (ImageView) findViewById(R.id.ivAnim_routedetail);
        ImageView ivBack= (ImageView) findViewById(R.id.ivBack_routedetail);
        ivCover= (ImageView) findViewById(R.id.iv_routedetail_cover);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) ivCover.getLayoutParams();
        // Fixes the cover height at three quarters of the screen width before layout, the same
        // size onCreate asks the image service for.
        params.height=MyTools.getScreenWith(this)*3/4;
        tvRouteName= (TextView) findViewById(R.id.tv_routedetail_name);
        tvDesc= (TextView) findViewById(R.id.tv_routedetail_desc);
        ImageView ivMap= (ImageView) findViewById(R.id.iv_routedetail_map);
        recyclerRoute= (RecyclerView) findViewById(R.id.recycler_routedetail);

        //适配列表初始化
        MyTools.setRecyclerLin(this,recyclerRoute);
        recyclerRoute.setFocusable(false);
        // The loading GIF stays on screen until setViews or getRouteInfoFalse hides its container.
        Glide.with(this).load(R.drawable.loadding_main).asGif().into(ivAnim);
        ivBack.setOnClickListener(this);
        ivMap.setOnClickListener(this);
    }

    //获取数据失败
    private void getRouteInfoFalse(){
        //过渡动画
        Animation animation=new AlphaAnimation(1f,0.0f);
        animation.setDuration(300);
        ivAnim.setAnimation(animation);
        linAnim.setAnimation(animation);
        linAnim.setVisibility(View.GONE);
        ivAnim=null;
        // The snackbar is anchored on recyclerRoute, and linLoad becomes the visible failure
        // placeholder.
        MyTools.showSnackShort(recyclerRoute,"获取路线详情失败");
        linLoad.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume(); MobclickAgent.onPageStart("路线详情");  MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();  MobclickAgent.onPageEnd("路线详情"); MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any 49 or 147 message still queued, so neither result handler runs after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);

    }

    private static class MyHandler extends Handler{
        private final WeakReference<RouteDetail_Activity> mActivity;
        MyHandler(RouteDetail_Activity activity){
            mActivity=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message is ignored once the activity has been collected; what values other than 49
            // and 147 are ignored too.
            if (mActivity.get()!=null){
                switch (msg.what){
                    case 49:
                        mActivity.get().setViews();
                        break;
                    case 147:
                        mActivity.get().getRouteInfoFalse();
                        break;
                }
            }
        }
    }
}
