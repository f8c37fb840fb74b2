/*
 * Signs in with Weibo and shows the user's screen name and avatar. A click creates an SsoHandler
 * from mAuthInfo and authorizes with this activity as the listener. onActivityResult forwards the
 * result to that handler, which calls onComplete. On a valid token, a worker thread fetches
 * users/show.json with OkHttp and stores the name and icon in fields. It then posts message 49,
 * whose handler updates the views on the main thread. mAuthInfo and client are created in onCreate
 * and must exist before the button is clicked.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BlogLogin_Activity extends Activity implements View.OnClickListener,WeiboAuthListener {

    private Button btnLogin;

    private TextView tvName;
    private ImageView ivIcon;

    //获取用户信息url
    private String userInfoUrl = "https://api.weibo.com/2/users/show.json";

    /**
     * Built in onCreate with a 20-second connect timeout and used by the worker thread in
     * getUserInfo.
     */
    private OkHttpClient client = null;

    /**
     * Written by the worker thread before it sends message 49, and read by the handler when that
     * message arrives.
     */
    private String name;
    private String icon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_blog);

        initViews();
        //创建微博认证对象
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "");

        //请求用户信息 okhttp
        client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
    }

    private void initViews() {
        btnLogin= (Button) findViewById(R.id.btn_login_blog_);
        tvName= (TextView) findViewById(R.id.tv_bloglogin_name);
        ivIcon= (ImageView) findViewById(R.id.iv_bloglogin_icon);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_login_blog_:
                //登录
                Log.w("hurry","开始认证授权！");
                //获取微博认证对象
                mSsoHandler=new SsoHandler(this,mAuthInfo);
                //发起认证授权
                mSsoHandler.authorize(this);
                break;
        }
    }

    //微博认证授权相关
    //微博SDK认证授权L对象
    private AuthInfo mAuthInfo=null;
    //微博认证授权单点登录sso认证处理类对象
    private SsoHandler mSsoHandler=null;

    //*****授权监听*****
    @Override
    public void onComplete(Bundle bundle) {
        //获取服务器返回数据，获取accessToken、uid并封装到Oauth2AccessToken对象中
        Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
        // 判断数据是否为空 返回true Token有效
        if (mAccessToken.isSessionValid()) {
            // The token and uid are read again as plain strings from the same bundle to build the
            // query.
            String access_token = bundle.getString("access_token");
            String uid = bundle.getString("uid");
            //去获取微博用户信息
            getUserInfo(access_token,uid);
            Log.w("hurry","应用程序签名正确! -- uid="+uid);
        } else {
            // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
            String code = bundle.getString("code", "");
            Log.w("hurry","应用程序签名不正确：code="+code);
        }
    }

    //获取微博用户信息
    private void getUserInfo(final String _token, final String _uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query is built by string concatenation; the log line below leaves out
                // access_token, so the token is not written to the log.
                String _url = userInfoUrl+"?access_token="+_token+"&uid="+_uid;
                Log.w("hurry","请求用户信息url:"+userInfoUrl+"?uid="+_uid);
                Request request = new Request.Builder()
                        .url(_url)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // Reads the whole response body into one string on the worker thread.
                    String result=response.body().string();
                    //返回数据通过主线程发回。
                    Log.w("hurry","获取微博用户信息 返回："+result);
                    JSONObject _json = new JSONObject(result);
                    // Fields are set only when the returned id equals the requested uid. A missing
                    // "id" makes getString throw, which the catch below absorbs, leaving the views
                    // unchanged.
                    if(_json.getString("id")!=null&&_json.getString("id").equals(_uid)){
                        name=_json.getString("screen_name");
                        icon=_json.getString("profile_image_url");
                        // 49 is the code that handleMessage switches on to apply name and icon.
                        handler.sendEmptyMessage(49);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread. View updates from the worker thread are routed through it.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 49://获取用户信息
                    tvName.setText(name);
                    // fit() scales the downloaded avatar to the ImageView's measured bounds.
                    Picasso.with(BlogLogin_Activity.this).load(icon).fit().into(ivIcon);
                    MyTools.doToastLong(BlogLogin_Activity.this,"微博登录成功！");
                    break;
            }
        }
    };

    @Override
    public void onWeiboException(WeiboException e) {
        Log.w("hurry","onWeiboException——————!");
    }

    @Override
    public void onCancel() {
        Log.w("hurry","onCancel_______!");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //sso授权回调， 重要
        if (mSsoHandler != null) {
            // mSsoHandler is null until the first click, so results that arrive before any login
            // attempt are not forwarded.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //友盟
    @Override
    protected void onResume() {
        super.onResume();
        // Analytics callbacks run only on API level 22 and above.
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
