/*
 * Shows a fixed help page in a WebView with the shared WebViewTools settings and script bridge. A
 * loading animation is hidden once the page reports full progress, and the back icon just finishes
 * the activity.
 */
package com.caldadex.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;

public class H5NormalProgrem_Activity extends Activity {
	private LoadingAnimManager<H5NormalProgrem_Activity> animManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.webview_normalproblem);
		initView();
	}

	/**
	 * Suppresses the lint warning that addJavascriptInterface raises.
	 */
	@SuppressLint("JavascriptInterface")
	private void initView() {
		animManager = new LoadingAnimManager<H5NormalProgrem_Activity>(this);
		animManager.showAnim(true);
		
		WebView webView = (WebView) findViewById(R.id.webview_normalProblem);
		WebViewTools.setWebViewAttr(webView);
		webView.addJavascriptInterface(new WebViewTools<H5NormalProgrem_Activity>(H5NormalProgrem_Activity.this), "JavaScriptInterface");
		webView.loadUrl("https://h5.tripfund.example/location/pickUpProblem.html");
		webView.setWebChromeClient(new WebChromeClient(){
			@Override  
			public void onProgressChanged(WebView view, int newProgress) { 
				super.onProgressChanged(view, newProgress);
				Log.w("hurry", "进度条进度：" + newProgress); 
				// Setting the manager to null after hiding it makes the hide run once, even if the
				// page later reaches 100% again.
				if (newProgress == 100 && animManager != null) {
					animManager.showAnim(false);
					animManager = null;
				}
			} 
		});

		findViewById(R.id.ivBack_normalProblem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
