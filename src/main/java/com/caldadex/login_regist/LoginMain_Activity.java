/*
 * Implements the login screen. It collects a mobile number and password, sends a GET login request
 * through OKHttpHelper, and its callbacks post Messages to a static handler, which hands them to
 * postUI on the thread that created the handler. After a successful login it saves the profile to
 * shared preferences, signs in to the NIM chat service, binds a push alias, and picks the next
 * screen from mType. If the server reports that no password is set, a dialog leads to the
 * set-password screen. Failures show a toast.
 */
package com.caldadex.login_regist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.igexin.sdk.PushManager;
import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.custom.CustomMain_Activity;
import com.caldadex.fragment.homepage.WriteTripInfo_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.ShowDialogUtil;
import com.caldadex.uikit.DemoCache;
import com.caldadex.views.dialog.LoadingDialog;
import com.caldadex.webview.Active_Activity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 * 1.登录
 * 2.忘记密码
 * 3.新用户注册
 */
public class LoginMain_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener, ShowDialogUtil.OnShowDialogListener {

    /**
     * Sent to the registration screen as the request code. onActivityResult closes this screen
     * when the same value comes back as the result code.
     */
    public static final int RETURN_TYPE_CODE = 833;//跳转注册返回的结果码

    /**
     * Passed through OKHttpHelper and back to the callbacks, which never inspect it.
     */
    private static final int TAG_LOGIN = 10;//登录

    /**
     * Built in a field initializer, so it is attached to the main thread's looper when the
     * activity is constructed. It holds the activity only weakly.
     */
    private final LoginMain_Activity.MyHandler handler = new LoginMain_Activity.MyHandler(this);
    private SharedPreferences shared = null;//存储相关数据
    private OKHttpHelper<LoginMain_Activity> okHttpHelper;//网络请求
    private LoadingDialog loadingDialog;
    /**
     * Taken from the launching intent's "type" extra. It decides where the back button and a
     * successful login lead ("signout", "register", "active", "custom" and so on).
     */
    private String mType = "";//获取类型(直接登录、通过下单界面登录等)
    /**
     * Read when the login button is clicked. Its MyTools.md5 hash is sent in the request and later
     * stored as login_pwd.
     */
    private String mPwd = "";//登录密码

    private EditText etMobile;//手机号
    private EditText etPwd;//密码
    private Button btnLogin;

    private ShowDialogUtil<LoginMain_Activity> showDialogUtil;//对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme2(this);
        setContentView(R.layout.act_login_main);
        mType = getIntent().getStringExtra("type");
        shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        etMobile = findViewById(R.id.etLogin_mobile);
        etPwd = findViewById(R.id.etLogin_pwd);
        btnLogin = findViewById(R.id.btnLogin_login);

        findViewById(R.id.ivLogin_back).setOnClickListener(this);
        findViewById(R.id.tvLogin_forget).setOnClickListener(this);
        findViewById(R.id.tvLogin_register).setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        //添加检测
        etMobile.addTextChangedListener(new LoginMain_Activity.EditWatcher());
        etPwd.addTextChangedListener(new LoginMain_Activity.EditWatcher());
        // The button stays unclickable until EditWatcher sees valid lengths in both fields.
        btnLogin.setClickable(false);//初始不可点击
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLogin_back://返回
                // When the screen was reached by signing out or from registration, MainActivity is
                // reopened before finishing. Otherwise finishing just returns to the caller.
                if (mType.equals("signout") || mType.equals("register")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btnLogin_login://登录
                // The password must be captured here because doNetwork reads the field mPwd, while
                // it reads the mobile number itself.
                mPwd = etPwd.getText().toString();
                // The dialog is created once and reused. postUI dismisses it for every handler
                // message.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this,R.style.dialog_loading);
                }
                loadingDialog.showDialog("登录中..");
                doNetwork(TAG_LOGIN);//登录
                break;
            case R.id.tvLogin_forget://忘记密码
                Intent intent1 = new Intent(this, RegisterOrForget_Activity.class);
                intent1.putExtra("type", "forget");
                intent1.putExtra("returnType", "");
                startActivity(intent1);
                break;
            case R.id.tvLogin_register://新用户注册
                Intent intent2 = new Intent(this, RegisterOrForget_Activity.class);
                intent2.putExtra("type", "register");
                // The caller's type is forwarded as returnType. For "active" this screen finishes
                // at once, so the registration result can never close it.
                intent2.putExtra("returnType", mType);
                startActivityForResult(intent2, RETURN_TYPE_CODE);
                if (mType.equals("active")) {
                    finish();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code.
        if (resultCode == RETURN_TYPE_CODE) {
            finish();
        }
    }

