/*
 * Lets the user choose one cancellation reason, add a remark and submit an order cancellation or
 * refund request, with a refund policy text shown above. onCreate reads the order code, decorId,
 * type and showDesc from the Intent, then starts OkHttp calls for the policy and the reason list;
 * the cancel request starts later from the confirm button. Each OkHttp callback runs off the main
 * thread and only posts a message code, plus a field or message object, to a weak-referenced
 * Handler. postUI then updates views on the main thread: it binds the reason grid, fills the
 * policy text, or closes the progress dialog and either opens the order list or shows an error
 * toast.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.OrderCancelReason_Info;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrder_Activity extends Activity implements View.OnClickListener {
	private GridView gridReason;
	private EditText etRemark;
	private TextView tvPolicy;
	private Button btnSure;

	/**
	 * Message codes for postUI, which handles only REASON_OK and POLICY_OK; the other four are
	 * sent but have no case there, so they change nothing on screen. Submit results use the
	 * literals 49 and 147.
	 */
	public final int REASON_OK = 90;
	public final int REASON_FALSE = 100;
	public final int REASON_NULL = 110;
	public final int POLICY_OK = 120;
	public final int POLICY_FALSE = 130;
	public final int POLICY_NULL = 140;

	private LinearLayout linPolicy;

	private List<OrderCancelReason_Info> reasonInfos;

	/**
	 * Filled by isCheckReason with each checked reason's name or id followed by a comma; initParam
	 * strips the trailing comma.
	 */
	private StringBuffer idBuffer, nameBuffer;
	private String orderCode = "";
	private int decorId = 0;
	private String mType = "";
	private String policyDes = "";
	/**
	 * Defaults to true when the Intent carries no showDesc extra.
	 */
	private boolean showDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cancelorder);

		orderCode = getIntent().getStringExtra("orderCode");
		decorId = getIntent().getIntExtra("decorId", 0);
		mType = getIntent().getStringExtra("type");
		showDesc = getIntent().getBooleanExtra("showDesc",true);

		initViews();
		if(showDesc){
			// A decorId of 0 gets fixed local policy text. Any other value fetches the policy
			// using the Intent's "policy" extra, which defaults to 0.
			if (decorId == 0) {
				tvPolicy.setText("全额退款，材料快递使用货到付款。\n"
						+ "我们将材料寄回您的配送地址，如需修改地址请联系客服。\n");
			} else {
				getPolicy(getIntent().getIntExtra("policy", 0));
			}
		}else{
			linPolicy.setVisibility(View.GONE);
		}
		// The reason list is fetched whether or not the policy block is shown.
		getCancelReason();
	}

	private void initViews() {
		linPolicy = (LinearLayout) findViewById(R.id.lin_cancelOrder_policy);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_cancelorder);
		// Any type other than "cancel" gets the refund title.
		tvTitle.setText(mType.equals("cancel") ? "取消订单" : "申请退款");

		btnSure = (Button) findViewById(R.id.btnSure_cancelorder);
		etRemark = (EditText) findViewById(R.id.et_cancelorder_remark);
		tvPolicy = (TextView) findViewById(R.id.tv_cancelorder_policy);
		gridReason = (GridView) findViewById(R.id.grid_cancelorder_reason);
		findViewById(R.id.ivBack_cancelorder).setOnClickListener(this);
		btnSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_cancelorder:
			finish();
			break;
		case R.id.btnSure_cancelorder:
			// 确认取消订单
			if (isCheckReason()) {
				// isCheckReason just returned true, so nameBuffer is non-empty and cutting its
				// last character is valid.
				Log.w("hurry",
						"理由"
								+ nameBuffer.substring(0, nameBuffer.length() - 1));
				// The button is disabled and the dialog shown before the request, so repeated taps
				// cannot submit again until postUI re-enables it.
				btnSure.setClickable(false);
				showDialog(1);
				cancelOrder();
			} else {
				MyTools.doToastShort(CancelOrder_Activity.this, "请填写退订原因");
			}
			break;
		}
	}

	/**
	 * Rebuilds both buffers from scratch on each call, so earlier taps leave nothing behind.
	 * Returns false when no reason is checked, including when reasonInfos is still empty because
	 * the list has not arrived or failed. The adapter keeps at most one item checked, so each
	 * buffer holds one entry plus a comma, e.g. "3,".
	 */
	private boolean isCheckReason() {
		idBuffer = new StringBuffer();
		nameBuffer = new StringBuffer();
		for (int i = 0; i < reasonInfos.size(); i++) {
			if (reasonInfos.get(i).isChecked()) {
				nameBuffer.append(reasonInfos.get(i).getCodeName()).append(",");
				idBuffer.append(reasonInfos.get(i).getCodeId()).append(",");
			}
		}
		return nameBuffer.length() > 0;
	}

	/**
	 * Builds the query string that cancelOrder appends to the endpoint, and depends on
	 * isCheckReason having filled both buffers. Only the remark is URL-encoded; reason names and
	 * ids go in as they are. Example: buffers "A," and "3," give
	 * "?cancelReason=A&cancelReasonType=3&orderCode=…&remark=…".
	 */
	private String initParam() {
		// 备注为用户输入，需编码后再拼入 URL
		String remark;
		try {
			remark = URLEncoder.encode(etRemark.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			remark = etRemark.getText().toString();
		}
		StringBuffer param = new StringBuffer("?");
		param.append("cancelReason=")
				.append(nameBuffer.substring(0, nameBuffer.length() - 1))
				.append("&cancelReasonType=")
				.append(idBuffer.substring(0,idBuffer.length() - 1))
				.append("&orderCode=")
				.append(orderCode).append("&remark=")
				.append(remark);
		return param.toString();
	}

	private void cancelOrder() {
		String baseUrl = "https://api.decor.example/services/cancelOrder/cancelOrder.do"
				+ initParam();
		// The user id and token are appended after baseUrl, so the logged URL below leaves them
		// out.
		String url = baseUrl + MyTools.userIdAndToken(CancelOrder_Activity.this);
		Log.w("hurry", "确认取消订单url=" + baseUrl);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient()
				.newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// A failure without obj makes postUI show the generic network-error toast.
						handler.sendEmptyMessage(147);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();
						Log.w("hurry", "确认取消订单onResponse：" + res);
						try {
							JSONObject object = new JSONObject(res);
							// Code 200 posts 49. Any other code posts 147 with the server message
							// as obj, so the toast shows it. Malformed JSON or a missing field
							// posts 147 without obj.
							if (object.getInt("code") == 200) {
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

	/*退订说明*/
	private void getPolicy(int refundPolicy) {
		String baseUrl = "https://api.decor.example/services/cancelOrder/getRefundPolicy.do?refundPolicy="
				+ refundPolicy;
		String url = baseUrl + MyTools.userIdAndToken(CancelOrder_Activity.this);
		Log.w("hurry", "退订说明url=" + baseUrl);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient()
				.newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						// A policy failure is only logged, and tvPolicy keeps its layout text.
						Log.w("hurry", "退订说明onFailure：" + e.getMessage());
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();
						Log.w("hurry", "退订说明onResponse：" + res);
						try {
							JSONObject object = new JSONObject(res);
							if (object.getInt("code") == 200) {
								// policyDes is written on the callback thread before the message
								// is posted, and postUI reads it afterwards. Each '&' in the
								// server text becomes a line break.
								policyDes = object.getString("result")
										.replaceAll("&", "\n");
								handler.sendEmptyMessage(POLICY_OK);
							} else {
								handler.sendEmptyMessage(POLICY_FALSE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*获取退订理由*/
	private void getCancelReason() {
		// The list is replaced before the request, so isCheckReason and the adapter see an empty
		// list rather than null until the response fills it.
		reasonInfos = new ArrayList<OrderCancelReason_Info>();
		String baseUrl = "https://api.decor.example/services/cancelOrder/getCancelReasonList.do";
		String url = baseUrl + MyTools.userIdAndToken2(CancelOrder_Activity.this);
		Log.w("hurry", "取消原因url=" + baseUrl);
		Request request = new Request.Builder().url(url).build();
		((MyApplication) getApplication()).getClient()
				.newCall(request)
				.enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "取消原因onFailure：" + e.getMessage());
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();
						Log.w("hurry", "取消原因onResponse：" + res);
						try {
							JSONObject object = new JSONObject(res);
							if (object.getInt("code") == 200) {
								JSONArray arrReason = object
										.getJSONArray("result");
								if (arrReason.length() == 0) {
									handler.sendEmptyMessage(REASON_NULL);
								} else {
									// Every reason starts unchecked. The grid adapter is created
									// only after REASON_OK is posted, which happens once the loop
									// has finished.
									for (int i = 0; i < arrReason.length(); i++) {
										JSONObject objReason = arrReason
												.getJSONObject(i);
										OrderCancelReason_Info info = new OrderCancelReason_Info(
												objReason.getString("codeId"),
												objReason.getString("codeName"),
												false);
										reasonInfos.add(info);
									}
									Log.w("hurry","理由条数："+reasonInfos.size());
									handler.sendEmptyMessage(REASON_OK);
								}
							} else {
								handler.sendEmptyMessage(REASON_FALSE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Runs on the main thread, called from MyHandler.
	 */
	private void postUI(Message msg) {
		switch (msg.what) {
		case REASON_OK:
			gridReason.setAdapter(new ReasonAdapter());
			break;
		case POLICY_OK:
			// 退订说明 ok
			tvPolicy.setText(policyDes);
			break;
		case 49:
			// 取消订单/申请退款 成功
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			btnSure.setClickable(true);
			MyTools.doToastLong(CancelOrder_Activity.this, mType.equals("cancel") ? "取消订单成功！"
					: "申请退款成功！请等待退款");
			// Opens the order list and then closes this screen.
			startActivity(new Intent(CancelOrder_Activity.this,MyOrders_Activity.class));
			finish();
			break;
		case 147:
			// 取消订单/申请退款 失败
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
				removeDialog(1); // the next showDialog(1) creates it anew, into the field
			}
			btnSure.setClickable(true);
			MyTools.doToastShort(CancelOrder_Activity.this,
					msg.obj == null ? "网络错误，请检查网络后重试" : msg.obj.toString());
			break;
		}
	}

	/**
	 * Shared by onCreateDialog and postUI; null means no dialog has been built since the last
	 * failure.
	 */
	private ProgressDialog dialog = null;

	/**
	 * The Activity calls this for showDialog(1) the first time, and again after removeDialog. It
	 * ignores the id and reuses the field when it is set. Because the dialog is non-cancelable,
	 * back cannot close it while the request runs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (dialog == null) {
			dialog = new ProgressDialog(CancelOrder_Activity.this);
			dialog.setMessage("正在取消订单..");
			dialog.setCancelable(false);
		}
		return dialog;
	}

	/**
	 * Holds only a weak reference so queued messages do not keep a finished activity alive;
	 * messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<CancelOrder_Activity> mActivity;
		MyHandler(CancelOrder_Activity activity) {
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("取消订单");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("取消订单");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reach postUI after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reads reasonInfos directly, so the list must not be replaced while the grid shows it.
	 * getView inflates a fresh row each time instead of reusing the recycled view.
	 */
	class ReasonAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return reasonInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return reasonInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			view = getLayoutInflater().inflate(
					R.layout.item_cancelorder_reason, parent, false);
			OrderCancelReason_Info info = reasonInfos.get(i);
			TextView tvReason = (TextView) view
					.findViewById(R.id.tvItem_cancelorder_reason);
			tvReason.setText(info.getCodeName());
			if (info.isChecked()) {
				tvReason.setBackgroundResource(R.drawable.btn_blue_shen);
				tvReason.setTextColor(getResources().getColor(R.color.white));
			} else {
				tvReason.setBackgroundResource(R.drawable.btn_code_blue_shen);
				tvReason.setTextColor(getResources()
						.getColor(R.color.blue_shen));
			}
			tvReason.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the tapped reason and clears all others, so at most one is checked;
					// tapping a checked reason again unchecks it. notifyDataSetChanged redraws
					// every row's colours.
					for (int j = 0; j < reasonInfos.size(); j++) {
						OrderCancelReason_Info info = reasonInfos.get(j);
						if (j == i) {
							info.setChecked(!info.isChecked());
						} else {
							info.setChecked(false);
						}
						reasonInfos.set(j, info);
					}
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}
}
