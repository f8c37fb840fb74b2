/*
 * Shows the user's custom orders in a paged, pull-to-refresh list and opens a customer-service
 * chat. A pull refresh clears the list, sets page to 1 and fetches; a load-more increments page
 * and fetches. The OkHttp callback parses the JSON on its own thread and sends one of three
 * messages to MyHandler: 98 when nothing exists, 147 on failure, and 49 with a page of items.
 * postUI then ends the refresh state, updates the shared list, the load-more switch and the page
 * counter. The chat button logs in to the messaging client first when it is not already logged in.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.RecyclerMyCustom_Adapter;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MycustomList_Info;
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
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定制
 */
public class MyCustom_Activity extends Activity implements View.OnClickListener {

	private LinearLayout linLoad;
	private TextView tvLoad;
	private ImageView ivLoad;

	private RecyclerView listCustom;
	private RecyclerAdapterWithHF mAdapter;

	/**
	 * Stays 0 until the first refresh sets it to 1; postUI treats each page as 10 items.
	 */
	private int page = 0;
	/**
	 * Once a load-more sets this, every later postUI also calls loadMoreComplete.
	 */
	public boolean LOAD_MORE = false;

	/**
	 * The adapter receives this same instance, so it is only cleared or appended in place,
	 * followed by notifyDataSetChanged on mAdapter.
	 */
	private List<MycustomList_Info> mInfos=null;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Created with the activity, so its messages are handled on the main thread, where views may
	 * be touched.
	 */
	private final MyHandler handler=new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mycustom);

		initViews();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_mycustom:
			finish();
			break;
		case R.id.iv_mycustom_kefu:// 联系客服
			contactKefu();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		linLoad=(LinearLayout)findViewById(R.id.linLoad_mycustomList);
		tvLoad=(TextView)findViewById(R.id.tvNull_mycustomList);
		ivLoad=(ImageView)findViewById(R.id.ivLoad_mycustomList);
		listCustom=(RecyclerView)findViewById(R.id.list_mycustom);
		mPtrFrame=(PtrClassicFrameLayout)findViewById(R.id.ptr_mycustom);

		findViewById(R.id.ivBack_mycustom).setOnClickListener(this);
		findViewById(R.id.iv_mycustom_kefu).setOnClickListener(this);

		mInfos=new ArrayList<MycustomList_Info>();
		setGuideList();
	}

	/**
	 * 定制单列表
	 */
	private void setGuideList(){
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		listCustom.setLayoutManager(linearLayoutManager);
		listCustom.setHasFixedSize(true);
		RecyclerMyCustom_Adapter adapter=new RecyclerMyCustom_Adapter(this, mInfos);
		// Notifications go through this wrapper, which is the adapter the RecyclerView holds.
		mAdapter=new RecyclerAdapterWithHF(adapter);
		listCustom.setAdapter(mAdapter);

		setPtr();
	}

	// 下拉刷新、上拉加载
	private void setPtr() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// 是否可以加载更多
		mPtrFrame.setLoadMoreEnable(false);
		// 自动加载更多
		mPtrFrame.setAutoLoadMoreEnable(true);

		// The first refresh fires 100 ms later, by which time setPtrHandler below has run, so it
		// reaches onRefreshBegin.
		if (mPtrFrame != null) {
			mPtrFrame.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrame.autoRefresh();
				}
			}, 100);
		}

		mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				Log.w("hurry", "onRefreshBegin");
				mInfos.clear();
				mAdapter.notifyDataSetChanged();
				// A refresh always restarts at page 1, whatever page load-more had reached.
				page = 1;
				getMyCustomList();
			}
		});

		mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				LOAD_MORE = true;
				Log.w("hurry", "loadMore");
				// page is raised before the request; a 147 reply lowers it again.
				page++;
				getMyCustomList();
			}
		});

	}

	/**
	 * 获取我的定制列表
	 */
	private void getMyCustomList(){

		// The page number is read from the field when the request is built, so it reflects the
		// latest refresh or load-more.
		String url= "https://api.travel-service.example/services/customorder/getCustomOrderByUserId.do?page="+page+ MyTools.userIdAndToken(this);
		Log.w("hurry", "获取定制单列表:page="+page);

		Request request=new Request.Builder()
				.url(url).build();
		((MyApplication) getApplication()).getClient()
			.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.w("hurry", "onFailure");

					handler.sendEmptyMessage(147);
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					// The body can be read only once, so the string is kept for logging and
					// parsing.
					String reslut = response.body().string();
					Log.w("hurry", "onResponse:" + reslut);

					try {
						JSONObject object=new JSONObject(reslut);
						int code=object.getInt("code");
						if(code==200){

							JSONArray arrayGuides=object.getJSONArray("result");
							// An empty result with items already shown is not an empty state: it
							// goes on as a 49 with an empty list, which turns load-more off.
							if (arrayGuides.length() == 0 && mInfos.size() == 0) {
								handler.sendEmptyMessage(98);
							} else {

								List<MycustomList_Info> newInfos = new ArrayList<MycustomList_Info>();
								for (int i = 0; i < arrayGuides.length(); i++) {
									JSONObject objGuide = arrayGuides.getJSONObject(i);
									MycustomList_Info _info=new Gson().fromJson(objGuide.toString(),MycustomList_Info.class);
									// The page is parsed on the OkHttp callback thread. Its items
									// are added to the list with 49, on the handler's thread,
									// where the adapter is notified.
									newInfos.add(_info);
								}

								Log.w("hurry", "定制单数量："+newInfos.size());
								// The parsed list travels in msg.obj.
								handler.obtainMessage(49, newInfos).sendToTarget();
							}
						}else{
							// Any code other than 200 is shown the same way as a network error.
							handler.sendEmptyMessage(147);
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
	private void contactKefu(){
		StatusCode status=NIMClient.getStatus();
		// If already logged in, the chat opens at once. Otherwise doLogin logs in first and opens
		// the chat only on success; failure shows a toast.
		if(status.toString().equals("LOGINED")){
			Log.w("hurry", "云信用户登录状态："+status.toString());
			NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null,	null,	false);
		}else{
			// Appending "" turns the id into the String that doLogin expects.
			doLogin(MyConstant.kefu_1+"");
		}
		
	}
	
	/**
	 * 重新登录聊天功能
	 */
	public void doLogin(final String id){
		RequestCallback<LoginInfo> callback=new RequestCallback<LoginInfo>() {   
		    @Override    
		    public void onSuccess(LoginInfo param) {
		        Log.w("hurry", "从新登陆："+"onSuccess");
		    	NimUIKit.startChatting(MyCustom_Activity.this, id, SessionTypeEnum.P2P, null,	null,	false);
		    }   
		    @Override    
		    public void onFailed(int code) {
		    	Log.w("hurry", "从新登陆："+"onFailed");
		    	MyTools.doToastShort(MyCustom_Activity.this, "联系客服失败，请稍后重试！");
		    }    
		    @Override    
		    public void onException(Throwable exception) {
		    	Log.w("hurry", "从新登陆："+"onException"); 
		    	MyTools.doToastShort(MyCustom_Activity.this, "联系客服失败，请稍后重试！");
		    }
		};
		// The login is asynchronous; the callback above decides whether the chat opens.
		NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
	}

	private static class MyHandler extends Handler {

		//持有Activity的弱引用,GC回收时会被回收掉.
		private WeakReference<MyCustom_Activity> mActivity;

		MyHandler(MyCustom_Activity activity) {
			mActivity = new WeakReference<MyCustom_Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The weak reference may be cleared once the activity is gone; the message is then
			// dropped.
			if (mActivity.get() != null) {
				//执行业务逻辑
				mActivity.get().postUI(msg);
			}
		}
	}

	/**
	 * 集中处理UI
	 * @param msg
	 */
	private void postUI(Message msg){
		// Ends the pull-refresh header on every message, whatever its outcome.
		mPtrFrame.refreshComplete();
		if (LOAD_MORE) {
			mPtrFrame.loadMoreComplete(true);
		}

		switch (msg.what) {
			case 98://页面为空时
				linLoad.setVisibility(View.VISIBLE);
				ivLoad.setImageResource(R.drawable.icon_customlist_null);
				tvLoad.setText("您的私人订制尚未开始~");
				break;
			case 147://网络错误时
				linLoad.setVisibility(View.VISIBLE);
				ivLoad.setImageResource(R.drawable.net_error);
				tvLoad.setText(R.string.net_err);
				// For example, a failed load-more from page 2 to 3 sets page back to 2, so the
				// next load-more asks for 3 again; page 1 is never lowered.
				if (page > 1) {
					page--;
				}
				break;
			case 49://成功载入列表时
				linLoad.setVisibility(View.GONE);
				mInfos.addAll((List<MycustomList_Info>) msg.obj);

				// For example, with page 2 and 17 items, 17 < 20, so the last page was short and
				// load-more turns off; with 20 items it stays on.
				if (mInfos.size() < page * 10) {
					mPtrFrame.setLoadMoreEnable(false);
				} else {
					mPtrFrame.setLoadMoreEnable(true);
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the one ended in onPause, so analytics can pair the start and end
		// of each visit.
		MobclickAgent.onPageStart( "我的>私人订制");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "我的>私人订制");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.view_null);
	}
}
