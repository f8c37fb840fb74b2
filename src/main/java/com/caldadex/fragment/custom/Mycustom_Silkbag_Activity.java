/*
 * Activity that loads the "url" extra into a WebView configured by WebViewTools, with a JavaScript
 * bridge named JavaScriptInterface. The title comes from getPageTitle, and back steps through the
 * page history before closing.
 */
package com.caldadex.fragment.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;

/**
 * 定制游锦囊：用WebView打开extra "url"
 */
public class Mycustom_Silkbag_Activity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_mycustom_webpage);
        ((TextView) findViewById(R.id.tvTitle_mycustom_webpage)).setText(getPageTitle());
        findViewById(R.id.ivBack_mycustom_webpage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_mycustom_webpage);
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<>(this), "JavaScriptInterface");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Read once in onCreate; Mycustom_MemorialBook_Activity overrides it to change only the title.
     */
    protected String getPageTitle() {
        return "锦囊";
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history and closes the screen only when there is no
        // earlier page; the back icon closes at once.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
