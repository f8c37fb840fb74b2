/*
 * Shows a guide's stories in a list. onCreate reads the guideId extra and calls getStories, which
 * fetches the stories with OkHttp. The response arrives on a background thread, where each entry
 * of the JSON "result" array is parsed with Gson into mMyStoryInfos. The callback then tells the
 * main thread what happened through MyHandler: message 49 on success, or 147 on any failure.
 * postUI answers 49 by attaching MyStoryAdapter and 147 by showing the load placeholder. The
 * adapter reads mMyStoryInfos directly, so the list is complete before message 49 is sent.
 */
package com.caldadex.fragment.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MyStoryInfo;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LookMyStories_Activity extends AppCompatActivity {

	private ListView listStories;
	private LinearLayout linLoad;

	/**
	 * Filled by the network callback and read by the adapter. It is null until getStories runs,
	 * and getCount treats null as empty.
	 */
	private ArrayList<MyStoryInfo> mMyStoryInfos;
	/**
	 * Stays 0 when the starting intent has no "guideId" extra. It is read into the request URL, so
	 * it must be set before getStories runs.
	 */
	private int guideId = 0;

	private final MyHandler handler = new MyHandler(this);

	/**
	 * Carries results from the network callback back to the thread that built the activity, which
	 * is the main thread. It holds the activity only weakly, so a pending message does not keep a
	 * finished activity alive, and a message that arrives after the activity is collected is
	 * dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<LookMyStories_Activity> mActivity;

		MyHandler(LookMyStories_Activity activity) {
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

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		setContentView(R.layout.act_look_mystories);
		// Views are looked up before the request starts, so listStories and linLoad exist by the
		// time postUI can run.
		initViews();
		guideId = getIntent().getIntExtra("guideId", 0);
		getStories();
	}

	private void setListStories() {
		Log.w("hurry", "故事个数：" + mMyStoryInfos.size());
		listStories.setAdapter(new MyStoryAdapter());

	}

	private void getStories() {
		// A fresh list is created on each call; the callback only appends to it.
		mMyStoryInfos = new ArrayList<>();
		String url = "https://api.travel.example/services/publish/getGuideStory.do?guideId=" + guideId;
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "查询我的故事  onFailure");
				handler.sendEmptyMessage(147);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read into a string on OkHttp's background thread, so no views are
				// touched here.
				String result = response.body().string();
				Log.w("hurry", "查询我的故事  onResponse:" + result);
				try {
					JSONObject objRes = new JSONObject(result);
					int resCode = objRes.getInt("code");
					// Only code 200 counts as success. Any other code, or JSON that fails to
					// parse, sends 147. For example, {"code":200,"result":[a,b]} adds two stories
					// and then sends 49.
					if (resCode == 200) {
						JSONArray array = objRes.getJSONArray("result");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							MyStoryInfo info = new Gson().fromJson(object.toString(), MyStoryInfo.class);
							if (mMyStoryInfos == null)
								return;
							mMyStoryInfos.add(info);
						}
						// Sent only after every entry is added, so the adapter never sees a partly
						// filled list.
						handler.sendEmptyMessage(49);
						return;
					}
					handler.sendEmptyMessage(147);
				} catch (JSONException e) {
					handler.sendEmptyMessage(147);
					e.printStackTrace();
				}
			}
		});

	}


	private void initViews() {
		listStories = (ListView) findViewById(R.id.list_myStories);
		linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
		findViewById(R.id.ivBack_myStories).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Page start and resume pair with the end and pause calls in onPause, so the analytics
		// library can time this page.
		MobclickAgent.onPageStart("我的故事");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的故事");
		MobclickAgent.onPause(this);
	}

	/**
	 * 49 attaches the adapter and 147 reveals the placeholder; any other code is ignored.
	 */
	private void postUI(Message msg) {
		switch (msg.what) {
			case 49:
				setListStories();
				break;

			case 147:
				linLoad.setVisibility(View.VISIBLE);
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so that none reach postUI once the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		setContentView(R.layout.view_null);
	}

	class MyStoryHolder {
		private ImageView ivPic;
		private TextView tvDesc, tvDivide, tvDivide2;

		/**
		 * Looks up the four row views once per inflated row, so recycled rows skip findViewById.
		 */
		MyStoryHolder(View v) {
			ivPic = (ImageView) v.findViewById(R.id.ivItem_mystory_pic);
			tvDesc = (TextView) v.findViewById(R.id.tvItem_mystory_desc);
			tvDivide = (TextView) v.findViewById(R.id.tvItem_mystory_divide);
			tvDivide2 = (TextView) v.findViewById(R.id.tvItem_mystory_divide2);
		}

	}

	class MyStoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMyStoryInfos == null ? 0 : mMyStoryInfos.size();
		}

		@Override
		public Object getItem(int i) {
			 return mMyStoryInfos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			MyStoryHolder holder;
			if (view == null) {
				// Inflates only when there is no recycled view, and stores the holder in the tag
				// so later reuse can fetch it.
				view = getLayoutInflater().inflate(R.layout.item_guidehome_mystory, viewGroup, false);
				holder = new MyStoryHolder(view);
				view.setTag(holder);
			} else {
				holder = (MyStoryHolder) view.getTag();
			}
			//======== 1 描述
			String storyDesc = mMyStoryInfos.get(i).getStoryContent();
			// Visibility is set in both branches because a recycled row keeps whatever state its
			// previous story left.
			if (TextUtils.isEmpty(storyDesc)) {
				holder.tvDesc.setVisibility(View.GONE);
			} else {
				holder.tvDesc.setVisibility(View.VISIBLE);
				holder.tvDesc.setText(storyDesc);
			}
			//======== 2 图片
			String storyPic = mMyStoryInfos.get(i).getStoryImage();
			if (!TextUtils.isEmpty(storyPic)) {
				holder.ivPic.setVisibility(View.VISIBLE);
				String w = mMyStoryInfos.get(i).getImageWidth();
				String h = mMyStoryInfos.get(i).getImageHeight();
				// The target width is the screen width minus 24dp converted to pixels.
				int width = MyTools.getScreenWith(LookMyStories_Activity.this) - MyTools.dip2px(24, LookMyStories_Activity.this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
					float wRes = Float.valueOf(w);
					float hRes = Float.valueOf(h);
					// Scales the image to the target width while keeping its aspect ratio. For a
					// 1000px target and an 800x600 image, sca is 1.25 and h_ is 750, so the view
					// is 1000x750. onlyScaleDown keeps Picasso from enlarging a smaller source to
					// that size.
					float sca = width / wRes;
					float h_ = hRes * sca;
					Log.w("hurry", " w = " + (float) width + "  sca = " + sca + "  h = " + h_);
					params.width = (int) width;
					params.height = (int) h_;
					holder.ivPic.setLayoutParams(params);
					Picasso.with(LookMyStories_Activity.this)
							.load(storyPic + MyTools.qiniu2_w_400())
							.placeholder(R.drawable.placeholder_450)
							.error(R.drawable.placeholder_450)
							.resize(width, (int) h_)
							.onlyScaleDown()
							.into(holder.ivPic);
				} else { // 没有高宽
					params.width = (int) width;
					// Without server dimensions the box falls back to 16:9 with integer division.
					// For example, a width of 1000 gives 9000/16, which is 562.
					params.height = (int) (9 * width / 16);
					holder.ivPic.setLayoutParams(params);
					Picasso.with(LookMyStories_Activity.this)
							.load(storyPic + MyTools.qiniu2_w_400())
							.placeholder(R.drawable.placeholder_450)
							.error(R.drawable.placeholder_450)
							.into(holder.ivPic);
				}
			} else {
				holder.ivPic.setVisibility(View.GONE);
			}
			//======== 3 分割线
			if (!TextUtils.isEmpty(storyDesc) && !TextUtils.isEmpty(storyPic))
				holder.tvDivide.setVisibility(View.VISIBLE);
			else
				holder.tvDivide.setVisibility(View.GONE);
			// The second divider shows only on the last row.
			holder.tvDivide2.setVisibility((i == (mMyStoryInfos.size() - 1)) ? View.VISIBLE : View.GONE);
			return view;
		}
	}
}
