/*
 * Shows a route's map page in a WebView. onCreate reads the "id" extra, which defaults to 0.
 * initViews starts a loading animation, configures the WebView, exposes a WebViewTools bridge to
 * page scripts, loads the page for that route, and hides the animation once loading reaches 100.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.WebViewTools;

public class LookRouteMap_Activity extends Activity {

	private LoadingAnimManager<LookRouteMap_Activity> animManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_look_routemap);

		int routeId = getIntent().getIntExtra("id", 0);
		initViews(routeId);
	}

	private void initViews(int id) {
		animManager = new LoadingAnimManager<>(this);
		animManager.showAnim(true);
		WebView webView = (WebView) findViewById(R.id.webview_routemap);
		WebViewTools.setWebViewAttr(webView);
		// The bridge is registered before loadUrl so that the page's scripts find it under
		// "JavaScriptInterface".
		webView.addJavascriptInterface(new WebViewTools<LookRouteMap_Activity>(this), "JavaScriptInterface");
		String url = "https://h5.travel.example/science/scienceList.html?routeId=" + id;
		webView.loadUrl(url);
		Log.w("hurry", "地图地址：" + url);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.w("hurry", "进度条进度：" + newProgress);
				// Progress can report 100 more than once. Nulling animManager makes the hide run
				// only the first time and makes later callbacks skip it.
				if (newProgress == 100 && animManager != null) {
					animManager.showAnim(false);
					animManager = null;
				}
			}
		});

		findViewById(R.id.ivBack_routemap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}


}
