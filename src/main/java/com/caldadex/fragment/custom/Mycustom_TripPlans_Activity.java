/*
 * Shows a trip plan page in a WebView loaded from the url extra, with the price extra in the
 * bottom bar. A loading animation is hidden once the page reports full progress. The confirm
 * button opens SubmitCustomOrder_Activity with the itemId and customId extras. The
 * customer-service icon opens a chat with MyConstant.kefu_1, logging in to the messaging SDK first
 * when the client is not logged in. A confirm request posts its result through MyHandler to
 * postUI, which dismisses the progress dialog and, on success, opens the order detail screen with
 * the returned order code.
 */
package com.caldadex.fragment.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.orders.MycustomOrder_Trip_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.WebViewTools;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程方案详情
 */
public class Mycustom_TripPlans_Activity extends Activity implements View.OnClickListener{

	private Dialog dialog;
	private WebView webView;
	/**
	 * Read from the intent in onCreate and default to 0 when absent.
	 */
	private int customId, itemId;
	private TextView tvPrice;
	/**
	 * Set to null after the page first reaches full progress, so the animation is hidden only
	 * once.
	 */
	private LoadingAnimManager<Mycustom_TripPlans_Activity> animManager;
	/**
	 * Taken from the result field of a successful confirm reply before the success message is
	 * queued, then passed to the order detail screen.
	 */
	private String orderCode;
	private TextView tvSure;

	private final MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycustom_tripplans);
		initViews();

		String url = getIntent().getStringExtra("url");
		Log.w("hurry", "url=" + url);
		// A missing price shows as "￥0.0", since the extra defaults to 0.
		tvPrice.setText("￥" + getIntent().getDoubleExtra("price", 0d));
		// Without a non-empty url nothing is loaded, so the progress callback never hides the
		// loading animation.
		if (null != url && url.length() > 0) {
			webView.loadUrl(url);
		}
		customId = getIntent().getIntExtra("customId", 0);
		itemId = getIntent().getIntExtra("itemId", 0);

		int status = getIntent().getIntExtra("status", 0);
		// Confirm is hidden when no itemId was passed or when status is 1.
		if (itemId == 0 || status == 1) {
			tvSure.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		ImageView ivKefu = (ImageView) findViewById(R.id.iv_tripplan_kefu);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack_tripplan);
		tvPrice = (TextView) findViewById(R.id.tv_tripplan_price);
		tvSure = (TextView) findViewById(R.id.tv_tripplan_sure);
		animManager = new LoadingAnimManager<Mycustom_TripPlans_Activity>(this);
		animManager.showAnim(true);

		// 初始化WebView
		webView = (WebView) findViewById(R.id.webview_tripplan);
		WebViewTools.setWebViewAttr(webView);	//初始化webview属性
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.w("hurry", "进度条进度：" + newProgress);
				// Progress can reach 100 more than once; the null check keeps later calls from
				// touching the released manager.
				if (newProgress == 100) {
					if (animManager != null) {
						animManager.showAnim(false);
						animManager = null;
					}
				}
			}
		});

		tvSure.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivKefu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_tripplan:
			finish();
			break;

		case R.id.iv_tripplan_kefu: // 联系客服
			contactKefu();
			break;

		case R.id.tv_tripplan_sure:
			Intent intent = new Intent(Mycustom_TripPlans_Activity.this,
					SubmitCustomOrder_Activity.class);
			intent.putExtra("itemId", itemId);
			intent.putExtra("customId", customId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 确认该行程方案
	 */
	private void sureTripplan() {
		// The ids go into the query string, followed by the user id and token text from
		// MyTools.userIdAndToken.
		String url = "https://api.travelapp.example/services/orderCustom/createOrderCustomOfJourney.do?customId="
				+ customId + "&itemId=" + itemId + MyTools.userIdAndToken(this);
		Log.w("hurry", "确认行程：customId=" + customId + "&itemId=" + itemId);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "onFailure");
						handler.sendEmptyMessage(147);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String reslut = response.body().string();
						Log.w("hurry", "onResponse:" + reslut);
						try {
							JSONObject object = new JSONObject(reslut);

							int code = object.getInt("code");
							// orderCode is written on the callback thread before the message is
							// queued, so postUI on the main thread reads the new value.
							if (code == 200) {
								orderCode = object.getString("result");
								handler.sendEmptyMessage(49);
							} else {
								Message msg = new Message();
								msg.what = 147;
								msg.obj = object.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(147);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 联系客服
	 */
	private void contactKefu() {
		StatusCode status = NIMClient.getStatus();
		// Compares the status name as text. Any state other than LOGINED goes through a fresh
		// login first.
		if (status.toString().equals("LOGINED")) {
			Log.w("hurry", "云信用户登录状态：" + status.toString());
			// 开启聊天界面
			NimUIKit.startChatting(this, MyConstant.kefu_1,
					SessionTypeEnum.P2P, null, null, false);
		} else {
			doLogin("" + MyConstant.kefu_1);
		}
	}
	/**
	 * Logs in with MyTools.loginInfo and, on success, opens a point-to-point chat with id. A
	 * failure or exception only shows a toast.
	 */
	public void doLogin(final String id) {
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {
				Log.w("hurry", "从新登陆：onSuccess");
				// 开启聊天界面
				NimUIKit.startChatting(Mycustom_TripPlans_Activity.this,
						id, SessionTypeEnum.P2P, null, null,
						false);
			}

			@Override
			public void onFailed(int code) {
				Log.w("hurry", "从新登陆：onFailed");
				MyTools.doToastShort(Mycustom_TripPlans_Activity.this, "联系客服失败，请稍后重试！");
			}

			@Override
			public void onException(Throwable exception) {
				Log.w("hurry", "从新登陆：onException");
				MyTools.doToastShort(Mycustom_TripPlans_Activity.this, "联系客服失败，请稍后重试！");
			}
		};
		// 执行登录
		LoginInfo info = MyTools.loginInfo(this); // 登录对象
		NIMClient.getService(AuthService.class).login(info).setCallback(callback);
	}

	/**
	 * Handles both outcomes on the main thread. Each case dismisses and clears the dialog from
	 * onCreateDialog, and a server message in obj replaces the default toast text.
	 */
	private void postUI(Message msg) {
		switch (msg.what) {
		case 147: // 提交失败
			dialog.dismiss();
			dialog = null;
			MyTools.doToastLong(this, msg.obj==null?"提交失败，请稍后重试！":msg.obj.toString());
			break;
		case 49: // 确认成功
			dialog.dismiss();
			dialog = null;
			MyTools.doToastLong(this, msg.obj==null?"确认成功，即将进入订单详情..":msg.obj.toString());
			// Opens the order detail screen after 500 ms with orderCode, customId and a back_type
			// of "homepage", using request code 18.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(
							Mycustom_TripPlans_Activity.this,
							MycustomOrder_Trip_Activity.class);
					intent.putExtra("orderCode", orderCode);
					intent.putExtra("customId", customId);
					intent.putExtra("back_type", "homepage");
					startActivityForResult(intent, 18);
				}
			}, 500);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Reuses one ProgressDialog until postUI clears it, so the next submission gets a fresh
		// one.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setCancelable(false); // 禁止返回键退出
			dialog.setTitle("提交中..");
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("行程方案详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("行程方案详情");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Static, with a weak reference, so a pending network callback does not keep the activity
	 * alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Mycustom_TripPlans_Activity> mActivity;

		MyHandler(Mycustom_TripPlans_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages are dropped once the activity has been garbage collected.
			if (mActivity.get() != null) {
				mActivity.get().postUI(msg);
			}
		}
	}
}
