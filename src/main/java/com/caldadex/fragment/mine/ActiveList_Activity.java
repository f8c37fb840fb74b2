/*
 * Fetches the activity-centre list with OKHttpHelper and shows each entry as an image banner;
 * tapping an entry opens its link in Invatation_Activity. onPostOk converts each element of the
 * "result" array into an ActiveInfo with Gson, appends it to mInfos, then posts message 49. A
 * parse error or a failed request posts 147 instead. The handler runs postUI, which either builds
 * the list adapter over mInfos or shows the placeholder and hides the list.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.views.CustomTopView;
import com.caldadex.webview.Invatation_Activity;
import com.squareup.picasso.Picasso;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveList_Activity extends Activity implements OKHttpHelper.OkHttpListener,AdapterView.OnItemClickListener{

	private final MyHandler handler = new MyHandler(this);
	
	private ListView mListView;
	/**
	 * Adapter rows and click positions index straight into this list, so its order is the server's
	 * array order.
	 */
	private final ArrayList<ActiveInfo> mInfos = new ArrayList<>();
	private LinearLayout linPlace;
	
	private int mWidth;
	
	private OKHttpHelper<ActiveList_Activity> okHttpHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.act_activelist);
		
		// Screen width minus 30 dp; it is used only to derive the banner height.
		mWidth = MyTools.getScreenWith(this) - MyTools.dip2px(30,this);
		initViews();
		doNetWork();
	}
	
	private void setListView(){
		mListView.setAdapter(new CommonAdapter<ActiveInfo>(this,R.layout.item_active,mInfos) {
			@Override
			public void convert(ViewHolder holder, ActiveInfo activeInfo) {
				ImageView ivPic = holder.getView(R.id.ivItem_active_pic);
				ivPic.getLayoutParams().width = MyTools.getScreenWith(ActiveList_Activity.this);
				// The image spans the full screen width, while the height is 9/16 of mWidth. For
				// example, a 1080 px screen at density 3 gives mWidth = 1080 - 90 = 990, and a
				// height of 990 * 9 / 16 = 556 px.
				ivPic.getLayoutParams().height = mWidth * 9 / 16;
				String _pic = activeInfo.getActivityImage();
				if(!TextUtils.isEmpty(_pic)){
					Picasso.with(ActiveList_Activity.this)
							.load(_pic)
							.into(ivPic);
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// The exact name match only records an analytics event. Every item, matched or not, opens
		// the same web screen below.
		if(mInfos.get(i).getActivityName().equals("游客邀请活动")){
			Log.w("hurry","邀请有奖活动");
			MyTools.UMengPoint(this,"event_click_invatation_active");
		}
		Intent intent = new Intent(this,Invatation_Activity.class);
		// The item's link has the user id and token string from MyTools appended directly, then it
		// is passed as the "url" extra.
		intent.putExtra("url",mInfos.get(i).getLinkUrl()+ MyTools.userIdAndToken2(this));
		startActivity(intent);
	}

	private void doNetWork(){
		// The helper is created once and reused by later calls.
		if(okHttpHelper == null){
			okHttpHelper = new OKHttpHelper<>(this);
		}
		okHttpHelper.doGet("https://api.shop-app.example/services/activityCenter/getActivityList.do", this, 1);
	}
	
	@Override
	public void onPostOk(String url, JSONObject result, int tag) {
		try {
			// If parsing fails partway, the entries added before the error stay in mInfos, but
			// message 147 hides the list anyway.
			JSONArray array = result.getJSONArray("result");
			for(int i =0;i<array.length();i++){
				ActiveInfo info = new Gson().fromJson(array.getJSONObject(i).toString(),ActiveInfo.class);
				mInfos.add(info);
			}
			handler.sendEmptyMessage(49);
		}catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(147);
		}
	}

	@Override
	public void onPostFalse(String url, String e, int tag) {
		handler.sendEmptyMessage(147);
	}
	
	private void initViews(){
		CustomTopView topView = (CustomTopView) findViewById(R.id.topView_activeList);
		topView.setOnBackClickListener(new CustomTopView.OnBackClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.list_activeList);
		linPlace = (LinearLayout) findViewById(R.id.lin_load_placeholder);
	}
	
	//UI更新
	private void postUI(Message msg){
		switch (msg.what){
			case 49:
				setListView();
				break;
			case 147:
				linPlace.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Gson fills these fields by matching their names to the keys of each object in the "result"
	 * array.
	 */
	private class ActiveInfo{
		private int activityId;
		private String activityName;
		private String activityImage;
		private String linkUrl;
		private int isValid;

		public int getActivityId() {
			return activityId;
		}

		public void setActivityId(int activityId) {
			this.activityId = activityId;
		}

		public String getActivityName() {
			return activityName;
		}

		public void setActivityName(String activityName) {
			this.activityName = activityName;
		}

		public String getActivityImage() {
			return activityImage;
		}

		public void setActivityImage(String activityImage) {
			this.activityImage = activityImage;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public int getIsValid() {
			return isValid;
		}

		public void setIsValid(int isValid) {
			this.isValid = isValid;
		}
	}
	
	private static class MyHandler extends Handler{
		 
		private WeakReference<ActiveList_Activity> mContent;
 
		MyHandler(ActiveList_Activity av) {
			mContent = new WeakReference<>(av);
        }
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
			// A null referent means the activity is gone, and the message is ignored.
			if(mContent.get() != null){
				mContent.get().postUI(msg);
			}
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending 49 or 147 so no adapter or visibility change reaches a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}
}
