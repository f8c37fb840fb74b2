/*
 * Shows the invoice web page in a WebView under a fixed title with a back button, and closes
 * itself when a local broadcast with the INVOICE_RECEIVER action arrives. The URL is a fixed page
 * plus whatever MyTools.userIdAndToken2 returns, and a loading animation stays until the page
 * first reaches 100% progress.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;

public class Invoice_H5Activity extends Activity {
    private WebView webView;
    private LoadingAnimManager<Invoice_H5Activity> animManager;
    /**
     * Action matched by the local receiver; any sender in the app that broadcasts it through
     * LocalBroadcastManager closes this screen.
     */
    public static final String INVOICE_RECEIVER = "com.caldadex.invoice.broadcast";
    private BroadcastReceiver invoiceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.web_getui);

        // Must run before loadUrl below, since it assigns the webView field.
        initView();
        ((TextView)findViewById(R.id.tvTitle_getui_h5)).setText("开发票");
        findViewById(R.id.ivBack_getui_h5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String url = "https://h5.example/invoice/invoice.html"+MyTools.userIdAndToken2(this);
        webView.loadUrl(url);
        Log.w("hurry","开发票 web链接 :"+url);

        initReceiver();
    }

    private void initReceiver() {
        invoiceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "收到关闭开发票页面");
                finish();
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(invoiceReceiver, new IntentFilter(INVOICE_RECEIVER));
    }

    @Override
    protected void onDestroy() {
        // Unregistered and cleared before super.onDestroy so the receiver is not left registered
        // after the activity ends.
        if (invoiceReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(invoiceReceiver);
            invoiceReceiver = null;
        }
        super.onDestroy();
    }

    private void initView() {
        animManager=new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        webView = (WebView) findViewById(R.id.web_getui);
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<>(this), "JavaScriptInterface");
        webView.setWebChromeClient(new WebChromeClient() {
            //这里是进度条的实现方法
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("hurry", "进度条进度：" + newProgress);
                // Nulling the manager after hiding it keeps later 100% events from acting again.
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
    }
}
