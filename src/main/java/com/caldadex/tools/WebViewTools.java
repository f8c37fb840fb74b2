/*
 * Connects web pages to native screens. setWebViewAttr prepares a WebView and decides where tapped
 * links open. An instance serves as a JavaScript interface whose annotated methods let page script
 * open native screens, start payment, read login and city data, start a support chat and send app
 * broadcasts. The constructor caches the host Activity and its shared_caldadex preferences, and
 * most bridge methods return without effect when no host was given. Script calls these methods on
 * a WebView background thread, not the UI thread.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldadex.MainActivity;
import com.caldadex.fragment.custom.CustomMain_Activity;
import com.caldadex.fragment.homepage.BannerCountryList_Activity;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.PaySecess_Activity;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.homepage.ScenicDetail_Activity;
import com.caldadex.fragment.mine.AboutUs_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.uikit.SessionHelper;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: webView 交互工具
 */

public class WebViewTools<T> {

    private SharedPreferences shared = null;
    /**
     * A strong reference: the WeakReference in the constructor is only a local, so this field
     * keeps the host alive for as long as the tools object lives.
     */
    private Activity mActivity;

    public WebViewTools(T t) {
        WeakReference<T> mActivity = new WeakReference<T>(t);
        // With a null argument both fields stay null. A non-null argument that is not an Activity
        // fails with ClassCastException.
        if (t != null) {
            this.mActivity = (Activity) mActivity.get();
            // getCityInfo reads these preferences, so it needs an instance built with a non-null
            // host.
            shared = this.mActivity.getSharedPreferences("shared_caldadex", Context.MODE_PRIVATE);
            Log.w("hurry","调用 webView tools");
        }
    }


