/*
 * Shows one pickup or drop-off order, fetched by its order code, and lets the user pay, cancel,
 * get a refund quote, confirm service or a refund, leave a comment, or contact the guide or
 * support. onCreate binds the views, registers a refresh receiver and calls doNetWork. The detail
 * response fills info and cancelInfo and posts message 49; postUI then runs setViews, which fills
 * the fields and calls changeUI to choose the layout for each order status. Each OkHttp callback
 * shown here posts an integer message code to the weak-reference handler instead of touching
 * views. A broadcast sets hasPay, which makes onResume reload the order and makes leaving the
 * screen broadcast an order-list refresh.
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.fragment.mine.Comment_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.RobOrderInfo;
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
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢单详情
 */
public class RobOrderDetail_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener {
	
	/**
	 * Created on the first doNetWork call and reused for every later reload of the detail.
	 */
	private OKHttpHelper<RobOrderDetail_Activity> okHttpHelper;
	/**
	 * Shown in onCreate, then hidden and set to null by setAllView after the first render or by a
	 * Tip_TOAST message without text; later reloads therefore show no animation.
	 */
	private LoadingAnimManager<RobOrderDetail_Activity> loadingAnimManager;
	/**
	 * 0x3c is 60, which is the literal case 60 in postUI that opens the cancel dialog with the
	 * refund amount; the two must stay equal.
	 */
	public final int  GET_REFUND_PRICE_OK=0x3c; 
	/**
	 * 0x4B is 75, handled by the GET_REFUND_PRICE_FALSE case in postUI as a failure toast.
	 */
	public final int  GET_REFUND_PRICE_FALSE=0x4B; 
	/**
	 * Registered in initReceicer and unregistered in onDestroy; both calls must stay paired.
	 */
	private BroadcastReceiver receiver = null;
	
	/**
	 * tvComment and tvTousu are the two action buttons; onClick decides what tvComment does from
	 * its current text.
	 */
	private TextView tvName,tvAircode,tvAirport,tvArriveTime,
	tvAirport2,tvArrivePlace,tvCartype,tvOrderCode,tvFeeEx,
	tvMembers,tvRemark,tvOne,tvTwo,tvThree,tvFore,tvNoPayOne,
	tvNoPayThree,tvPrice1,tvPrice2,tvPrice3,tvRefund,tvCouponPrice,tvGoTime,
	tvStateCancel,tvCloseReason,tvRefundPrice,tvStateRefund,
	tvTotalFee,tvFeeTitle,tvTimeDownPay,tvAirportTitle,tvPlaceTitle,tvTripFee;
	private View  kefuDivide;
	private ImageView ivOne,ivTwo,ivThree,ivFore;
	private TextView tvTousu,tvComment,tvCouponDivide,tvTripDivide;
	private LinearLayout linAirportInfo,linGoTime,linStateNoPAY,linLoad,
	 linState,linContactGuide,linCoupon,linTripfee,linDiscount;
	
	/**
	 * Replaced from "orderDetail" on each successful detail response; setViews does nothing while
	 * it is still null.
	 */
	private RobOrderInfo info;
	/**
	 * Parsed from "orderCancelDetail"; changeUI reads it only for status 4 (refunding) and status
	 * 6 (cancelled).
	 */
	private OrderCancelBriefRsp cancelInfo;
	/**
	 * Only the receiver assigns this, and only to true, so once set it stays set: every later
	 * onResume reloads, and leaving the screen broadcasts a list refresh.
	 */
	private boolean hasPay=false;
	/**
	 * From the launching intent, default 0; a value of 2 makes leaving the screen open
	 * MyOrders_Activity with from=2.
	 */
	private int from=0;
	/**
	 * _cancel and _pay hold the labels that setViews picks by status. Only statuses 0 to 3 assign
	 * them and nothing clears them, so a reload keeps earlier labels for other statuses.
	 */
	private String orderCode="",_cancel="",_pay="";
	/**
	 * Copy of the order status that changeUI switches on.
	 */
	private int state=0;
	
