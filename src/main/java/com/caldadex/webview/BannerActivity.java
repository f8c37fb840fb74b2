/*
 * Shows a web page whose address comes from the launching intent's "url" extra, and lets the user
 * share a link that arrives by broadcast. onCreate builds the WebView with a JavaScript bridge and
 * a chrome client that calls showAnim(false) once progress first reaches 100. It then registers a
 * receiver for "action_share_active" and loads the URL. Each broadcast parses title, content, url
 * and icon from JSON into the shared UMWeb field and opens a reused ShareDialog. The dialog's
 * ShareListener callbacks hand that field to a ShareAction for one platform, and back presses step
 * through page history before closing.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.caldadex.tools.dialog.ShareDialog;
import com.caldadex.tools.dialog.dialog_interface.ShareListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作为首页Banner广告图的点击进入的网页
 */
public class BannerActivity extends Activity implements ShareListener, UMShareListener {
    private WebView webView;
    private BroadcastReceiver receiver;
    /**
     * Rebuilt by each share broadcast and read by every onClick share method, so it always holds
     * the most recently received share data.
     */
    private UMWeb web;
    /**
     * Created on the first broadcast and reused for later ones, so only one dialog instance
     * exists.
     */
    private ShareDialog shareDialog;
    /**
     * Set to null once the page first reports 100 percent progress, which keeps showAnim(false)
     * from running again.
     */
    private LoadingAnimManager<BannerActivity> animManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.web_banner_homepage);
        // initView must run first because it assigns webView, which the loadUrl below
        // dereferences, and it attaches the chrome client before loading starts; the receiver is
        // also registered before the load is requested.
        initView();
        initReceiver();
        Log.w("devtag", "url=" + getIntent().getStringExtra("url"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 初始化接受者
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {   //接收分享数据
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The payload is a JSON string in the "data" extra; getString throws
                    // JSONException if any of the four keys is missing, which is caught below, so
                    // no dialog opens and the earlier share data stays in place.
                    JSONObject obj = new JSONObject(intent.getStringExtra("data"));
                    String title = obj.getString("title");
                    String content = obj.getString("content");
                    String url = obj.getString("url");
                    String icon = obj.getString("icon");
                    initShareView(title, content, url, icon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this exact action string reach onReceive.
        filter.addAction("action_share_active");
        registerReceiver(receiver, filter);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        webView = (WebView) findViewById(R.id.web_bannerHomepage);
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<>(this), "JavaScriptInterface");  //设置本地调用对象及其接口
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("devtag", "进度条进度：" + newProgress);
                // Later loads in the same WebView can reach 100 again; clearing the field below
                // means only the first one calls showAnim(false).
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
    }

    /**
     * 初始化分享界面
     */
    private void initShareView(String title, String content, String url, String icon) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, R.style.dialog_loading);
            shareDialog.setShareListener(this);
            // The width is set from the screen width only when the dialog is created, before it is
            // first shown.
            shareDialog.getWindow().getAttributes().width = MyTools.getScreenWith(this); //设置宽度占满屏幕
        }
            // The UMWeb is replaced on every call, so a dialog opened by a second broadcast shares
            // the second payload; for example, title "B" replaces an earlier "A".
            UMImage image = new UMImage(this, icon);
            web = new UMWeb(url);
            web.setTitle(title);//标题
            web.setThumb(image);  //缩略图
            web.setDescription(content);//描述
        shareDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts and ends under the same name in onResume and onPause, so the
        // analytics SDK can pair the start and end of each visible period.
        MobclickAgent.onPageStart("Banner页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Banner页面");
        MobclickAgent.onPause(this);
    }

    /**
     * ShareListener分享到微信好友
     */
    @Override
    public void onClickWXFriend() {
        new ShareAction(BannerActivity.this)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .share();
    }

    /**
     * ShareListener分享到朋友圈
     */
    @Override
    public void onClickWXCircle() {
        new ShareAction(BannerActivity.this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(web)
                .share();
    }

    /**
     * ShareListener分享到QQ好友
     */
    @Override
    public void onClickQQFriend() {
        new ShareAction(BannerActivity.this)
                .setPlatform(SHARE_MEDIA.QQ)
                .withMedia(web)
                .share();
    }

    /**
     * ShareListener分享到QQ空间
     */
    @Override
    public void onClickQzone() {
        new ShareAction(BannerActivity.this)
                .setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(web)
                .share();
    }

    /**
     * ShareListener分享到新浪
     */
    @Override
    public void onClickSina() {
        // Only this share registers the activity as its UMShareListener, so onStart, onResult,
        // onError and onCancel below are reached only by shares to SHARE_MEDIA.SINA.
        new ShareAction(BannerActivity.this).setCallback(this)
                .setPlatform(SHARE_MEDIA.SINA)
                .withMedia(web)
                .share();
    }

    /**
     * ShareListener分享到短信
     */
    @Override
    public void onClickMsg() {

    }

    /**
     * ShareListener分享到复制链接
     */
    @Override
    public void onClickLink() {

    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history, so a user who followed links inside the page
        // returns through them before the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI, so the share SDK receives the outcome of share
        // flows that went through another activity.
        UMShareAPI.get(BannerActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * UMShareListener分享本身的监听
     *
     * @param share_media 分享平台
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Log.w("devtag", "onResult");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Log.w("devtag", "onError:" + share_media + "   " + throwable.toString());
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Log.w("devtag", "onCancel");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check covers destruction before initReceiver assigned the field.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