    /****
     * 设置webView 的公共属性
     *
     * @param webView
     */
    public static void  setWebViewAttr(WebView webView){
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Script must be enabled for pages to call the bridge methods. DOM storage lets pages keep
        // localStorage data.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setSupportZoom(false);// 设置是否可缩放
        webView.getSettings().setBuiltInZoomControls(false);
        /*设置form表单 提交取消 自动保存记录*/
        webView.getSettings().setSaveFormData(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources such as
            // images. The setting exists only on Android 5.0 and later.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never loads a link on its own. Example from an
            // https page on host h: an https link to h loads here. An http link to h loads here
            // only if the current page is also http. Any other host, a missing current URL or a
            // link without a host goes to an outside app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 同域链接在当前webView中打开，其他链接交给系统处理
                Uri target = Uri.parse(url);
                String current = view.getUrl();
                Uri currentUri = current == null ? null : Uri.parse(current);
                if (currentUri != null && target.getHost() != null
                        && target.getHost().equalsIgnoreCase(currentUri.getHost())
                        && ("https".equalsIgnoreCase(target.getScheme())
                        || ("http".equalsIgnoreCase(target.getScheme()) && "http".equalsIgnoreCase(currentUri.getScheme())))) {
                    view.loadUrl(url);
                } else {
                    try {
                        // NEW_TASK allows the start from a context that may not be an Activity. A
                        // failure, such as no app handling the scheme, is only logged.
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        Log.w("hurry", "无法打开链接");
                    }
                }
                return true;
            }
        });
    }


    /**
     * activityName 为 a 时跳转到订单列表，否则跳转到关于我们
     * @param activityName
     */
    @JavascriptInterface
    public void intoOrderActivity(String activityName) {
        if (mActivity != null) {
            Log.w("hurry","activityName="+activityName);
            // Only the exact string a opens the orders screen; null, empty or any other value
            // opens the about page.
            if (TextUtils.equals(activityName,"a")) {
                mActivity.startActivity(new Intent(mActivity, MyOrders_Activity.class));
            }else {
                mActivity.startActivity(new Intent(mActivity,AboutUs_Activity.class));
            }
        }
    }

    /**
     * 跳转到验证码登陆界面
     * @param type   登录类型
     */
    @JavascriptInterface
    public void intoLoginActivity(String type) {
        if (mActivity != null) {
            Log.w("hurry","type="+type);
            Intent intent = new Intent(mActivity, VerifyCodeLogin_Activity.class);
            intent.putExtra("type",type);
            // The copy keeps the type extra, so the login screen receives it under the key type.
            mActivity.startActivity(new Intent(intent));
        }
    }


    /**
     * 显示提示
     */
    @JavascriptInterface
    public void showToast(String text) {
        Log.w("hurry","text="+text);
        if (mActivity != null) {
            MyTools.doToastLong(mActivity, text);
        }
    }

    /**
     * 关闭h5并回到首页
     */
    @JavascriptInterface
    public void close() {
        Log.w("hurry","关闭h5");
        if (mActivity != null) {
            // NEW_TASK with CLEAR_TASK removes every screen in the task so MainActivity becomes
            // the only one, and the host is finished as well.
            mActivity.startActivity(new Intent(mActivity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            mActivity.finish();
        }
    }

    /**
     * 关闭当前界面
     */
    @JavascriptInterface
    public void close2() {
        if (mActivity != null) {
            Log.w("hurry","close2");
            mActivity.finish();
        }
    }

    /**
     * 支付
     * @param orderCode
     * @param totalFee
     * @param type
     */
    @JavascriptInterface
    public void pay(String orderCode,String totalFee,int type) {

        if (mActivity != null) {
            Log.w("hurry","orderCode="+orderCode+" totalFee="+totalFee+" type="+type);
            Intent intent;

            // Any form of zero goes to the success screen: 0.00 parses to 0f, and only type is
            // passed, under the key guideId. 12.5 goes to PayType_Activity with orderCode, the
            // unparsed totalFee string and type, again under guideId.
            if (Float.valueOf(totalFee) == 0f)
            {//0元 无需支付
                intent = new Intent(mActivity,PaySecess_Activity.class);
                intent.putExtra("guideId", type);
            }else {
                intent = new Intent(mActivity, PayType_Activity.class);
                intent.putExtra("orderCode", orderCode);
                intent.putExtra("guideId", type);
                intent.putExtra("totalFee", totalFee);
            }
            mActivity.startActivity(intent);
        }
    }

    /**
     * 检测是否登陆了
     * @return
     */
    @JavascriptInterface
    public String isLogin() {

        // Script receives null when there is no host. Otherwise it gets a JSON string with isLogin
        // as 1 or 0, userId as a string, and the token.
        if (mActivity == null) {
            return null;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("isLogin", MyTools.userIsLogin(mActivity) ? 1 : 0);
            object.put("userId", "" + MyTools.getUserId(mActivity));
            object.put("token", MyTools.getUserToken(mActivity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // token 不写入日志
        Log.w("hurry","登录信息：isLogin="+object.optInt("isLogin")+" userId="+object.optString("userId"));
        return object.toString();
    }

    /**
     * 获取城市信息
     * @return
     */
    @JavascriptInterface
    public String getCityInfo() {
        JSONObject object = new JSONObject();
        try {
            // Falls back to the default province and city when no location has been saved under
            // these keys.
            object.put("province", shared.getString("province_loc","浙江省"));
            object.put("city", shared.getString("city_loc","杭州市"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w("hurry","城市信息："+object.toString());
        return object.toString();
    }


    /**
     * 跳转到定制界面
     * @param type
     */
    @JavascriptInterface
    public void gotoCustom(String type) {
        // type is accepted from script but not used.
        if (mActivity != null) {
            Intent intentCustom = new Intent(mActivity,CustomMain_Activity.class);
            mActivity.startActivity(new Intent(intentCustom));
        }
    }


    /** 联系客服  */
    @JavascriptInterface
    public void contactKefu() {
        if (mActivity != null) {
            Log.w("hurry","contactKefu");
            StatusCode status = NIMClient.getStatus();
            // The status is compared by its enum name. Any other status triggers a fresh login,
            // and the chat opens only after that login succeeds.
            if (status.toString().equals("LOGINED")) {
                Log.w("hurry", "云信用户登录状态：" + status.toString());
                NimUIKit.startChatting(mActivity, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
            }else {//云信重新登录
                doLogin(MyConstant.kefu_1+"");
            }
        }
    }

    /** 云信登陆   */
    private void doLogin(final String id){
        // 登录
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.w("hurry","从新登陆："+"onSuccess");
                        // Runs asynchronously after the login. id is the support account passed
                        // from contactKefu.
                        NimUIKit.startChatting(mActivity, id, SessionTypeEnum.P2P, null, null, false);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Failures and exceptions are only logged, so the page gets no feedback.
                        Log.w("hurry","从新登陆："+"onFailed");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.w("hurry","从新登陆："+"onException");
                    }
                };

        // The credentials come from MyTools.loginInfo for this host.
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(mActivity)).setCallback(callback);
    }


    /**
     * 跳转到导游详情页
     *
     * @param guideId : 导游id
     */
    @JavascriptInterface
    public void intoGuideDetail(int guideId) {

        if (mActivity != null) {
            Intent intent = new Intent(mActivity, GuideHome_Activity.class);
            intent.putExtra("guideId", guideId);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 跳转到国家导游列表
     *
     * @param countryCode 国家码
     * @param country     国家名称
     */
    @JavascriptInterface
    public void intoCountryGuideList(String countryCode, String country) {

        if (mActivity != null) {
            Intent intent = new Intent(mActivity, BannerCountryList_Activity.class);
            intent.putExtra("countryCode", countryCode);
            intent.putExtra("country",country);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 领奖
     */
    @JavascriptInterface
    public void gotoAward(String message) {
        if (mActivity != null) {
            // With an empty message no chat opens, but the action_active_back broadcast is still
            // sent.
            if (!TextUtils.isEmpty(message)) {
                SessionHelper.startP2PSession2(mActivity, MyConstant.kefu_1, false, message,false);
            }
            mActivity.sendBroadcast(new Intent("action_active_back"));
        }
    }

    /**
     * 领奖
     * web领奖
     */
    @JavascriptInterface
    public void gotoAwardPage() {
        if (mActivity != null ) {
            // The broadcast carries no data; any receiver registered for goto_award_page decides
            // what happens next.
            mActivity.sendBroadcast(new Intent("goto_award_page"));
        }
    }


    /**  分享   */
    @JavascriptInterface
    public void shareActive(String json) {
        Log.w("hurry","webView分享 ："+json);
        if (mActivity != null){
            Intent intent = new Intent("action_share_active");
            // The JSON text is forwarded unparsed under the key data.
            intent.putExtra("data",json);
            mActivity.sendBroadcast(intent);
        }
    }

    /** 景点详情  */
    @JavascriptInterface
    public void lookScenicDetail(int scenicId,int scenicType){
        Intent intent = new Intent(mActivity, ScenicDetail_Activity.class);
        intent.putExtra("scenicId",scenicId);
        intent.putExtra("scenicType",scenicType);
        // fromType is fixed at 2 for this entry point. scenicId and scenicType pass through
        // unchanged.
        intent.putExtra("fromType",2);
        mActivity.startActivity(intent);
    }

}
