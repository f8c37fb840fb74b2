/*
 * Shows an about screen with the app version, links to the agreement, privacy policy and
 * customer-service screens, and a manual update check. The check first makes sure external-storage
 * write and read permissions are held, requesting a missing one with request code 13. Once both
 * are held, it sends an asynchronous GET carrying the installed version name. The network callback
 * never touches views: it posts message 216 with the result string, or 2220 on failure, to a
 * static Handler that holds the activity weakly. postUI then runs on the main thread and either
 * hands the download URL to UpdateManager or shows a one-button dialog; onDestroy drops pending
 * messages.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldadex.Agreements_Activity;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUs_Activity extends Activity implements View.OnClickListener{
		
	/**
	 * Created at field initialisation so the anonymous network callback can post to it; the weak
	 * reference inside lets the activity be collected while a request is still running.
	 */
	private final MyHandler handler = new MyHandler(this);
	private TextView tvCheckUpdate;
	private int clickNum = 0;
	private long lastNow = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_aboutus);
		initViews();
	}
	
	private void initViews(){
		TextView tvVersion = (TextView) findViewById(R.id.tv_aboutus_version);
		tvVersion.setText("示例商城" + MyTools.getVersionName(this));
		tvCheckUpdate = (TextView) findViewById(R.id.tvAbout_checkUpdate);
		TextView tvPrivatePolicy = (TextView) findViewById(R.id.tvAbout_privatePolicy);
		TextView tvAgreements = (TextView) findViewById(R.id.tvAbout_agreements);
		
		findViewById(R.id.ivBack_aboutus).setOnClickListener(this);
		findViewById(R.id.tvAbout_contactService).setOnClickListener(this);
		tvAgreements.setOnClickListener(this);
		tvPrivatePolicy.setOnClickListener(this);
		tvCheckUpdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_aboutus:
			finish();
			break;
		case R.id.tvAbout_contactService:
			appContent();
			break;
		case R.id.tvAbout_agreements:
			Intent i = new Intent(this,Agreements_Activity.class);
			startActivity(i);
			break;
		case R.id.tvAbout_privatePolicy:
			Intent i2 = new Intent(this,Privacypolicy_Activity.class);
			startActivity(i2);
			break;
		case R.id.tvAbout_checkUpdate:
			// Disabled to stop repeated taps during a check. If a permission is still missing it
			// is re-enabled at once, and the permission result later calls update() by itself;
			// otherwise postUI re-enables it on both 216 and 2220.
			tvCheckUpdate.setClickable(false);
			if(setPermissions()){
				update();
			}else{
				tvCheckUpdate.setClickable(true);
				MyTools.doToastLong(this,"请务必允许此访问权限,以正常下载更新包！");
			}
			break;
		}
	}
	  
	//设置权限
	private boolean setPermissions(){
		// Returns true only when both permissions are already granted. Otherwise it requests just
		// the first missing one (write before read) and returns false, so the caller must not
		// start the download check.
		boolean isOK = false;
		int perssion1 = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int perssion2 = ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_EXTERNAL_STORAGE);
		if(perssion1 != PackageManager.PERMISSION_GRANTED) {
			Log.w("hurry","写文件权限");
			//没有写的权限，去申请写的权限，会弹出对话框
			ActivityCompat.requestPermissions(this, new String[]{MyConstant.permissions[1]}, 13);
		} else if(perssion2 != PackageManager.PERMISSION_GRANTED) {
			Log.w("hurry","文件读取权限");
			//没有读的权限，去申请读的权限，会弹出对话框
			ActivityCompat.requestPermissions(this, new String[]{MyConstant.permissions[0]}, 13);
		}else{
			isOK = true;
		}
		return isOK;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 13 matches the requests in setPermissions. Any denied entry shows a toast and
		// returns without calling super; each granted entry calls update(). Only one permission is
		// requested per call, so a single grant triggers exactly one check.
		switch (requestCode){
			case 13:
				for(int i=0;i<grantResults.length;i++){
					if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
						MyTools.doToastShort(this,"未设置文件读写权限，暂无法下载安装包");
						return;
					}else{
						update();
					}
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	//更新
	private void update(){
		// The installed version name is sent as the version query parameter.
		String mUrl = "https://api.shop-app.example/services/autoupdate/checkUserAutoUpdate.do?appId=1&version=" + MyTools.getVersionName(AboutUs_Activity.this);
		Request request = new Request.Builder()
									.url(mUrl)
									.build();
		Log.w("hurry","获取版本更新 URL：" + mUrl);
		((MyApplication)getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// This runs on an OkHttp worker thread, so the failure is only signalled to the
				// handler, which shows the dialog on the main thread.
				handler.sendEmptyMessage(2220);
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String json = response.body().string();
				Log.w("hurry","获取版本更新 返回：" + json);
				JSONObject jo;
				try {
					jo = new JSONObject(json);
					// Only code 200 produces message 216, with the "result" field carried as a
					// string. Any other code, or a body that is not valid JSON, becomes 2220.
					if(jo.getInt("code") == 200){
						Message message = new Message();
						message.what = 216;
						message.obj = jo.getString("result");
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(2220);
					}
				}catch (JSONException e) {
					handler.sendEmptyMessage(2220);
					e.printStackTrace();
				}
			}
		});
	}
	
	//通用弹窗
	private void showPop(Context context,String text){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View _view = LayoutInflater.from(context).inflate(R.layout.dialog_service_complete, null);
		builder.setView(_view);
		final Dialog _dialog = builder.create();
		// The dialog cannot be cancelled and its cancel button is hidden, so the sure button is
		// the only way to close it.
		_dialog.setCancelable(false);
		_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		_dialog.show();
		WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
		// The width of 280 dp is converted to pixels and applied to the window after show().
		params.width = MyTools.dip2px(280,context);
		_dialog.getWindow().setAttributes(params);
		TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
		tvTip.setText(text);
		TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
		tvCancel.setVisibility(View.GONE);
		TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});
	}


	//UI更新
	private void postUI(Message msg){
		// The result must hold boolean shouldUpdate and mustUpdate, plus downloadUrl when an
		// update is due. If a key is missing, the JSONException is only printed: the button is
		// clickable again but no dialog appears.
		if(msg.what == 216){
			tvCheckUpdate.setClickable(true);
			String json = msg.obj.toString();
			Log.w("hurry","更新反馈:" + json);
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				boolean shouldUpdate = jo.getBoolean("shouldUpdate");
				boolean mustUpdate = jo.getBoolean("mustUpdate");
				if(shouldUpdate){
					UpdateManager manager = new UpdateManager(AboutUs_Activity.this,jo.getString("downloadUrl"),mustUpdate);
					manager.checkUpdate();
				}else{
					showPop(AboutUs_Activity.this,"您当前已升级到最新版本!");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(msg.what==2220){
			tvCheckUpdate.setClickable(true);
			showPop(AboutUs_Activity.this,"获取更新信息失败，请稍后重试");
		}
		
	}
	
	//联系客服
	private void appContent(){
		MyTools.UMengPoint(getApplicationContext(),"event_click_contactservice");
		Intent i = new Intent(this,ContactService_Activity.class);
		startActivity(i);
	}
	
	
	private static class MyHandler extends Handler{
		 
        private WeakReference<AboutUs_Activity> mActivity;
 
        MyHandler(AboutUs_Activity av) {
            mActivity = new WeakReference<AboutUs_Activity>(av);
        }
 
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
			// get() returns null once the activity has been collected; the message is then
			// dropped.
			if(mActivity.get() != null){
				mActivity.get().postUI(msg);
			}
        }
    }


	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onPageStart("关于我们");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPageEnd("关于我们");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes queued 216/2220 messages so postUI is not run against a destroyed activity's
		// views.
		handler.removeCallbacksAndMessages(null);
	}

}
