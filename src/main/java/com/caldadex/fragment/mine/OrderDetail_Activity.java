/*
 * Shows one service order's details and lets the user act on it according to its status. onCreate
 * binds the views and requests the order detail over OkHttp. The background callback parses the
 * response into applyInfo, policyInfo, orderCancelBriefRsp, guideInfoRsp and servicesInfos, then
 * posts message 49 so MyHandler runs setViews, changeUI and setAllView on the main thread. The two
 * action buttons dispatch on their current label text, which setViews and changeUI set from the
 * order status, to cancel, pay, comment, confirm service or confirm a refund. Every network result
 * reaches the UI only through postUI, and a broadcast sets hasPay so the order is reloaded on
 * resume.
 */
package com.caldadex.fragment.mine;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.GuideDecorBriefRsp;
import com.caldadex.tools.infos.GuideInfoRsp;
import com.caldadex.tools.infos.OrderApply_Info;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.OrderService_Info;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every view wired in initViews goes through the single
 * onClick switch on view id.
 */
public class OrderDetail_Activity extends Activity implements OnClickListener{
	/**
	 * Handler codes for the refund-amount request. The other codes (49, 147, 80, 196) are written
	 * as literals, so any new code must avoid all six values.
	 */
	public final int GET_REFUND_PRICE_OK = 60;
	public final int GET_REFUND_PRICE_FALSE = 75;
	private BroadcastReceiver receiver = null;
	/**
	 * Set by the refresh broadcast and never reset in this class. Once true, every onResume
	 * reloads the order, and leaving the screen broadcasts an order-list refresh.
	 */
	private boolean hasPay = false;
	/**
	 * Read from the "from" intent extra; the value 2 makes both exit paths open MyOrders_Activity
	 * with from=2 before finishing.
	 */
	private int from = 0;
	private ImageView ivOne,ivTwo,ivThree,ivFore;
	private GuideDecorBriefRsp policyInfo;
	private OrderCancelBriefRsp orderCancelBriefRsp;
	private OrderApply_Info applyInfo;
	private GuideInfoRsp guideInfoRsp;
	/**
	 * Replaced on the main thread in getOrderDetail but filled on the OkHttp callback thread;
	 * setAllView reads only element 0.
	 */
	private List<OrderService_Info> servicesInfos;//按天玩的服务列表
	private TextView tvOrderCode,tvTravelDate,tvPersons,tvRemark,tvRefundType,tvContent,tvType,tvAirport,tvFlightNo,tvCar;
	private TextView tvOne,tvTwo,tvThree,tvFore,tvTotalFee,tvTousu,tvComment,tvService2Car,tvService2Days,tvService2TotalFee;
	private TextView tvStateCancel,tvCloseReason,tvTimeDownPay,tvFeeEx,tvRefund,tvRefundPrice,tvTripFee,tvPrice1,tvPrice2,tvPrice3,tvCouponDivide;
	private TextView tvTripDivide,tvNoPayOne,tvNoPayThree,tvCouponPrice,tvStateRefund;
	private LinearLayout linLoad,linRemark,linState,linStateNoPAY,linContactGuide,linTripfee,linDiscount,linCoupon,linService2,linService2Car;
	private LoadingAnimManager<OrderDetail_Activity> loadingAnimManager;
	private LinearLayout linPlaneParent,linCarParent;
	private View divideContact,divideRemark;
	/**
	 * Copied from the response's buttonType; only the value 2 is checked, in setViews, and only
	 * for unpaid orders.
	 */
	private int btnType = 1;
	/**
	 * Button labels applied in setViews. Only some status branches assign them, so a label from an
	 * earlier load can survive a reload into another status.
	 */
	private String orderCode = "",_cancel = "",_pay = "";
	private int state = 0;
	/**
	 * Both in milliseconds: expireDate is the payment deadline and live is the time left that the
	 * countdown runnable decrements.
	 */
	private long expireDate = 0,live = 0;
	/**
	 * Created during field initialisation on the main thread, so it posts to the main looper;
	 * network callbacks use it to reach the UI.
	 */
	private final MyHandler handler = new MyHandler(this);
	/**
	 * Payment countdown: each tick removes one second from live and redraws the minutes and
	 * seconds, or reloads the order once time runs out.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			live -= 1000;
			if(live>0){
				// Example: live 125000 after the decrement gives min 2, sec 125000-120000=5000,
				// secend 5, and the text 2分5秒.
				long min=live/1000/60;
				long sec=live-min*1000*60;
				int secend=(int) sec/1000;
				tvTimeDownPay.setText(min+"分"+secend+"秒");
				// Reschedules itself. doExpiryDate, changeUI for a paid order and onDestroy remove
				// it, which is what stops the ticking.
				handler.postDelayed(this,1000);
			} else {
				//倒计时结束，重新获取订单详情
				getOrderDetail();
			}
		}
	};
	/**
	 * Views are bound before the request starts, because the response's handler message writes to
	 * them. The loading animation stays up until setAllView or a failed load hides it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orderdetail);
		orderCode = getIntent().getStringExtra("orderCode");
		from = getIntent().getIntExtra("from",0);
		loadingAnimManager = new LoadingAnimManager<>(this);
		loadingAnimManager.showAnim(true);
		initViews();
		// Registers the broadcast that marks the order as paid; it is unregistered in onDestroy.
		initReceicer();
		getOrderDetail();
	}

	/**
	 * The receiver only sets hasPay. The actual reload happens in onResume, so a broadcast
	 * received while another screen is in front takes effect when this one returns.
	 */
	private void initReceicer() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.w("hurry","收到刷新详情的广播");
				hasPay = true;
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("receive_reflesh_orderdetail");
		registerReceiver(receiver,filter);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. For the two action buttons it then dispatches on their label
		// text, so whatever setViews and changeUI wrote decides the action.
		switch (v.getId()) {
		case R.id.ivBack_orderdetail:
			// Mirrors the back-key path in onKeyDown; the two must be changed together to keep
			// exit behaviour the same.
			if(hasPay){
				sendBroadcast(new Intent("receive_reflesh_orderlist"));
			}
			if(from==2){
				Intent intent = new Intent(this,MyOrders_Activity.class);
				intent.putExtra("from", 2);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.lin_orderdetail_contactGuide:
			contactGuide();
			break;
		case R.id.lin_orderdetail_contactKefu:
			contactKEFU();
			break;
		case R.id.tv_orderdetail_tousu:
			if(tvTousu.getText().toString().equals("取消订单")){
				// Orders with status above 1 fetch the refund amount first, and the dialog opens
				// from postUI. Status 0 or 1 opens the cancel dialog at once, without an amount.
				if(applyInfo.getOrderStatus()>1){
					getRefundPrice(applyInfo.getOrderCode());
				} else {
					showCancelDailog("");
				}
			} else if(tvTousu.getText().toString().equals("投诉")){
				contactKEFU();
			}
			break;
		case R.id.tv_orderdetail_comment:
			// The labels below come from setViews (评价, 付款) or changeUI (确认服务, 确认退款). A label with
			// no branch here makes the click do nothing.
			if(tvComment.getText().toString().equals("评价")){
				doComment();
			} else if(tvComment.getText().toString().equals("申请退款")){
				showCancelDailog("refund");
			} else if(tvComment.getText().toString().equals("付款")){
				doPay();
			}else if(tvComment.getText().toString().equals("确认服务")){
				showPop(1);
			}else if(tvComment.getText().toString().equals("确认退款")){
				showPop(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取退款金额
	 */
	private void getRefundPrice(String code) {
		String url = "https://api.tourapp.example/services/cancelOrder/getRefundAmount.do?orderCode="+code+MyTools.userIdAndToken(this);
		Log.w("hurry","获取退款金额orderCode="+code);
		// Runs asynchronously; the outcome reaches postUI only as GET_REFUND_PRICE_OK with the
		// result object, or GET_REFUND_PRICE_FALSE.
		Request request = new Request.Builder().url(url).build();
		((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry","确认取消订单onFailure："+e.getMessage());
				handler.sendEmptyMessage(GET_REFUND_PRICE_FALSE);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// string() reads the whole body in one go. Any code other than 200, or a body that
				// fails to parse, leads to GET_REFUND_PRICE_FALSE, and postUI shows a toast for
				// that.
				String res = response.body().string();
				Log.w("hurry","确认取消订单onResponse："+res);
				try {
					JSONObject object = new JSONObject(res);
					int code = object.getInt("code");
					if(code==200){
						// The result object is handed over unparsed; postUI reads its amount and
						// desc fields on the main thread.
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
	/**
	 * 联系导游
	 */
	private void contactGuide() {
		// Before the first successful load guideInfoRsp is null, so this click does nothing.
		if(guideInfoRsp==null){
			return;
		}
		if(guideInfoRsp.getMobile()!=null&&guideInfoRsp.getMobile().length()!=0){
			Intent intentMobile = new Intent(Intent.ACTION_DIAL);
			// Builds a dialer URI from country code and mobile, e.g. code 44 and mobile 123 give
			// tel:+44 123. ACTION_DIAL only opens the dialer with the number.
			Uri data = Uri.parse("tel:"+"+"+guideInfoRsp.getCountryCode()+" "+guideInfoRsp.getMobile());
			intentMobile.setData(data);
			startActivity(intentMobile);
		} else {
			MyTools.doToastShort(this,"该当地人未留手机号码");
		}
	}
	/**
	 * 联系客服
	 */
	private void contactKEFU() {
		StatusCode status = NIMClient.getStatus();
		// Compares the StatusCode enum's name. Any other status, including one still connecting,
		// goes through a fresh login before the chat opens.
		if(status.toString().equals(("LOGINED"))){
			Log.w("hurry", "云信用户登录状态："+status.toString());
			NimUIKit.startChatting(this,MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
		} else {
			// doLogin opens the same P2P chat with MyConstant.kefu_1 once login succeeds.
			doLogin(""+MyConstant.kefu_1);
		}
	}

	/**
	 * 确认退款单
	 */
	private void sureRefund() {
		// Confirms the refund shown for a refunded order. Success posts 80, which toasts and
		// closes the screen; any failure posts 147 with a text and only toasts.
		String _url = "https://api.tourapp.example/services/cancelOrder/confirmOrderOfUser.do?orderCode="+applyInfo.getOrderCode()
		+MyTools.userIdAndToken(this);
		Log.w("hurry","确认退款单orderCode="+applyInfo.getOrderCode());
		Request request = new Request.Builder().url(_url).build();
		((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry","onFailure="+e.getMessage());
				Message msg = new Message();
				msg.what=147;
				// If the exception message is null, obj is null and postUI treats it like a failed
				// detail load, showing the placeholder instead of a toast.
				msg.obj=e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String res = response.body().string();
				Log.w("hurry","onResponse="+res);
				try {
					JSONObject object = new JSONObject(res);
					int code = object.getInt("code");
					if(code==200){
						handler.sendEmptyMessage(80);
					} else {
						Message msg = new Message();
						msg.what=147;
						// getString throws JSONException when message is missing; the catch below
						// then sends the exception text instead.
						msg.obj=object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what=147;
					msg.obj=e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 确认服务完成/确认退款无误
	 * @param pos
	 */
	private void showPop(final int pos) {
		// One confirmation dialog serves two actions: pos 1 confirms the service is finished, any
		// other value confirms the refund amount.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View _view = getLayoutInflater().inflate(R.layout.dialog_service_complete, null);
		builder.setView(_view);
		final Dialog _dialog = builder.create();
		_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		_dialog.show();
		WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
		params.width=MyTools.dip2px(280, this);
		_dialog.getWindow().setAttributes(params);
		TextView tvTip = (TextView)_view.findViewById(R.id.tvTip_dialog_orderDetail);
		tvTip.setText(pos==1?"确认此次服务已完成？":"确认退款金额无误？");
		TextView tvCancel = (TextView)_view.findViewById(R.id.tvCancel_del_pic);
		TextView tvSure = (TextView)_view.findViewById(R.id.tvSure_del_pic);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});
		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(2);
				// The matching request is started before the dialog closes, and its result arrives
				// later through postUI.
				if(pos==1){
					serviceComplete();
				} else {
					sureRefund();
				}
				_dialog.dismiss();
			}
		});
	}

	/**
	 * 去评价
	 */
	private void doComment() {
		// Opens the comment screen for this order's guide, with orderType fixed at 0.
		Intent intent = new Intent(this,Comment_Activity.class);
		intent.putExtra("guideId",applyInfo.getGuideId());
		intent.putExtra("orderCode",applyInfo.getOrderCode());
		intent.putExtra("orderType",0);
		startActivity(intent);
	}

	/**
	 * 服务完成
	 */
	private void serviceComplete() {
		// Same flow as sureRefund against the order-confirm endpoint; success posts 196, which
		// toasts and closes the screen.
		String _url = "https://api.tourapp.example/services/order/confirmOrderOfUser.do?orderCode="+applyInfo.getOrderCode()
		+MyTools.userIdAndToken(this);
		Log.w("hurry","服务完成orderCode="+applyInfo.getOrderCode());
		Request request = new Request.Builder().url(_url).build();
		((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry","onFailure="+e.getMessage());
				Message msg = new Message();
				msg.what=147;
				msg.obj=e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String res = response.body().string();
				Log.w("hurry","onResponse="+res);
				try {
					JSONObject object = new JSONObject(res);
					int code = object.getInt("code");
					if(code==200){
						// 196 is the success code handled in postUI; failures share code 147 with
						// sureRefund.
						handler.sendEmptyMessage(196);
					} else {
						Message msg = new Message();
						msg.what=147;
						msg.obj=object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what=147;
					msg.obj=e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Opens the cancel screen with the given type. The dialog in showCancelDailog builds the same
	 * intent with the type fixed to cancel.
	 */
	private void cancelOrder(String _type) {
		Intent intent = new Intent(this,CancelOrder_Activity.class);
		intent.putExtra("orderCode",applyInfo.getOrderCode());
		intent.putExtra("decorId",applyInfo.getDecorId());
		// The description is turned off only for status 0 or 1, the same threshold onClick uses to
		// skip the refund-amount request.
		if(applyInfo.getOrderStatus()==0||applyInfo.getOrderStatus()==1){
			intent.putExtra("showDesc",false);
		} else {
			intent.putExtra("showDesc",true);
		}
		intent.putExtra("type",_type);
		intent.putExtra("policy",applyInfo.getRefundPolicy());
		startActivity(intent);
	}

	/**
	 * 去付款
	 */
	private void doPay() {
		// Passes the total fee as the visible text, including the ￥ prefix setViews adds (e.g.
		// ￥300.0), not as a number.
		Intent intent = new Intent(this, PayType_Activity.class);
		intent.putExtra("orderCode",orderCode);
		intent.putExtra("totalFee",tvTotalFee.getText().toString());
		intent.putExtra("guideId",2);
		startActivity(intent);
	}

	/**
	 * The service list is replaced before the request, so a refresh never appends to items from an
	 * earlier load. All five result sections are read with getJSONObject/getJSONArray, which throw
	 * JSONException if any one is missing. In that case a failure message (147) is sent to the handler.
	 */
	private void getOrderDetail() {
		servicesInfos = new ArrayList<>();
		String _url = "https://api.tourapp.example/services/order/getOrderApplyDetail.do?orderCode="+orderCode+MyTools.userIdAndToken(this);
		Log.w("hurry","orderCode="+orderCode);
		Request request = new Request.Builder().url(_url).build();
		((MyApplication)getApplication()).getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry","onFailure："+e.getMessage());
				Message msg = new Message();
				msg.what=147;
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.w("hurry","onResponse："+res);
				try {
					JSONObject object = new JSONObject(res);
					int code = object.getInt("code");
					if(code==200){
						JSONObject objItem = object.getJSONObject("result");
						// Sections are parsed and assigned one at a time. If a later one is
						// missing, fields set earlier already hold this response's values when 147
						// is sent.
						btnType=objItem.getInt("buttonType");

						JSONObject objApply=objItem.getJSONObject("orderApplyRsp");
						// Each section is re-serialised with toString and mapped by Gson, so field
						// names in the JSON must match the info classes.
						applyInfo = new Gson().fromJson(objApply.toString(), OrderApply_Info.class);
						// state mirrors the parsed order status and drives setViews and changeUI.
						state=applyInfo.getOrderStatus();

						JSONObject objPolicy=objItem.getJSONObject("guideDecorBriefRsp");
						policyInfo=new Gson().fromJson(objPolicy.toString(), GuideDecorBriefRsp.class);

						JSONObject objOrderCancel=objItem.getJSONObject("orderCancelBriefRsp");
						orderCancelBriefRsp=new Gson().fromJson(objOrderCancel.toString(), OrderCancelBriefRsp.class);

						JSONObject objGuide=objItem.getJSONObject("guideInfoRsp");
						guideInfoRsp=new Gson().fromJson(objGuide.toString(), GuideInfoRsp.class);

						JSONArray  arrayService=objItem.getJSONArray("guideItemList");
						for(int s=0;s<arrayService.length();s++){
							final JSONObject objService=arrayService.getJSONObject(s);
							final OrderService_Info info = new Gson().fromJson(objService.toString(), OrderService_Info.class);
							servicesInfos.add(info);
						}
						Log.w("hurry","服务列表："+servicesInfos.size());
						// Sent only after every section and service item parsed, so setViews can
						// rely on all fields being set.
						handler.sendEmptyMessage(49);

					} else {
						Message msg = new Message();
						msg.what=147;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.what=147;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Fills the static order fields and the first service item, then hides the loading animation.
	 * It requires at least one service item, because get(0) throws on an empty list.
	 */
	private void setAllView() {
		tvOrderCode.setText(applyInfo.getOrderCode());
		// Both formatters use the same pattern and the device's default time zone, so a start date
		// of midnight in another zone may show the neighbouring day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
		Date dt = new Date(applyInfo.getStartDate());
		Date dt2 = new Date(applyInfo.getEndDate());
		String sTime = sdf.format(dt);
		String eTime = sdf2.format(dt2);
		tvTravelDate.setText(sTime+"  -  "+eTime);
		tvPersons.setText(applyInfo.getAdultNum()+"成人  "+applyInfo.getChildrenNum()+"儿童");
		// The remark row is only ever shown here, never hidden, so it keeps whatever visibility
		// the layout or an earlier load gave it.
		if(!TextUtils.isEmpty(applyInfo.getRemark())){
			Log.w("hurry","备注有");
			linRemark.setVisibility(View.VISIBLE);
			divideRemark.setVisibility(View.VISIBLE);
			tvRemark.setText(applyInfo.getRemark());
		}

		// Policy values 1 to 5 map to fixed labels; any other value shows an empty text.
		int policy = policyInfo.getPolicy();
		String _policy = "";
		if(policy==1){
			_policy="灵活";
		} else if(policy==2){
			_policy="中等";
		} else if(policy==3){
			_policy="严格";
		} else if(policy==4){
			_policy="非常严格";
		} else if(policy==5){
			_policy="不可退订";
		}
		tvRefundType.setText(_policy);
		String feeDesc = policyInfo.getPriceDesc();
		if(TextUtils.isEmpty(feeDesc)){
			tvFeeEx.setText("");
		} else {
			// Each & becomes a line break, e.g. A&B shows as two lines; replaceAll treats & as a
			// literal since it is not special in regex.
			tvFeeEx.setText(feeDesc.replaceAll("&", "\n"));
		}
		String policyDesc = policyInfo.getPolicyDesc();
		if(TextUtils.isEmpty(policyDesc)){
			tvRefund.setText("");
		} else {
			tvRefund.setText(policyDesc.replaceAll("&", "\n"));
		}

		// Only the first service item is displayed, even if guideItemList had more.
		OrderService_Info info = servicesInfos.get(0);
		int _type = info.getItemType();
		// Types 1 and 2 use the airport section; every other type uses the second service section.
		if(_type == 1||_type==2){
			linPlaneParent.setVisibility(View.VISIBLE);
			// airportType 0 shows 接机; any other value shows 送机.
			tvType.setText(info.getAirportType()==0?"接机":"送机");
			tvAirport.setText(info.getPickPlace());
			String code = applyInfo.getFlightNo();
			// An empty flight number shows the placeholder 空.
			tvFlightNo.setText(TextUtils.isEmpty(code)?"空":code);
			if(_type == 1){
				tvContent.setText("接送机包车");
				tvCar.setText(info.getItemModel()+"  "+info.getItemSit()+"座");
			} else {
				tvContent.setText("接送机徒步");
				linCarParent.setVisibility(View.GONE);
			}
		} else {
			linService2.setVisibility(View.VISIBLE);
			double price = info.getItemFee();
			// Types 3 and 4 show unit fee times days (e.g. 300.0 x2); type 5 shows the fee alone;
			// other types leave content and fee untouched.
			if(info.getItemType()==3){
				tvService2Car.setText(info.getItemModel()+info.getItemSit()+"座");
				tvContent.setText("陪玩包车");
				tvService2TotalFee.setText(price+" x"+info.getOtherDay());
			} else if(info.getItemType()==4){
				tvContent.setText("陪玩徒步");
				linService2Car.setVisibility(View.GONE);
				tvService2TotalFee.setText(price+" x"+info.getOtherDay());
			} else if(info.getItemType()==5){
				tvContent.setText(info.getOtherPlay());
				linService2Car.setVisibility(View.GONE);
				tvService2TotalFee.setText(price+""+"");
			}
			// The day count is set for every non-airport type, including those matched by no
			// branch above.
			tvService2Days.setText(info.getOtherDay()+"天");
		}
		// Only logged here; the countdown itself is computed in doExpiryDate from the server's
		// current date.
		expireDate = applyInfo.getExpireDate();
		Log.w("hurry","超时时间："+expireDate+"  当前时间："+System.currentTimeMillis()+"  剩余时间："+(expireDate-System.currentTimeMillis()));

		// The manager is dropped after hiding, so later loads and the 147 handler skip it.
		if(loadingAnimManager!=null){
			loadingAnimManager.showAnim(false);
			loadingAnimManager=null;
		}
	}
	/**
	 * Sets labels and the price breakdown, then changeUI, then setAllView. changeUI must run after
	 * the labels are written because for some states it overwrites tvComment's text.
	 */
	private void setViews() {
		tvTotalFee.setText("￥"+applyInfo.getAmount());
		// Status 0 gets both buttons, 1 and 2 only cancel, 3 comment, 4 complaint; other statuses
		// assign nothing.
		if(state==0){
			_cancel = "取消订单";
			_pay = "付款";
			// With buttonType 2 on an unpaid order, the contact-guide row and its divider are
			// hidden.
			if(btnType==2){
				divideContact.setVisibility(View.GONE);
				linContactGuide.setVisibility(View.GONE);
			}
		} else if(state==1){
			_cancel="取消订单";
		} else if(state==2){
			_cancel="取消订单";
		} else if(state==3){
			_pay="评价";
		} else if(state==4){
			_cancel="投诉";
		}
		tvComment.setText(_pay);
		tvTousu.setText(_cancel);

		// Discount = coupon face value + travel fund. Example: face value 20 and fund 30 give
		// 50.0; a total of 200 then shows 待支付 ￥150.0.
		float disCountFee = 0;
		if(TextUtils.isEmpty(applyInfo.getFaceValue())){
			linCoupon.setVisibility(View.GONE);
		} else {
			// Float.valueOf throws NumberFormatException if the face value is not numeric.
			disCountFee = Float.valueOf(applyInfo.getFaceValue());
			tvCouponPrice.setText("-￥"+applyInfo.getFaceValue());
		}
		float tripfee = applyInfo.getFundAmount();
		if(tripfee>0){
			tvTripFee.setText("-￥"+tripfee);
			disCountFee += tripfee;
		} else {
			linTripfee.setVisibility(View.GONE);
		}
		// With no coupon and no fund the whole breakdown and both dividers are hidden.
		if(disCountFee<=0){
			tvCouponDivide.setVisibility(View.GONE);
			tvTripDivide.setVisibility(View.GONE);
			linDiscount.setVisibility(View.GONE);
		} else {
			tvPrice1.setText("订单 ￥"+applyInfo.getTotalFee());
			tvPrice2.setText("优惠 ￥"+disCountFee);
			tvPrice3.setText("待支付 ￥"+(applyInfo.getTotalFee()-disCountFee));
		}
		// changeUI may start the countdown, and setAllView then hides the loading animation.
		changeUI();
		setAllView();
	}

	/**
	 * 未付款倒计时
	 */
	private void doExpiryDate(){
		// Uses the server's current date when present so the countdown does not depend on the
		// device clock; zero or negative falls back to System.currentTimeMillis.
		expireDate = applyInfo.getExpireDate();
		long now = applyInfo.getCurrentDate();
		Log.w("hurry","now="+now+" expireDate= "+expireDate);
		if(now<=0){
			now = System.currentTimeMillis();
		}
		// Example: expireDate 1000000 and now 880000 give live 120000; the first tick after one
		// second shows 1分59秒.
		live = expireDate-now;
		// Removing any pending tick first keeps a reload from running two countdowns at once.
		handler.removeCallbacks(runnable);
		if(live>0){
			handler.postDelayed(runnable, 1000);//开始倒计时
		}
	}
	/**
	 * @param price 价格
	 */
	private void showCancelDailog(String price) {
		// type is only logged in the confirm handler.
		final int type = applyInfo.getOrderType();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View _view =  LayoutInflater.from(this).inflate(R.layout.dialog_cancelorder,null, false);
		builder.setView(_view);
		final Dialog _dialog = builder.create();
		// Not cancelable, so back or an outside tap cannot close it; only the two buttons do.
		_dialog.setCancelable(false);
		_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		_dialog.show();
		WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
		params.width=MyTools.dip2px(280, this);
		_dialog.getWindow().setAttributes(params);
		TextView tvRemark = (TextView)_view.findViewById(R.id.tvDialog_cancelorder_remark);
		TextView tvCancel = (TextView)_view.findViewById(R.id.tvDialog_cancelorder_cancel);
		TextView tvSure = (TextView)_view.findViewById(R.id.tvDialog_cancelorder_sure);
		TextView tvPrice = (TextView)_view.findViewById(R.id.tvDialog_cancelorder_price);
		// A non-empty argument is shown as-is in the price line; an empty one hides that line.
		if(TextUtils.isEmpty(price)){
			tvPrice.setVisibility(View.GONE);
		} else {
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setText(price);
		}
		// The note is shown only when a coupon or travel fund was used. Its wording depends on
		// whether status is below 2.
		if(TextUtils.isEmpty(applyInfo.getFaceValue())&&applyInfo.getFundAmount()<=0){
			tvRemark.setVisibility(View.GONE);
		} else {
			tvRemark.setVisibility(View.VISIBLE);
		}
		tvRemark.setText(applyInfo.getOrderStatus()<2?"注： 已使用的优惠券与旅行基金将退还给您":"注： 已使用的优惠券与旅行基金将不予退还");
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_dialog.dismiss();
			}
		});
		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("hurry", "type = " + type);
				// Builds the same intent as cancelOrder, always with type cancel, and closes the
				// dialog after starting the screen.
				Intent intent = new Intent(OrderDetail_Activity.this, CancelOrder_Activity.class);
				intent.putExtra("orderCode", applyInfo.getOrderCode());
				intent.putExtra("decorId", applyInfo.getDecorId());
				if (applyInfo.getOrderStatus() == 0 || applyInfo.getOrderStatus() == 1) {
					intent.putExtra("showDesc", false);
				} else {
					intent.putExtra("showDesc", true);
				}
				intent.putExtra("type", "cancel");
				intent.putExtra("policy", applyInfo.getRefundPolicy());
				startActivity(intent);
				_dialog.dismiss();
			}
		});
	}
	/**
	 * 根据订单状态改变界面
	 */
	private void changeUI() {
		// Applies status-specific visibility, colours and step icons. Views hidden here are not
		// re-shown by other branches except tvComment in status 2, so a reload into a different
		// status keeps earlier hides.
		switch (state) {
		// Unpaid: shows the payment strip and starts the countdown; only the first step stays
		// highlighted.
		case 0://待付款
			tvComment.setBackgroundResource(R.drawable.text_blue_3);
			tvComment.setTextColor(getResources().getColor(R.color.white));
			linStateNoPAY.setVisibility(View.VISIBLE);
			doExpiryDate();//显示付款剩余时间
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
		case 1://已付款
			tvComment.setVisibility(View.GONE);
			linStateNoPAY.setVisibility(View.GONE);
			// Stops a countdown left over from an earlier unpaid load.
			handler.removeCallbacks(runnable);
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
		case 2://已接单
			long _now = System.currentTimeMillis();
			// isConfirm 1 reuses the unpaid strip to show the automatic-payout deadline and turns
			// tvComment into the 确认服务 button, which onClick routes to showPop(1).
			if(applyInfo.getIsConfirm()==1){
				linStateNoPAY.setVisibility(View.VISIBLE);
				tvNoPayOne.setText("系统将于");
				tvTimeDownPay.setText(MyTools.initDate("yyyy.MM.dd", applyInfo.getUserConfirmDeadline()));
				tvNoPayThree.setText("自动打款给当地人");
				tvComment.setText("确认服务");
				tvComment.setVisibility(View.VISIBLE);
				tvTousu.setVisibility(View.GONE);
				tvThree.setTextColor(getResources().getColor(R.color.blue_main));
				ivThree.setImageResource(R.drawable.store_step_ok);
			} else {
				tvComment.setVisibility(View.GONE);
				tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
				ivThree.setImageResource(R.drawable.store_step);
			}
			Log.w("hurry","是否出发："+(applyInfo.getStartDate()-_now));
			tvOne.setText("已付款");
			tvTwo.setText("已接单");
			tvThree.setText("待确认");
			tvFore.setText("已完成");
			tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
			tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
			ivTwo.setImageResource(R.drawable.store_step_ok);
			ivFore.setImageResource(R.drawable.store_step);
			break;
		case 3://已完成
			// Completed: only the comment button from setViews remains, and every step is marked
			// done.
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
		case 4://已退款
		{
			tvStateRefund.setVisibility(View.VISIBLE);
			linState.setVisibility(View.GONE);
			tvTousu.setVisibility(View.GONE);
			tvRefundPrice.setVisibility(View.VISIBLE);
			// Refunded: the status steps are replaced by the refund line and the actual refund
			// amount.
			String _fee = "￥"+orderCancelBriefRsp.getActualRefundAmount();
			tvRefundPrice.setText("实际退款金额："+_fee);
			// cancelStatus 1 shows 确认退款, which onClick routes to showPop(2); any other value hides
			// the button.
			if(orderCancelBriefRsp.getCancelStatus()==1){
				Log.w("hurry","1=更改价格");
				tvComment.setText("确认退款");
				tvCloseReason.setVisibility(View.VISIBLE);
				// A null or empty remark or reason becomes an empty string, so the text never
				// contains null.
				String _remark = (orderCancelBriefRsp.getRemark()!=null&&orderCancelBriefRsp.getRemark().length()!=0)?
						orderCancelBriefRsp.getRemark():"";
				String _reason = (orderCancelBriefRsp.getCancelReason()!=null&&orderCancelBriefRsp.getCancelReason().length()!=0)?
						orderCancelBriefRsp.getCancelReason():"";
				tvCloseReason.setText("退款原因："+_reason+" "+_remark);
			} else {
				tvComment.setVisibility(View.GONE);
				tvCloseReason.setVisibility(View.VISIBLE);
				String _reason = (orderCancelBriefRsp.getCancelReason()!=null&&orderCancelBriefRsp.getCancelReason().length()!=0)?
						orderCancelBriefRsp.getCancelReason():"";
				String _remark = (orderCancelBriefRsp.getRemark()!=null&&orderCancelBriefRsp.getRemark().length()!=0)?
						orderCancelBriefRsp.getRemark():"";
				tvCloseReason.setText("退款原因："+_reason+" "+_remark);
			}
			tvOne.setTextColor(getResources().getColor(R.color.blue_shen));
			tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
			tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
			tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
			ivOne.setImageResource(R.drawable.store_step);
			ivTwo.setImageResource(R.drawable.store_step);
			ivThree.setImageResource(R.drawable.store_step);
			ivFore.setImageResource(R.drawable.store_step);
			break;
		}
		case 5://已评价
			// Commented: both buttons are hidden and every step is marked done.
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
		case 6://已关闭
		{
			// Closed: the reason and remark are shown, plus the refund amount only when isPay is
			// 1.
			tvStateCancel.setVisibility(View.VISIBLE);
			tvCloseReason.setVisibility(View.VISIBLE);
			String _remark = (orderCancelBriefRsp.getRemark()!=null&&orderCancelBriefRsp.getRemark().length()!=0)?
					orderCancelBriefRsp.getRemark():"";
			String _reason = (orderCancelBriefRsp.getCancelReason()!=null&&orderCancelBriefRsp.getCancelReason().length()!=0)?
					orderCancelBriefRsp.getCancelReason():"";
			tvCloseReason.setText(_reason+" "+_remark);
			if(orderCancelBriefRsp.getIsPay()==1){
				tvRefundPrice.setVisibility(View.VISIBLE);
				String _fee = "￥"+orderCancelBriefRsp.getActualRefundAmount();
				tvRefundPrice.setText("实际退款金额："+_fee);
			}
			tvComment.setVisibility(View.GONE);
			tvTousu.setVisibility(View.GONE);
			linState.setVisibility(View.GONE);
			break;
		}
		default:
			break;
		}
	}
	/**
	 * Binds every view and wires the clickable ones to onClick; it must run before any handler
	 * message arrives.
	 */
	private void initViews() {
		linTripfee = (LinearLayout)findViewById(R.id.lin_orderdetail_tripfee);
		tvTripFee = (TextView)findViewById(R.id.tv_orderdetail_tripfee);
		tvTripDivide = (TextView)findViewById(R.id.tvDivide_orderdetail_coupon2);
		linDiscount = (LinearLayout)findViewById(R.id.lin_orderdetail_discount);
		tvPrice1 = (TextView)findViewById(R.id.tv_orderdetail_price1);
		tvPrice2 = (TextView)findViewById(R.id.tv_orderdetail_price2);
		tvPrice3 = (TextView)findViewById(R.id.tv_orderdetail_price3);
		linService2 = (LinearLayout)findViewById(R.id.lin_submitOrder_service2);
		linService2Car = (LinearLayout)findViewById(R.id.lin_service2_car);
		tvService2Car = (TextView)findViewById(R.id.tv_service2_car);
		tvService2Days =(TextView)findViewById(R.id.tv_service2_days);
		tvService2TotalFee =(TextView)findViewById(R.id.tv_service2_totalFee);
		tvNoPayOne = (TextView)findViewById(R.id.tv_orderDtail_one);
		tvNoPayThree = (TextView)findViewById(R.id.tv_orderDtail_three);
		tvCouponDivide = (TextView)findViewById(R.id.tvDivide_orderdetail_coupon);
		linCoupon = (LinearLayout)findViewById(R.id.lin_orderdetail_coupon);
		tvCouponPrice = (TextView)findViewById(R.id.tv_orderdetail_couponprice);
		linLoad = (LinearLayout)findViewById(R.id.lin_load_placeholder);
		tvRefundPrice = (TextView)findViewById(R.id.tvState_orderDetail_refundPrice);
		linRemark = (LinearLayout)findViewById(R.id.lin_orderdetail_remark);
		tvStateRefund = (TextView)findViewById(R.id.tvState_orderDetail_refund);
		linState = (LinearLayout)findViewById(R.id.linState_orderdetail);
		linContactGuide = (LinearLayout)findViewById(R.id.lin_orderdetail_contactGuide);
		LinearLayout linContactKefu = (LinearLayout)findViewById(R.id.lin_orderdetail_contactKefu);
		tvTimeDownPay = (TextView)findViewById(R.id.tvTimedown_orderdetail_pay);
		tvOrderCode = (TextView)findViewById(R.id.tv_orderdetail_orderCode);
		tvTravelDate = (TextView)findViewById(R.id.tv_orderdetail_travelDate);
		tvPersons = (TextView)findViewById(R.id.tv_orderdetail_persons);
		tvRemark = (TextView)findViewById(R.id.tv_orderdetail_remark);
		tvRefundType = (TextView)findViewById(R.id.tv_orderdetail_refundType);
		tvRefund = (TextView)findViewById(R.id.tv_orderdetail_refund);
		tvFeeEx = (TextView)findViewById(R.id.tv_orderdetail_feeEx);
		divideContact = findViewById(R.id.divide_orderDetail_contact);
		divideRemark = findViewById(R.id.divide_orderDetail_remark);
		linPlaneParent = (LinearLayout)findViewById(R.id.lin_orderdetail_planeParent);
		linCarParent = (LinearLayout)findViewById(R.id.lin_orderdetail_carParent);
		tvContent = (TextView)findViewById(R.id.tv_orderdetail_content);
		tvType = (TextView)findViewById(R.id.tv_orderdetail_type);
		tvAirport = (TextView)findViewById(R.id.tv_orderdetail_airport);
		tvCar = (TextView)findViewById(R.id.tv_orderdetail_car);
		tvFlightNo = (TextView)findViewById(R.id.tv_orderdetail_flightNo);
		tvOne = (TextView)findViewById(R.id.tvState_orderdetail_one);
		tvTwo = (TextView)findViewById(R.id.tvState_orderdetail_two);
		tvThree = (TextView)findViewById(R.id.tvState_orderdetail_three);
		tvFore = (TextView)findViewById(R.id.tvState_orderdetail_fore);
		ivOne = (ImageView)findViewById(R.id.ivState_orderdetail_one);
		ivTwo = (ImageView)findViewById(R.id.ivState_orderdetail_two);
		ivThree = (ImageView)findViewById(R.id.ivState_orderdetail_three);
		ivFore = (ImageView)findViewById(R.id.ivState_orderdetail_fore);
		tvStateCancel = (TextView)findViewById(R.id.tvState_orderdetail_close);
		tvCloseReason = (TextView)findViewById(R.id.tvState_orderdetail_cancel);
		tvTotalFee = (TextView)findViewById(R.id.tv_orderdetail_totalFee);
		tvTousu = (TextView)findViewById(R.id.tv_orderdetail_tousu);
		tvComment = (TextView)findViewById(R.id.tv_orderdetail_comment);
		linStateNoPAY = (LinearLayout)findViewById(R.id.linState_orderdetail_nopay);
		findViewById(R.id.ivBack_orderdetail).setOnClickListener(this);
		tvTousu .setOnClickListener(this);
		tvComment .setOnClickListener(this);
		linContactGuide.setOnClickListener(this);
		linContactKefu.setOnClickListener(this);
	}

	/**
	 * Logs in with MyTools.loginInfo and, on success, opens a P2P chat with the given id. Failure
	 * and exception both show the same toast.
	 */
	public void doLogin(final String id) {
		RequestCallback<LoginInfo> callback =
				new RequestCallback<LoginInfo>(){
					@Override
					public void onSuccess(LoginInfo param) {
						Log.w("hurry","从新登陆：onSuccess");
						NimUIKit.startChatting(OrderDetail_Activity.this,id, SessionTypeEnum.P2P, null, null, false);

					}
					@Override
					public void onFailed(int code) {
						// A failed login is logged and shown as a toast; the chat does not open.
						Log.w("hurry","从新登陆：onFailed");
						MyTools.doToastShort(OrderDetail_Activity.this,"联系客服失败，请稍后重试！");
					}
					@Override
					public void onException(Throwable exception) {
						Log.w("hurry","从新登陆：onException");
						MyTools.doToastShort(OrderDetail_Activity.this,"联系客服失败，请稍后重试！");
					}
				};
		NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
	}

	/**
	 * Handles only the first back press (repeat count 0) with the same steps as the back button in
	 * onClick.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.w("hurry", "订单详情退出");
			if(hasPay){
				sendBroadcast(new Intent("receive_reflesh_orderlist"));
			}
			if(from==2){
				Intent intent = new Intent(this,MyOrders_Activity.class);
				intent.putExtra("from", 2);
				startActivity(intent);
			}
			finish();
		}
		// Returns false for every key, so the back press is never reported as handled; the screen
		// closes through finish() instead.
		return false;
	}
	/**
	 * Runs on the main thread through MyHandler and is the only place where network results touch
	 * the UI.
	 */
	private void postUI(Message msg){
		switch (msg.what) {
		case 49:
			setViews();
			break;
		case 147:
			// sureRefund and serviceComplete put their failure text in obj and get a toast; a
			// failed detail load sends no text and shows the placeholder.
			if(msg.obj != null){
				MyTools.doToastShort(OrderDetail_Activity.this, msg.obj.toString());
				break;
			}
			if(loadingAnimManager!=null){
				loadingAnimManager.showAnim(false);
				loadingAnimManager=null;}
			linLoad.setVisibility(View.VISIBLE);
			break;
		// Refund confirmed: toast, then close the screen.
		case 80:
			MyTools.doToastLong(OrderDetail_Activity.this,"退款成功！");
			finish();
			break;
		case 196:
			MyTools.doToastShort(OrderDetail_Activity.this,"服务已完成！");
			finish();
			break;
		case GET_REFUND_PRICE_FALSE:
			MyTools.doToastShort(OrderDetail_Activity.this,"获取退款金额失败，请稍后重试！");
			break;
		// Opens the cancel dialog with the amount and reason only when desc is non-empty; an empty
		// desc opens it without an amount line.
		case GET_REFUND_PRICE_OK:
			JSONObject objRefund = (JSONObject)msg.obj;
			try {
				double amount = objRefund.getDouble("amount");
				String desc = objRefund.getString("desc");

				if(!TextUtils.isEmpty(desc)){
					showCancelDailog("实际退款金额："+amount+"元\n原因："+desc);
				} else {
					showCancelDailog("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("服务订单详情");
		MobclickAgent.onResume(this);
		// hasPay is never reset, so after one broadcast every return to this screen reloads the
		// order.
		if(hasPay){
			getOrderDetail();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("服务订单详情");
		MobclickAgent.onPause(this);
	}
	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Drops the countdown runnable and any pending network messages so nothing reaches postUI
		// after destruction.
		handler.removeCallbacksAndMessages(null);
	}
	/**
	 * Static handler holding the activity weakly, so queued messages do not keep a finished
	 * activity alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<OrderDetail_Activity> mActivity;
		MyHandler(OrderDetail_Activity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the activity has been collected, the message is dropped silently.
			if (mActivity.get() != null) {
				mActivity.get().postUI(msg);
			}
		}
	}
}
