/*
 * Shows a confirmation screen for an order passed in as the "info" parcelable extra, works out how
 * much of the order total a fund balance and an optional coupon cover, and submits the order as a
 * GET query over OkHttp. setViews fills the screen and the price fields, onActivityResult
 * reapplies the amounts after a coupon is chosen, and initInfo builds the query string that
 * submitGet sends. The network callbacks run off the main thread, so they pass their results to a
 * weakly held Handler that calls postUI. postUI closes the progress dialog and either opens the
 * next screen or shows a toast. A broadcast with action receive_close_orderpage finishes the
 * screen from elsewhere.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.mine.CouponSelect_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.InsuranceInfo;
import com.caldadex.tools.infos.MyOrderInfo;
import com.caldadex.tools.infos.ReserveServiceInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrder extends Activity implements View.OnClickListener {

	private LinearLayout linPlaneParent;
	private LinearLayout linCarParent;
	private TextView tvContent;
	private TextView tvType;
	private TextView tvAirport;
	private TextView tvCar;
	private TextView tvFlightNo;
	private TextView tvGoDate;
	private TextView tvGoPersons;
	private TextView tvRefundType;
	private TextView tvRefund;
	private TextView tvFeeEx;
	private TextView tvTotalFee;
	private ProgressDialog dialog;
	private LinearLayout linRemark;
	private TextView tvRemark;
	private TextView tvService2Car;
	private TextView tvService2Days;
	private TextView tvService2TotalFee;
	private MyOrderInfo orderInfo;
	private List<ReserveServiceInfo> servicesInfos;
	private String orderCode = "";
	private BroadcastReceiver receiver = null;
	private List<InsuranceInfo> insuranceInfos;
	private OkHttpClient client;
	private LinearLayout linService2;
	private LinearLayout linService2Car;
	private TextView tvSubmit;
	private TextView tvPrice1;
	private TextView tvPrice2;
	private TextView tvPrice3;
	/**
	 * Order total parsed from the order info, and the base from which the fund and coupon
	 * reductions are taken.
	 */
	private float mTotalFee=0;
	private float waitPayFee = 0;  //实付价格
	private int couponId = 0;      //优惠券专用
	private int coupomPrice = 0;   //优惠券金额
	/**
	 * fundAmount is the whole balance passed in by the caller, while fundAmount2 is the part of it
	 * actually applied to this order after capping.
	 */
	private float fundAmount = 0;  //基金额
	private float fundAmount2 = 0;  //基金抵消额
	private TextView tvCoupon;
	private TextView tvTripfee;

	private static final int UPDATE_UI = 147;
	private static final int PAYSUCCESS = 49;
	private final MyHandler handler = new MyHandler(this);
	/**
	 * Holds the activity only weakly, so a late network reply does not keep a finished activity
	 * alive. A message that arrives after the activity has been collected is dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<SubmitOrder> mActivity;
		MyHandler(SubmitOrder activity) {
			mActivity = new WeakReference<SubmitOrder>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mActivity.get()!=null){
				mActivity.get().postUI(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyTools.setTheme(this);
		this.setContentView(R.layout.act_submitorder);
		client = ((MyApplication)getApplication()).getClient();
		// The fund balance must be read before setViews runs, because setViews caps the fund
		// offset against the order total.
		fundAmount = getIntent().getFloatExtra("fundAmount", 0);
		initViews();
		initReceiver();
		orderInfo = getIntent().getParcelableExtra("info");
		// Without an "info" extra the views are never filled, and servicesInfos stays null.
		if (orderInfo != null) {
			Log.w("hurry", "开始时间="+orderInfo.getStartDate());
			setViews();
		}
	}

	private void initReceiver() {
		// Lets another screen close this one by sending the receive_close_orderpage broadcast.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.w("hurry", "评价条数广播");
				if (intent.getAction().equals("receive_close_orderpage"))
					SubmitOrder.this.finish();
			}
		};
		IntentFilter filter=new IntentFilter();
        filter.addAction("receive_close_orderpage");
        registerReceiver(receiver,filter);		
	}

	// 填充界面
	private void setViews() {
		String remark = orderInfo.getRemark();
		// The remark row is shown only for a non-empty remark. Otherwise it keeps the visibility
		// it has in the layout.
		if (remark.length() > 0) {
			linRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(remark);
		}

		mTotalFee = Float.valueOf(orderInfo.getTotalFee());

		tvGoDate.setText(getIntent().getStringExtra("startDate") + " - "
				+ getIntent().getStringExtra("endDate"));
		tvGoPersons.setText("成人" + orderInfo.getAdultNum() + "  儿童"
				+ orderInfo.getChildrenNum());
		tvRefundType.setText(orderInfo.getRefundType());
		// Both the refund text and the fee text use '&' as a line separator, which is turned into
		// newlines for display.
		tvRefund.setText(orderInfo.getRefund().replaceAll("&", "\n"));
		Log.w("hurry", "费用说明："+orderInfo.getFeeEx());
		tvFeeEx.setText(orderInfo.getFeeEx().replaceAll("&", "\n"));
		// The fund offset is capped at the total. For example, a total of 100 with a fund of 30
		// gives an offset of 30 and 70 to pay, while a fund of 150 gives an offset of 100 and 0 to
		// pay.
		if(fundAmount>=mTotalFee){
			fundAmount2 = mTotalFee;
		}else{
			fundAmount2 = fundAmount;
		}
		waitPayFee = MyTools.subFloat(mTotalFee,fundAmount2);
		setPriceView();
		
		/** 套餐参数 */
		servicesInfos = orderInfo.getServicesInfos();
		// Only the first service decides which panel is shown, so the list must hold at least one
		// entry.
		ReserveServiceInfo info = servicesInfos.get(0);
		int type = info.getType();
		// Types 1 and 2 use the airport panel; every other type uses the second service panel.
		if (type == 1 || type == 2) {
			linPlaneParent.setVisibility(View.VISIBLE);
			// A planeType of 0 is shown as pickup, and any other value as drop-off.
			tvType.setText(orderInfo.getPlaneType() == 0 ? "接机" : "送机");
			tvAirport.setText(info.getPickPlace());
			String flightNo = orderInfo.getFlightNo();
			tvFlightNo.setText(TextUtils.isEmpty(flightNo) ? "空" : flightNo);
			if (type == 1) {
				tvContent.setText("接送机包车");
				// Only type 1 shows a car row; type 2 hides the whole car row.
				tvCar.setText(info.getCar() + "  " + info.getSits() + "座");
			} else {
				tvContent.setText("接送机徒步");
				linCarParent.setVisibility(View.GONE);
			}
		} else {
			linService2.setVisibility(View.VISIBLE);
			double price = info.getPrice();
			if (info.getType() == 3) {
				tvService2Car.setText(info.getCar() + info.getSits() + "座");
				tvContent.setText("陪玩包车");
				tvService2TotalFee.setText(price + " x"
						+ orderInfo.getPlayDays());
			} else if (info.getType() == 4) {
				tvContent.setText("陪玩徒步");
				linService2Car.setVisibility(View.GONE);
				tvService2TotalFee.setText(price + " x"
						+ orderInfo.getPlayDays());
			} else if(info.getType() == 5){
				tvContent.setText(info.getServiceName());
				linService2Car.setVisibility(View.GONE);
				// Type 5 shows its price once, without multiplying it by the number of days.
				tvService2TotalFee.setText(price + "");
			}
			tvService2Days.setText(orderInfo.getPlayDays() + "天");
		}

		// 保险
		insuranceInfos = orderInfo.getInsuranceInfos();
	}

	// 更新价格界面
	private void setPriceView(){
		tvTripfee.setText("-￥"+fundAmount2);
		tvPrice1.setText("订单 ￥" + mTotalFee);
		// The discount line shows the fund offset plus the coupon amount. For example, an offset
		// of 30 and a coupon of 20 display as 50.
		tvPrice2.setText("优惠 ￥"+(fundAmount2+coupomPrice));
		tvPrice3.setText("待支付 ￥" + waitPayFee);
		tvTotalFee.setText("￥" + waitPayFee);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_submitorder:
			MyTools.UMengPoint(getApplicationContext(), "event_click_cancelsubmitorder");
			finish();
			break;
		case R.id.tv_submitorder_submit:
			// showDialog(1) makes the activity create or reuse the dialog in onCreateDialog. The
			// submit button stays disabled until postUI runs, so one order cannot be sent twice.
			showDialog(1);
			MyTools.UMengPoint(getApplicationContext(), "event_click_submitorder");
			tvSubmit.setClickable(false);
			submitGet();
			break;
		case R.id.lin_submitorder_coupon:  //优惠券
			MyTools.UMengPoint(getApplicationContext(), "event_click_selectcoupon");
			Intent intent = new Intent(this,CouponSelect_Activity.class);
			intent.putExtra("type", 0);
			// Passes the unreduced order total and the currently chosen coupon, so the coupon
			// screen can filter its coupons against the total and mark the one already chosen.
			intent.putExtra("totalFee", orderInfo.getTotalFee());
			intent.putExtra("couponId", couponId);
			startActivityForResult(intent, 560);
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only when the coupon screen returns result code 560. On that result it reads the
		// coupon's price and id and recomputes the amounts.
		if(resultCode == 560){
			coupomPrice = data.getIntExtra("price", 0);
			couponId = data.getIntExtra("couponId",0);
			Log.w("hurry", "price = "+coupomPrice+"   couponId = "+couponId);
			tvCoupon.setText("-￥"+coupomPrice);
			// When fund and coupon together exceed the total, the fund offset shrinks to the total
			// minus the coupon. For example, a total of 100, a fund of 90 and a coupon of 20 give
			// an offset of 80.
			if((fundAmount+coupomPrice)<=mTotalFee){
				fundAmount2 = fundAmount;
			}else{
				fundAmount2 = mTotalFee - coupomPrice;
			}
			waitPayFee = MyTools.subFloat(mTotalFee,fundAmount2,coupomPrice);
			setPriceView();
		}

	}

	// 拼接提交订单的参数
	private String initInfo() {
		StringBuilder buffer = new StringBuilder();
		// Each service becomes one ";"-separated entry in itemIds. Types 3 and 4 carry the number
		// of play days, types 1 and 2 carry planeType, and other types carry only the item id. For
		// example, item 7 of type 3 with 2 days followed by item 9 of type 5 gives "7,2;9".
		for (int i = 0; i < servicesInfos.size(); i++) {
			if (servicesInfos.get(i).getType() == 3
					|| servicesInfos.get(i).getType() == 4) {
				Log.w("huryr", "陪玩服务的天数："+orderInfo.getPlayDays());
				buffer.append(servicesInfos.get(i).getItemId()).append(",")
						.append(orderInfo.getPlayDays()).append(";");
			} else if (servicesInfos.get(i).getType() == 1
					|| servicesInfos.get(i).getType() == 2) {
				buffer.append(servicesInfos.get(i).getItemId()).append(",")
						.append(orderInfo.getPlaneType()).append(";");
			} else {
				buffer.append(servicesInfos.get(i).getItemId()).append(";");
			}
		}
		// Drops the trailing ';'. This expects at least one service, since an empty builder would
		// give an end index of -1 and substring would throw.
		String itemId = buffer.substring(0, buffer.length() - 1);

		// A coupon id of 0 or less means no coupon was chosen, so the parameter is sent empty.
		String couponIdStr = couponId<=0?"":couponId+"";
		// Only the guide name, the remark and the flight number are URL-encoded; the numbers and
		// dates are appended as they are. discountedPrice carries the amount left to pay after the
		// reductions.
		return "?adultNum=" + orderInfo.getAdultNum() + "&childrenNum="
				+ orderInfo.getChildrenNum() + "&decorId="
				+ orderInfo.getDecorId() + "&endDate="
				+ orderInfo.getEndDate() + "&guideId=" + orderInfo.getGuideId()
				+ "&guideName=" + Uri.encode(orderInfo.getGuideName()) + "&itemIds="
				+ itemId + "&refundPolicy=" + orderInfo.getRefundPolicy()
				+ "&remark=" + Uri.encode(orderInfo.getRemark()) + "&startDate="
				+ orderInfo.getStartDate() + "&totalFee="
				+ orderInfo.getTotalFee() + "&couponId="+couponIdStr+"&discountedPrice="+ waitPayFee+"&flightNo="+Uri.encode(orderInfo.getFlightNo())
				+ "&fundAmount="+fundAmount2;
	}

	private void submitGet() {
		initInfo();
		String url = "https://api.travel.example/services/order/submitOrder.do"
				+ initInfo();
		Log.w("hurry", "提交订单 url："+url);
		// The user id and token from MyTools are appended after the order query.
		Request request = new Request.Builder().url(url + MyTools.userIdAndToken(this)).build();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry", "onFailure：" + e.getMessage());
				// An error with no message is reported by its exception description.
				Message msg = new Message();
				msg.what = UPDATE_UI;
				msg.obj = (e.getMessage() == null || e.getMessage().length() == 0)
						? e.toString() : e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Runs on an OkHttp worker thread. A JSON code of 200 carries the new order code
				// in "result"; any other code carries a text for the user in "message".
				String res = response.body().string();
				Log.w("hurry", "onResponse：" + res);
				try {
					JSONObject object = new JSONObject(res);
					if (object.getInt("code") == 200) {
						orderCode = object.getString("result");
						handler.sendEmptyMessage(PAYSUCCESS);
					} else {
						Message msg = new Message();
						msg.what = UPDATE_UI;
						msg.obj = object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what = UPDATE_UI;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	private void initViews() {
		LinearLayout linCoupon = (LinearLayout) findViewById(R.id.lin_submitorder_coupon);
		tvCoupon = (TextView) findViewById(R.id.tv_submitorder_coupon);
		tvTripfee = (TextView) findViewById(R.id.tv_submitorder_tripfee);
		tvPrice1 = (TextView) findViewById(R.id.tv_submitorder_price1);
		tvPrice2 = (TextView) findViewById(R.id.tv_submitorder_price2);
		tvPrice3 = (TextView) findViewById(R.id.tv_submitorder_price3);
		linPlaneParent = (LinearLayout) findViewById(R.id.lin_orderdetail_planeParent);
		linCarParent = (LinearLayout) findViewById(R.id.lin_orderdetail_carParent);
		tvContent = (TextView) findViewById(R.id.tv_orderdetail_content);
		tvType = (TextView) findViewById(R.id.tv_orderdetail_type);
		tvAirport = (TextView) findViewById(R.id.tv_orderdetail_airport);
		tvCar = (TextView) findViewById(R.id.tv_orderdetail_car);
		tvFlightNo = (TextView) findViewById(R.id.tv_orderdetail_flightNo);
		linRemark = (LinearLayout) findViewById(R.id.lin_submitOrder_remark);
		tvRemark = (TextView) findViewById(R.id.tv_submitorder_remark);
		tvSubmit = (TextView) findViewById(R.id.tv_submitorder_submit);
		tvGoDate = (TextView) findViewById(R.id.tv_submitorder_goDate);
		tvGoPersons = (TextView) findViewById(R.id.tv_submitorder_goPersons);
		tvRefundType = (TextView) findViewById(R.id.tv_submitorder_refundType);
		tvRefund = (TextView) findViewById(R.id.tv_submitorder_refund);
		tvFeeEx = (TextView) findViewById(R.id.tv_submitorder_feeExp);
		tvTotalFee = (TextView) findViewById(R.id.tv_submitorder_totalFee);
		linService2 = (LinearLayout) findViewById(R.id.lin_submitOrder_service2);
		linService2Car = (LinearLayout) findViewById(R.id.lin_service2_car);
		tvService2Car = (TextView) findViewById(R.id.tv_service2_car);
		tvService2Days = (TextView) findViewById(R.id.tv_service2_days);
		tvService2TotalFee = (TextView) findViewById(R.id.tv_service2_totalFee);
		findViewById(R.id.ivBack_submitorder).setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
		linCoupon.setOnClickListener(this);
	}

	/**
	 * Runs on the main thread. The button and the dialog are reset for every outcome, so after an
	 * error the user can try again.
	 */
	private void postUI(Message msg) {
		tvSubmit.setClickable(true);
		dialog.dismiss();
		switch (msg.what) {
		case PAYSUCCESS:
			Intent intent; // 订单创建成功后跳转
			// When the fund and the coupon cover the whole total, no payment is needed. The
			// success screen opens and this screen finishes. Otherwise the payment-type screen
			// receives the order code and the displayed total text, which includes the ￥ sign.
			if (waitPayFee<= 0) { // 如果是免费的话，直接提交订单，不需要付款
				intent = new Intent(SubmitOrder.this, PaySecess_Activity.class);
				intent.putExtra("guideId", orderInfo.getGuideId());
				finish();
			} else {
				intent = new Intent(SubmitOrder.this, PayType_Activity.class);
				intent.putExtra("orderCode", orderCode);
				intent.putExtra("guideId", orderInfo.getGuideId());
				intent.putExtra("totalFee", tvTotalFee.getText().toString());
			}
			startActivity(intent);
			break;
		case UPDATE_UI:
			MyTools.doToastShort(this, msg.obj.toString());
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialog once and reuses it; it cannot be cancelled, so it stays up until
		// postUI dismisses it.
		if (dialog == null) {
			dialog = new ProgressDialog(SubmitOrder.this);
			dialog.setCancelable(false);
			dialog.setTitle("提示");
			dialog.setMessage("正在提交订单中..");
		}
		return dialog;
	}

	/**
	 * Lists the insurance entries. The first entry is shown as free and each later one at a fixed
	 * ￥10.0.
	 */
	class InsuranceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return insuranceInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return insuranceInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cv, ViewGroup parent) {
			View view;
			view = getLayoutInflater().inflate(
					R.layout.item_submitorder_services, null);
			TextView tvType = (TextView) view
					.findViewById(R.id.tvItem_submitorder_service_type);
			TextView tvPrice = (TextView) view
					.findViewById(R.id.tvItem_submitorder_service_price);
			// A single entry with an empty passport is shown as "insurance not claimed", with no
			// price.
			if (insuranceInfos.get(0).getPassport().length() == 0
					&& insuranceInfos.size() == 1) {
				tvType.setText("未领取保险");
				tvPrice.setText("");
			} else {
				tvType.setText(insuranceInfos.get(position).getName());
				tvPrice.setText(position == 0 ? "免费" : "￥10.0");
			}
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("提交订单");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(getApplicationContext(), "event_page_submitorder");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("提交订单");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending messages keeps postUI from touching views after the activity is
		// destroyed. Unregistering balances the registration made in initReceiver.
		handler.removeCallbacksAndMessages(null);
		if(receiver!=null)
			unregisterReceiver(receiver);
	}

}
