/*
 * Lets a user who signed in through WeChat bind a mobile number: it requests an SMS code, then
 * posts the WeChat profile from the launching Intent together with the mobile number and code to
 * the login service. OKHttpHelper reports each result to onPostOk or onPostFalse with the request
 * tag, and those methods forward numbered messages to a static Handler holding only a weak
 * reference, whose handleMessage calls postUI to update the views. On a successful bind the
 * returned session fields are stored in SharedPreferences, a push alias is bound, the NetEase IM
 * login starts, and MainActivity opens. The IM login callback then initialises the UI kit with the
 * user-info and contact providers defined at the end.
 */
package com.caldadex.login_regist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.mine.SelectCountry_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.uikit.CustomAttachParser;
import com.caldadex.uikit.DemoCache;
import com.caldadex.uikit.SessionHelper;
import com.caldadex.views.dialog.LoadingDialog;
import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
*微信登录 绑定手机号码
*/

public class BindMobileForWXLogin_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener {
    /**
     * tvCountry shows the country name and tvCountryCode shows "+" plus the district code;
     * onActivityResult updates both.
     */
    private TextView tvCountry, tvGetCode, tvCountryCode;// 国籍
    private EditText etMobile, etCode;
    private Button btnBInd;
    private LoadingDialog loadingDialog;
    /**
     * Tags are handed to OKHttpHelper and come back in onPostOk and onPostFalse to choose the
     * branch.
     */
    private final int TAG_GET_CODE = 10, TAG_BIND = 11;
    /**
     * Passed to startActivityForResult when opening the country picker.
     */
    private final int REQUEST_CODE_COUNTRY = 12;
    /**
     * District code sent with both requests until a country is picked; onActivityResult replaces
     * it with the "districtId" extra.
     */
    private String countryCode = "86";// 国家区号

    /**
     * Created on the first request in doNetWork and reused after that.
     */
    private OKHttpHelper<BindMobileForWXLogin_Activity> okHttpHelper;
    /**
     * Created while the activity is constructed, so it delivers to that thread's looper; the weak
     * reference lets the activity be collected while messages are pending.
     */
    private final Myhandler handler = new Myhandler(this);
    /**
     * Null until a code has been sent; timeDown assigns it.
     */
    private CountDownTimer timer;

