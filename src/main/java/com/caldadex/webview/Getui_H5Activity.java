/*
 * Shows a web page opened from a push notification, taking its title and link from static fields
 * of GeTuiReceiver, which must be set before this activity starts. A loading animation covers the
 * page until it fully loads. Leaving by the header back button or the system back key always opens
 * MainActivity and finishes this screen, so the user lands on the main screen. Page views are
 * reported to Umeng analytics between onResume and onPause.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.tools.GeTuiReceiver;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.umeng.analytics.MobclickAgent;

public class Getui_H5Activity extends Activity {
	private WebView webView;
	private LoadingAnimManager<Getui_H5Activity> animManager;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.web_getui);
		
		// initView must run first because it assigns webView, which the loadUrl call below uses.
		initView();
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_getui_h5);
		tvTitle.setText(GeTuiReceiver.mTitle);
		findViewById(R.id.ivBack_getui_h5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				startActivity(new Intent(Getui_H5Activity.this, MainActivity.class));
				finish();
			}
		});
		
		Log.w("hurry", "url=" + GeTuiReceiver.mLink);
		webView.loadUrl(GeTuiReceiver.mLink);
	}
	
	private void initView() {
		animManager = new LoadingAnimManager<Getui_H5Activity>(this);
		animManager.showAnim(true);
		
		webView = (WebView) findViewById(R.id.web_getui);
		WebViewTools.setWebViewAttr(webView);
		webView.addJavascriptInterface(new WebViewTools<Getui_H5Activity>(Getui_H5Activity.this), "JavaScriptInterface");
		webView.setWebChromeClient(new WebChromeClient(){
			@Override  
			public void onProgressChanged(WebView view, int newProgress) { 
				super.onProgressChanged(view, newProgress);
				Log.w("hurry", "进度条进度：" + newProgress); 
				// Setting the manager to null after hiding it makes the hide run once, even if a
				// later load reaches 100% again.
				if (newProgress == 100 && animManager != null) {
					animManager.showAnim(false);
					animManager = null;
				}
			} 
		});
	}

	@Override 
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, so the recorded page time covers only
		// the time the page is visible.
		MobclickAgent.onPageStart("通知链接页面"); 
		MobclickAgent.onResume(this);
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("通知链接页面"); 
		MobclickAgent.onPause(this);
	}	

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
