/*
 * Shows one guide's basic profile. onCreate reads the "guideId" extra and, when one is present,
 * requests the profile asynchronously through the application's shared OkHttp client. The network
 * callback runs off the main thread, so it only parses the reply, stores the record in mInfo and
 * posts a message. The handler then runs on the main thread and either fills the text views or
 * shows a short toast with the error text. Analytics resume and pause calls are made only on API
 * levels above 21.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideBasicInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向导基本信息
 */
public class GuideInfo_Activity extends Activity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvName,tvSex,tvAge,tvJob,tvCity,tvStayLong,tvLengvage,tvHomeTown;
    private OkHttpClient client=null;
    private int guideId=0;
    /**
     * Written by the network callback just before message 49 is posted; setViews reads it, so
     * setViews may only run after that message.
     */
    private GuideBasicInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_guideinfo);
        // The client must be set before getGuideInfo runs, because the request is enqueued on it.
        client=((MyApplication)getApplication()).getClient();
        // Views are bound before the request starts, so the handler never finds them unset when a
        // reply arrives.
        initViews();

        guideId=getIntent().getIntExtra("guideId",-1);

        Log.w("hurry","guideId="+guideId);
        // -1 means the extra was absent; then no request is made and the views keep their layout
        // text.
        if (guideId!=-1){
            getGuideInfo();
        }

    }

    /**
     * The sex code 1 shows "男" and any other value shows "女". A remainTime of 3 shows as "3年".
     */
    private void setViews() {
        tvName.setText(mInfo.getRealname());
        // The int is concatenated into a String because setText(int) would treat it as a string
        // resource id.
        tvAge.setText(mInfo.getAge()+"");
        tvCity.setText(mInfo.getCityName());
        tvHomeTown.setText(mInfo.getHometown());
        tvJob.setText(mInfo.getProfName());
        tvSex.setText(mInfo.getSex()==1?"男":"女");
        tvLengvage.setText(mInfo.getLanguage());
        tvStayLong.setText(mInfo.getRemainTime()+"年");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack_guideinfo:
                finish();
                break;
        }
    }

    private void getGuideInfo(){
        String url="http://api.app.example/services/guide/getGuideBaseInfo.do?guideId="+guideId;
        Log.w("hurry","url="+url);

        Request request=new Request.Builder()
                .url(url)
                .build();
        // enqueue runs these callbacks on an OkHttp worker thread, so every view update goes
        // through the handler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                Message msg=new Message();
                msg.what=147;
                // Some IOExceptions carry no message; falling back to toString keeps msg.obj
                // non-null for the toast.
                msg.obj=e.getMessage()!=null?e.getMessage():e.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res=response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject objRes=new JSONObject(res);
                    // The 200 checked here is the "code" field of the JSON body, not the HTTP
                    // status; its "result" object is mapped to GuideBasicInfo by Gson.
                    if (objRes.getInt("code")==200){
                        JSONObject objInfo=objRes.getJSONObject("result");
                        mInfo=new Gson().fromJson(objInfo.toString(),GuideBasicInfo.class);
                        handler.sendEmptyMessage(49);
                    }else {
                        Message msg=new Message();
                        msg.what=147;
                        // For any other code, the server's "message" text becomes the toast.
                        msg.obj=objRes.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing "code", "result" or "message" key, throws
                    // JSONException and its message is shown instead.
                    Message msg=new Message();
                    msg.what=147;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on the main thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 49:
                    setViews();
                    break;
                case 98:
                    MyTools.doToastShort(GuideInfo_Activity.this, "暂未查询到导游信息");
                    break;
                case 147:
                    MyTools.doToastShort(GuideInfo_Activity.this,msg.obj.toString());
                    break;
            }
        }
    };
    private void initViews() {
        ivBack= (ImageView) findViewById(R.id.ivBack_guideinfo);
        tvName= (TextView) findViewById(R.id.tv_guideinfo_name);
        tvSex= (TextView) findViewById(R.id.tv_guideinfo_sex);
        tvAge= (TextView) findViewById(R.id.tv_guideinfo_age);
        tvJob= (TextView) findViewById(R.id.tv_guideinfo_job);
        tvCity= (TextView) findViewById(R.id.tv_guideinfo_city);
        tvStayLong= (TextView) findViewById(R.id.tv_guideinfo_stayhowlong);
        tvLengvage= (TextView) findViewById(R.id.tv_guideinfo_lengvage);
        tvHomeTown= (TextView) findViewById(R.id.tv_guideinfo_hometown);

        ivBack.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT>21) {
            MobclickAgent.onPause(this);
        }
    }
}
