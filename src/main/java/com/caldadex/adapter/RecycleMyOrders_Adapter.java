/*
 * Binds a list of orders to a RecyclerView, picking one of four row layouts from each order's type
 * and filling text, visibility and button labels from the order status. Row buttons decide what to
 * do from their current label. Cancel goes to a listener set from outside. Pay, review and refund
 * open activities. Customer service opens an IM session and logs in if needed. Confirmations show
 * a dialog that calls serviceComplete or sureRefund. Those requests run on the shared OkHttpClient
 * and report back only by posting messages to the caller's Handler, after the caller's
 * ProgressDialog has been shown.
 */
package com.caldadex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.fragment.mine.Comment_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MyOrderList_Info;
import com.caldadex.tools.infos.OrderApply_Info;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.OrderListGuide_Info;
import com.caldadex.tools.infos.OrderService_Info;
import com.caldadex.uikit.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleMyOrders_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static boolean handelCallback = false;
	/**
	 * Held by reference as passed to the constructor; getItemCount treats null as empty, but
	 * getItemViewType and onBindViewHolder index it directly.
	 */
	private List<MyOrderList_Info> locals;
	private Activity mContext;
	private OnItemClick mOnItemClickLitener;
	private OnCancelOrderListener mOnCancelOrderListener;
	/**
	 * Fetched once in the constructor and used only by the visa row's long-press, which copies the
	 * express number.
	 */
	private ClipboardManager clipboardManager = null;
	/**
	 * The only path back to the caller from sureRefund and serviceComplete. Their OkHttp callbacks
	 * post what codes 80/2960 and 196/147 here, and the handler's owner decides what they mean.
	 */
	private Handler handler;
    private OkHttpClient client;
    /**
     * Shown when the user accepts a confirmation dialog, just before the request starts; nothing
     * in this class dismisses it.
     */
    public ProgressDialog dialog;

    /**
     * Must be set before rows are bound, because onBindViewHolder attaches the row click listener
     * only when this is non-null at bind time.
     */
    public void setOnItemClick(OnItemClick mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Read at click time, so it may be set at any point; while it is null, cancel taps that route
	 * here do nothing.
	 */
	public void setOnOrderCancelClick(OnCancelOrderListener onCancelOrderListener) {
		this.mOnCancelOrderListener = onCancelOrderListener;
	}

	/**
	 * The context must be an Activity, because it is used to start activities, show AlertDialogs
	 * and reach the clipboard service.
	 */
	public RecycleMyOrders_Adapter(Activity context, List<MyOrderList_Info> orders, Handler handler,
		OkHttpClient client, ProgressDialog dialog) {
		mContext = context;
		locals = orders;
		this.handler=handler;
		this.client=client;
		this.dialog=dialog;
		clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		View view1, view2, view3, view4;
		RecyclerView.ViewHolder holder=null;
		// All four layouts are inflated on each call, and only the one matching viewType is
		// wrapped in a holder.
		view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myorders_recycler, parent, false);
		view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item2_myorders_recycler, parent, false);
		view3= LayoutInflater.from(parent.getContext()).inflate(R.layout.item3_myorders_recycler,parent,false);
		view4= LayoutInflater.from(parent.getContext()).inflate(R.layout.item4_myorders_recycler,parent,false);
		Log.w("hurry","onCreateViewHolder:position="+viewType);
		// Order types 0, 6 and 7 share the guide-service layout; type 1 uses the visa layout, 2
		// the WiFi layout and 4 the custom-trip layout.
		if (viewType==0||viewType==6||viewType==7) {
			holder=new ViewHolder(view1);
		} else if (viewType==1) {
			holder=new Item2ViewHolder(view2);
		} else if (viewType==2){
			holder=new Item3ViewHolder(view3);
		} else if (viewType==4){
			holder=new Item4ViewHolder(view4);
		}
		return holder;
	}


	@Override
	public int getItemViewType(int position) {
		// The view type is the order's raw type code, so an order of type 6 gets view type 6 and
		// the guide-service holder.
		return locals.get(position).getApplyInfos().getOrderType();
	}

	@Override
	public int getItemCount() {
		return locals == null ? 0 : locals.size();
	}

	/**
	 * Branches on the holder class and rebuilds every label and visibility from the order's status
	 * on each bind. Click listeners are set again each time, so they capture this position's aInfo
	 * and never a recycled row's data.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final MyOrderList_Info orderInfo=locals.get(position);
		final OrderApply_Info aInfo=orderInfo.getApplyInfos();
		// Dereferenced without a null check when a guide row has status 4 and when a custom row
		// has status 4 or 6, so refund data must be present for those statuses.
		final OrderCancelBriefRsp orderCancelBriefRsp=orderInfo.getOrderCancelBriefRsp();//退款信息

		if (viewHolder instanceof ViewHolder) {
			final ViewHolder holder=(ViewHolder) viewHolder;
			// A guide id of 0 or below means no guide is assigned, so both the contact button and
			// the arrow are hidden.
			if (aInfo.getGuideId()<=0) {
				holder.tvContact.setVisibility(View.GONE);
			} else holder.tvContact.setVisibility(View.VISIBLE);
			holder.ivRight.setVisibility(aInfo.getGuideId()<=0 ? View.GONE : View.VISIBLE);
			holder.tvName.setText(aInfo.getGuideName());
			holder.tvPrice.setText("￥" + aInfo.getAmount());
			int state = aInfo.getOrderStatus();
			String _state = "", _cancel = "", _pay = "";
			// Both refund fields are reset to hidden before the switch because holders are
			// recycled; only status 4 turns them back on.
			holder.tvRefundFee.setVisibility(View.INVISIBLE);
			holder.tvRefundFee2.setVisibility(View.GONE);
			switch (state) {
				case 0://待付款
					_state = "待付款";
					_cancel = "取消订单";
					_pay = "去付款";
					holder.tvCancel.setVisibility(View.VISIBLE);
					holder.tvPAy.setVisibility(View.VISIBLE);
					// With button type 2, an unpaid order also hides the contact button that the
					// guide-id check above may have shown.
					if (orderInfo.getButtonType()==2) {
						holder.tvContact.setVisibility(View.GONE);
					}
					break;
				case 1://待接单
					_state = "待接单";
					_cancel = "取消订单";
					holder.tvCancel.setVisibility(View.VISIBLE);
					holder.tvPAy.setVisibility(View.GONE);
					break;
				case 2://已接单
					// An accepted order flagged isConfirm 1 waits for the user: the pay button
					// becomes confirm service and the other button becomes contact service.
					if (aInfo.getIsConfirm()==1) {
						_state = "待确认";
						_pay = "确认服务";
						_cancel = "联系客服";
						holder.tvPAy.setVisibility(View.VISIBLE);
						holder.tvCancel.setVisibility(View.VISIBLE);

					} else {
						_state = "已接单";
						_cancel = "取消订单";
						holder.tvCancel.setVisibility(View.VISIBLE);
						holder.tvPAy.setVisibility(View.GONE);
					}
					break;
				case 3://已完成
					_state = "已完成";
					_pay = "评价";
					holder.tvPAy.setVisibility(View.VISIBLE);
					holder.tvCancel.setVisibility(View.GONE);
					break;
				case 4://退款中
					_state = "退款中";
					holder.tvRefundFee.setVisibility(View.VISIBLE);
					holder.tvRefundFee2.setVisibility(View.VISIBLE);
					holder.tvRefundFee.setText("￥ " + orderCancelBriefRsp.getActualRefundAmount());
					// A cancel status of 1 means the refund waits for the user, so the pay button
					// becomes confirm refund; any other cancel status offers only contact service.
					if (orderCancelBriefRsp.getCancelStatus()==1) {
						_pay = "确认退款";
						holder.tvPAy.setVisibility(View.VISIBLE);
						holder.tvCancel.setVisibility(View.GONE);
					} else {
						_cancel = "联系客服";
						holder.tvPAy.setVisibility(View.GONE);
						holder.tvCancel.setVisibility(View.VISIBLE);
					}
					break;
				case 5://已完成
					_state = "已完成";
					holder.tvCancel.setVisibility(View.GONE);
					holder.tvPAy.setVisibility(View.GONE);
					break;
				case 6://已关闭
					_state = "已关闭";
					_cancel = "联系客服";
					holder.tvCancel.setVisibility(View.VISIBLE);
					holder.tvPAy.setVisibility(View.GONE);
					break;
				default:
					break;
			}
			// The cancel button's colour follows its label: blue for contact service and grey for
			// anything else. For example, status 6 gets a blue button and status 1 a grey one.
			if (_cancel.equals("联系客服")) {
					holder.tvCancel.setBackgroundResource(R.drawable.btn_code_blue);
					holder.tvCancel.setTextColor(mContext.getResources().getColor(R.color.blue_main));
			}else {
				holder.tvCancel.setBackgroundResource(R.drawable.btn_code_black666);
				holder.tvCancel.setTextColor(mContext.getResources().getColor(R.color.black_666));
			}
			holder.tvCancel.setText(_cancel);
			holder.tvState.setText(_state);
			holder.tvPAy.setText(_pay);
			// Only unpaid orders get the filled blue pay button with white text; every other
			// status uses the outlined style.
			if (state==0) {
				holder.tvPAy.setBackgroundResource(R.drawable.text_blue_3);
				holder.tvPAy.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				holder.tvPAy.setBackgroundResource(R.drawable.btn_code_blue);
				holder.tvPAy.setTextColor(mContext.getResources().getColor(R.color.blue_main));
			}

			// guide_info must be non-null, because it is read for the avatar here and for the city
			// name further down.
			OrderListGuide_Info guide_info = orderInfo.getGuideInfo();
			// A null or empty avatar cancels any pending Picasso load and falls back to the local icon.
			// guide_info itself must be non-null.
			if (guide_info.getAvatar()==null||guide_info.getAvatar().length()<=0) {
				Picasso.with(mContext).cancelRequest(holder.ivIcon);
				holder.ivIcon.setImageResource(R.drawable.mine_icon);
			} else {
				Picasso.with(mContext).load(guide_info.getAvatar()).placeholder(R.drawable.placeholder_150)
					.error(R.drawable.placeholder_150).fit().into(holder.ivIcon);
			}

			String time = "";
			String city = "";
			String _service = "";
			List<OrderService_Info> serviceInfos = orderInfo.getServicesInfos();
			//获取服务
			if (aInfo.getOrderType()==0) {
				StringBuilder buffer = new StringBuilder();
				for (int s = 0; s < serviceInfos.size(); s++) {
					OrderService_Info info=serviceInfos.get(s);
					int type=info.getItemType();
					String _type="";
					if (type==1) {
						_type="接送机包车("+info.getItemModel()+info.getItemSit()+"座)\n";
					} else if (type==2) {
						_type="接送机徒步\n";
					} else if (type==3) {
						_type="陪玩包车("+info.getItemModel()+info.getItemSit()+"座) "+info.getOtherDay()+"天\n";
					}else if (type==4) {
						_type="陪玩徒步 "+info.getOtherDay()+"天\n";
					}else if (type==5) {
						 _type=info.getOtherPlay()+" "+info.getOtherDay()+"天\n";
					}
					buffer.append(_type);
				}
				_service = buffer.toString();
				city = guide_info.getCityName();
				time = "出发时间：" + MyTools.initDate("yyyy.MM.dd", aInfo.getStartDate()) + " - " + MyTools
					.initDate("yyyy.MM.dd", aInfo.getEndDate());
			} else if (aInfo.getOrderType()==6) {//中文接机
				// Airport pickup and drop-off read the seat count from the first service only, so
				// the list must have at least one entry. The time also includes hours and minutes.
				_service = "服务：中文接机 （" + serviceInfos.get(0).getItemSit() + "座）";
				city="中文接机";
				time="时间：" + MyTools.initDate("yyyy.MM.dd HH:mm", aInfo.getStartDate());
			} else if (aInfo.getOrderType()==7) {//中文送机
				_service = "服务：中文送机 （" + serviceInfos.get(0).getItemSit() + "座）";
				city="中文送机";
				time="时间：" + MyTools.initDate("yyyy.MM.dd HH:mm", aInfo.getStartDate());
			}
			holder.tvService.setText(_service);
			holder.tvCity.setText(city);
			holder.tvGotime.setText(time);
			holder.tvOrderCode.setText("订单编号：" + aInfo.getOrderCode());
			// The action is chosen from the button's text at click time, so the same button
			// cancels the order or opens customer service depending on the status it was bound
			// with.
			holder.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String cancel = holder.tvCancel.getText().toString();
					if (cancel.equals("取消订单")) {
						if (mOnCancelOrderListener != null)
							mOnCancelOrderListener.onCancelOrder(aInfo);
					} else if (cancel.equals("投诉") || cancel.equals("联系客服")) {
						// The chat screen is opened first, and a login is started only if the IM
						// client is not logged in; doLogin just logs its result.
						SessionHelper.startP2PSession(mContext, MyConstant.kefu_1, false);
						if (NIMClient.getStatus() != StatusCode.LOGINED) {
							doLogin();
						}
					}
				}
			});
			// The pay button dispatches on its current label. "去付款" is caught by the
			// contains("付款") test, while review must match exactly.
			holder.tvPAy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (holder.tvPAy.getText().toString().equals("申请退款")) {
						Intent intent = new Intent(mContext, CancelOrder_Activity.class);
						intent.putExtra("orderCode", aInfo.getOrderCode());
						intent.putExtra("decorId", aInfo.getDecorId());
						intent.putExtra("type", "refund");
						mContext.startActivity(intent);
					} else if (holder.tvPAy.getText().toString().equals("评价")) {
						Intent intent = new Intent(mContext, Comment_Activity.class);
						intent.putExtra("guideId", aInfo.getGuideId());
						intent.putExtra("orderCode", aInfo.getOrderCode());
						intent.putExtra("orderType",0);//普通服务单
						mContext.startActivity(intent);
					}else if (holder.tvPAy.getText().toString().contains("付款")) {
						Intent intent=new Intent(mContext, PayType_Activity.class);
						intent.putExtra("orderCode",aInfo.getOrderCode());
						intent.putExtra("totalFee",""+aInfo.getAmount());
						intent.putExtra("guideId",1);
						mContext.startActivity(intent);
					}else if (holder.tvPAy.getText().toString().contains("确认服务")){
						// Mode 1 makes the dialog call the regular service-complete endpoint; mode
						// 2 sends it to the refund confirmation.
						showPop(1,aInfo.getOrderCode());
					}else if (holder.tvPAy.getText().toString().contains("确认退款")){
						showPop(2,aInfo.getOrderCode());
					}
				}
			});
			holder.tvContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The guide's IM account is "gs" plus the guide id, so guide 42 opens a
					// session with "gs42".
					SessionHelper.startP2PSession(mContext, "gs" + aInfo.getGuideId(), false);
					if (NIMClient.getStatus() != StatusCode.LOGINED) {
						doLogin();
					}
				}
			});
			holder.tvName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Log.w("hurry","guideid="+aInfo.getGuideId());
					// The guide page opens only for a positive guide id, matching the rule that
					// hides the contact button.
					if (aInfo.getGuideId() > 0) {
						Intent intent=new Intent(mContext,GuideHome_Activity.class);
						intent.putExtra("guideId",aInfo.getGuideId());
						mContext.startActivity(intent);
					}
				}
			});
		} else if (viewHolder instanceof Item2ViewHolder) {
			// Visa rows show the adult count as the number of persons, and each status decides
			// which of the address, pay, result and express-number views appear.
			final Item2ViewHolder holder=(Item2ViewHolder)viewHolder;
			Log.w("hurry","签证："+aInfo.getOrderType());
			holder.tvVisa.setText(aInfo.getGuideName());
			holder.tvPersons.setText("人数 x " + aInfo.getAdultNum());
			int state=aInfo.getOrderStatus();
			String _state="",_pay="",_result="";
			if (state==0) {//待付款
				_state="待付款";
				_result="取消订单";
				// This label ends with a space, which the visa pay handler still matches because
				// it tests contains("付款").
				_pay="去付款 ";
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvResult.setVisibility(View.VISIBLE);
				holder.tvKuaidiName.setVisibility(View.INVISIBLE);//填充不显示
			} else if (state==1) {//已付款
				_state="已付款";
				_result="取消订单";
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvPAy.setVisibility(View.GONE);
				holder.tvResult.setVisibility(View.VISIBLE);
				holder.tvKuaidiName.setVisibility(View.INVISIBLE);//填充不显示
			}else if (state==2) {//已收件
				_state="已收件";
				_pay="联系客服";
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvResult.setVisibility(View.GONE);
				holder.tvKuaidiName.setVisibility(View.INVISIBLE);//填充不显示
			}else if (state==3) {
				_state="已寄出";//已发货
				_pay="评价";
				holder.tvKuaidiName.setText("快递单号："+aInfo.getExpressNo());
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvResult.setVisibility(View.GONE);
				holder.tvAddress.setVisibility(View.GONE);
				holder.tvKuaidiName.setVisibility(View.VISIBLE);
			}else if (state==4) {//退款中
				_state="退款中";
				_pay="联系客服";
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvResult.setVisibility(View.GONE);
				holder.tvAddress.setVisibility(View.GONE);
				holder.tvKuaidiName.setVisibility(View.INVISIBLE);//填充不显示
			}else if (state==5) {//已完成
				_state="已完成";
				_pay="联系客服";
				holder.tvKuaidiName.setText("快递单号："+aInfo.getExpressNo());
				holder.tvAddress.setVisibility(View.GONE);
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvResult.setVisibility(View.GONE);
				holder.tvKuaidiName.setVisibility(View.VISIBLE);
			}else if (state==6) {//已关闭
				_state="已关闭";
				_pay="联系客服";
				holder.tvKuaidiName.setVisibility(View.GONE);
				holder.tvAddress.setVisibility(View.GONE);
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvResult.setVisibility(View.GONE);
			}
			// A status outside 0–6 leaves all three labels empty, and visibility stays as a
			// previous binding left it.
			holder.tvState.setText(_state);
			holder.tvPAy.setText(_pay);
			holder.tvResult.setText(_result);
			holder.tvPrice.setText("￥"+aInfo.getAmount());
			if (state==0) {
				holder.tvPAy.setBackgroundResource(R.drawable.text_blue_3);
				holder.tvPAy.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				holder.tvPAy.setBackgroundResource(R.drawable.btn_code_blue);
				holder.tvPAy.setTextColor(mContext.getResources().getColor(R.color.blue_main));
			}
			if (state==3) {
				holder.tvResult.setBackgroundResource(R.drawable.btn_code_blue);
				holder.tvResult.setTextColor(mContext.getResources().getColor(R.color.blue_main));
			}else {
				holder.tvResult.setBackgroundResource(R.drawable.btn_code_black666);
				holder.tvResult.setTextColor(mContext.getResources().getColor(R.color.black_666));
			}


			// The start date is read as epoch milliseconds and formatted in the device's default
			// time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date dt=new Date(aInfo.getStartDate());
			String sTime=sdf.format(dt);//出发时间
			holder.tvGotime.setText("出发时间："+sTime);
			holder.tvOrderCode.setText("订单编号："+aInfo.getOrderCode());
			//长按复制快递号
			holder.tvKuaidiName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					String _code=aInfo.getExpressNo();
					if (_code!=null&&_code.length()>0) {
						// Copies only the text after the last space. For example, "SF 12345"
						// copies "12345"; with no space, lastIndexOf gives -1, and adding 1 gives
						// 0, so the whole string is copied.
						ClipData myClip = ClipData.newPlainText("text", _code.substring(_code.lastIndexOf(" ") + 1).trim());
						clipboardManager.setPrimaryClip(myClip);
						MyTools.doToastLong(mContext, "复制成功：" +_code.substring(_code.lastIndexOf(" ") + 1).trim());
					}
					// Returning false leaves the long-press unconsumed.
					return false;
				}
			});
			holder.tvPAy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Review sends order type 1 so the comment screen knows this is a visa order;
					// payment goes through doPay.
					if (holder.tvPAy.getText().toString().equals("评价")) {
						Intent intent = new Intent(mContext, Comment_Activity.class);
						intent.putExtra("guideId", aInfo.getGuideId());
						intent.putExtra("orderCode", aInfo.getOrderCode());
						intent.putExtra("orderType",1);//签证单
						mContext.startActivity(intent);
					}else if (holder.tvPAy.getText().toString().contains("付款")) {
						doPay(aInfo.getOrderCode(), aInfo.getAmount()+"");
					}else if (holder.tvPAy.getText().toString().contains("联系客服")){
						SessionHelper.startP2PSession(mContext, MyConstant.kefu_1, false);
						if (NIMClient.getStatus() != StatusCode.LOGINED) {
							doLogin();
						}
					}
				}
			});
			holder.tvResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Any label other than cancel order opens customer service.
					if (holder.tvResult.getText().toString().equals("取消订单")) {
						if (mOnCancelOrderListener!=null) {
							mOnCancelOrderListener.onCancelOrder(aInfo);
						}
					}else {
						SessionHelper.startP2PSession(mContext, MyConstant.kefu_1, false);
						if (NIMClient.getStatus() != StatusCode.LOGINED) {
							doLogin();
						}
					}
				}
			});
			//收件地址
			holder.tvAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// No activity is started here; a broadcast with action receive_visa_address
					// carries the order code to whichever receiver is registered for it.
					Intent intent = new Intent("receive_visa_address");
					intent.putExtra("orderCode",aInfo.getOrderCode());
					mContext.sendBroadcast(intent);
				}
			});
		} else if (viewHolder instanceof Item3ViewHolder) {
			// WiFi rows use the delivery way to choose between shipping-style and already-paid
			// labels in states 1 and 2.
			final Item3ViewHolder holder=(Item3ViewHolder)viewHolder;
			Log.w("hurry","wifi："+aInfo.getOrderType());
			holder.tvName.setText(aInfo.getGuideName());
			holder.tvNumber.setText("数量 x "+aInfo.getAdultNum());
			int orderType=aInfo.getDeliveryWay();//设备配送方式
			int state=aInfo.getOrderStatus();
			String _state="",_pay="", _result="";
			Log.w("hurry","state="+state);
			if (state==0) {//待付款
				_state="待付款";
				_result="取消订单";
				_pay="去付款 ";
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvCancel.setVisibility(View.VISIBLE);
			} else if (state==1) {//待发货
				// Delivery way 1 reads as awaiting shipment; any other way reads as paid.
				if (orderType==1) _state="待发货";
				else _state="已付款";
				_result="取消订单";
				holder.tvPAy.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.VISIBLE);
			} else if (state==2) {//待归还
				// For delivery way 1 in state 2, the pay label is set to return device, but both
				// buttons stay hidden.
				if (orderType==1) {
					_state = "待归还";
					_pay = "返还设备";
					holder.tvPAy.setVisibility(View.GONE);
					holder.tvCancel.setVisibility(View.GONE);
				} else {
					_state = "已付款";
					_result = "取消订单";
					holder.tvPAy.setVisibility(View.GONE);
					holder.tvCancel.setVisibility(View.VISIBLE);
					// The isConfirm flag overrides the paid state: the pay button becomes review
					// and cancel is hidden.
					if (aInfo.getIsConfirm()==1) {
						_state = "待确认";
						_pay = "评价";
						holder.tvPAy.setVisibility(View.VISIBLE);
						holder.tvCancel.setVisibility(View.GONE);
					}
				}
			}else if (state==3) {
				_state="已完成";
				_pay="评价";
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.tvCancel.setVisibility(View.GONE);
			}else if (state==4) {
				_state="退款中";
				holder.tvPAy.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.GONE);
			}else if (state==5) {
				_state="已完成";
				holder.tvPAy.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.GONE);
			}else if (state==6) {
				_state="已关闭";
				holder.tvPAy.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.GONE);
			}
			holder.tvState.setText(_state);
			holder.tvPAy.setText(_pay);
			holder.tvCancel.setText(_result);
			holder.tvPrice.setText("￥"+aInfo.getAmount());
			if (state==0) {
				holder.tvPAy.setBackgroundResource(R.drawable.text_blue_3);
				holder.tvPAy.setTextColor(mContext.getResources().getColor(R.color.white));
			} else {
				holder.tvPAy.setBackgroundResource(R.drawable.btn_code_blue);
				holder.tvPAy.setTextColor(mContext.getResources().getColor(R.color.blue_main));
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Date dt=new Date(aInfo.getStartDate());
			sdf.format(dt);
			holder.tvOrderCode.setText("订单编号：" + aInfo.getOrderCode());
			holder.tvPAy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (holder.tvPAy.getText().toString().equals("评价")) {
						Intent intent = new Intent(mContext, Comment_Activity.class);
						// The WiFi review passes decorId under the guideId key, together with
						// order type 2.
						intent.putExtra("guideId", aInfo.getDecorId());
						intent.putExtra("orderCode", aInfo.getOrderCode());
						intent.putExtra("orderType",2);//WiFi单
						mContext.startActivity(intent);
					}else if (holder.tvPAy.getText().toString().contains("付款")) {
						doPay(aInfo.getOrderCode(), ""+aInfo.getAmount());
					}else if (holder.tvPAy.getText().toString().contains("联系客服")){
					}
				}
			});
			// Unlike the other row types, this cancel button always calls the listener, whatever
			// its label says.
			holder.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnCancelOrderListener!=null) {
						mOnCancelOrderListener.onCancelOrder(aInfo);
					}
				}
			});
			// A dedicated customer-service button that is always bound, with no status check.
			holder.tvKefu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SessionHelper.startP2PSession(mContext, MyConstant.kefu_1, false);
					if (NIMClient.getStatus() != StatusCode.LOGINED) {
						doLogin();
					}
				}
			});
		}else if (viewHolder instanceof Item4ViewHolder) {
			// Custom-trip rows take their title from the guide name and show who made the plan and
			// the item kind.
			final Item4ViewHolder holder=(Item4ViewHolder)viewHolder;
			holder.tvOrderCode.setText("订单编号：" + aInfo.getOrderCode());
			holder.tvTitle.setText(aInfo.getGuideName());
			// The quantity is adults plus children, so 2 adults and 1 child shows "数量 x 3".
			holder.tvNumber.setText("数量 x " + (aInfo.getAdultNum()+aInfo.getChildrenNum()));
			holder.tvPrice.setText("￥"+aInfo.getAmount());
			holder.tvWho.setText("定制师 : " + aInfo.getCustomerNickname());
			String itemType=aInfo.getItemType();
			String _itemType="";
			// The item type is a string code from "0" to "5", and any other value leaves the type
			// label blank. It must be non-null, because a switch on a null String throws
			// NullPointerException.
			switch (itemType){
				case "0":_itemType="定金";
					break;
				case "1":_itemType="机票";
					break;
				case "2":_itemType="行程方案";
					break;
				case "3":_itemType="锦囊";
					break;
				case "4":_itemType="纪念册";
					break;
				case "5":_itemType="其他";
					break ;
			}
			holder.tvType.setText(_itemType);
			int state=aInfo.getOrderStatus();
			String _state="",_pay="";
			Log.w("hurry","state="+state);
			if (state==0) {//待付款
				_state="待付款";
				holder.tvPAy.setVisibility(View.VISIBLE);
				_pay="去付款";
				holder.linRefund.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.GONE);
			} else if (state==1) {//已付款
				_state="已付款";
				// An itinerary (item type "2") that has been paid offers confirm service plus a
				// visible cancel button; every other kind offers apply for refund.
				if (itemType.equals("2")){
					_pay="确认服务";
					holder.tvCancel.setVisibility(View.VISIBLE);
				}else {
					_pay="申请退款";
					holder.tvCancel.setVisibility(View.GONE);
				}
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.linRefund.setVisibility(View.GONE);
			} else if (state==2) {//已付款
				_state="已付款";
				if (itemType.equals("2")){
					holder.tvCancel.setVisibility(View.VISIBLE);
					_pay="确认服务";
				}else {
					holder.tvCancel.setVisibility(View.GONE);
					_pay="申请退款";
				}
				holder.tvPAy.setVisibility(View.VISIBLE);
				holder.linRefund.setVisibility(View.GONE);
			}else if (state==3) {
				_state="已完成";
				holder.tvPAy.setVisibility(View.GONE);
				holder.linRefund.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.GONE);
			}else if (state==4) {
				_state="退款中";
				// The refund amount row and the confirm-refund button appear only while the cancel
				// status is 1.
				if (orderCancelBriefRsp.getCancelStatus()==1){
					_pay="确认退款";
					holder.tvPAy.setVisibility(View.VISIBLE);
					holder.linRefund.setVisibility(View.VISIBLE);
					holder.tvRefundFee.setText("￥ "+orderCancelBriefRsp.getActualRefundAmount());
				}else {
					holder.tvPAy.setVisibility(View.GONE);
					holder.linRefund.setVisibility(View.GONE);
				}
				holder.tvCancel.setVisibility(View.GONE);
			}else if (state==5) {
				_state="已完成";
				holder.tvPAy.setVisibility(View.GONE);
				holder.linRefund.setVisibility(View.GONE);
				holder.tvCancel.setVisibility(View.GONE);
			}else if (state==6) {
				_state="已关闭";
				holder.tvPAy.setVisibility(View.GONE);
				// A closed custom order still shows the refunded amount when its cancel status is
				// 1.
				if (orderCancelBriefRsp.getCancelStatus()==1){
					holder.linRefund.setVisibility(View.VISIBLE);
					holder.tvRefundFee.setText("￥ "+orderCancelBriefRsp.getActualRefundAmount());
				}else {
					holder.linRefund.setVisibility(View.GONE);
				}
				holder.tvCancel.setVisibility(View.GONE);
			}
			holder.tvPAy.setText(_pay);
			holder.tvState.setText(_state);
			holder.tvPAy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the label from the clicked view and compares exactly; this row's pay
					// label has no trailing space, so "去付款" matches.
					String _p=((TextView)view).getText().toString();
					if (_p.equals("去付款")) {
						doPay(aInfo.getOrderCode(), ""+aInfo.getAmount());
					}else if (_p.equals("确认服务")) {
						// Mode 4 sends the confirmation to the custom-order endpoint in
						// serviceComplete.
						showPop(4,aInfo.getOrderCode());
					}else if (_p.equals("申请退款")) {
						// Refunds on an itinerary go through the cancel listener. Other kinds open
						// the cancel screen in refund_deposit mode, with decorId 0 and the
						// description hidden.
						if (aInfo.getItemType().equals("2")){//行程方案
							if (mOnCancelOrderListener!=null)
								mOnCancelOrderListener.onCancelOrder(aInfo);
						}else {
							Intent intent = new Intent(mContext, CancelOrder_Activity.class);
							intent.putExtra("orderCode", aInfo.getOrderCode());
							intent.putExtra("decorId", 0);
							intent.putExtra("showDesc",false);
							intent.putExtra("type", "refund_deposit");
							mContext.startActivity(intent);
						}
					}else if (_p.equals("确认退款")) {
						showPop(2,aInfo.getOrderCode());
					}
				}
			});
			holder.tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same routing as the apply-for-refund branch above, so both buttons lead to
					// the same flow.
					if (aInfo.getItemType().equals("2")){//行程方案
						if (mOnCancelOrderListener!=null)
							mOnCancelOrderListener.onCancelOrder(aInfo);
					}else {
						Intent intent = new Intent(mContext, CancelOrder_Activity.class);
						intent.putExtra("orderCode", aInfo.getOrderCode());
						intent.putExtra("decorId", 0);
						intent.putExtra("showDesc",false);
						intent.putExtra("type", "refund_deposit");
						mContext.startActivity(intent);
					}
				}
			});
		}
		// The position passed on is the one captured when the row was bound.
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(orderInfo, position);
				}
			});
		}
	}

	/**
	 * Shared by the visa, WiFi and custom rows; the guide row builds the same intent inline with
	 * the same three extras.
	 */
	private void doPay(String code, String fee) {
		Intent intent=new Intent(mContext, PayType_Activity.class);
		intent.putExtra("orderCode",code);
		intent.putExtra("totalFee",fee);
		intent.putExtra("guideId",1);
		mContext.startActivity(intent);
	}

	/**
	 * Starts an asynchronous IM login with credentials from MyTools.loginInfo. All three callbacks
	 * only log, so nothing waits for the login or retries it.
	 */
	public void doLogin() {
		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo loginInfo) {
				Log.w("hurry","消息界面手动登陆："+"onSuccess");
			}

			@Override
			public void onFailed(int code) {
				Log.w("hurry","消息界面手动登陆："+"onFailed");
			}

			@Override
			public void onException(Throwable throwable) {
				Log.w("hurry","消息界面手动登陆："+"onException");
			}
		};
		NIMClient.getService(AuthService.class).login(MyTools.loginInfo(mContext)).setCallback(callback);
	}

	/**
	 * 确认退款单
	 */
	private void sureRefund(String code) {
		// The order code is appended as-is, followed by whatever MyTools.userIdAndToken returns.
		String url="https://api.shop.example/services/cancelOrder/confirmOrderOfUser.do?orderCode="+code+MyTools.userIdAndToken(mContext);
		Log.w("hurry","确认退款单orderCode="+code);
		Request request = new Request.Builder().url(url).build();
		// enqueue returns at once and the callbacks run off the UI thread, which is why they only
		// post messages to the handler.
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry","onFailure="+e.getMessage());
				// A network failure posts 2960 with no obj, while a server error posts 2960
				// carrying the server's message, so the handler must allow a null obj.
				handler.sendEmptyMessage(2960);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The response body can be read only once, so it is kept in res for both logging
				// and parsing.
				String res = response.body().string();
				Log.w("hurry","onResponse="+res);
				try {
					JSONObject object=new JSONObject(res);
					if (object.getInt("code")==200) {
						handler.sendEmptyMessage(80);
					}else {
						Message msg=new Message();
						msg.what=2960;
						msg.obj=object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or has no integer code, is reported as the same
					// failure code.
					handler.sendEmptyMessage(2960);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a confirmation dialog that cannot be cancelled, so it closes only through its two
	 * buttons. Modes 1 and 4 confirm a completed service; any other mode confirms a refund.
	 */
	private void showPop(final int type, final String code) {
		AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
		View _view= LayoutInflater.from(mContext).inflate(R.layout.dialog_service_complete,null);
		builder.setView(_view);
		final Dialog _dialog=builder.create();
		_dialog.setCancelable(false);
		_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		_dialog.show();
		WindowManager.LayoutParams params=_dialog.getWindow().getAttributes();
		// The width is set to 280dp, converted to pixels, after show().
		params.width= MyTools.dip2px(280.0F,mContext);
		_dialog.getWindow().setAttributes(params);
		TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
		// Modes 1 and 4 ask whether the service is complete; every other mode asks whether the
		// refund amount is correct.
		tvTip.setText(type==1 || type == 4 ? "确认此次服务已完成？" : "确认退款金额无误？");
		TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
		TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_dialog.dismiss();
			}
		});

		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The progress dialog appears and the request starts before the confirmation
				// dialog closes; the request keeps running on its own after that.
				if (dialog!=null) dialog.show();
				if (type==1 || type == 4) {
					serviceComplete(code, type);
				}else {
					sureRefund(code);
				}
				_dialog.dismiss();
			}
		});
	}

	/**
	 * 确认服务已完成
	 */
	private void serviceComplete(String code, int type){
		String url;
		// Mode 4 targets the custom-order confirmation endpoint; any other mode uses the regular
		// order endpoint.
		if (type == 4) {
			url = "https://api.shop.example/services/orderCustom/confirmOrderCustomOfUser.do?orderCode=" + code + MyTools.userIdAndToken(mContext);
		}else {
			url = "https://api.shop.example/services/order/confirmOrderOfUser.do?orderCode=" + code + MyTools.userIdAndToken(mContext);
		}
		Log.w("hurry","服务完成orderCode="+code);
		Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.w("hurry","onFailure="+e.getMessage());
				// Every failure path posts 147 with a message in obj: the exception text here, the
				// server message for a non-200 code, or the parse error. Success posts 196 with no
				// obj.
				Message msg=new Message();
				msg.what=147;
				msg.obj=e.getMessage();
				handler.sendMessage(msg);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String res = response.body().string();
				Log.w("hurry","onResponse="+res);
				try {
					JSONObject object=new JSONObject(res);
					if (object.getInt("code")==200) {
						handler.sendEmptyMessage(196);
					}else {
						Message msg=new Message();
						msg.what=147;
						msg.obj=object.getString("message");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg=new Message();
					msg.what=147;
					msg.obj=e.getMessage();
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Implemented by the screen that owns the list; it receives the order and its bind-time
	 * position.
	 */
	public interface OnItemClick {
		void onItemClick(MyOrderList_Info orderInfo, int position);
	}

	/**
	 * Receives the apply info of the order whose cancel or itinerary-refund button was tapped.
	 */
	public interface OnCancelOrderListener {
		void onCancelOrder(OrderApply_Info aInfo);
	}


	/**
	 * Holds the views of the guide-service layout used for order types 0, 6 and 7; views are
	 * looked up once when the holder is created.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvName, tvState, tvCity, tvService, tvPrice, tvGotime, tvOrderCode, tvContact, tvCancel,
			tvRefundFee, tvRefundFee2,tvPAy;
		public ImageView ivIcon, ivRight;

		public ViewHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tvItem_myorders_guideName);
			tvState = (TextView) itemView.findViewById(R.id.tvItem_myorders_state);
			tvCity = (TextView) itemView.findViewById(R.id.tvItem_myorders_cityName);
			tvService = (TextView) itemView.findViewById(R.id.tvItem_myorders_services);
			tvPrice = (TextView) itemView.findViewById(R.id.tvItem_myorders_price);
			tvGotime = (TextView) itemView.findViewById(R.id.tvItem_myorders_gotime);
			tvOrderCode = (TextView) itemView.findViewById(R.id.tvItem_myorders_ordercode);
			tvContact = (TextView) itemView.findViewById(R.id.tvItem_myorders_contact);
			tvCancel = (TextView) itemView.findViewById(R.id.tvItem_myorders_cancel);
			tvRefundFee = (TextView) itemView.findViewById(R.id.tvItem_myorders_refundFee);
			tvRefundFee2 = (TextView) itemView.findViewById(R.id.tvItem_myorders_refundFee2);
			tvPAy=(TextView)itemView.findViewById(R.id.tvItem_myorders_payOrRefund);
			ivIcon = (ImageView) itemView.findViewById(R.id.ivItem_myorders_icon);
			ivRight = (ImageView) itemView.findViewById(R.id.ivItem_myorders_right);
		}
	}

	/**
	 * Holds the views of the visa layout. The express-number view's id comes from a different
	 * naming pattern than the others.
	 */
	public static class Item2ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvVisa,tvState,tvPrice,tvGotime,tvOrderCode,tvAddress,tvPAy,tvResult,tvPersons,tvKuaidiName;
		public Item2ViewHolder(View itemView) {
			super(itemView);
			tvVisa=(TextView)itemView.findViewById(R.id.tvItem2_myorders_visa);
			tvState=(TextView)itemView.findViewById(R.id.tvItem2_myorders_state);
			tvPrice=(TextView)itemView.findViewById(R.id.tvItem2_myorders_price);
			tvGotime=(TextView)itemView.findViewById(R.id.tvItem2_myorders_gotime);
			tvOrderCode=(TextView)itemView.findViewById(R.id.tvItem2_myorders_ordercode);
			tvAddress=(TextView)itemView.findViewById(R.id.tvItem2_myorders_address);
			tvPAy=(TextView)itemView.findViewById(R.id.tvItem2_myorders_payOrRefund);
			tvResult=(TextView)itemView.findViewById(R.id.tvItem2_myorders_result);
			tvPersons=(TextView)itemView.findViewById(R.id.tvItem2_myorders_persons);
			tvKuaidiName=(TextView)itemView.findViewById(R.id.tvItem_visaList_kuaidiName);
		}
	}


	/**
	 * Holds the views of the WiFi layout, including a separate customer-service button.
	 */
	public static class Item3ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvName,tvState,tvPrice,tvOrderCode,tvNumber,tvCancel,tvPAy,tvKefu;
		public Item3ViewHolder(View itemView) {
			super(itemView);
			tvName=(TextView)itemView.findViewById(R.id.tvItem3_myorders_wifi);
			tvState=(TextView)itemView.findViewById(R.id.tvItem3_myorders_state);
			tvPrice=(TextView)itemView.findViewById(R.id.tvItem3_myorders_price);
			tvOrderCode=(TextView)itemView.findViewById(R.id.tvItem3_myorders_ordercode);
			tvNumber=(TextView)itemView.findViewById(R.id.tvItem3_myorders_number);
			tvCancel=(TextView)itemView.findViewById(R.id.tvItem3_myorders_cancel);
			tvPAy=(TextView)itemView.findViewById(R.id.tvItem3_myorders_payOrRefund);
			tvKefu=(TextView)itemView.findViewById(R.id.tvItem3_myorders_kefu);
		}
	}

	/**
	 * Holds the views of the custom-trip layout. Its fields are private but still reachable from
	 * the enclosing adapter, because it is a nested class.
	 */
	public static class Item4ViewHolder extends RecyclerView.ViewHolder {
		private TextView tvTitle,tvState,tvPrice,tvOrderCode,tvNumber,tvPAy,tvCancel,tvWho,tvType,tvRefundFee;
		private LinearLayout linRefund;
		public Item4ViewHolder(View itemView) {
			super(itemView);
			tvTitle=(TextView)itemView.findViewById(R.id.tvItem4_myorders_customtitle);
			tvState=(TextView)itemView.findViewById(R.id.tvItem4_myorders_state);
			tvPrice=(TextView)itemView.findViewById(R.id.tvItem4_myorders_price);
			tvOrderCode=(TextView)itemView.findViewById(R.id.tvItem4_myorders_ordercode);
			tvNumber=(TextView)itemView.findViewById(R.id.tvItem4_myorders_number);
			tvWho=(TextView)itemView.findViewById(R.id.tvItem4_myorders_who);
			tvType=(TextView)itemView.findViewById(R.id.tvItem4_myorders_type);
			tvPAy=(TextView)itemView.findViewById(R.id.tvItem4_myorders_payOrRefund);
			tvCancel=(TextView)itemView.findViewById(R.id.tvItem4_myorders_cancel);
			linRefund=(LinearLayout)itemView.findViewById(R.id.linItem4_myorders_refund);
			tvRefundFee=(TextView)itemView.findViewById(R.id.tvItem4_myorders_refundPrice);
		}
	}

}
