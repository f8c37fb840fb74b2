/*
 * Drives one screen that serves two kinds of flow, chosen by the "type" extra: "register" creates
 * an account, and any other value resets the password. The reset form is titled as set-password
 * for "setpwd" and as forgot-password otherwise. Button clicks build a GET request in doNetWork,
 * and the helper answers through onPostOk or onPostFalse. Those turn the reply into a numbered
 * Message for MyHandler, and postUI then updates the screen. A successful submit stores the
 * returned profile, starts the IM login, binds a push alias and routes by the "returnType" extra.
 * A 60-second CountDownTimer locks the code button, and onDestroy clears pending messages and the
 * timer.
 */
package com.caldadex.login_regist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.caldadex.Agreements_Activity;
import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.mine.SelectCountry_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.ShowDialogUtil;
import com.caldadex.uikit.CustomAttachParser;
import com.caldadex.uikit.DemoCache;
import com.caldadex.uikit.SessionHelper;
import com.caldadex.views.dialog.LoadingDialog;
import com.caldadex.webview.Active_Activity;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册或忘记密码页面
 */

public class RegisterOrForget_Activity extends Activity implements View.OnClickListener,
         OKHttpHelper.OkHttpListener, ShowDialogUtil.OnShowDialogListener {

    /**
     * Request tags passed to OKHttpHelper.doGet and handed back to onPostOk, so each response is
     * routed to its step. The two code tags differ only in which SMS endpoint is called.
     */
    private static final int TAG_VERIFYCODE_REGISTER = 10;// 注册获取验证码
    private static final int TAG_VERIFYCODE_FORGET = 11;// 忘记密码获取验证码
    private static final int TAG_RIGISTER_DO = 12;// 注册
    private static final int TAG_FORGET_DO = 13;// 忘记密码

    /**
     * Compared in initViews, onClick and postUI with "homepage", "return", "active" and
     * "verifyLogin". After a successful submit, any other value opens MainActivity.
     */
    private String returnType = "";// 区分登陆；判断到达该页面的入口
    private TextView btnGetCode;
    /**
     * Dialling code sent with every request. It starts as 86 and is replaced by the value
     * SelectCountry_Activity returns to onActivityResult.
     */
    private String districtId = "86";
    private Button btnRegister;
    /**
     * Only "register" is tested directly; every other value takes the password-reset side of each
     * choice.
     */
    private String mType;// 判断注册或者忘记密码
    /**
     * Snapshots of the inputs taken at click time. doNetWork builds the URL from them, and postUI
     * hashes the same mPwd for storage.
     */
    private String mMobile = "", mPwd = "";
    private EditText etMobile, etCode, etPwd, etInvitationCode;
    private TextView tvCountryCode, tvCountry;

    private LoadingDialog loadingDialog = null;
    private OKHttpHelper<RegisterOrForget_Activity> okHttpHelper;
    private ShowDialogUtil<RegisterOrForget_Activity> showDialogUtil;
    private SharedPreferences shared = null;
    /**
     * Static handler that keeps only a weak reference, so queued network results don't hold a
     * destroyed activity.
     */
    private final MyHandler handler = new MyHandler(this);
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme2(this);
        setContentView(R.layout.act_register_forget);
        // postUI writes the returned profile into this file after a successful register or reset.
        shared = getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
        mType = getIntent().getStringExtra("type");
        returnType = getIntent().getStringExtra("returnType");
        initViews();
    }

    /**
     * Binds every view. When mType is not "register" it hides the invitation-code and agreement
     * rows and relabels the form for a new password. The go-home and to-login links are shown only
     * when returnType is "homepage".
     */
    private void initViews() {
        TextView tvToLogin = (TextView) findViewById(R.id.tv_register_toLogin);
        TextView tvGoHomepage = (TextView) findViewById(R.id.tvRegister_goHomepage);
        LinearLayout linInvitationCode = (LinearLayout) findViewById(R.id.linRegister_invitationCode);
        etInvitationCode = (EditText) findViewById(R.id.etRegister_invitationCode);
        TextView tvDivideInvited = (TextView) findViewById(R.id.tvDivide_invited);
        TextView tvAgreement = (TextView) findViewById(R.id.tv_register_agreement);
        LinearLayout linAgreement = (LinearLayout) findViewById(R.id.lin_register_agreement);
        tvCountryCode = (TextView) findViewById(R.id.tvRegister_countryCode);
        ImageView ivBack = (ImageView) findViewById(R.id.ivRegister_back);
        TextView tvTitle = (TextView) findViewById(R.id.tvRegister_title);
        tvCountry = (TextView) findViewById(R.id.tvRegister_country);
        TextView tvPwd = (TextView) findViewById(R.id.tvRegister_pwd);
        etMobile = (EditText) findViewById(R.id.etRegister_mobile);
        etCode = (EditText) findViewById(R.id.etRegister_code);
        etPwd = (EditText) findViewById(R.id.etRegister_pwd);
        btnGetCode = (TextView) findViewById(R.id.btnRegister_getcode);
        btnRegister = (Button) findViewById(R.id.btnRegister_send);
        if (!mType.equals("register")) {
            linInvitationCode.setVisibility(View.GONE);
            tvDivideInvited.setVisibility(View.GONE);
            linAgreement.setVisibility(View.GONE);
            // "setpwd" is the mode onSure starts this screen with; any other non-register type is
            // titled as forgot-password.
            tvTitle.setText(mType.equals("setpwd") ? "设置密码" : "忘记密码？");
            tvPwd.setText(getResources().getString(R.string.pwd_new));
            etPwd.setHint(getResources().getString(R.string.pwd_new_input));
            btnRegister.setText(getResources().getString(R.string.sure_forget));
        }

        if (returnType.equals("homepage")) {
            tvGoHomepage.setVisibility(View.VISIBLE);
            tvToLogin.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);
            tvGoHomepage.setOnClickListener(this);
            tvToLogin.setOnClickListener(this);
        }

        // Each field gets its own watcher, and each watcher rechecks all three fields, so the
        // submit button reflects the whole form whichever field changes.
        etCode.addTextChangedListener(new RegisterWatcher());
        etPwd.addTextChangedListener(new RegisterWatcher());
        etMobile.addTextChangedListener(new RegisterWatcher());

        tvAgreement.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // Starts disabled; RegisterWatcher is the only code that enables it, once all lengths are
        // in range.
        btnRegister.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivRegister_back:
                // With returnType "homepage" the back arrow is hidden, but if this runs it opens
                // MainActivity before finishing instead of only closing.
                if (returnType.equals("homepage")) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            case R.id.tvRegister_goHomepage:
                MobclickAgent.onEvent(getApplicationContext(), "event_click_laterregister");
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tvRegister_country:
                // onActivityResult does not check request code 11; any returned Intent updates the
                // country.
                startActivityForResult(new Intent(this, SelectCountry_Activity.class), 11);
                break;
            case R.id.btnRegister_getcode:// 获取验证码
                mMobile = etMobile.getText().toString();
                // Rejects only 0 or 1 characters and leaves the number's format to the server. For
                // example, "1" shows the toast, while "12" is sent.
                if (mMobile.length() <= 1) {
                    MyTools.doToastShort(this, "请输入正确的手机号");
                } else {
                    // The dialog is created once and reused; postUI dismisses it whichever message
                    // comes back.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                    }
                    loadingDialog.show();
                    if (mType.equals("register")) {
                        doNetWork(TAG_VERIFYCODE_REGISTER);
                    } else {
                        doNetWork(TAG_VERIFYCODE_FORGET);
                    }
                }
                break;
            case R.id.btnRegister_send:
                mMobile = etMobile.getText().toString();
                mPwd = etPwd.getText().toString();
                // Repeats the 6 to 20 password length rule from RegisterWatcher. For example, a
                // 5-character password shows the toast and sends nothing.
                if (mPwd.length() < 6 || mPwd.length() > 20) {
                    MyTools.doToastShort(this, "密码为6-20位");
                } else {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                    }
                    loadingDialog.show();
                    if (mType.equals("register")) {
                        MobclickAgent.onEvent(getApplicationContext(), "event_click_register");
                        doNetWork(TAG_RIGISTER_DO);
                    } else {
                        doNetWork(TAG_FORGET_DO);
                    }
                }
                break;
            case R.id.tv_register_toLogin:
                MobclickAgent.onEvent(getApplicationContext(), "event_click_tologin");
                intent = new Intent(this, VerifyCodeLogin_Activity.class);
                intent.putExtra("type", "register");
                startActivity(new Intent(intent));
                finish();
                break;
            case R.id.tv_register_agreement:
                startActivity(new Intent(this, Agreements_Activity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the GET URL for the tag from the current values and passes it to the lazily created
     * helper, which returns the same tag to onPostOk or onPostFalse. Typed text is passed through
     * Uri.encode, the password is sent only as its MyTools.md5 digest, and districtId is appended
     * as is.
     */
    private void doNetWork(int tag) {
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        String url = "";
        switch (tag) {
            case TAG_VERIFYCODE_REGISTER:
                url = "https://api.app.example/services/sms/sendRegisterCode.do?districtId=" + districtId + "&mobile=" + Uri.encode(mMobile);
                break;
            case TAG_VERIFYCODE_FORGET:
                url = "https://api.app.example/services/sms/sendFindPwdCode.do?districtId=" + districtId + "&mobile=" + Uri.encode(mMobile);
                break;
            case TAG_RIGISTER_DO:
                // The channel is read from the app's UMENG_CHANNEL meta-data. If that entry is
                // absent, getAppMetaData returns null and string concatenation appends the text
                // "null".
                url = "https://api.app.example/services/account/register.do?mobile=" + Uri.encode(mMobile) + "&password="
                        + MyTools.md5(mPwd) + "&verifyCode=" + Uri.encode(etCode.getText().toString()) + "&appId=1&countryCode="
                        + districtId + "&invitedCode=" + Uri.encode(etInvitationCode.getText().toString())
                        + "&channel=" + getAppMetaData(this, "UMENG_CHANNEL");
                break;
            case TAG_FORGET_DO:
                url = "https://api.app.example/services/account/findPassword.do?mobile=" + Uri.encode(mMobile)
                        + "&newPwd=" + MyTools.md5(mPwd) + "&verifyCode=" + Uri.encode(etCode.getText().toString());
                break;
        }
        okHttpHelper.doGet(url, this, tag);
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        switch (tag) {
            case TAG_VERIFYCODE_REGISTER:
                try {
                    JSONObject jsonObject = result.getJSONObject("result");
                    // For a register code request, passwordBlank true makes postUI offer the
                    // set-password dialog (216), while false takes the code-sent path (196).
                    if (jsonObject.getBoolean("passwordBlank")) {
                        handler.sendEmptyMessage(216);
                    } else {
                        handler.sendEmptyMessage(196);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body without the expected fields is reported like a network failure.
                    // Because no obj is attached, postUI shows its default error text.
                    handler.sendEmptyMessage(147);
                }
                break;
            case TAG_VERIFYCODE_FORGET:
                // The forgot-password code reply is not parsed; any successful response is treated
                // as sent.
                handler.sendEmptyMessage(245);
                break;
            case TAG_FORGET_DO:
            case TAG_RIGISTER_DO:
                // Register and reset share message 49, which carries the "result" object that
                // postUI reads the profile from.
                Message message = new Message();
                message.what = 49;
                try {
                    message.obj = result.getJSONObject("result");
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
                break;
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        // The helper's error text goes in obj so postUI shows it instead of the default message.
        Message message = handler.obtainMessage();
        message.what = 147;
        message.obj = e;
        handler.sendMessage(message);
    }

    /****
     * 读取应用 meta-data 中 key 对应的值
     */
    public static String getAppMetaData(Context ctx, String key) {
        // Returns null when the context or key is missing, when the package lookup fails, when
        // there is no meta-data bundle, or when the key holds no string value.
        String resultData = null;
        if (ctx != null && !TextUtils.isEmpty(key)) {
            try {
                PackageManager packageManager = ctx.getPackageManager();
                if (packageManager != null) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            resultData = applicationInfo.metaData.getString(key);
                        }
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return resultData;
    }

    private void timeDown() {
        // Counts down 60 s in 1 s ticks, and the label shows whole seconds by truncating. For
        // example, 45500 ms left shows "45S". postUI made the button unclickable before starting,
        // and only onFinish restores it.
        countDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setText((millisUntilFinished / 1000) + "S");
                btnGetCode.setBackgroundResource(R.drawable.btn_gray3);
            }

            @Override
            public void onFinish() {
                btnGetCode.setClickable(true);
                btnGetCode.setBackgroundResource(R.drawable.btn_code_blue);
                btnGetCode.setTextColor(getResources().getColor(R.color.blue_code));
                btnGetCode.setText("获取验证码");
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            tvCountry.setText(data.getStringExtra("country"));
            districtId = data.getStringExtra("districtId");
            tvCountryCode.setText("+" + districtId);
        }
    }

    /****
     * 登录网易云信
     *
     * @param id
     * @param token
     */
    public void doLoginYX(final long id, String token) {
        // 登录
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.w("hurry", "从新登陆：onSuccess");
                        // On success the account stored in DemoCache is the same "ts"-prefixed id,
                        // and the UI kit is set up only after that.
                        DemoCache.setContext(RegisterOrForget_Activity.this);
                        DemoCache.setAccount("ts" + id);
                        initUIKit();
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
        // The IM account is the server userId prefixed with "ts". postUI does not wait for this
        // callback, so the screen moves on whether the login succeeds or fails, and failures are
        // only logged.
        NIMClient.getService(AuthService.class).login(new LoginInfo("ts" + id, token))
                .setCallback(callback);
    }

    /**
     * Hands the UI kit the two providers below, then sets up session customisation and the custom
     * attachment parser.
     */
    private void initUIKit() {
        // 初始化
        NimUIKit.init(this, infoProvider, contactProvider);
        // IM 会话窗口的定制初始化。
        SessionHelper.init();
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

    /**
     * Answers the UI kit's user lookups from the local cache. On a miss it starts a remote fetch
     * with no callback and still returns null for this call.
     */
    private UserInfoProvider infoProvider = new UserInfoProvider() {
        @Override
        public UserInfo getUserInfo(String account) {
            UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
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
            // Every team gets the same group drawable; the result is null if that drawable is not
            // a bitmap.
            Drawable drawable = getResources().getDrawable(R.drawable.nim_avatar_group);
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                return bd.getBitmap();
            }
            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            // Goes through getUserInfo, so an unknown account may start a remote fetch and yields
            // null here.
            UserInfo user = getUserInfo(account);
            return (user != null) ? ImageLoaderKit.getNotificationBitmapFromCache(user) : null;
        }

        /**
         * 消息通知内容，开发者可以自定义
         */
        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            String nick = null;
            // One-to-one chats use the alias; team chats try the team nickname first, then the
            // alias. Other session types leave nick null.
            if (sessionType == SessionTypeEnum.P2P) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = NimUserInfoCache.getInstance().getAlias(account);
                }
            }
            // 返回null，交给sdk处理。如果对方有设置nick，sdk会显示nick
            if (TextUtils.isEmpty(nick)) {
                return null;
            }

            return nick;
        }
    };

    /**
     * Serves the friend list, count and display names straight from the IM caches. The list is a
     * new ArrayList copy and is empty when there are no friends.
     */
    private ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
            List<NimUserInfo> nimUsers = NimUserInfoCache.getInstance().getAllUsersOfMyFriend();
            List<UserInfoProvider.UserInfo> users = new ArrayList<>(nimUsers.size());
            if (!nimUsers.isEmpty()) {
                users.addAll(nimUsers);
            }

            return users;
        }

        @Override
        public int getMyFriendsCount() {
            return FriendDataCache.getInstance().getMyFriendCounts();
        }

        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }
    };

    /**
     * UI线程
     *
     * @param msg
     */
    private void postUI(Message msg) {
        // Every message dismisses the loading dialog first. Then 147 shows an error, 196 and 245
        // start the resend lock, 49 completes a register or reset, and 216 offers the set-password
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        switch (msg.what) {
            case 147:
                // obj holds onPostFalse's error text; parse failures send no obj and fall back to
                // the default.
                MyTools.doToastShort(this, msg.obj == null ? "网络有误，请稍后重试" : msg.obj.toString());
                break;
            case 196:// 验证码
            case 245:
                MyTools.doToastShort(this, "验证码已发送，请注意查收");
                // The button is locked before the timer starts, so no new code can be requested
                // during the 60 s.
                btnGetCode.setClickable(false);
                btnGetCode.setTextColor(Color.parseColor("#ffffff"));
                timeDown();
                break;
            case 49:
                JSONObject obj = (JSONObject) msg.obj;
                Intent intentActive;
                try {
                    // Any missing field throws JSONException. That skips the apply call, so
                    // nothing is saved and the screen stays open, though an IM login already
                    // started here carries on.
                    doLoginYX(obj.getLong("userId"), obj.getString("token"));

                    // Each key is read with a strict getter, so the response must contain all of
                    // them. The typed password is stored as the same md5 digest that was sent.
                    shared.edit().putLong("userId", obj.getLong("userId"))
                            .putString("mobile", obj.getString("mobile"))
                            .putString("avatar", obj.getString("avatar"))
                            .putString("nickname", obj.getString("nickname"))
                            .putString("token", obj.getString("token"))
                            .putString("login_pwd", MyTools.md5(mPwd))
                            .putBoolean("passwordBlank", obj.getBoolean("passwordBlank"))
                            .putString("realname", obj.getString("realname"))
                            .putInt("sex", obj.getInt("sex"))
                            .putString("age", obj.getString("age"))
                            .putInt("bindWechat", obj.getInt("bindWechat"))
                            .apply();

                    // 推送绑定别名
                    String clientid = PushManager.getInstance().getClientid(this);
                    // The alias is the userId as text (1024 becomes "1024"), and the result is
                    // only logged.
                    Boolean aBoolean = PushManager.getInstance().bindAlias(RegisterOrForget_Activity.this, obj.getLong("userId") + "");
                    Log.w("hurry", "注册:  clientId=" + clientid + " 绑定别名是否成功：" + obj.getLong("userId") + " -->" + aBoolean);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    MyTools.doToastShort(this, "网络有误，请稍后重试");
                    return;
                }


                // For a reset, this sends the same finish broadcast as the "verifyLogin" branch
                // and sets result 833 before the routing below.
                if (!mType.equals("register")) {
                    MyTools.doToastShort(this, "新密码设置成功!");
                    sendBroadcast(new Intent("action_finish_verifylogin"));
                    setResult(833);
                }
                MobclickAgent.onEvent(getApplicationContext(), "event_click_registerok");
                // Routes by entry point. "return" sets 833 only for a registration; "active" opens
                // the web activity with user id and token appended; "verifyLogin" broadcasts
                // finish and sets 833; any other value opens MainActivity. The screen then
                // finishes in every case.
                switch (returnType) {
                    case "return":
                        if (mType.equals("register")) {
                            setResult(833);
                        }
                        break;
                    case "active":
                        intentActive = new Intent(this, Active_Activity.class);
                        intentActive.putExtra("url", "https://h5.tripfund.example/activity/index.html" + MyTools.userIdAndToken2(this));
                        startActivity(new Intent(intentActive));
                        break;
                    case "verifyLogin":
                        sendBroadcast(new Intent("action_finish_verifylogin"));
                        setResult(833);
                        break;
                    default:
                        intentActive = new Intent(this, MainActivity.class);
                        startActivity(intentActive);
                        break;
                }
                finish();
                break;
            case 216:// 该手机已注册未设密码，弹出提示
                // Created once and reused; this activity receives the dialog's onSure and
                // onCancel.
                if (showDialogUtil == null) {
                    showDialogUtil = new ShowDialogUtil<>(this);
                }
                showDialogUtil.showPop(null, "该手机号已注册未设密码", null,
                        "设置密码", false, true, this);
                break;
        }
    }

    @Override
    public void onSure() {
        Intent intent = new Intent(this, RegisterOrForget_Activity.class);
        intent.putExtra("type", "setpwd");
        intent.putExtra("returnType", "");
        startActivity(intent);
    }

    @Override
    public void onCancel() {

    }

    private static class MyHandler extends Handler {

        private WeakReference<RegisterOrForget_Activity> mActivity;

        MyHandler(RegisterOrForget_Activity activity) {
            mActivity = new WeakReference<RegisterOrForget_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the message once the activity has been collected; onDestroy also clears the
            // queue.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Inner class so it can read all three fields; only afterTextChanged does work.
     */
    class RegisterWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.w("hurry", "afterTextChanged");
            // Enables submit only when the mobile has 2 to 20 characters, the password 6 to 20 and
            // the code at least 4. For example, 11 digits, an 8-character password and a 3-digit
            // code stay grey, and a fourth digit turns it blue.
            if (etMobile.getText().toString().length() <= 1 || etMobile.getText().toString().length() > 20
                    || etPwd.getText().toString().length() < 6 || etPwd.getText().toString().length() > 20
                    || etCode.getText().toString().length() < 4) {
                btnRegister.setClickable(false);
                btnRegister.setBackgroundResource(R.drawable.btn_gray);
                btnRegister.setTextColor(getResources().getColor(R.color.gray_shen2));
            } else {
                btnRegister.setClickable(true);
                btnRegister.setTextColor(getResources().getColor(R.color.white));
                btnRegister.setBackgroundResource(R.drawable.btn_blue);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking and the page-view event are recorded only for registration, and onPause
        // ends the same page so the start and end calls stay paired.
        if (mType.equals("register")) {
            MobclickAgent.onResume(this);
            MobclickAgent.onPageStart("注册页面");
            Log.w("hurry", "注册页面 计数事件");
            MobclickAgent.onEvent(getApplicationContext(), "event_page_regist");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mType.equals("register")) {
            MobclickAgent.onPause(this);
            MobclickAgent.onPageEnd("注册页面");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued results so postUI never runs after destroy, and stops the timer whose
        // ticks update btnGetCode.
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
