/*
 * Signs in with QQ and displays the nickname and avatar. A click calls Tencent.login only when no
 * valid session exists. onActivityResult passes the result to Tencent.onActivityResultData with
 * this listener, which triggers onComplete. On ret 0 it stores the token and openid on mTencent,
 * then requests the profile through UserInfo. A profile response containing figureurl is posted as
 * message 0 to the handler, which sets the name and loads the avatar. mTencent is created in
 * onCreate before the button is wired.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin_Activity extends Activity implements IUiListener , View.OnClickListener {

    private Button btnLogin;

    private TextView tvName;
    private ImageView ivIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_qq);
        //实例化qq接口
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", QQLogin_Activity.this.getApplicationContext());
        initViews();
    }

    private void initViews() {
        btnLogin=(Button) findViewById(R.id.btn_login_qq_);
        tvName= (TextView) findViewById(R.id.tv_qqlogin_name);
        ivIcon=(ImageView) findViewById(R.id.iv_qqlogin_icon);
        btnLogin.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login_qq_:
                // QQ登陆
                if(!mTencent.isSessionValid()) { //判断是否授权
                    // Requests the "all" scope, with this activity receiving onComplete, onError
                    // or onCancel.
                    mTencent.login(this, "all", this);
                }
                break;
        }
    }

    //qq登录相关
    private Tencent mTencent = null;
    @Override
    public void onComplete(Object o) {
        //初始化的时候获取openid和token
        JSONObject object= (JSONObject) o;
        // optInt yields 0 when "ret" is absent. getInt below instead throws, and that exception is
        // caught at the end of the method.
        Log.w("hurry","登录回调：ret="+ object.optInt("ret"));
        try {
            if(object.getInt("ret")==0){
                MyTools.doToastLong(this, "登陆成功！");

                //注意：qqlogin没有返回头像等。需要通过token和openid去qq上拿
                //所以先要存openid和access_token并设置

                String openid = object.optString("openid");
                String access_token = object.optString("access_token");
                String expires_in = object.optString("expires_in");
                // All three values must be non-empty; otherwise only an error is logged and no
                // profile is requested.
                if(!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in)
                        && !TextUtils.isEmpty(openid)){
                    // Token and openid are set first, because getQQToken, passed to UserInfo,
                    // carries them into the profile request.
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(openid);
                    UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                JSONObject object = (JSONObject) o;
                    Log.w("hurry","用户信息2："+object.toString());
                            // Responses without figureurl are dropped, so the views stay
                            // unchanged.
                            if (object.has("figureurl")) {
                                // The JSON is handed to the Handler so that the views are changed
                                // from its main-thread handleMessage.
                                Message msg = new Message();
                                msg.obj = o;
                                msg.what = 0;
                                handler.sendMessage(msg);
                            }
                }
                @Override
                public void onError(UiError uiError) {

                }
                @Override
                public void onCancel() {
                }
            });
                }else{
                    Log.w("hurry","用户信息2："+"错误");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    // A missing figureurl_qq_2 or nickname throws JSONException, which is printed,
                    // and the views are left as they were.
                    String icon_url = json.getString("figureurl_qq_2");
                    String name = json.getString("nickname");
                    tvName.setText(name);
                    Picasso.with(QQLogin_Activity.this).load(icon_url).fit().into(ivIcon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onError(UiError uiError) {
        // Login errors and cancellations are only logged; the UI does not change.
        Log.w("hurry","登录回调：onError"+uiError.toString());
    }

    @Override
    public void onCancel() {
        Log.w("hurry","登录回调：onCancel");
    }
    //qq登录结束

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //必须要写回调！！！！！！！！
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    //友盟
    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT > 21){
            MobclickAgent.onResume(this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT > 21){
            MobclickAgent.onPause(this);
        }
    }
}