	/**
	 * expireDate is the payment deadline in epoch milliseconds; live is the remaining
	 * milliseconds, which the countdown runnable lowers by 1000 per tick.
	 */
	private long expireDate = 0,live=0;
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rob_orderdetail);
		
		// Every request and the displayed order number use this code; from falls back to 0 when
		// the extra is absent.
		orderCode = getIntent().getStringExtra("orderCode");
		from = getIntent().getIntExtra("from", 0);
		
		loadingAnimManager = new LoadingAnimManager<RobOrderDetail_Activity>(this);
		// The animation stays up until message 49 renders the order or Tip_TOAST without text
		// shows the placeholder.
		loadingAnimManager.showAnim(true);
		
		// Views are bound and the receiver registered before the request starts, because the
		// response renders into these views and a broadcast that arrives during loading must still
		// set hasPay.
		initViews();
		initReceicer();
		doNetWork();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_orderdetail:
			// Asks the order list to refresh only when a refresh broadcast reached this screen.
			if(hasPay){
				sendBroadcast(new Intent("receive_reflesh_orderlist"));
			}
			if(from==2){
				Intent intent=new Intent(this,MyOrders_Activity.class);
				intent.putExtra("from", 2);
				startActivity(intent);
			}
			finish();
			break;

		
		case R.id.lin_orderdetail_contactGuide://联系导游
			contactGuide();
			break;
		
		case R.id.lin_orderdetail_contactKefu://联系客服
			contactKEFU();
			break;
		
		case R.id.tv_orderdetail_tousu://申请退款、取消订单
			// For status above 1, the refund amount is fetched first; on success, message 60 opens
			// the cancel dialog with that amount as text. For status 0 or 1 the dialog opens at
			// once with no price line.
			if (info.getOrderStatus() > 1)//已支付
				getRefundPrice(info.getOrderCode());// 获取退款金额
			else// 待支付
				showCancelDailog("");
			break;

		case R.id.tv_orderdetail_comment://评价、申请退款、付款、确认服务、确认退款
			// Branches on the button's current label, not on the status: setViews sets it from
			// _pay, and changeUI may change it to the confirm-service or confirm-refund label,
			// which open showPop(1) or showPop(2).
			if(tvComment.getText().toString().equals("评价"))
				doComment();//评价
			else if(tvComment.getText().toString().equals("申请退款")){//申请退款 即取消订单
				showCancelDailog("refund");
			}else if(tvComment.getText().toString().equals("付款")){
				doPay();//付款
			}else if(tvComment.getText().toString().equals("确认服务"))//确认服务
				showPop(1);
			else if(tvComment.getText().toString().equals("确认退款"))//确认退款
				showPop(2);
			break;
		default:
			break;
		}
	}
	
	private void getRefundPrice(final String orderCode) {
		// The query is the order code plus the user id and token that MyTools appends; the same
		// pattern builds every URL in this class.
		String url = "https://api.travel.example/services/cancelOrder/getRefundAmount.do" + "?orderCode=" + orderCode
				+ MyTools.userIdAndToken(this);
		Log.w("hurry", "获取退款金额orderCode=" + orderCode);
		Request request = new Request.Builder().url(url).build();
		((MyApplication)getApplication()).getClient().newCall(request)
				.enqueue(new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "确认取消订单onFailure：" + e.getMessage());
						handler.sendEmptyMessage(GET_REFUND_PRICE_FALSE);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						// OkHttp runs this callback off the main thread, so it only posts
						// messages. A code of 200 passes the "result" object as msg.obj; any other
						// code or a JSON error posts the failure message.
						String res = response.body().string();

						Log.w("hurry", "确认取消订单onResponse：" + res);

						try {
							JSONObject object = new JSONObject(res);
							int code = object.getInt("code");
							if (code==200) {//成功
								JSONObject obj = object.getJSONObject("result");
								Message msg = new Message();
								msg.what = GET_REFUND_PRICE_OK;
								msg.obj = obj;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(GET_REFUND_PRICE_FALSE);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(GET_REFUND_PRICE_FALSE);
							e.printStackTrace();
						}

					}
				});
	}
	
	private void doNetWork(){
		// The tag 1 is passed to the helper and comes back to onPostOk and onPostFalse, which do
		// not read it. This is called from onCreate, from onResume after hasPay is set, and when
		// the countdown reaches zero.
		String url="https://api.travel.example/services/orderPickup/getPickupOrderDetail.do"+"?orderCode="+orderCode+MyTools.userIdAndToken(this);
		if(okHttpHelper==null)
			okHttpHelper=new OKHttpHelper<RobOrderDetail_Activity>(this);
		okHttpHelper.doGet(url, this, 1);
		
	}

	@Override
	public void onPostOk(String url, JSONObject result, int tag) {
		Log.w("hurry", "onPostOk:tag = "+tag+"\nresult = "+result);
		try {
			// Both "orderDetail" and "orderCancelDetail" must be JSON objects inside "result"; if
			// either is missing, getJSONObject throws and 147 is posted without text, so the
			// placeholder layout is shown.
			JSONObject obj=result.getJSONObject("result");
			JSONObject object=obj.getJSONObject("orderDetail");
			
			info = new Gson().fromJson(object.toString(),	RobOrderInfo.class);
			
			JSONObject object1=obj.getJSONObject("orderCancelDetail");
			cancelInfo=new Gson().fromJson(object1.toString(),	OrderCancelBriefRsp.class);
			
			// 49 is handled in postUI by setViews, on the handler's thread rather than the
			// caller's.
			handler.sendEmptyMessage(49);
		} catch (JSONException e) {
			handler.sendEmptyMessage(147);
			e.printStackTrace();
		}
	}

	@Override
	public void onPostFalse(String url, String e, int tag) {
		// 147 equals Tip_TOAST, and with no obj postUI hides the animation and shows the
		// placeholder layout.
		handler.sendEmptyMessage(147);
		Log.w("hurry", "onPostOk:tag = "+tag+"\nresult = "+e);
	}
	
	
	private void initReceicer() {
		
		// Only sets the flag; the actual reload happens at the next onResume, so a broadcast sent
		// while another screen is on top takes effect on return.
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				Log.w("hurry","收到刷新详情的广播");
				hasPay=true;
			}
		};
		IntentFilter filter=new IntentFilter();
		// The sender elsewhere must use this exact action string.
		filter.addAction("receive_reflesh_orderdetail");
		registerReceiver(receiver, filter);
	}
	
	private void contactGuide() {
		// Without a guide mobile number, only a toast is shown.
		if(TextUtils.isEmpty(info.getGuideMobile()))
			MyTools.doToastShort(this, "该当地人未留手机号码");
		else{
			Intent intentMobile=new Intent("android.intent.action.DIAL") ;
			// For example, country code 1 and mobile 5550100 give "tel:+1 5550100"; ACTION_DIAL
			// only fills the dialer and places no call.
			Uri data=Uri.parse("tel:+"+info.getGuideCountryCode()+" "+
			info.getGuideMobile());
			intentMobile.setData(data);
			startActivity(intentMobile);
		}
	}
	
	private void contactKEFU(){
		//联系客服
		NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);

		if (NIMClient.getStatus() != StatusCode.LOGINED) {
			doLogin(MyConstant.kefu_1 + "");
		}
	}
	
	/**
	 * 确认退款单
	 */
	private void sureRefund(){
		// A code of 200 posts 80 (toast, then finish). A server "message", IOException text or
		// JSON error text goes to Tip_TOAST as a toast; if that text is null, the placeholder
		// branch runs instead.
		String url = "https://api.travel.example/services/cancelOrder/confirmOrderOfUser.do" + "?orderCode="
				+ orderCode + MyTools.userIdAndToken(this);
		Log.w("hurry", "确认退款单orderCode=" + orderCode);
		Request request = new Request.Builder().url(url).build();
		((MyApplication)getApplication()).getClient().newCall(request)
				.enqueue(new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "onFailure=" + e.getMessage());
						Message msg = new Message();
						msg.what = Tip_TOAST;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();

						Log.w("hurry", "onResponse=" + res);

						try {
							JSONObject object = new JSONObject(res);
							int code = object.getInt("code");
							if (code==200) {//成功
								handler.sendEmptyMessage(80);
							} else {
								Message msg = new Message();
								msg.what = Tip_TOAST;
								msg.obj = object.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = Tip_TOAST;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}

					}
				});
	}
	/** 弹提示 1确认服务是否完成；2确认是否退款 */
	private void showPop(final int type){
		// Type 1 asks to confirm the service and type 2 asks to confirm the refund amount; the
		// width of 280 dp is applied after show().
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View _view = getLayoutInflater().inflate(R.layout.dialog_service_complete, null);
		builder.setView(_view);
		final Dialog _dialog = builder.create();
		_dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		_dialog.show();
		WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
		params.width = MyTools.dip2px(280, this);
		_dialog.getWindow().setAttributes(params);
		
		TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
		tvTip.setText(type==1?"确认此次服务已完成？":"确认退款金额无误？");
		TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
		TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
		
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});
		 tvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RobOrderDetail_Activity.this.showDialog(2);
				// The dialog closes at once; the result arrives later through handler messages 196
				// or 80, or Tip_TOAST.
				if(type==1)//服务完成
					serviceComplete();
				else//确认退款
					sureRefund();
				_dialog.dismiss();
			}
		});
	}
	/** 评价 */
	private void doComment() {
		
		// Passes the guide id, order code and order type to Comment_Activity.
		Intent intent=new Intent(this,Comment_Activity.class);
		intent.putExtra("guideId", info.getGuideId());
		intent.putExtra("orderCode", orderCode);
		intent.putExtra("orderType", info.getOrderType());
		startActivity(intent);
	}
	
	/** 确认服务已完成 */
	private void serviceComplete() {
		// Same request pattern as sureRefund, but success posts 196, which shows a toast and
		// finishes the activity.
		String url = "https://api.travel.example/services/order/confirmOrderOfUser.do" + "?orderCode="
				+ orderCode + MyTools.userIdAndToken(this);
		Log.w("hurry", "服务完成orderCode=" + orderCode);
		Request request = new Request.Builder().url(url).build();
		
		((MyApplication)getApplication()).getClient().newCall(request)
				.enqueue(new okhttp3.Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						Log.w("hurry", "onFailure=" + e.getMessage());
						Message msg = new Message();
						msg.what = Tip_TOAST;
						msg.obj = e.getMessage();
						handler.sendMessage(msg);
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String res = response.body().string();

						Log.w("hurry", "onResponse=" + res);

						try {
							JSONObject object = new JSONObject(res);
							int code = object.getInt("code");
							if (code==200) {//成功
								handler.sendEmptyMessage(196);
							} else {
								Message msg = new Message();
								msg.what = Tip_TOAST;
								msg.obj = object.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = Tip_TOAST;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
							e.printStackTrace();
						}

					}
				});
	}

	/** 进入取消订单*/
	private void cancelOrder(String type) {
		
		// showDesc is false for status 0 or 1 and true otherwise; decorId is always 1.
		Intent intent = new Intent(this, CancelOrder_Activity.class);
		intent.putExtra("orderCode", orderCode);
		intent.putExtra("decorId", 1);
		if(info.getOrderStatus()==0||info.getOrderStatus()==1)
			intent.putExtra("showDesc", false);
		else
			intent.putExtra("showDesc", true);
		intent.putExtra("type", type);
		intent.putExtra("policy", info.getPolicy());
		startActivity(intent);
	}
	
	/**进入支付*/
	private void doPay() {
		Intent intent = new Intent(this, PayType_Activity.class);
		intent.putExtra("orderCode", orderCode);
		// Sends the displayed total text with its currency sign, not a number, so PayType_Activity
		// receives a string such as "￥120.0".
		intent.putExtra("totalFee", tvTotalFee.getText().toString());
		intent.putExtra("guideId", 2);
		startActivity(intent);
	}
	
	
	private void setAllView() {
		
		tvOrderCode.setText(orderCode);
		// Each '&' becomes a line break, so "A&B" shows on two lines; '&' has no special meaning
		// in the regex that replaceAll uses.
		tvFeeEx.setText(info.getFeeDescription().replaceAll("&", "\n"));
		tvRefund.setText(info.getRefundPolicy().replaceAll("&", "\n"));
		/**倒计时时间处理*/
		expireDate = info.getExpireDate();
		Log.w("hurry", "超时时间："+expireDate+"  当前时间："+System.currentTimeMillis()+
				"  剩余时间："+(expireDate-System.currentTimeMillis()));
		// Hidden once and set to null, so a reload caused by the countdown or onResume leaves it
		// alone.
		if(loadingAnimManager!=null){
			loadingAnimManager.showAnim(false);
			loadingAnimManager = null;
		}
	}
	
	private void setViews(){
		
		// Runs on every successful load, including reloads, rewriting the same views.
		if(info!=null){
			state=info.getOrderStatus();
			String title = "";
			// Order type 6 is labelled as a pickup; every other type is labelled as a drop-off.
			if (info.getOrderType() == 6) 
				title = "接机";
			else 
				title = "送机";
			StringBuilder builder=new StringBuilder();
			builder.append(title).append("服务");
			tvName.setText(builder);
			
			// Type 6 shows the flight block. Any other type hides it, renames both titles, swaps
			// departure and destination between the two fields, and shows the departure-time row.
			if (info.getOrderType() == 6) {
				tvAircode.setText(info.getFlightNo());
				tvAirport.setText(info.getAirline());
				tvArriveTime.setText(MyTools.initDate("yyyy-MM-dd HH:mm", info.getStartDate())+" 降落");
				tvAirport2.setText(info.getDeparture());
				tvArrivePlace.setText(info.getDestination());
			} else {
				linAirportInfo.setVisibility(View.GONE);
				tvAirportTitle.setText("送达机场");
				tvPlaceTitle.setText("出发地");
				tvAirport2.setText(info.getDestination());
				tvArrivePlace.setText(info.getDeparture());
				
				linGoTime.setVisibility(View.VISIBLE);
				tvGoTime.setText(MyTools.initDate("yyyy-MM-dd HH:mm", info.getStartDate()));
			}
			tvCartype.setText(info.getItemSit()+"座");
			StringBuilder builder2=new StringBuilder();
			builder2.append(info.getAdultNum()).append("名成人  ").
			append(info.getChildrenNum()).append("名儿童");
			tvMembers.setText(builder2);
			
			tvRemark.setText(TextUtils.isEmpty(info.getRemark())?"无":info.getRemark());
			tvTotalFee.setText("￥"+info.getAmount());
			tvFeeTitle.setText("总价");
			// The fee title changes to the unpaid label only for status 0; the button labels for
			// statuses 0 to 3 are chosen below.
			if(state==0){
				tvFeeTitle.setText("待支付");
				//给取消订单赋值_cancel
				_cancel="取消订单";
				_pay="付款";
			}else if(state==1){
				_cancel="取消订单";
			}else if(state==2){
				_cancel="取消订单";
			}else if(state==3){
				_pay="评价";
			}
			tvComment.setText(_pay);
			tvTousu.setText(_cancel);
			// The discount is the coupon face value plus the travel fund. With a total of 200, a
			// coupon of 20 and a fund of 30, it is 50, and the three lines read order 200,
			// discount 50 and to pay 150 in Java's default number text.
			float disCountFee=0;
			if(info.getFaceValue()==0){
				linCoupon.setVisibility(View.GONE);
			}else{
				disCountFee=info.getFaceValue();
				tvCouponPrice.setText("-￥"+disCountFee);
			}
			float tripfee=info.getFundAmount();
			if(tripfee>0){
				tvTripFee.setText("-￥"+tripfee);
				disCountFee +=tripfee;
			}else{
				linTripfee.setVisibility(View.GONE);
			}
			// With neither a coupon nor a fund, the whole discount block and both dividers are
			// hidden.
			if(disCountFee<=0){
				tvCouponDivide.setVisibility(View.GONE);
				tvTripDivide.setVisibility(View.GONE);
				linDiscount.setVisibility(View.GONE);
			}else{
				tvPrice1.setText("订单 ￥"+info.getTotalFee());
				tvPrice2.setText("优惠 ￥"+disCountFee);
				tvPrice3.setText("待支付 ￥"+(info.getTotalFee()-disCountFee));
			}
			
			// The layout for the status is applied before setAllView hides the loading animation.
			changeUI();
			setAllView();
		}
	}
	
	private void doExpiryDate(){
		 // The server's current time is preferred over the device clock, which is used only when
		 // the server sends 0 or less. For example, expire 1,000,900,000 and now 1,000,000,000
		 // give live 900,000 ms, which is 15 minutes.
		 expireDate= info.getExpireDate();
		long now=info.getCurrentDate();
		Log.w("hurry", "now="+now+" expireDate= "+expireDate);
		
		if(now<=0)
			now=System.currentTimeMillis();
		live=expireDate-now;
		// Pending ticks are removed before scheduling so repeated loads never run two countdowns;
		// nothing is scheduled when the deadline has passed.
		if(live>0){
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		}
	}
	Runnable runnable = new Runnable() {
	    public void run() {
	    	// Lowers live before displaying it, so 900,000 becomes 899,000 on the first tick: min
	    	// 14, remainder 59,000 ms, secend 59, shown as "14分59秒".
	    	live=live-1000;
	    	if(live>0){
	    		long min = live / 1000 / 60;
	            long sec = live - (min * 1000 * 60);
	            int secend = (int)sec/1000;
	            tvTimeDownPay.setText(min + "分" + secend + "秒");
	            
	            handler.postDelayed(this, 1000);
	    	}else{//刷新订单详情
	    		// At zero it stops rescheduling and reloads the order, and the new status is
	    		// rendered through message 49.
	    		doNetWork();
	    	}
	    }
	};
	
	private void showCancelDailog(final String price) {
		
		final int type = info.getOrderType();
			AlertDialog.Builder builder = new AlertDialog.Builder(RobOrderDetail_Activity.this);
			final View _view = LayoutInflater.from(this).inflate(R.layout.dialog_cancelorder,null);
			builder.setView(_view);
			final Dialog _dialog = builder.create();
			// The dialog can only be closed with its two buttons, not with back or an outside tap.
			_dialog.setCancelable(false);
			_dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			_dialog.show();
			WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
			params.width = MyTools.dip2px(280, RobOrderDetail_Activity.this);
			_dialog.getWindow().setAttributes(params);

			TextView tvRemark = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_remark);
			TextView tvCancel = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_cancel);
			TextView tvSure = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_sure);
			TextView tvPrice = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_price);
			
			// An empty price string hides the price line; any other string is shown exactly as
			// passed.
			if(TextUtils.isEmpty(price)){
				tvPrice.setVisibility(View.GONE);
			}else{
				tvPrice.setVisibility(View.VISIBLE);
				tvPrice.setText(price);
			}
			// The note about coupons and the travel fund appears only if either was used; before
			// status 2 it says they are returned, from status 2 on it says they are not.
			if(info.getFaceValue() <= 0 && info.getFundAmount() <=0)
				tvRemark.setVisibility(View.GONE);
			else
				tvRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(info.getOrderStatus()<2?"注： 已使用的优惠券与旅行基金将退还给您":
				"注： 已使用的优惠券与旅行基金将不予退还");
			tvCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_dialog.dismiss();
				}
			});
			// Opens CancelOrder_Activity with type fixed to "cancel" whatever string was passed
			// in, and with the same showDesc rule as cancelOrder.
			tvSure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.w("hurry", "type = "+type);
						Intent intent = new Intent(RobOrderDetail_Activity.this,
								CancelOrder_Activity.class);
						intent.putExtra("orderCode", info.getOrderCode());
						intent.putExtra("decorId", 1);
						if(info.getOrderStatus()==0||info.getOrderStatus()==1)
							intent.putExtra("showDesc", false);
						else
							intent.putExtra("showDesc", true);
						intent.putExtra("type", "cancel");
						intent.putExtra("policy", info.getPolicy());
						startActivity(intent);
					_dialog.dismiss();
				}
			});
	}
	
	private void changeUI(){
		// Stops any running countdown first; only status 0 starts it again, through doExpiryDate.
		// Views are only shown or hidden here and never reset, so a reload keeps visibility set
		// for an earlier status unless the new case sets it again.
		handler.removeCallbacks(runnable);
		switch (state) {
		case 0://待付款
			kefuDivide.setVisibility(View.GONE);
			linContactGuide.setVisibility(View.GONE);
			tvComment.setBackgroundResource(R.drawable.text_blue_3);
			tvComment.setTextColor(getResources().getColor(R.color.white));
			
			linStateNoPAY.setVisibility(View.VISIBLE);
			//计算剩余时间
			doExpiryDate();
			
			tvOne.setText("待付款");
			tvTwo.setText("待接单");
			tvThree.setText("待确认");
			tvFore.setText("已完成");
			
			tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
			tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
			tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
			
			ivFore.setImageResource(R.drawable.store_step);
			ivTwo.setImageResource(R.drawable.store_step);
			ivThree.setImageResource(R.drawable.store_step);
			break;
			
		case 1://待接单
			kefuDivide.setVisibility(View.GONE);
			linContactGuide.setVisibility(View.GONE);
			tvComment.setVisibility(View.GONE);
			linStateNoPAY.setVisibility(View.GONE);
			tvOne.setText("已付款");
			tvTwo.setText("待接单");
			tvThree.setText("待确认");
			tvFore.setText("已完成");
			tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
			tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
			tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
			ivFore.setImageResource(R.drawable.store_step);
			ivTwo.setImageResource(R.drawable.store_step_ok);
			ivThree.setImageResource(R.drawable.store_step);
			break;
			
		case 2:// 待确认
			kefuDivide.setVisibility(View.VISIBLE);
			linContactGuide.setVisibility(View.VISIBLE);
			long _now=System.currentTimeMillis();
			
			// When isConfirm is 1, the countdown strip shows the auto-payout date and the button
			// label becomes confirm-service, which onClick sends to showPop(1); otherwise the
			// button is hidden.
			if(info.getIsConfirm()==1){
				linStateNoPAY.setVisibility(View.VISIBLE);
				tvNoPayOne.setText("系统将于");
				tvTimeDownPay.setText(MyTools.initDate("yyyy.MM.dd", info.getUserConfirmDeadline()));
				
				tvNoPayThree.setText("自动打款给当地人");
				tvComment.setText("确认服务");
				tvComment.setVisibility(View.VISIBLE);
				tvTousu.setVisibility(View.GONE);
				
				tvThree.setTextColor(getResources().getColor(R.color.blue_main));
				ivThree.setImageResource(R.drawable.store_step_ok);
			}
				else{
				tvComment.setVisibility(View.GONE);
				tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
				ivThree.setImageResource(R.drawable.store_step);
			}
			// _now is used only in this log line.
			Log.w("hurry", "是否出发："+(info.getStartDate()-_now));
			tvOne.setText("已付款");
			tvTwo.setText("已接单");
			tvThree.setText("待确认");
			tvFore.setText("已完成");
			tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
			tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
			ivTwo.setImageResource(R.drawable.store_step_ok);
			ivFore.setImageResource(R.drawable.store_step);
			break;
			
		case 3:// 完成
			kefuDivide.setVisibility(View.VISIBLE);
			linContactGuide.setVisibility(View.VISIBLE);
			tvTousu.setVisibility(View.GONE);
			tvOne.setText("已付款");
			tvTwo.setText("已接单");
			tvThree.setText("已确认");
			tvFore.setText("已完成");
			tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
			tvThree.setTextColor(getResources().getColor(R.color.blue_main));
			tvFore.setTextColor(getResources().getColor(R.color.blue_main));
			ivFore.setImageResource(R.drawable.store_step_ok);
			ivTwo.setImageResource(R.drawable.store_step_ok);
			ivThree.setImageResource(R.drawable.store_step_ok);
			break;
			
		case 4://4=退款中
			 kefuDivide.setVisibility(View.GONE);
			linContactGuide.setVisibility(View.GONE);
			tvStateRefund.setVisibility(View.VISIBLE);
			linState.setVisibility(View.GONE);
			tvTousu.setVisibility(View.GONE);
			tvRefundPrice.setVisibility(View.VISIBLE);
			// Both the refunding and the cancelled branches read cancelInfo here, so the detail
			// response must include it.
			String _fee = "￥"+cancelInfo.getActualRefundAmount();
			tvRefundPrice.setText("实际退款金额："+_fee);
			
			// Cancel status 1 switches the button to confirm-refund, which onClick sends to
			// showPop(2); any other value hides the button. A null or empty reason or remark
			// becomes "", so reason "X" with no remark shows "退款原因：X " with a trailing space.
			if(cancelInfo.getCancelStatus()==1){
				Log.w("hurry", "1=更改价格");
				tvComment.setText("确认退款");
				tvCloseReason.setVisibility(View.VISIBLE);
				String _remark,_reason;
				if(cancelInfo.getRemark()==null||cancelInfo.getRemark().length()==0)
					_remark="";
				else
					_remark=cancelInfo.getRemark();
				if(cancelInfo.getCancelReason()==null||cancelInfo.getCancelReason().length()==0)
					_reason="";
				else
					_reason=cancelInfo.getCancelReason();
				tvCloseReason.setText("退款原因："+_reason
						+" "+_remark);
			}else{//待审核
				tvComment.setVisibility(View.GONE);
				tvCloseReason.setVisibility(View.VISIBLE);
				String _reason;
				if(cancelInfo.getCancelReason()==null||cancelInfo.getCancelReason().length()==0)
					_reason="";
				else
					_reason=cancelInfo.getCancelReason();
				String _remark;
				if(cancelInfo.getRemark()==null||cancelInfo.getRemark().length()==0)
					_remark="";
				else
					_remark=cancelInfo.getRemark();
				tvCloseReason.setText("退款原因："+_reason
						+" "+_remark);
			}
				// In the refunding state all four progress steps are shown as not reached.
				tvOne.setTextColor(getResources().getColor(R.color.blue_shen));
				tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
				tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
				tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
				ivOne.setImageResource(R.drawable.store_step);
				ivTwo.setImageResource(R.drawable.store_step);
				ivThree.setImageResource(R.drawable.store_step);
				ivFore.setImageResource(R.drawable.store_step);
			break;
			
		case 5://5=待评价
			kefuDivide.setVisibility(View.VISIBLE);
			linContactGuide.setVisibility(View.VISIBLE);
			tvTousu.setVisibility(View.GONE);
			tvComment.setVisibility(View.GONE);
			tvOne.setText("已付款");
			tvTwo.setText("已接单");
			tvThree.setText("已确认");
			tvFore.setText("已完成");
			tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
			tvThree.setTextColor(getResources().getColor(R.color.blue_main));
			tvFore.setTextColor(getResources().getColor(R.color.blue_main));
			ivFore.setImageResource(R.drawable.store_step_ok);
			ivTwo.setImageResource(R.drawable.store_step_ok);
			ivThree.setImageResource(R.drawable.store_step_ok);
			break;
			
		case 6://6=已取消 展示取消原因，已支付时展示退款金额
			kefuDivide.setVisibility(View.GONE);
			linContactGuide.setVisibility(View.GONE);
			linStateNoPAY.setVisibility(View.GONE);
			tvStateCancel.setVisibility(View.VISIBLE);
			tvCloseReason.setVisibility(View.VISIBLE);
			String _remark,_reason;
			if(cancelInfo.getRemark()==null||cancelInfo.getRemark().length()==0)
				_remark="";
			else
				_remark=cancelInfo.getRemark();
			if(cancelInfo.getCancelReason()==null||cancelInfo.getCancelReason().length()==0)
				_reason="";
			else
				_reason=cancelInfo.getCancelReason();
			tvCloseReason.setText(_reason+" "+_remark);
			//已支付
			if(cancelInfo.getIsPay()==1){
				tvRefundPrice.setVisibility(View.VISIBLE);
				String _fee2 = "￥"+cancelInfo.getActualRefundAmount();
				tvRefundPrice.setText("实际退款金额："+_fee2);
			}
			tvComment.setVisibility(View.GONE);
			tvTousu.setVisibility(View.GONE);
			linState.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void initViews() {
		// Binds every view once; linContactKefu and tvRefundType are kept only as locals, for a
		// click listener and for hiding.
		linTripfee=(LinearLayout) findViewById(R.id.lin_orderdetail_tripfee);
		tvTripFee=(TextView) findViewById(R.id.tv_orderdetail_tripfee);
		tvTripDivide=(TextView) findViewById(R.id.tvDivide_orderdetail_coupon2);
		linDiscount=(LinearLayout) findViewById(R.id.lin_orderdetail_discount);
		tvPrice1=(TextView) findViewById(R.id.tv_orderdetail_price1);
		tvPrice2=(TextView) findViewById(R.id.tv_orderdetail_price2);
		tvPrice3=(TextView) findViewById(R.id.tv_orderdetail_price3);
		
		tvName=(TextView) findViewById(R.id.tv_robOrder_name);
		tvAircode=(TextView) findViewById(R.id.tv_robOrder_aircode);
		tvAirport=(TextView) findViewById(R.id.tv_robOrder_airport);
		tvArriveTime=(TextView) findViewById(R.id.tv_robOrder_time);
		tvAirport2=(TextView) findViewById(R.id.tv_robOrder_airport2);
		tvArrivePlace=(TextView) findViewById(R.id.tv_robOrder_place);
		tvCartype=(TextView) findViewById(R.id.tv_robOrder_cartype);
		tvMembers=(TextView) findViewById(R.id.tv_robOrder_numbers);
		tvRemark=(TextView) findViewById(R.id.tv_robOrder_remark);
		linAirportInfo=(LinearLayout) findViewById(R.id.lin_roborder_airportInfo);
		tvAirportTitle=(TextView) findViewById(R.id.tv_robOrder_airportTitle);
		tvPlaceTitle=(TextView) findViewById(R.id.tv_robOrder_placeTitle);
		linGoTime=(LinearLayout) findViewById(R.id.lin_robOrder_goTime);
		tvGoTime=(TextView) findViewById(R.id.tv_robOrder_goTime);
		
		tvNoPayOne=(TextView) findViewById(R.id.tv_orderDtail_one);
		tvNoPayThree=(TextView) findViewById(R.id.tv_orderDtail_three);
		tvCouponDivide=(TextView) findViewById(R.id.tvDivide_orderdetail_coupon);
		linCoupon=(LinearLayout) findViewById(R.id.lin_orderdetail_coupon);
		tvCouponPrice=(TextView) findViewById(R.id.tv_orderdetail_couponprice);
		
		linLoad=(LinearLayout) findViewById(R.id.lin_load_placeholder);
		
		tvRefundPrice=(TextView) findViewById(R.id.tvState_orderDetail_refundPrice);
		tvStateRefund=(TextView) findViewById(R.id.tvState_orderDetail_refund);
		linState=(LinearLayout) findViewById(R.id.linState_orderdetail);
		linContactGuide=(LinearLayout) findViewById(R.id.lin_orderdetail_contactGuide);
		LinearLayout linContactKefu=(LinearLayout) findViewById(R.id.lin_orderdetail_contactKefu);
		kefuDivide=findViewById(R.id.tv_roborder_kefuDivide);
		tvTimeDownPay=(TextView) findViewById(R.id.tvTimedown_orderdetail_pay);
		tvOrderCode=(TextView) findViewById(R.id.tv_orderdetail_orderCode);
		TextView tvRefundType=(TextView) findViewById(R.id.tv_orderdetail_refundType);
		tvRefund=(TextView) findViewById(R.id.tv_orderdetail_refund);
		tvFeeEx=(TextView) findViewById(R.id.tv_orderdetail_feeEx);
		tvOne=(TextView) findViewById(R.id.tvState_orderdetail_one);
		tvTwo=(TextView) findViewById(R.id.tvState_orderdetail_two);
		tvThree=(TextView) findViewById(R.id.tvState_orderdetail_three);
		tvFore=(TextView) findViewById(R.id.tvState_orderdetail_fore);
		ivOne=(ImageView) findViewById(R.id.ivState_orderdetail_one);
		ivTwo=(ImageView) findViewById(R.id.ivState_orderdetail_two);
		ivThree=(ImageView) findViewById(R.id.ivState_orderdetail_three);
		ivFore=(ImageView) findViewById(R.id.ivState_orderdetail_fore);
		tvStateCancel=(TextView) findViewById(R.id.tvState_orderdetail_close);
		tvCloseReason=(TextView) findViewById(R.id.tvState_orderdetail_cancel); 
		tvTotalFee=(TextView) findViewById(R.id.tv_orderdetail_totalFee);
		tvFeeTitle=(TextView) findViewById(R.id.tv_orderdetail_feeTitle);
		
		tvTousu=(TextView) findViewById(R.id.tv_orderdetail_tousu);
		tvComment=(TextView) findViewById(R.id.tv_orderdetail_comment);
		linStateNoPAY=(LinearLayout) findViewById(R.id.linState_orderdetail_nopay);
		// Back, both action buttons and both contact rows all go to onClick.
		findViewById(R.id.ivBack_orderdetail).setOnClickListener(this);
		tvTousu.setOnClickListener(this);
		tvComment.setOnClickListener(this);
		linContactGuide.setOnClickListener(this);
		linContactKefu.setOnClickListener(this);
		tvRefundType.setVisibility(View.GONE);
	}
	
	public void doLogin(final String id) {// 重新登录云信
		// A successful login is only logged; any failure or exception shows the same "contact
		// support failed" toast.
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {
				Log.w("hurry", "从新登陆：onSuccess");
			}

			@Override
			public void onFailed(int code) {
				Log.w("hurry", "从新登陆：onFailed");
				MyTools.doToastShort(RobOrderDetail_Activity.this, "联系客服失败，请稍后重试！");
			}

			@Override
			public void onException(Throwable exception) {
				Log.w("hurry", "从新登陆：onException");
				MyTools.doToastShort(RobOrderDetail_Activity.this, "联系客服失败，请稍后重试！");
			}
		};

		// Logs in with the credentials from MyTools.loginInfo.
		NIMClient.getService(AuthService.class)
				.login(MyTools.loginInfo(this)).setCallback(callback);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Does the same as the back icon; the repeat-count check makes a held key act only once.
		// Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.w("hurry", "订单详情退出");
			if(hasPay){
				sendBroadcast(new Intent("receive_reflesh_orderlist"));
			}
			if(from==2){
				Intent intent=new Intent(this,MyOrders_Activity.class);
				intent.putExtra("from", 2);
				startActivity(intent);
			}
			finish();
		}
		return false;
	}

	/**
	 * Same value as the literal 147 in onPostOk and onPostFalse, so those failures reach this case
	 * with no obj.
	 */
	private final int Tip_TOAST = 147;

	/**
	 * Keeps only a weak reference, so queued messages and the delayed countdown do not hold a
	 * finished activity; a message is dropped once the activity is gone.
	 */
	private static class MyHandler extends Handler{
		
		private WeakReference<RobOrderDetail_Activity> mActivity;
		
		MyHandler(RobOrderDetail_Activity activity) {
			mActivity = new WeakReference<RobOrderDetail_Activity>(activity);
		}
		 @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
	}
	
	/**
	 * Created while the activity is built on the main thread, so the no-argument Handler uses the
	 * main looper and postUI may touch views.
	 */
	private final MyHandler handler = new MyHandler(this);
	
	private void postUI(Message msg) {
		// Message codes are 49 (render), 60 (refund amount ready), 75 (refund amount failed), 80
		// (refund confirmed), 147 (toast or placeholder) and 196 (service confirmed).
		switch (msg.what) {
		
		case 49:
			setViews();
			break;

			case 60:// 获取退款金额成功
				JSONObject objRefund=(JSONObject) msg.obj;
				try {
					// An amount of 80.5 with reason "X" gives the text "实际退款金额：80.5元\n原因：X"; with
					// an empty reason the dialog has no price line. A JSON error is only printed
					// and no dialog opens.
					double amount = objRefund.getDouble("amount");
					String desc = objRefund.getString("desc");
					if(!TextUtils.isEmpty(desc)){
						showCancelDailog("实际退款金额："+amount+"元\n原因："+desc);
					}else
						showCancelDailog("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			
		case GET_REFUND_PRICE_FALSE:// 获取退款金额失败
			MyTools.doToastShort(this, "获取退款金额失败，请稍后重试");
			break;
			
		case 80://确认退款成功
			MyTools.doToastLong(this, "退款成功！");
			finish();
			break;

		// Hides the loading animation. Text placed in msg.obj by the callers is shown as a toast;
		// without text the placeholder layout is shown.
		case Tip_TOAST:
			// The toast path breaks early, leaving the animation and the placeholder untouched.
			if(msg.obj != null){
				MyTools.doToastShort(this, msg.obj.toString());
				break;
			}
			if(loadingAnimManager!=null){
				loadingAnimManager.showAnim(false);
				loadingAnimManager = null;
			}
			linLoad.setVisibility(View.VISIBLE);
			break;
			
		case 196:
			MyTools.doToastShort(this, "服务已完成！");
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("服务订单详情"); // 统计页面
		MobclickAgent.onResume(this);
		
		// Reloads on every resume once hasPay is set, for example after returning from payment.
		if(hasPay){
			doNetWork();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("服务订单详情"); // 统计页面
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler also removes the countdown runnable, which is posted to the same
		// handler, and any pending result messages.
		unregisterReceiver(receiver);
		handler.removeCallbacksAndMessages(null);
	}
}