    @Override
    protected void onDestroy() {
        // Stops further onTick and onFinish calls, which would otherwise touch this destroyed
        // activity's views.
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        MyTools.setTheme(this);
        setContentView(R.layout.act_bindmobile);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_bindMobile:// 返回
                this.finish();
                break;
            case R.id.lin_bindMobile_country:
                startActivityForResult(new Intent(this, SelectCountry_Activity.class), REQUEST_CODE_COUNTRY);
                break;
            case R.id.tv_bindMobile_getcode: {// 获取验证码
                String _mobile = etMobile.getText().toString();
                // An empty number returns here, before the view is disabled, so the get-code
                // control stays usable.
                if (TextUtils.isEmpty(_mobile)) {
                    MyTools.doToastShort(this, "请输入手机号");
                    return;
                }
                // Blocks a second request; postUI re-enables it on message 147, and the
                // countdown's onFinish does so after a success.
                tvGetCode.setClickable(false);
                // One dialog is created on demand and shared by both requests; postUI dismisses it
                // for every message.
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                loadingDialog.showDialog("获取验证码..");
                doNetWork(TAG_GET_CODE, _mobile);
            }
            break;
            case R.id.btn_bindMobile_bind:// 绑定
                // Re-enabled by message 216 or 2220; RegisterWatcher also sets this flag whenever
                // either field changes.
                btnBInd.setClickable(false);
                if (loadingDialog == null)
                    loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                loadingDialog.showDialog("正在绑定..");
                // The bind request reads its fields through packData, so no mobile argument is
                // needed here.
                doNetWork(TAG_BIND, "");
                break;
            default:
                break;
        }
    }

    // 封装数据 返回的是：绑定所需要字段的json字符串
    private String packData() {
        // The number is read again at send time, so an edit made after requesting the code is what
        // gets bound.
        String _mobile = etMobile.getText().toString();
        String _verifyCode = etCode.getText().toString();

        JSONObject obj = new JSONObject();
        try {
            // Profile values come from the launching Intent; a missing string extra is null, and
            // org.json's put with a null value leaves the key out, while sex defaults to 1.
            obj.put("avatar", getIntent().getStringExtra("avatar"));
            obj.put("countryCode", countryCode);
            obj.put("mobile", _mobile);
            obj.put("nickname", getIntent().getStringExtra("nickname"));
            obj.put("openId", getIntent().getStringExtra("openId"));
            obj.put("sex", getIntent().getIntExtra("sex", 1));
            obj.put("unionId", getIntent().getStringExtra("unionId"));
            obj.put("verifyCode", _verifyCode);
            obj.put("appId", 1);// 固定参数：1
        } catch (JSONException e) {
            // On failure the partly filled object is still serialised and sent.
            e.printStackTrace();
        }
        return obj.toString();
    }

    // 发起网络请求
    private void doNetWork(int tag, String mobile) {
        if (okHttpHelper == null)
            okHttpHelper = new OKHttpHelper<>(this);
        switch (tag) {
            case TAG_GET_CODE: {// 获取验证码
                // Only the mobile number is URL-encoded; countryCode is appended as is, so with
                // "86" the query reads districtId=86&mobile=<encoded number>.
                String _url = "https://api.service.example/services/sms/sendWechatLoginCode.do?districtId=" + countryCode + "&mobile=" + Uri.encode(mobile);
                okHttpHelper.doGet(_url, this, tag);
            }
            break;
            case TAG_BIND: {// 绑定手机号码
                // The JSON string from packData is posted as the request body.
                okHttpHelper.postJson("https://api.service.example/services/login/wechatLogin.do", packData(), this, tag);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        switch (tag) {
            case TAG_GET_CODE: {
                // Message 49 makes postUI show the sent toast and start the 60-second countdown.
                handler.sendEmptyMessage(49);
            }
            break;
            case TAG_BIND: {
                try {
                    // A missing key throws JSONException and skips every remaining step, including
                    // apply() and the push alias; the IM login has already started if userId and
                    // token were present.
                    JSONObject object = result.getJSONObject("result");
                    // 登陆网易云
                    doLoginYX(object.getLong("userId"), object.getString("token"));
                    // Session fields go into the private "shared_caldadex" file; apply() writes
                    // them to disk asynchronously.
                    SharedPreferences shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
                    shared.edit()
                            .putLong("userId", object.getLong("userId"))
                            .putString("mobile", object.getString("mobile"))
                            .putString("avatar", object.getString("avatar"))
                            .putString("nickname", object.getString("nickname"))
                            .putString("token", object.getString("token"))
                            .putBoolean("passwordBlank", object.getBoolean("passwordBlank"))
                            .putString("realname", object.getString("realname"))
                            .putInt("sex", object.getInt("sex"))
                            .putString("age", object.getString("age"))
                            .putInt("bindWechat", object.getInt("bindWechat"))
                            .apply();
                    // 获取 别名、ClientID
                    String clientId = PushManager.getInstance().getClientid(this);
                    // The alias is the userId as a decimal string, for example 1024 becomes
                    // "1024"; the result is only logged.
                    Boolean ok = PushManager.getInstance().bindAlias(this, object.getLong("userId") + "");
                    Log.w("hurry", "注册:  clientId=" + clientId + " 绑定别名是否成功：" + object.getLong("userId") + " -->" + ok);
                    // Sent only when parsing succeeded, so the success toast and the switch to
                    // MainActivity happen only with stored session data.
                    handler.sendEmptyMessage(216);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No obj is attached, so postUI shows its default bind-failure text.
                    handler.sendEmptyMessage(2220);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onPostFalse(String url, String error, int tag) {
        switch (tag) {
            case TAG_GET_CODE: {
                // The error string rides in msg.obj; postUI shows it, or a default network message
                // when it is null.
                Message msg = handler.obtainMessage();
                msg.what = 147;
                msg.obj = error;
                handler.sendMessage(msg);
            }
            break;
            case TAG_BIND: {
                // Same pattern as the code-request failure, but with message 2220 so the bind
                // control is re-enabled instead.
                Message msg = handler.obtainMessage();
                msg.what = 2220;
                msg.obj = error;
                handler.sendMessage(msg);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data updates the country, whatever the request or result code.
        if (data != null) {
            tvCountry.setText(data.getStringExtra("country"));
            countryCode = data.getStringExtra("districtId");
            tvCountryCode.setText("+" + countryCode);
        }
    }

    // 初始化控件
    private void initViews() {
        tvCountry = (TextView) findViewById(R.id.tv_bindMobile_country);
        tvGetCode = (TextView) findViewById(R.id.tv_bindMobile_getcode);
        tvCountryCode = (TextView) findViewById(R.id.tv_bindMobile_countryCode);

        etMobile = (EditText) findViewById(R.id.et_bindMobile_mobile);
        etCode = (EditText) findViewById(R.id.et_bindMobile_code);
        btnBInd = (Button) findViewById(R.id.btn_bindMobile_bind);

        // All four clickable views route to onClick, which tells them apart by id.
        tvGetCode.setOnClickListener(this);
        btnBInd.setOnClickListener(this);
        findViewById(R.id.ivBack_bindMobile).setOnClickListener(this);
        findViewById(R.id.lin_bindMobile_country).setOnClickListener(this);
        // 监听输入
        etCode.addTextChangedListener(new RegisterWatcher());
        etMobile.addTextChangedListener(new RegisterWatcher());
    }

    // 刷新UI
    private void postUI(Message msg) {
        // The dialog is dismissed before branching, so even an unknown message clears it.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        switch (msg.what) {
            case 49:// 验证码发送成功
                MyTools.doToastShort(this, "验证码已发送，请注意查收");
                // The text turns white here and onFinish restores the blue colour.
                tvGetCode.setTextColor(Color.parseColor("#ffffff"));
                timeDown();
                break;
            case 147:// 验证码发送失败
                tvGetCode.setClickable(true);
                MyTools.doToastShort(this, msg.obj == null ? "获取验证码失败，请检查网络" : msg.obj.toString());
                break;
            case 216:// 绑定手机号成功
                MyTools.doToastShort(this, "绑定成功！");
                btnBInd.setClickable(true);
                // Cleared so any later request would build a new dialog.
                loadingDialog = null;
                // MainActivity is started and this screen is finished, so Back does not return to
                // binding.
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            case 2220:// 绑定手机号失败
                btnBInd.setClickable(true);
                MyTools.doToastShort(this, msg.obj == null ? "绑定失败，请检查网络重试" : msg.obj.toString());
                break;
            default:
                break;
        }
    }

    // 验证码倒计时 60秒
    private void timeDown() {
        // The text uses integer division, so 59,990 ms left shows "59S". The timer is stored
        // and cancelled in onDestroy.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "S");
                // The gray background is set again on every tick while the countdown runs.
                tvGetCode.setBackgroundResource(R.drawable.btn_gray3);
            }

            @Override
            public void onFinish() {
                // Re-enables the control that onClick disabled before the code request.
                tvGetCode.setClickable(true);
                tvGetCode.setBackgroundResource(R.drawable.btn_code_blue);
                tvGetCode.setTextColor(getResources().getColor(R.color.blue_code));
                tvGetCode.setText("获取验证码");
            }
        };
        timer.start();
    }

    /**
     * Static, so it holds no implicit reference to the activity, only the weak one below.
     */
    private static class Myhandler extends Handler {
        private WeakReference<BindMobileForWXLogin_Activity> mContent;

        Myhandler(BindMobileForWXLogin_Activity activity) {
            this.mContent = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped.
            if (mContent.get() != null)
                mContent.get().postUI(msg);
        }
    }

    /**
     * Inner class, so it reads both EditTexts and the bind button directly.
     */
    class RegisterWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.w("hurry", "afterTextChanged");
            // Enables binding when the mobile length is 2 to 20 and the code has at least 4
            // characters; for example an 11-digit number with "123" stays disabled, and a fourth
            // digit enables it.
            if (etMobile.getText().toString().length() > 1 && etMobile.getText().toString().length() <= 20 && etCode.getText().toString().length() >= 4) {
                btnBInd.setClickable(true);
                btnBInd.setTextColor(getResources().getColor(R.color.white));
                btnBInd.setBackgroundResource(R.drawable.btn_blue);
            } else {
                btnBInd.setClickable(false);
                btnBInd.setBackgroundResource(R.drawable.btn_gray);
                btnBInd.setTextColor(getResources().getColor(R.color.gray_shen2));
            }
        }

    }

    /**********************
     * +网易云
     ******************************/
    // IM service sdk init
    private UserInfoProvider infoProvider = new UserInfoProvider() {
        @Override
        public UserInfoProvider.UserInfo getUserInfo(String account) {
            // A cache miss starts a remote fetch with no callback, and this call returns null.
            UserInfoProvider.UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
            if (user == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
            } else {
                Log.w("hurry", "getUserInfo____account=" + account + " 用户头像：" + user.getAvatar() + " 用户名：" + user.getName());
            }
            return user;
        }

        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            // Every team gets the same group icon; a drawable that is not a BitmapDrawable yields
            // null.
            Drawable drawable = getResources().getDrawable(
                    R.drawable.nim_avatar_group);
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            // Goes through getUserInfo, so a cache miss here also starts the remote fetch.
            UserInfoProvider.UserInfo user = getUserInfo(account);
            return (user != null) ? ImageLoaderKit.getNotificationBitmapFromCache(user) : null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            String nick = null;
            // P2P uses the alias, Team prefers the team nickname and falls back to the alias, and
            // any other session type leaves nick null.
            if (sessionType == SessionTypeEnum.P2P) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = NimUserInfoCache.getInstance().getAlias(account);
                }
            }
            // 没有昵称时返回null
            if (TextUtils.isEmpty(nick)) {
                return null;
            }

            return nick;
        }
    };

    // 登录云信
    public void doLoginYX(final long id, final String token) {
        // 登录
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry", "从新登陆：onSuccess");
                        DemoCache.setContext(BindMobileForWXLogin_Activity.this);
                        // The IM account is the userId with a "ts" prefix, for example 1024
                        // becomes "ts1024", matching the login call below.
                        DemoCache.setAccount("ts" + id);// 保存当前账号
                        // The UI kit is set up only after a successful IM login; the failure
                        // callbacks only log.
                        initUIKit();// 初始化云信UI组件
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.w("hurry", "从新登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry", "从新登陆：onException");
                    }
                };

        // Logs in with the prefixed account and the token the bind response returned.
        NIMClient.getService(AuthService.class).login(new LoginInfo("ts" + id, token))
                .setCallback(callback);
    }

    // 初始化云信UI组件
    private void initUIKit() {
        // init 云信SDK ,UI组件
        NimUIKit.init(this, infoProvider, contactProvider);

        // 会话窗口的定制初始化。
        SessionHelper.init();
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    // 通讯录列表定制初始化
    private ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
            // Copies the cached friends into a list of the interface type; with no friends an
            // empty list is returned.
            List<NimUserInfo> nimUsers = NimUserInfoCache.getInstance().getAllUsersOfMyFriend();
            List<UserInfoProvider.UserInfo> users = new ArrayList<>(nimUsers.size());
            if (!nimUsers.isEmpty()) {
                users.addAll(nimUsers);
            }

            return users;
        }

        @Override
        public int getMyFriendsCount() {
            // The count comes from FriendDataCache, while the friend list above comes from
            // NimUserInfoCache.
            return FriendDataCache.getInstance().getMyFriendCounts();
        }

        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }
    };
}
