/*
 * Runs a sign-in screen where the user enters a phone number and an SMS code, or switches to
 * WeChat or password sign-in. Clicks go through onClick. Network calls go through doNetWork to
 * OKHttpHelper, whose callbacks post message codes 196, 49 or 147 to MyHandler, which hands them
 * to postUI. postUI closes the loading dialog and then does one of three things: starts the
 * 60-second resend countdown, saves the login result and signs in to the NIM messaging service, or
 * shows an error toast. The "type" extra decides which back control is shown and where the screen
 * goes after login, and onDestroy undoes the receiver, pending messages and timer.
 */
package com.caldadex.login_regist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.caldadex.Agreements_Activity;
import com.caldadex.MainActivity;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.custom.CustomMain_Activity;
import com.caldadex.fragment.homepage.WriteTripInfo_Activity;
import com.caldadex.fragment.mine.SelectCountry_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.uikit.DemoCache;
import com.caldadex.views.dialog.LoadingDialog;
import com.caldadex.webview.Active_Activity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeLogin_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener {

    /**
     * Request code passed to startActivityForResult when the country picker is opened from the
     * area-code views.
     */
    private static final int REQUEST_AREACODE = 10;
    public static final int RETURN_TYPE_CODE = 833;
    /**
     * Tags travel with each OKHttpHelper request and come back in onPostOk, so one callback can
     * tell the code request from the login request.
     */
    private static final int TAG_GET_VERIFYCODE = 11;
    private static final int TAG_DO_LOGIN = 12;
    /**
     * Created lazily on the first doNetWork call and reused for later requests.
     */
    private OKHttpHelper<VerifyCodeLogin_Activity> okHttpHelper;
    /**
     * Read from the input at click time, trimmed, and later URI-encoded into the request URLs.
     */
    private String mobile;//手机号
    private String veriyCode;//验证码
    private BroadcastReceiver receiver;

    private LoadingDialog loadingDialog;
    private CountDownTimer countDownTimer;
    /**
     * Messages hold only a weak reference to the activity, so a queued network result does not
     * keep a closed screen alive.
     */
    private final MyHandler handler = new MyHandler(this);
    private EditText etMobile, etVerofyCode;
    private TextView tvAreaCode, tvVerifyCode;
    private Button btnLogin;
    /**
     * Country dialling code sent as districtId or countryCode; it stays "86" until the country
     * picker returns another value.
     */
    private String districtId = "86";
    /**
     * Null when the launching intent has no "type" extra; initViews and the post-login switch both
     * branch on it.
     */
    private String mType;

    private static class MyHandler extends Handler {
        private WeakReference<VerifyCodeLogin_Activity> mContent;

        MyHandler(VerifyCodeLogin_Activity av) {
            mContent = new WeakReference<>(av);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are dropped without
            // touching the UI.
            if (mContent.get() != null)
                mContent.get().postUI(msg);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme2(this);
        setContentView(R.layout.act_login_verify);
        // Must be read before initViews, which chooses the visible back control from it.
        mType = getIntent().getStringExtra("type");
        initViews();
        // Registered here and unregistered in onDestroy, so the finish broadcast can close this
        // screen from elsewhere.
        initReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack_verifyLogin:
                // The back icon only gets a click listener when mType is non-empty, so mType is
                // not null here; "signout" and "register" reopen MainActivity before closing.
                if (mType.equals("signout") || mType.equals("register")) {
                    startActivity(new Intent(VerifyCodeLogin_Activity.this, MainActivity.class));
                }
                finish();
                break;
            // Shown only when there is no "type" extra; it enters MainActivity without signing in.
            case R.id.tv_verifyLogin_toLook:
                Intent intent = new Intent(VerifyCodeLogin_Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_verifyLogin_areacode:
            case R.id.iv_verifyLogin_areacode:
                // The chosen code comes back through onActivityResult.
                startActivityForResult(new Intent(this, SelectCountry_Activity.class), REQUEST_AREACODE);
                break;
            case R.id.tv_verifyLogin_getCode:
                // Only emptiness is checked here; any non-empty text is sent to the server.
                mobile = etMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)){
                    MyTools.doToastShort(this,"请输入手机号");
                    return;
                }
                MyTools.hideInput(VerifyCodeLogin_Activity.this,etMobile);
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                }
                loadingDialog.show();
                doNetWork(TAG_GET_VERIFYCODE);
                break;
            case R.id.btn_verifyLogin_login:
                // No checks happen here; EditWatcher switches the button's clickable state and
                // background from the field lengths.
                mobile = etMobile.getText().toString().trim();
                veriyCode = etVerofyCode.getText().toString();
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                }
                loadingDialog.show();
                doNetWork(TAG_DO_LOGIN);
                break;
            case R.id.tv_verifyLogin_agreement:
                startActivity(new Intent(this, Agreements_Activity.class));
                break;
            case R.id.lin_verifyLogin_wx:
                MyTools.doToastLong(this,"正在获取授权信息，请稍后..");
                MyConstant.WX_TYPE = "login";
                Log.w("hurry","微信登录");
                // WeChat OAuth request with the user-info scope; this activity does not handle the
                // reply.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "caldadex_user_login";
                MyApplication.getInstance().getWXAPI().sendReq(req);
                Log.w("hurry","微信登录1");
                break;
            case R.id.lin_verifyLogin_pwd:
                // Password login is opened with type "verifyLogin", and this screen stays on the
                // back stack.
                Intent intent2 = new Intent(this, LoginMain_Activity.class);
                intent2.putExtra("type", "verifyLogin");
                startActivity(intent2);
                break;
        }
    }


    private void initReceiver() {
        // Any broadcast matching the filter below finishes the activity, whatever its extras.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
                Log.w("hurry", "结束验证码登录界面");
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_verifylogin");
        registerReceiver(receiver, filter);
    }

    /**
     * Builds GET URLs for both requests. The mobile number passes through Uri.encode, but
     * districtId and the code are appended as they are; for example mobile "138 0000" becomes
     * "138%200000".
     */
    private void doNetWork(int tag) {
        if (okHttpHelper == null)
            okHttpHelper = new OKHttpHelper<>(this);
        String url;
        switch (tag) {
            case TAG_GET_VERIFYCODE:
                url = "https://api.app-service.example/services/sms/sendLoginCode.do?districtId="+districtId+"&mobile=" + Uri.encode(mobile)+"&appId=1";
                okHttpHelper.doGet(url, this, tag);
                break;
            case TAG_DO_LOGIN:
                url = "https://api.app-service.example/services/login/loginByVerifyCode.do?countryCode="+districtId+"&veriyCode=" + veriyCode + "&mobile=" + Uri.encode(mobile)+"&appId=1";
                okHttpHelper.doGet(url, this, tag);
                break;
        }
    }
    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        switch (tag) {
            case TAG_GET_VERIFYCODE:
                handler.sendEmptyMessage(196);
                break;
            case TAG_DO_LOGIN:
                try {
                    // If "result" is missing, 147 is posted so the loading dialog closes.
                    JSONObject jsonData = result.getJSONObject("result");
                    Message msg = handler.obtainMessage();
                    msg.what = 49;
                    msg.obj = jsonData;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
                break;
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        Message msg = handler.obtainMessage();
        msg.what = 147;
        msg.obj = e;
        handler.sendMessage(msg);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            districtId = data.getStringExtra("districtId");
            tvAreaCode.setText("+" + districtId);
        }
    }

    private void initViews(){
        // Only one of the back icon and the "to look" text is shown and clickable, chosen by
        // whether mType is empty.
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_verifyLogin);
        TextView tvToLook = (TextView) findViewById(R.id.tv_verifyLogin_toLook);
        etMobile = (EditText) findViewById(R.id.et_verifyLogin_mobile);
        etVerofyCode = (EditText) findViewById(R.id.et_verifyLogin_code);
        tvAreaCode = (TextView) findViewById(R.id.tv_verifyLogin_areacode);
        tvVerifyCode = (TextView) findViewById(R.id.tv_verifyLogin_getCode);
        btnLogin = (Button) findViewById(R.id.btn_verifyLogin_login);

        tvAreaCode.setOnClickListener(this);
        tvVerifyCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.iv_verifyLogin_areacode).setOnClickListener(this);
        findViewById(R.id.tv_verifyLogin_agreement).setOnClickListener(this);
        findViewById(R.id.lin_verifyLogin_wx).setOnClickListener(this);
        findViewById(R.id.lin_verifyLogin_pwd).setOnClickListener(this);

        if (TextUtils.isEmpty(mType)){
            ivBack.setVisibility(View.GONE);
            tvToLook.setVisibility(View.VISIBLE);
            tvToLook.setOnClickListener(this);
        }else {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(this);
            tvToLook.setVisibility(View.GONE);
        }

        // One watcher class serves both fields because it reads both fields each time either one
        // changes.
        etMobile.addTextChangedListener(new EditWatcher());
        etVerofyCode.addTextChangedListener(new EditWatcher());
    }
    private void postUI(Message msg) {
        // The dialog is closed first for every message code, so success and failure both end the
        // loading state.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        long _id;
        String sessionId;
        switch (msg.what) {
            case 196:
                MyTools.doToastShort(VerifyCodeLogin_Activity.this,"验证码已发送，请注意查收");
                // The resend text stays unclickable until the countdown's onFinish re-enables it.
                tvVerifyCode.setClickable(false);
                tvVerifyCode.setTextColor(Color.parseColor("#ffffff"));
                timeDown();
                break;
            case 49:
                JSONObject object = (JSONObject) msg.obj;
                try {
                    String _mobile = object.getString("mobile");//mobile
                    // Mobiles "10000" and "10001" use the number itself as the id; others use
                    // userId. For example, userId 52 gives "ts52", while mobile "10001" gives
                    // "kf10001".
                    _id = _mobile.equals("10000") || _mobile.equals("10001") ? Integer.valueOf(_mobile) : object.getLong("userId");
                    sessionId = (_id == 10000L || _id == 10001L ? "kf" : "ts") + _id;
                    DemoCache.setAccount(sessionId);
                    DemoCache.setContext(getApplicationContext());
                    // doLoginYX rebuilds the same "kf"/"ts" session id from this id.
                    doLoginYX(_mobile.equals("10000") || _mobile.equals("10001") ? Integer.valueOf(_mobile) : object.getLong("userId"), object.getString("token"));
                    SharedPreferences shared = getSharedPreferences("shared_caldadex", 0);
                    // Each key must be present in the JSON. A missing one throws before apply(),
                    // so nothing is saved, although DemoCache and the NIM login above have already
                    // run.
                    shared.edit().putLong("userId", object.getLong("userId"))
                            .putString("mobile", _mobile)
                            .putString("avatar", object.getString("avatar"))
                            .putString("nickname", object.getString("nickname"))
                            .putString("token", object.getString("token"))
                            .putBoolean("passwordBlank", object.getBoolean("passwordBlank"))
                            .putString("realname", object.getString("realname"))
                            .putInt("sex",object.getInt("sex"))
                            .putString("age",object.getString("age"))
                            .putInt("bindWechat",object.getInt("bindWechat"))
                            .apply();
                    String clientId = PushManager.getInstance().getClientid(this);
                    // The push alias is the userId as text, so pushes can target this user.
                    Boolean ok = PushManager.getInstance().bindAlias(this, "" + object.getLong("userId"));
                    Log.w("hurry", "登录:  clientId=" + clientId + " 绑定别名是否成功：" + object.getLong("userId") + " -->" + ok);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyTools.doToastShort(VerifyCodeLogin_Activity.this, "请检查网络后重试！");
                    break;
                }
                // The navigation below runs only when parsing above completed.
                if (!TextUtils.isEmpty(mType)) {
                    switch (mType) {
                        case "collected":
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case "visa":
                        case "wifi":
                        case "return":
                        case "msg":
                            finish();
                            break;
                        case "write_tripinfo":
                            Intent intentWrite = new Intent(this, WriteTripInfo_Activity.class);
                            startActivity(new Intent(intentWrite));
                            finish();
                            break;
                        case "custom":
                            Intent intentCustom = new Intent(this, CustomMain_Activity.class);
                            startActivity(new Intent(intentCustom));
                            finish();
                            break;
                        case "active":
                            Intent intentActive = new Intent(this, Active_Activity.class);
                            // userIdAndToken2 is called after apply(), which updates the in-memory
                            // preferences at once, so it can read the values just written.
                            intentActive.putExtra("url", "https://h5.tripfund.example/activity/index.html" + MyTools.userIdAndToken2(this));
                            startActivity(new Intent(intentActive));
                            finish();
                            break;
                        default:
                            this.startActivity(new Intent(VerifyCodeLogin_Activity.this, MainActivity.class));
                            this.finish();
                    }
                } else {
                    this.startActivity(new Intent(VerifyCodeLogin_Activity.this, MainActivity.class));
                    this.finish();
                }
                break;
            case 147:
                // A null msg.obj, as posted from onPostOk's parse failure, falls back to the
                // default network message.
                MyTools.doToastShort(VerifyCodeLogin_Activity.this,msg.obj == null ? "请检查网络后重试！" : msg.obj.toString());
                break;
        }
    }
    class EditWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The login button is enabled when the mobile is 2–20 characters and the code is
            // exactly 6. For example, "13800000000" with "123456" enables it, and "12345" disables
            // it again.
            if(etMobile.getText().toString().length()>1 && etMobile.getText().toString().length()<=20 && etVerofyCode.getText().toString().length()==6){
                btnLogin.setClickable(true);
                btnLogin.setBackgroundResource(R.drawable.btn_blue);
            }else {
                btnLogin.setClickable(false);
                btnLogin.setBackgroundResource(R.drawable.pic_login_gray);
            }
        }
    }
    private void timeDown() {
        // Counts down 60 seconds in 1-second ticks, showing whole seconds left; for example, 42000
        // ms remaining shows "42S".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvVerifyCode.setText(millisUntilFinished / 1000 + "S");
                tvVerifyCode.setBackgroundResource(R.drawable.btn_gray_touming2);
                tvVerifyCode.setTextColor(Color.parseColor("#bcbdc3"));
            }

            @Override
            public void onFinish() {
                // Restores the clickable "get code" state so a new code can be requested.
                tvVerifyCode.setClickable(true);
                tvVerifyCode.setBackgroundResource(R.drawable.btn_white_touming2);
                tvVerifyCode.setTextColor(getResources().getColor(R.color.white2));
                tvVerifyCode.setText("获取验证码");
            }
        }.start();
    }



    /**
     * 登陆网易云信
     */
    public void doLoginYX(long id, final String token) {
        // Must match the prefix rule used in postUI so the NIM account equals the one stored in
        // DemoCache.
        String sessionId = (id == 10000L || id == 10001L ? "kf" : "ts") + id;
        final String token1 = token;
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

        // The login result is only logged; failures are not retried or shown to the user.
        NIMClient.getService(AuthService.class).login(new LoginInfo(sessionId, token1)).setCallback(callback);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending handler messages below stops postUI from running on this destroyed
        // activity, and cancelling the timer stops ticks from touching its views.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
