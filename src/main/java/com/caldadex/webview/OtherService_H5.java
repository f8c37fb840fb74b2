/*
 * Loads the URL from the launching intent's "url" extra into a WebView set up by WebViewTools and
 * given the JavaScriptInterface bridge. The back key walks web history before closing, and
 * onResume and onPause report the screen to Umeng analytics as a manually named page.
 */
package com.caldadex.webview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.umeng.analytics.MobclickAgent;

public class OtherService_H5 extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.web_visa_homepage);

        initView();
        // Read after initView so webView is already assigned when loadUrl runs.
        String url = getIntent().getStringExtra("url");
        Log.w("hurry","其他服务：  url="+url);
        webView.loadUrl(url);
    }

    private void initView() {
        webView= (WebView) findViewById(R.id.web_visaHomepage);
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<>(OtherService_H5.this),"JavaScriptInterface");
    }

    // 重写onKey,实现网页后退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击覆盖返回键 -- 返回网页上一页
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // 点击覆盖返回键 -- 退出webView,即退出当前Activity
                this.finish();
            }
            // Returning true consumes the key, so the system does not also finish the activity.
            return true;                // 因为按下的是后退键，所以返回true
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same page name and must stay paired to
        // bracket the visible period.
        MobclickAgent.onPageStart("其他服务>h5页面"); // 手动统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("其他服务>h5页面");
        MobclickAgent.onPause(this);
    }
}
