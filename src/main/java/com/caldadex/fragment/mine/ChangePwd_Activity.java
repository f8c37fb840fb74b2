/*
 * Changes the account password, or sets a first one when the Intent flag passwordBlank is true. In
 * set mode the first field shows the stored nickname read-only and only the new-password field is
 * watched; otherwise both fields are watched. EditWatcher enables the confirm button once the
 * watched fields hold at least six characters. onClick reads the fields, shows a loading dialog
 * and calls doNetWork, which sends MD5 hashes through OKHttpHelper. The helper's callbacks post 49
 * or 147 to a weak-referenced Handler, and postUI closes the dialog and reports the result.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.ShowDialogUtil;
import com.caldadex.views.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ChangePwd_Activity extends Activity implements View.OnClickListener , OKHttpHelper.OkHttpListener {
	private Button btnSure;
	private EditText etOldpwd,etNewpwd;
	private SharedPreferences shared = null;
	private LoadingDialog loadingDialog = null;

	private boolean noPwd;
	private String mOldPwd = "",mNewPwd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_pwd);
		// This preferences file supplies the nickname and receives passwordBlank=false after a
		// successful set.
		shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
		/**
		 * 判断密码是否为空
		 */
		noPwd = getIntent().getBooleanExtra("passwordBlank", false);

		initViews();
	}

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_loginPwd_title) ;
		TextView tvOldpwd = (TextView) findViewById(R.id.tv_loginPwd_oldpwd);
		TextView tvNewpwd = (TextView) findViewById(R.id.tv_loginPwd_newpwd);
		LinearLayout linWarning = (LinearLayout) findViewById(R.id.lin_loginPwd_warning);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack_loginPwd);
		etOldpwd = (EditText) findViewById(R.id.et_loginPwd_oldpwd);
		etNewpwd = (EditText) findViewById(R.id.et_loginPwd_newpwd);
		btnSure = (Button) findViewById(R.id.btn_loginPwd_sure);

		etNewpwd.addTextChangedListener(new EditWatcher());

		ivBack.setOnClickListener(this);
		btnSure.setOnClickListener(this);
		// Stays disabled until EditWatcher sees enough text.
		btnSure.setClickable(false);
		if (noPwd) {
			linWarning.setVisibility(View.VISIBLE);
			tvTitle.setText("设置密码");
			tvOldpwd.setText("昵称");
			tvNewpwd.setText("密码");
			etOldpwd.setText(shared.getString("nickname", "未设置昵称"));
			// Not focusable, so the nickname shown here cannot be edited.
			etOldpwd.setFocusable(false);
			etOldpwd.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			linWarning.setVisibility(View.GONE);
			etOldpwd.addTextChangedListener(new EditWatcher());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_loginPwd:
			finish();
			break;
		case R.id.btn_loginPwd_sure:
			mNewPwd = etNewpwd.getText().toString();
			// In set mode mOldPwd keeps its initial "".
			if (!noPwd) {
				mOldPwd = etOldpwd.getText().toString();
			}
			// Created once and reused for every submit.
			if(loadingDialog == null) loadingDialog = new LoadingDialog(this,R.style.dialog_loading);
			loadingDialog.show();
			doNetWork();
			break;
		}
	}

	private OKHttpHelper<ChangePwd_Activity> okHttpHelper;

	private void  doNetWork(){
		// Created on first submit and kept, with this activity as its listener.
		if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
		String url;
		if (noPwd) {
			// In set mode both newPwd and oldPwd carry the hash of the new password.
			url = "https://api.decor.example/services/account/modifyPassword.do" + "?newPwd="
					+ MyTools.md5(mNewPwd) + "&oldPwd="
					+ MyTools.md5(mNewPwd) + MyTools.userIdAndToken(ChangePwd_Activity.this);
		} else {
			url= "https://api.decor.example/services/account/modifyPassword.do" + "?newPwd="
					+ MyTools.md5(mNewPwd) + "&oldPwd="
					+ MyTools.md5(mOldPwd) + MyTools.userIdAndToken(ChangePwd_Activity.this);
		}
        okHttpHelper.doGet(url,this,1);
	}

	@Override
	public void onPostOk(String url, JSONObject result, int tag) {
		// Routes through the handler, so postUI runs on the main thread where the handler was
		// created.
		handler.sendEmptyMessage(49);
	}

	@Override
	public void onPostFalse(String url, String e, int tag) {
		Message msg = new Message();
		msg.what = 147;
		msg.obj = e;
		handler.sendMessage(msg);
	}

	private void postUI(Message msg){
		// The dialog closes for both outcomes before the result is shown.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		switch (msg.what) {
			case 49:
				// In set mode passwordBlank is cleared and the screen closes only after the user
				// taps the popup's button.
				if (noPwd) {
					ShowDialogUtil<ChangePwd_Activity> showDialogUtil = new ShowDialogUtil<>(this);
					showDialogUtil.showPop(null, "密码设置成功", null,
							"好的", false, false, new ShowDialogUtil.OnShowDialogListener() {
								@Override
								public void onSure() {
									shared.edit().putBoolean("passwordBlank", false).apply();
									finish();
								}
								@Override
								public void onCancel() {
								}
							});
				} else {
					MyTools.doToastShort(ChangePwd_Activity.this, "密码修改成功！");
					finish();
				}
				break;
			// Shows the helper's error text, or a generic message when it is null; the fields keep
			// their input for a retry.
			case 147:
				MyTools.doToastShort(ChangePwd_Activity.this,
				msg.obj == null ? "网络有误，请稍后重试"
						: msg.obj.toString());
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("修改登录密码");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改登录密码");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Same weak-reference pattern as in the cancel-order screen: messages for a collected activity
	 * are ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ChangePwd_Activity> mActivity;

		MyHandler(ChangePwd_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mActivity.get() != null) {
				mActivity.get().postUI(msg);
			}
		}
	}

	private final MyHandler handler = new MyHandler(this);

	class EditWatcher implements  TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.w("hurry", "afterTextChanged");
			if (!noPwd) {
				// Example: old "abc123" (6 characters) with new "abc12" (5) keeps the button
				// disabled and grey.
				if (etOldpwd.getText().toString().length() < 6 || etNewpwd.getText().toString().length()<6) {
					btnSure.setClickable(false);
					btnSure.setTextColor(Color.parseColor("#bcbdc3"));
					btnSure.setBackgroundResource(R.drawable.btn_gray);
				} else {
					btnSure.setClickable(true);
					btnSure.setTextColor(Color.parseColor("#ffffff"));
					btnSure.setBackgroundResource(R.drawable.btn_blue);
				}
			} else {
				if (etNewpwd.getText().toString().length()<6) {
					btnSure.setClickable(false);
					btnSure.setTextColor(Color.parseColor("#bcbdc3"));
					btnSure.setBackgroundResource(R.drawable.btn_gray);
				} else {
					btnSure.setClickable(true);
					btnSure.setTextColor(Color.parseColor("#ffffff"));
					btnSure.setBackgroundResource(R.drawable.btn_blue);
				}
			}
		}
	}
}
