/*
 * Shows an invitation web page in a WebView and shares an invitation link whenever a broadcast
 * supplies share details. The page URL comes from the launching intent's "url" extra, and the page
 * can reach native code through the JavaScriptInterface bridge. A receiver for the
 * "action_share_active" broadcast parses JSON into the title, content, url, icon and type fields,
 * then initShareView either shares straight to one platform or opens WebShareDialog, whose click
 * callbacks reuse the same fields. Share outcomes come back through the UMShareListener methods,
 * which depend on onActivityResult passing results on to UMShareAPI.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.caldadex.tools.dialog.WebShareDialog;
import com.caldadex.tools.dialog.dialog_interface.ShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

public class Invatation_Activity extends Activity implements ShareListener, UMShareListener {
    /**
     * Share details from the last parsed broadcast, all null until one arrives; url here is the
     * base share link, not the page URL, which onCreate keeps in a local of the same name.
     */
    private String title, content, url, icon;
    /**
     * Chooses the share target in initShareView: 1, 2 and 3 share straight to a platform, and any
     * other value, including the default 0, opens the dialog.
     */
    private int type;
    private WebView webView;
    /**
     * Set to null once the page first reaches 100% progress, so the animation is hidden only once.
     */
    private LoadingAnimManager<Invatation_Activity> loadingAnimManager;
    private BroadcastReceiver receiver;
    /**
     * Payload of the most recent share; every share path builds a new one and replaces it.
     */
    private UMWeb web;
    /**
     * Created on first use in initShareView and reused for later broadcasts.
     */
    private WebShareDialog shareDialog;
    /**
     * Fetched on first use in onClickLink and cached.
     */
    private ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.webview_invatation);

        // Writes a true flag to the caldadex_start_count preferences each time this screen is
        // created; apply saves it asynchronously.
        SharedPreferences shared=getSharedPreferences("caldadex_start_count",Context.MODE_PRIVATE);
        shared.edit().putBoolean("lookactive_time", true).apply();

        if (loadingAnimManager == null) {
            loadingAnimManager = new LoadingAnimManager<>(this);
        }
        // The animation stays visible until the WebChromeClient sees progress 100.
        loadingAnimManager.showAnim(true);
        // Page URL from the intent; it decides what the WebView loads and which host counts as
        // internal, and is separate from the share url field.
        String url = getIntent().getStringExtra("url");
        initViews(url);

        // Paired with unregisterReceiver in onDestroy.
        initReceiver();
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Expects a JSON string with title, content, url, icon and type; a missing key
                    // or bad JSON throws JSONException, which is only logged, so no share starts,
                    // though fields parsed before the failure keep their new values.
                    JSONObject obj = new JSONObject(intent.getStringExtra("data"));
                    title = obj.getString("title");
                    String mobile = MyTools.getUserMobile(getApplicationContext());
                    String nickName = MyTools.getUserName(getApplicationContext());
                    // When the nickname is just the mobile number and longer than five characters,
                    // all but the first three and last two characters become asterisks, e.g.
                    // 12345678 gives the substring 456 and becomes 123***78.
                    if (mobile.equals(nickName) && nickName.length() > 5) {
                        String stars = nickName.substring(3, nickName.length() - 2);
                        Log.w("hurry", "stars = " + stars);
                        nickName = nickName.replaceAll(stars, stringToStar(stars));
                    }
                    // The nickname, masked or not, is put in front of the content text that
                    // becomes the share description.
                    content = nickName + obj.getString("content");
                    url = obj.getString("url");
                    icon = obj.getString("icon");
                    type = obj.getInt("type");
                    // Receivers registered this way run on the main thread, so the share UI can be
                    // started directly from here.
                    initShareView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with exactly this action reach the receiver.
        filter.addAction("action_share_active");
        registerReceiver(receiver, filter);
    }

    //工具方法：将字符串转化为******
    private String stringToStar(String stars) {
        // Appends one asterisk per character, so the masked nickname keeps its length; an empty
        // input gives an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < stars.length(); i++) {
            builder.append("*");
        }
        Log.w("hurry", "builder = " + builder.toString());
        return builder.toString();
    }

    private void initViews(String url) {
        webView = (WebView) findViewById(R.id.webView_invatation);
        webView.loadUrl(url);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // JavaScript must be enabled for page scripts to call the bridge added below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus();
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);// 设置支持放大/缩小
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Android 5.0 and later, compatibility mode lets a secure page load some insecure
            // content; older versions have no such setting.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Exposes a WebViewTools instance to page scripts under the name JavaScriptInterface.
        webView.addJavascriptInterface(new WebViewTools<>(this), "JavaScriptInterface");
        // Host of the first page, compared case-insensitively with each clicked link; if the
        // intent gave no URL this is null and no link matches it.
        final String pageHost = url == null ? null : Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the page's host stay in this WebView; links to another host, or with no
                // host at all such as mailto: or tel: links, go to an external app through
                // ACTION_VIEW.
                String host = Uri.parse(url).getHost();
                if (host != null && host.equalsIgnoreCase(pageHost)) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returns true even when no app can handle the link, so the WebView never opens a
                // foreign host itself.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            //这里是进度条的实现方法
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("hurry", "进度条进度：" + newProgress);
                // Clearing the field after hiding means later pages reaching 100 do nothing.
                if (newProgress == 100 && loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
            }
        });
    }

    // 分享
    private void initShareView() {
        // Types 1 and 2 share to WeChat as a chat message and as a Moments post, and type 3 shares
        // to Sina Weibo; each adds its own channelType to the link after a "?", so the broadcast
        // url is expected to have no query string of its own.
        if (type == 1) {//微信
            // WX_TYPE is set to share only before WeChat shares; the Weibo branch leaves it
            // unchanged.
            MyConstant.WX_TYPE = "share";
            MyTools.UMengPoint(this, "event_click_invatation_share");
            UMImage image = new UMImage(this, icon);
            web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=1");
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(content);
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(this)
                    .withMedia(web)
                    .share();
        } else if (type == 2) {//朋友圈
            MyConstant.WX_TYPE = "share";
            MyTools.UMengPoint(this, "event_click_invatation_share");
            UMImage image = new UMImage(this, icon);
            web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=2");
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(content);
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(this)
                    .withMedia(web)
                    .share();
        } else if (type == 3) {//微博
            MyTools.UMengPoint(this, "event_click_invatation_share");
            UMImage image = new UMImage(this, icon);
            web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=3");
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(content);
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .setCallback(this)
                    .withMedia(web)
                    .share();
        } else {
            // Any other type opens the share dialog, set to the screen width once when first
            // created; its buttons call the onClick methods below.
            if (shareDialog == null) {
                shareDialog = new WebShareDialog(this, R.style.dialog_loading);
                shareDialog.setShareListener(this);
                shareDialog.getWindow().getAttributes().width = MyTools.getScreenWith(this);
            }
            shareDialog.show();
        }
    }

    // -------------------------------------------以下是分享的监听------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK, which then reports back through onStart,
        // onResult, onError and onCancel on this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Log.w("hurry", "分享 onStart");
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Called when a share succeeds; shows a short success toast.
        MyTools.doToastShort(this, "分享成功");
        Log.w("hurry", "分享 onResult");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Logs the platform and error, then shows a failure toast.
        Log.w("hurry", "分享  onError  出错:" + share_media + "   " + throwable.toString());
        MyTools.doToastShort(this, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        // A cancelled share is only logged, with no toast.
        Log.w("hurry", "分享  onCancel");
    }

    // --------------------------------------------以下是微信 朋友 朋友圈，QQ，微博, 短信，链接等点击操作------------------------------------------
    @Override
    public void onClickWXFriend() {
        // Same payload as type 1 in initShareView, reached from the dialog instead of a broadcast.
        MyConstant.WX_TYPE = "share";
        UMImage image = new UMImage(this, icon);
        web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=1");
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(this)
                .withMedia(web)
                .share();
    }

    @Override
    public void onClickWXCircle() {
        // Same payload as type 2 in initShareView.
        MyConstant.WX_TYPE = "share";
        UMImage image = new UMImage(this, icon);
        web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=2");
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(this)
                .withMedia(web)
                .share();
    }

    @Override
    public void onClickQQFriend() {
        // QQ shares use channelType 4 and leave WX_TYPE unchanged.
        UMImage image = new UMImage(this, icon);
        web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=4");
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.QQ)
                .setCallback(this)
                .withMedia(web)
                .share();
    }

    @Override
    public void onClickQzone() {
        UMImage image = new UMImage(this, icon);
        // Qzone shares use channelType 5.
        web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=5");
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(this)
                .withMedia(web)
                .share();
    }

    @Override
    public void onClickSina() {
        UMImage image = new UMImage(this, icon);
        // Same payload as type 3 in initShareView.
        web = new UMWeb(url+"?userId="+MyTools.getUserId(this)+"&channelType=3");
        web.setTitle(title);
        web.setThumb(image);
        web.setDescription(content);
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.SINA)
                .setCallback(this)
                .withMedia(web)
                .share();
    }

    @Override
    public void onClickMsg() {
        // SMS and copy-link both tag the link with channelType 6; for SMS the link is appended to
        // a fixed promotional text.
        String _url = url+"?userId="+MyTools.getUserId(this)+"&channelType=6";
        String msg = "出境旅行找向导，体验当地风土人情，我用去兜兜，点击链接可领取500元的优惠券哦！"+_url;
        // An empty number opens the SMS composer with no recipient, so the user picks one.
        doSendSMSTo("", msg);
    }

    @Override
    public void onClickLink() {
        String _url = url+"?userId="+MyTools.getUserId(this)+"&channelType=6";
        // Copies only the tagged link, as plain text labelled text.
        ClipData myClip = ClipData.newPlainText("text", _url);
        if(clipboardManager==null) {
            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        }
        clipboardManager.setPrimaryClip(myClip);
        MyTools.doToastShort(this, "分享链接已复制");
    }

    // 跳转短信系统
    public void doSendSMSTo(String phoneNumber, String message) {
        // The smsto: URI with an sms_body extra opens an SMS app with the message filled in; if no
        // app handles it, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history and closes the screen only when there is no earlier
        // page.
        if (webView.canGoBack()) {   // 返回网页上一页
            webView.goBack();
        } else {      // 退出webView,即退出当前Activity
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("hurry", "活动  onDestroy");
        // Unregisters the receiver from onCreate so broadcasts stop reaching this activity once it
        // is gone.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
