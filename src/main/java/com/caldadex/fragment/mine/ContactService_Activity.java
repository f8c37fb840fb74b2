/*
 * Shows a customer-service contact screen that offers an in-app chat and two phone-dial options in
 * a bottom popup. onCreate inflates the layout into mView, wires the row clicks, then builds the
 * popup once through contactKefu, so popKefu and linPopKefu exist before any call row can be
 * tapped. The message row opens a P2P session with MyConstant.kefu_1 for a logged-in user, and if
 * the NIM client is not in the LOGINED state it also runs doLogin, whose success opens the session
 * again. A user who is not logged in is sent to the verification-code login screen instead.
 * onResume and onPause report this page's start and end to MobclickAgent.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.uikit.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.umeng.analytics.MobclickAgent;

/*
	联系客服
 */
public class ContactService_Activity extends Activity implements View.OnClickListener {

	/**
	 * Kept as the parent view that showAtLocation anchors the popup to.
	 */
	private View mView;
	private PopupWindow popKefu = null;
	private LinearLayout linPopKefu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating the layout by hand, rather than passing the layout id to setContentView, keeps
		// a reference to the root for the popup.
		mView = getLayoutInflater().inflate(R.layout.act_contact_service,null);
		setContentView(mView);
		initViews();

		// Builds the popup before any click can arrive, because the call rows dereference popKefu
		// and linPopKefu.
		contactKefu(this);
	}

	private void initViews() {
		findViewById(R.id.ivBack_contact_service).setOnClickListener(this);
		findViewById(R.id.lin_kefu_call).setOnClickListener(this);
		findViewById(R.id.lin_kefu_call2).setOnClickListener(this);
		findViewById(R.id.lin_kefu_msg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ivBack_contact_service:
				finish();
				break;
			case R.id.lin_kefu_msg://客服消息
				if (MyTools.userIsLogin(this)) {
					// The session is opened straight away; when the NIM client is not logged in,
					// doLogin runs and opens it once more after a successful login.
					SessionHelper.startP2PSession(this, MyConstant.kefu_1, false);
					if (NIMClient.getStatus() != StatusCode.LOGINED) {
						doLogin(MyConstant.kefu_1);
					}
				} else {
					Intent intentLogin = new Intent(this, VerifyCodeLogin_Activity.class);
					intentLogin.putExtra("type", "return");//跳转普通登录
					startActivity(new Intent(intentLogin));
				}
				break;
			case R.id.lin_kefu_call://客服电话
				// The slide-in animation starts on the inner panel just before the popup is shown;
				// both call rows use the same popup.
				linPopKefu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				popKefu.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.lin_kefu_call2://客服电话
				linPopKefu.startAnimation(AnimationUtils.loadAnimation(this,R.anim.activity_translate_in));
				popKefu.showAtLocation(mView, Gravity.BOTTOM,0,0);
				break;
		}
	}

	public void contactKefu(Context context){
		popKefu = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.dialog_kefu, null);
		linPopKefu = (LinearLayout) view.findViewById(R.id.linDialog_contact_kefu);
		// 设置弹出窗体的宽和高
		popKefu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popKefu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty background drawable together with setFocusable and setOutsideTouchable lets
		// outside taps and the back key dismiss the popup.
		popKefu.setBackgroundDrawable(new BitmapDrawable());
		popKefu.setFocusable(true);
		popKefu.setOutsideTouchable(true);
		popKefu.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		TextView bt1 = (TextView) view.findViewById(R.id.btnDialog_contact_kefu_out);
		TextView bt2 = (TextView) view.findViewById(R.id.btnDialog_contact_kefu_in);
		Button bt3 = (Button) view.findViewById(R.id.btnDialog_contact_kefu_cancle);
		// A tap on the surrounding parent area closes the popup, and clearing the animation resets
		// the panel so the next show animates from the start.
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popKefu.dismiss();
				linPopKefu.clearAnimation();
			}
		});
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent intentMobile = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:+86 10000000000");
				intentMobile.setData(data);
				startActivity(intentMobile);
				popKefu.dismiss();
				linPopKefu.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentMobile = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:4000000000");
				intentMobile.setData(data);
				startActivity(intentMobile);
				popKefu.dismiss();
				linPopKefu.clearAnimation();
			}
		});
		//取消
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popKefu.dismiss();
				linPopKefu.clearAnimation();
			}
		});
	}
	/**
	 * 重新登录
	 */
	public void doLogin(String id) {
		// Failure and exception are logged and shown to the user as a toast.
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
			public void onSuccess(LoginInfo loginInfo) {
				Log.w("hurry", "从新登陆：onSuccess");
				// Opens the chat again now that the client is logged in, so it starts with a live
				// connection.
				SessionHelper.startP2PSession(ContactService_Activity.this, MyConstant.kefu_1, false);
			}

			public void onFailed(int code) {
				Log.w("hurry", "从新登陆：onFailed");
				MyTools.doToastShort(ContactService_Activity.this, "联系客服失败，请稍后重试！");
			}

			public void onException(Throwable exception) {
				Log.w("hurry", "从新登陆：onException");
				MyTools.doToastShort(ContactService_Activity.this, "联系客服失败，请稍后重试！");
			}
		};
		// Logs in with the credentials that MyTools.loginInfo builds; the callback methods above
		// report the outcome.
		NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
	}

	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd in onPause so the analytics pair
		// up.
		MobclickAgent.onPageStart("联系客服");
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("联系客服");
		MobclickAgent.onPause(this);
	}

}
