/*
 * Loads a page whose path, passed as the "url" intent extra, is appended to a fixed site base. The
 * WebView is set up by WebViewTools and has its script bridge. The back key walks the page history
 * before leaving, and page views are reported to Umeng analytics while the screen is visible.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.umeng.analytics.MobclickAgent;

public class H5_Custom_Activity extends Activity { 
	private WebView webView;
	private LoadingAnimManager<H5_Custom_Activity> animManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.web_custom_homepage);
		
		initView();
		// If the extra is absent, Java string concatenation appends the text null to the base.
		webView.loadUrl("https://h5.tripfund.example/" + getIntent().getStringExtra("url"));
	}
	
	private void initView() {
		animManager = new LoadingAnimManager<H5_Custom_Activity>(this);
		animManager.showAnim(true);
		webView = (WebView) findViewById(R.id.web_customHomepage);
		WebViewTools.setWebViewAttr(webView);
		webView.addJavascriptInterface(new WebViewTools<H5_Custom_Activity>(H5_Custom_Activity.this), "JavaScriptInterface");
		webView.setWebChromeClient(new WebChromeClient(){
			@Override  
			public void onProgressChanged(WebView view, int newProgress) { 
				super.onProgressChanged(view, newProgress);
				Log.w("hurry", "进度条进度：" + newProgress); 
				// The manager is set to null after hiding it, so 100% progress from later pages in
				// the history does not touch it.
				if (newProgress == 100 && animManager != null) {
					animManager.showAnim(false);
					animManager = null;
				}
			} 
		});
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back steps through the WebView history first. Only when there is nothing to go back to
        // does the key fall through to the default handling, which leaves the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){  
        	webView.goBack();  
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }  
	
	@Override 
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so the recorded page time covers only
		// the time the page is visible.
		MobclickAgent.onPageStart("定制>h5页面"); 
		MobclickAgent.onResume(this);
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("定制>h5页面"); 
		MobclickAgent.onPause(this);
	}	
}