    /**
     * The helper is created on first use and reused for later logins. The mobile number is
     * URI-encoded before it goes into the query.
     */
    private void doNetwork(final int tag) {
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        String _mobile = etMobile.getText().toString();

        //登录GET
        String _url = "https://api.app.example/services/login/login.do?mobile=" + Uri.encode(_mobile) + "&password=" + MyTools.md5(mPwd);
        okHttpHelper.doGet(_url, this, tag);
    }

    //OKHttpHelper回调的OkHttpListener
    @Override
    public void onPostOk(String url, final JSONObject result, int tag) {
        try {
            // A response whose "result" object lacks any expected key throws JSONException. That
            // reaches the 147 path with no obj, so the generic failure toast is shown.
            final JSONObject object = result.getJSONObject("result");
            // passwordBlank true leads to message 216 (set-password dialog). Otherwise message 49
            // carries the result object into postUI.
            if (object.getBoolean("passwordBlank")) {//判断密码是否有
                handler.sendEmptyMessage(216);
            } else {
                Message message = handler.obtainMessage();
                message.what = 49;
                message.obj = object;
                handler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(147);
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        // The error text rides as obj, so the 147 toast shows the helper's message instead of the
        // generic one.
        Message msg = new Message();
        msg.obj = e;
        msg.what = 147;
        handler.sendMessage(msg);
    }


    //登录网易云信,客服账号用kf前缀,其余用ts前缀
    public void doLoginYX(long id, String token) {
        String sessionId;
        // Example: id 10001 becomes "kf10001", and id 523 becomes "ts523".
        if (id == 10000 || id == 10001) {
            sessionId = "kf" + id;
        } else {
            sessionId = "ts" + id;
        }
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                            Log.w("hurry", "从新登陆：onSuccess");
                    }

                    @Override
                    public void onFailed(int code) {
                            Log.w("hurry", "从新登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable exception) {
                            Log.w("hurry", "从新登陆：onException");
                    }
                };
        // The callback only logs the outcome. Nothing waits on it, so postUI navigates away
        // whether or not the chat login succeeds.
        NIMClient.getService(AuthService.class).login(new LoginInfo(sessionId, token)).setCallback(callback);
    }

    //主线程更新
    private void postUI(Message msg) {
        // The dialog is dismissed first so that every outcome, including parse failures, clears
        // the loading state.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (msg.what) {
            case 49://登录
                JSONObject object = (JSONObject) msg.obj;
                try {
                    String _mobile = object.getString("mobile");

                    //从新登录网易云
                    long _id;
                    // Mobiles "10000" and "10001" use the mobile number itself as the id. All
                    // others use userId, for example userId 42 giving session "ts42".
                    if (_mobile.equals("10000") || _mobile.equals("10001")) {
                        _id = Integer.valueOf(_mobile);
                    } else {
                        _id = object.getLong("userId");
                    }
                    String sessionId;
                    if (_id == 10000 || _id == 10001) {
                        sessionId = "kf" + _id;
                    } else {
                        sessionId = "ts" + _id;
                    }
                    // The account is cached before doLoginYX starts the chat login.
                    DemoCache.setAccount(sessionId);
                    DemoCache.setContext(getApplicationContext());
                    if (_mobile.equals("10000") || _mobile.equals("10001")) {
                        _id = Integer.valueOf(_mobile);
                    } else {
                        _id = object.getLong("userId");
                    }
                    doLoginYX(_id, object.getString("token"));

                    // Every field is read with a strict getter. If one is missing, the catch shows
                    // a toast and breaks, leaving the user on this screen even though the cache
                    // and chat login above have already run. The password is stored only as its
                    // MyTools.md5 hash.
                    shared.edit().putLong("userId", object.getLong("userId")).putString("mobile", _mobile).putString("avatar", object.getString("avatar")).putString("nickname", object.getString("nickname")).putString("token", object.getString("token")).putString("login_pwd", MyTools.md5(mPwd)).putBoolean("passwordBlank", object.getBoolean("passwordBlank")).putString("realname", object.getString("realname")).putInt("sex", object.getInt("sex")).putString("age", object.getString("age")).putInt("bindWechat", object.getInt("bindWechat")).apply();

                    //个推-登录后绑定别名
                    String clientId = PushManager.getInstance().getClientid(this);
                    // The push alias is the userId as a string, so pushes can be addressed per
                    // user.
                    Boolean ok = PushManager.getInstance().bindAlias(this,""+object.getLong("userId"));
                    Log.w("hurry","登录:  clientId="+clientId+" 绑定别名是否成功："+object.getLong("userId")+" -->"+ok);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyTools.doToastLong(this, "登陆失败，请稍后重试");
                    break;
                }

                // "visa", "wifi", "return" and "msg" just return to the caller. "custom",
                // "write_tripinfo" and "active" open their target screen first. "collected"
                // reports RESULT_OK to the caller. Any other value falls through to MainActivity.
                switch (mType) {//根据下单页面来的区分跳转页面
                    case "visa"://访问Visa
                    case "wifi"://租赁WIFI
                    case "return"://跳转下单页面去还物品
                    case "msg"://消息
                        finish();
                        return;
                    case "custom":
                        Intent intentCustom = new Intent(this, CustomMain_Activity.class);
                        startActivity(new Intent(intentCustom));
                        finish();
                        return;
                    case "write_tripinfo"://填写行程信息
                        Intent intentWrite = new Intent(this, WriteTripInfo_Activity.class);
                        startActivity(new Intent(intentWrite));
                        finish();
                        return;
                    case "collected"://收藏
                        setResult(RESULT_OK);
                        finish();
                        return;
                    case "active"://直接加入活动过来的
                        Intent intentActive = new Intent(this, Active_Activity.class);
                        // The query suffix comes from MyTools.userIdAndToken2 and is built only
                        // after the preferences above have been written.
                        intentActive.putExtra("url", "https://h5.tripfund.example/activity/index.html" + MyTools.userIdAndToken2(this));
                        startActivity(new Intent(intentActive));
                        finish();
                        return;
                    case "verifyLogin"://在验证码登录之后跳转过来的
                        // After the broadcast, break (not return) lets this case also open
                        // MainActivity below.
                        Intent aciton = new Intent("action_finish_verifylogin");
                        sendBroadcast(aciton);
                        Log.w("hurry","验证码登录跳转过来的");
                        break;
                }
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case 216://密码为空
                // The dialog helper is created lazily. This activity is its listener, so "设置密码"
                // triggers onSure.
                if (showDialogUtil == null) {
                    showDialogUtil = new ShowDialogUtil<>(this);
                }
                showDialogUtil.showPop(null, "该手机号已注册未设密码", null, "设置密码", false, true, this);
                break;
            case 147://密码登录失败
                MyTools.doToastLong(this, msg.obj == null ? "登陆失败，请稍后重试" : msg.obj.toString());
                break;
        }
    }

