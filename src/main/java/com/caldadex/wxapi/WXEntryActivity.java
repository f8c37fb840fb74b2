/*
 * Finishes a WeChat login or confirms a share once the WeChat SDK calls back into this activity,
 * then signs the user into the app and the NIM messaging SDK. For a successful login, the returned
 * code starts a chain of background HTTP steps. The steps are: swap the code for a token and
 * openid, check the token, fetch the WeChat profile, then ask the app server whether that openid
 * has a bound mobile number. Each step reports to the main thread through Myhandler with a numeric
 * message, and postUI starts the next step, so the steps run strictly in order and share state
 * through mToken, mOpenid, objUserinfo and isBind. A bound account is saved, logged into NIM and
 * sent to MainActivity; an unbound one goes to the binding screen with its profile; message 147 at
 * any step shows a toast and closes the activity.
 */
package com.caldadex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.login_regist.BindMobileForWXLogin_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.uikit.CustomAttachParser;
import com.caldadex.uikit.DemoCache;
import com.caldadex.uikit.SessionHelper;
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
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Replaced in onCreate by a copy with a 20-second connect timeout; every request in this class
     * goes through that client.
     */
    private OkHttpClient client = null;
    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there; the worker threads and OkHttp callbacks reach the UI only through it.
     */
    private final Myhandler handler = new Myhandler(this);
    /**
     * Filled by getUserInfo from the whole userinfo reply; postUI reads openid from it and, for
     * unbound users, the profile extras.
     */
    private JSONObject objUserinfo;//微信用户信息
    /**
     * mToken and mOpenid are written by login on a worker thread and read by testAccess_token and
     * getUserInfo, which only start after login posts message 49.
     */
    private String mToken;
    private String mOpenid;
    /**
     * Written by the bind-check callback just before it posts 432, and read by postUI when it
     * handles 432 to choose the next screen.
     */
    private boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wxlogin);
        client = new OkHttpClient();
        client = client.newBuilder().connectTimeout(20000, TimeUnit.MILLISECONDS).build();
        Log.w("hury", "WXEntryActivity");
        // handleIntent parses the intent sent by the WeChat app and calls onReq or onResp on this
        // activity; without it no result is ever delivered.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are only logged; the activity stays open.
        String s = baseReq.transaction;
        Log.w("hurry", "onReq:" + s);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.w("hurry", "onResp:   baseResp = " + baseResp.errCode);
        // Every branch except a login ERR_OK finishes the activity at once; a login success keeps
        // it open until the HTTP chain ends in 432 or 147.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                MyTools.doToastShort(this, "授权失败！");
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Any WX_TYPE value other than "login" makes ERR_OK count as a finished share.
                if (MyConstant.WX_TYPE.equals("login")) {
                    Log.w("hurry", "微信成功  登录");
                    // The cast holds only for auth responses, which is why it sits inside the
                    // login branch.
                    String code = ((SendAuth.Resp) baseResp).code;
                    Log.w("hurry", "code: received");
                    newThread(code);//获取token和openId
                } else {
                    MyTools.doToastShort(this, "分享成功");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                MyTools.doToastShort(this, "用户已取消！");
                finish();
                break;
            default:
                MyTools.doToastShort(this, "获取授权信息失败！");
                finish();
                break;
        }
    }

    /**
     * OkHttp's execute blocks, so each step runs on a new thread. The two step names pick the
     * check and profile calls; any other string, such as the WeChat auth code, is sent to login.
     */
    private void newThread(final String code) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case "testAccess_token":
                        testAccess_token();
                        break;
                    case "getUserInfo":
                        getUserInfo();
                        break;
                    default:
                        login(code);
                        break;
                }
            }
        }).start();
    }

    //收到code，登录并获取token和openid
    private void login(String code) {
        // Swaps the one-time auth code for an access token and openid, using grant type
        // authorization_code.
        String _url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + "YOUR_WX_APP_ID"
                + "&secret="
                + "YOUR_WX_APP_SECRET"
                + "&code="
                + code
                + "&grant_type=authorization_code";
        Request request = new Request.Builder()
                .url(_url)
                .build();
        try {
            // Runs on the worker thread. An error reply has no access_token key, so getString
            // throws and the catch posts 147.
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.w("hurry", "获取access_token 返回");
            JSONObject _json = new JSONObject(result);
            mToken = _json.getString("access_token");
            mOpenid = _json.getString("openid");
            // Message 49 makes postUI start testAccess_token on a new thread.
            handler.sendEmptyMessage(49);
        } catch (Exception e) {
            handler.sendEmptyMessage(147);
            e.printStackTrace();
        }
    }

    /**
     * Checks the token and openid pair with sns/auth; only an errmsg of exactly "ok" lets the
     * chain go on.
     */
    private void testAccess_token() {
        String _url = "https://api.weixin.qq.com/sns/auth?access_token="
                + mToken
                + "&openid="
                + mOpenid;
        Request request = new Request.Builder()
                .url(_url)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.w("hurry", "验证access_token 返回：" + result);
            // If errmsg is missing, getString throws and the catch posts 147, the same as a
            // non-"ok" reply.
            if (new JSONObject(result)
                    .getString("errmsg")
                    .equals("ok"))
                handler.sendEmptyMessage(216);
            else
                handler.sendEmptyMessage(147);

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(147);
        }
    }

    /**
     * Fetches the WeChat profile for the checked token; the reply is kept whole, and a missing
     * field only shows up later when postUI reads it.
     */
    private void getUserInfo() {
        String _url = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + mToken
                + "&openid="
                + mOpenid;
        Request request = new Request.Builder()
                .url(_url)
                .build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.w("hurry", "获取用户信息 返回：" + result);
            objUserinfo = new JSONObject(result);
            // Message 324 makes postUI read openid from this profile and start the bind check.
            handler.sendEmptyMessage(324);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(147);
        }
    }

    /**
     * Handed to NimUIKit.init; answers user lookups from NimUserInfoCache.
     */
    private UserInfoProvider infoProvider = new UserInfoProvider() {

        @Override
        public UserInfoProvider.UserInfo getUserInfo(String account) {
            UserInfoProvider.UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
            // On a cache miss it starts a remote fetch with no callback and still returns null, so
            // the caller gets null this time.
            if (user == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
            } else {
                Log.w("hurry", "getUserInfo____account=" + account
                        + " 用户头像：" + user.getAvatar() + " 用户名：" + user.getName());
            }
            return user;
        }

        @Override
        public int getDefaultIconResId() {
            return R.drawable.avatar_def;
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            // Every team gets the same group drawable; null is returned if that resource is not a
            // BitmapDrawable.
            Drawable drawable = getResources().getDrawable(R.drawable.nim_avatar_group);
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                return bd.getBitmap();
            }
            return null;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            // Goes through getUserInfo above, so a cache miss also starts a remote fetch and gives
            // no notifier avatar.
            UserInfoProvider.UserInfo user = getUserInfo(account);
            return (user != null) ? ImageLoaderKit.getNotificationBitmapFromCache(user) : null;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                       SessionTypeEnum sessionType) {
            String nick = null;
            // P2P uses the user's alias. Team tries the team nickname first, then the alias. Other
            // session types leave nick null.
            if (sessionType == SessionTypeEnum.P2P) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = NimUserInfoCache.getInstance().getAlias(account);
                }
            }
            // An empty name becomes null.
            if (TextUtils.isEmpty(nick)) {
                return null;
            }
            return nick;
        }
    };
    /**
     * Handed to NimUIKit.init with infoProvider; reads friends from the NIM caches.
     */
    private ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfoProvider.UserInfo> getUserInfoOfMyFriends() {
            List<NimUserInfo> nimUsers = NimUserInfoCache.getInstance().getAllUsersOfMyFriend();
            // Copied into a list sized to the friend count so the UIKit gets the UserInfo type it
            // expects.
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
     * enqueue runs on an OkHttp thread, so results go back through the handler rather than
     * touching the UI here.
     */
    private void checkBindMopbile(final String openId) {
        String _url = "https://api.service.example/services/login/checkWechatLogin.do?openId=" + openId;

        Request request = new Request.Builder()
                .url(_url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure on the bind check posts 147, the same as any earlier step.
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.w("hurry", "checkBindMopbile  result received");
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("result");
                    // An empty mobile means the openid has no bound account; a missing "mobile"
                    // key throws, and the catch posts 147.
                    if (TextUtils.isEmpty(object.getString("mobile"))) {//没有绑定
                        isBind = false;
                    } else {//已经绑定
                        isBind = true;
                        // Starts the NIM login without waiting for it; message 432 is still
                        // posted, whether the NIM login succeeds or fails.
                        doLoginYX(object.getLong("userId"), object.getString("token"));
                        SharedPreferences sharedPreferences =
                                WXEntryActivity.this.getSharedPreferences("shared_caldadex", MODE_PRIVATE);
                        // Each getX throws if its field is absent; apply is then skipped and 147
                        // posted, though doLoginYX has already been called.
                        sharedPreferences//保存到本地
                                .edit()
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
                        //绑定个推别名
                        String clientId = PushManager.getInstance().getClientid(WXEntryActivity.this);
                        // The push alias is the userId as a decimal string, e.g. 1024 becomes
                        // "1024".
                        Boolean ok = PushManager.getInstance().bindAlias(WXEntryActivity.this, "" + object.getLong("userId"));
                        Log.w("hurry", "注册:  clientId=" + clientId + " 绑定别名是否成功：" + object.getLong("userId") + " -->" + ok);
                    }

                    // Reached for both bound and unbound users; postUI reads isBind to pick the
                    // screen.
                    handler.sendEmptyMessage(432);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
            }
        });
    }


    /**
     * Runs on the main thread. Each code starts the next step: 49 checks the token, 216 fetches
     * the profile, 324 checks binding, 432 navigates and 147 aborts; other codes are ignored.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case 49:
                newThread("testAccess_token");
                break;
            case 216:
                newThread("getUserInfo");
                break;
            case 324:
                try {
                    // The bind check uses the openid from the profile reply, not mOpenid.
                    String openId = objUserinfo.getString("openid");
                    checkBindMopbile(openId);//检查OPENID是否绑定了手机号
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
                break;
            case 432:
                Intent intent = null;
                // isBind is always written by the same callback before it posts 432, so it matches
                // this response.
                if (isBind) {//已经绑定了手机号,直接登录
                    MyTools.doToastShort(WXEntryActivity.this, "登陆成功");
                    intent = new Intent(WXEntryActivity.this, MainActivity.class);
                } else {//未绑定，跳转到号码绑定页面
                    try {
                        intent = new Intent(WXEntryActivity.this, BindMobileForWXLogin_Activity.class);
                        // The profile's headimgurl, nickname, openid, sex and unionid become the
                        // binding screen's extras avatar, nickname, openId, sex and unionId.
                        intent.putExtra("avatar", objUserinfo.getString("headimgurl"));
                        intent.putExtra("nickname", objUserinfo.getString("nickname"));
                        intent.putExtra("openId", objUserinfo.getString("openid"));
                        intent.putExtra("sex", objUserinfo.getInt("sex"));
                        intent.putExtra("unionId", objUserinfo.getString("unionid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                WXEntryActivity.this.startActivity(intent);
                // Finishing after the start keeps the back button from returning to this blank
                // step.
                WXEntryActivity.this.finish();
                break;
            case 147:
                // Every sender in this class uses sendEmptyMessage, so obj is null here and the
                // generic network-failure toast is shown.
                MyTools.doToastShort(WXEntryActivity.this, (msg.obj == null) ? "请求失败，请检查网络后重试" : msg.obj.toString());
                WXEntryActivity.this.finish();
                break;
        }
    }

    /**
     * Static with a weak reference, so pending messages do not keep a closed activity alive; if
     * the activity has been collected, the message is dropped.
     */
    private static class Myhandler extends Handler {
        private WeakReference<WXEntryActivity> mContent = null;

        Myhandler(WXEntryActivity av) {
            mContent = new WeakReference<>(av);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.mContent.get() != null) {
                this.mContent.get().postUI(msg);
            }
        }
    }

    /**
     * The NIM account is "ts" plus the server userId, e.g. 1024 becomes "ts1024", and the server
     * token is its password. Only success sets up the UIKit.
     */
    public void doLoginYX(final long id, String token) {

        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry", "从新登陆：onSuccess");
                        // DemoCache gets its context and account before initUIKit, so the UIKit
                        // code that follows can use them.
                        DemoCache.setContext(WXEntryActivity.this);
                        DemoCache.setAccount("ts" + id);
                        initUIKit();
                    }

                    @Override
                    public void onFailed(int i) {
                        // A failed NIM login is only logged; navigation already depends on message
                        // 432 alone.
                        Log.w("hurry", "从新登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry", "从新登陆：onException");
                    }
                };
        NIMClient.getService(AuthService.class)
                .login(new LoginInfo("ts" + id, token))
                .setCallback(callback);
    }

    /**
     * 初始化云信UIKit
     */
    private void initUIKit() {
        // 初始化，需要传入用户信息提供者
        NimUIKit.init(this, infoProvider, contactProvider);

        // Called after NimUIKit.init, once the UIKit has its user and contact providers.
        SessionHelper.init();

        // Runs after each successful NIM login, so custom attachments in messages can be decoded.
        registerCustomAttachParse();
    }

    private void registerCustomAttachParse() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }
}
