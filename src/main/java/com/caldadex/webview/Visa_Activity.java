/*
 * Shows a fixed H5 page in a WebView with a JavaScript bridge, calling showAnim(false) on the
 * loading manager the first time progress reaches 100. The back key steps back through page
 * history and, once none is left, opens OtherService_Activity and finishes this activity. onResume
 * and onPause report page start and end to the analytics SDK under one page name.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.OtherService_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.umeng.analytics.MobclickAgent;

/**
 * "签证"H5界面
 */
public class Visa_Activity extends Activity {
    private WebView webView;
    /**
     * Cleared after the first 100 percent progress report, so later loads in the page do not call
     * showAnim(false) again.
     */
    private LoadingAnimManager<Visa_Activity> animManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.web_visa_homepage);
        initView();
    }

    private void initView() {
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        webView = (WebView) findViewById(R.id.web_visaHomepage);
        webView.loadUrl("https://h5.app.example/");
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<>(Visa_Activity.this), "JavaScriptInterface");  //设置本地调用对象及其接口
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("devtag", "进度条进度：" + newProgress);
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed by returning true. With history it goes back one page;
        // otherwise it explicitly launches OtherService_Activity rather than returning to whatever
        // screen started this one, then finishes. Other keys fall through to the default handling.
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                startActivity(new Intent(Visa_Activity.this, OtherService_Activity.class));
                Visa_Activity.this.finish();
            }
            result = true;
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start and end calls use the same page name so the analytics SDK can pair them.
        MobclickAgent.onPageStart("签证页面");
        MobclickAgent.onResume(Visa_Activity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("签证页面");
        MobclickAgent.onPause(Visa_Activity.this);
    }

}
