/*
 * Hosts a web page for an in-app promotion and lets users share it to social platforms through a
 * share dialog and the Umeng SDK. The page URL arrives as the "url" intent extra. A broadcast
 * receiver lets other components open the share dialog with custom content, return to the
 * promotion home page, or switch the header to the award page. After a share succeeds, or after
 * the user comes back from a WeChat friend share, a request goes to the server and the page
 * reloads so it shows updated data. The shareIndex and wxIndex fields carry the chosen platform
 * across the lifecycle calls that follow a share.
 */
package com.caldadex.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.caldadex.tools.dialog.ShareDialog;
import com.caldadex.tools.dialog.dialog_interface.ShareListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Active_Activity extends Activity implements View.OnClickListener, UMShareListener, ShareListener {
	private LoadingAnimManager<Active_Activity> animManager;
	private WebView webView;
	private ShareDialog shareDialog;
	private BroadcastReceiver receiver;
	/**
	 * Share content built by the latest initShareView call. Every platform button in the dialog
	 * shares this object, so it must be set before the dialog is shown.
	 */
	private UMWeb web;
	private ImageView ivShare;
	private TextView tvTitle;
	/**
	 * Set to 0 in onRestart only when the pending share went to a WeChat friend, and onResume then
	 * treats that return as a finished share. Every platform click resets it to -1.
	 */
	private int wxIndex = -1;
	/**
	 * Platform picked in the dialog: 0 WeChat friend, 1 WeChat moments, 2 QQ, 3 Qzone, 4 Sina, or
	 * -1 when no share is pending. The SDK result callbacks reset it to -1.
	 */
	private int shareIndex = -1;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.act_active);
		 
		String url = getIntent().getStringExtra("url");
		// Views, including the webView field, are set up before the receiver is registered,
		// because the receiver's handlers use webView, tvTitle and ivShare.
		initViews(url);
		initReceiver();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_active:
			finish();
			break;
		case R.id.iv_active_share://分享
			MyTools.UMengPoint(getApplicationContext(), "event_click_share");
			// The toolbar share button uses fixed promotional text and links, unlike the broadcast
			// path, which takes them from the sender.
			initShareView("还为出境游劳心伤财发愁么？全新出游方式，体验就送！", "每日送您旅行基金，长期积攒，一次消费，助您体验0元旅行！快来参与吧！", "https://h5.tripfund.example/activity/drawShare.html", "https://image.tripfund.example/%E5%88%86%E4%BA%AB%E6%B4%BB%E5%8A%A8.png");
			break;
		default: break;
		}
	}
	
	  
	/** 广播 */
	private void initReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {   
				switch (intent.getAction()) {
				case "action_share_active"://分享
					try {   
						// The extra must be a JSON object with title, content, url and icon
						// strings. If a key is missing or the text is not JSON, the constructor or
						// getString throws JSONException, which is only printed, and no dialog
						// opens.
						JSONObject obj = new JSONObject(intent.getStringExtra("data"));
						String title = obj.getString("title");
						String content = obj.getString("content");
						String url = obj.getString("url");
						String icon = obj.getString("icon"); 
						initShareView(title, content, url, icon);
					} catch (JSONException e) { 
						e.printStackTrace();
					}
					break;
				case "action_active_back"://返回
					Log.w("hurry", "ACTION_ACTIVE_BACK   去领奖");
					// Steps back in history first, then loads the promotion home page with the
					// user id and token suffix, so the page reloads for the current user.
					if (webView.canGoBack()) {
						webView.goBack();
						Log.w("hurry", "ACTION_ACTIVE_BACK   去领奖 1");
					}
					tvTitle.setText("活动");
					ivShare.setVisibility(View.VISIBLE); 
					webView.loadUrl("https://h5.tripfund.example/activity/index.html" + MyTools.userIdAndToken2(getApplicationContext()));
					break; 
				// Only the header changes: the award page gets its own title and no share button.
				case "goto_award_page":
					tvTitle.setText("领奖");
					ivShare.setVisibility(View.GONE);
					break;
				default: break;
				}  
			} 
		}; 
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_share_active");
		filter.addAction("action_active_back");
		filter.addAction("goto_award_page");
		// The receiver is registered on the activity itself, and onDestroy unregisters it.
		registerReceiver(receiver, filter);
	}
	 
	/** 初始化分享界面 */
	private void initShareView(String title, String content, String url, String icon) {
		// The dialog is built once and reused. Its width is set to the screen width so it spans
		// the display.
		if (shareDialog == null) { 
			shareDialog = new ShareDialog(this, R.style.dialog_loading); 
			shareDialog.setShareListener(this); 
			shareDialog.getWindow().getAttributes().width = MyTools.getScreenWith(this);
		} 
			UMImage image = new UMImage(this, icon);
			// A new UMWeb is built on every call, so the dialog's platform buttons always share
			// the content passed most recently.
			web = new UMWeb(url);
			web.setTitle(title);//标题
			web.setThumb(image);//缩略图
			web.setDescription(content);//描述  
		shareDialog.show();
	}
	 
	/** 分享成功  再请求一次服务器  更新界面数据 */
	private void shareSucess() {
		// Reports the share to the server, with the user id and token appended to the query.
		String url = "https://api.tripfund.example/services/lottery/prizeShare.do" + MyTools.userIdAndToken2(Active_Activity.this);
		Request request = new Request.Builder().url(url).build();
		MyApplication myApplication = (MyApplication) getApplication();
		OkHttpClient client = myApplication.getClient();
		// OkHttp runs enqueue callbacks on a background thread, so each branch posts the reload to
		// the WebView's UI thread. The page reloads whether the request succeeds or fails.
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read only to log it. The result does not change what happens next.
				String result = response.body().string();
				Log.w("hurry", "onResponse ：" + result);
				webView.post(new Runnable() { 
					
					@Override
					public void run() {
						webView.reload();
					}
				});
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				webView.post(new Runnable() { 
					
					@Override
					public void run() {
						webView.reload();
					}
				});
			}
		});
	}
	
	private void initViews(String url) {
		// The loading animation stays up until the page reports 100% progress.
		animManager = new LoadingAnimManager<Active_Activity>(this);
		animManager.showAnim(true);
		
		findViewById(R.id.ivBack_active).setOnClickListener(this);
		ivShare = (ImageView) findViewById(R.id.iv_active_share);
		ivShare.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle_active_award);
		
		webView = (WebView) findViewById(R.id.web_active); 
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		 
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);//支持JS
		settings.setDomStorageEnabled(true);
		webView.requestFocus();//触摸焦点起作用  
		settings.setUseWideViewPort(true);//将图片调整到适合webView的大小 
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);//支持缩放
		settings.setBuiltInZoomControls(true);//设置内置的缩放控件  
		settings.setSaveFormData(false);//是否保存表单数据
		settings.setSupportZoom(false);// 是否支持变焦
		//针对Android5.0以上版本系统
		if (Build.VERSION.SDK_INT >= 21) { 
			// setMixedContentMode exists only from API 21. Compatibility mode lets HTTPS pages
			// load some HTTP resources.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Exposes WebViewTools methods to page scripts under the name JavaScriptInterface.
		webView.addJavascriptInterface(new WebViewTools<Active_Activity>(Active_Activity.this), "JavaScriptInterface");
		// This is the host of the first page: links to the same host stay in this WebView, and
		// others go to outside apps. When url is null, pageHost is null and equalsIgnoreCase
		// returns false, so every link leaves the app.
		final String pageHost = url == null ? null : Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				// The comparison ignores case, so a link whose host differs only in letter case
				// still loads here.
				if (host != null && host.equalsIgnoreCase(pageHost)) {
					view.loadUrl(url);
					return true;
				}
				// Both branches return true, so the WebView never navigates on its own. If no app
				// can open the link, the exception is printed and the tap does nothing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) { 
				super.onProgressChanged(view, newProgress);
				Log.w("hurry", "进度条进度：" + newProgress); 
				// The manager is set to null after hiding it, so later 100% events, such as those
				// from a reload, leave it alone.
				if (newProgress == 100) {
					if (animManager != null) {
						animManager.showAnim(false);
						animManager = null;
					}
				}
			} 
		});
	}
	 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding the result lets the Umeng SDK finish the share flow and call onResult,
		// onError or onCancel.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart(SHARE_MEDIA platform) { 
	}
	
	@Override
	public void onResult(SHARE_MEDIA platform) { 
		// Clearing shareIndex means a later onResume will not report this share again.
		shareIndex = -1;
		shareSucess();
		Log.w("hurry", "分享成功");
		// The page reloads now, and again when the server request in shareSucess completes.
		webView.reload();
	}
	
	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) { 
		shareIndex = -1;
		Log.w("hurry", "分享出错:" + platform + "   " + t.toString());
	}
	
	@Override
	public void onCancel(SHARE_MEDIA platform) {
		shareIndex = -1;
		Log.w("hurry", "取消分享");
		// A cancelled share is not reported, but the page still reloads.
		webView.reload();
	} 
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.w("hurry", "活动  onResume");
		// Worked case: onClickWXFriend sets shareIndex 0, the user leaves for WeChat and comes
		// back, onRestart sets wxIndex 0, and this check then calls shareSucess. If an SDK
		// callback has already reset shareIndex to -1, nothing is sent.
		if (wxIndex == 0) {
			if (shareIndex == 0) {
				shareSucess();
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.w("hurry", "活动  onRestart");
		// Only a WeChat friend share arms the report on return. Every platform also reports
		// through onResult.
		if (shareIndex == 0) {
			wxIndex = 0;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.w("hurry", "活动  onStop");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.w("hurry", "活动  onDestroy");
		if (receiver != null) {
			// An Android receiver that stays registered holds on to the activity, so it is removed
			// here as the activity ends.
			unregisterReceiver(receiver);
		}
	}

	/** 微信好友 */
	@Override
	public void onClickWXFriend() {
		// Shares the content last built by initShareView. shareIndex records the platform, and
		// wxIndex is reset so the return check starts fresh.
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).share();
		shareIndex = 0; wxIndex = -1;
	}

	/** 微信朋友圈 */
	@Override
	public void onClickWXCircle() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).share();
		shareIndex = 1; wxIndex = -1;
	}
 
	/** QQ好友 */
	@Override
	public void onClickQQFriend() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).share();
		shareIndex = 2; wxIndex = -1;
	}

	/** QQ空间 */
	@Override
	public void onClickQzone() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).share();
		shareIndex = 3; wxIndex = -1;
	}

	/** 微博 */
	@Override
	public void onClickSina() {
		new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).withMedia(web).share();
		shareIndex = 4; wxIndex = -1;
	}

	/** 短信 */
	@Override
	public void onClickMsg() {
	}

	/** 拷贝链接 */
	@Override
	public void onClickLink() {
		
	}
}