    @Override
    public void onSure() {//去设密码页面
        // Opens the set-password screen while this login screen stays open underneath.
        Intent intent1 = new Intent(this, RegisterOrForget_Activity.class);
        intent1.putExtra("type", "setpwd");
        intent1.putExtra("returnType", "");
        startActivity(intent1);
    }

    @Override
    public void onCancel() {

    }

    //内部回调
    private static class MyHandler extends Handler {

        private WeakReference<LoginMain_Activity> mActivity;

        MyHandler(LoginMain_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Non-static, so it can read both input fields. Each field has its own instance, but every
     * instance checks both fields, so editing either one re-evaluates the button.
     */
    class EditWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            // Mobile must be 2 to 20 characters and password 6 to 20. For example, mobile "13"
            // with password "abc123" enables the button, while password "abc12" (5 characters)
            // greys it out again.
            if (etMobile.getText().toString().length() > 1
                    && etMobile.getText().toString().length() <= 20
                    && etPwd.getText().toString().length() >= 6
                    && etPwd.getText().toString().length() <= 20) {
                btnLogin.setClickable(true);
                btnLogin.setBackgroundResource(R.drawable.btn_blue);
            } else {
                btnLogin.setClickable(false);
                btnLogin.setBackgroundResource(R.drawable.pic_login_gray);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session analytics. These calls are paired with the ones in onPause.
        MobclickAgent.onPageStart("登录页");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the dialog helper so a later message cannot reuse one built for this instance.
        if (showDialogUtil != null) {
            showDialogUtil = null;
        }
    }
}
