/*
 * Shows one portable WiFi rental order and the actions open to it. onCreate starts an OkHttp
 * request whose callback runs off the main thread, parses the JSON into the response fields and
 * posts message 49 (success) or 147 (failure) to a Handler; postUI then runs on the main thread
 * and either fills the screen through setViews or shows the load placeholder. setViews fills the
 * shared fields and passes status-specific rendering to changeUI when the delivery way is 1
 * (express) and to changeReturnUI otherwise. The action button's current label decides what a tap
 * does. A broadcast sets hasPay, which makes the next onResume fetch again, and a Runnable on the
 * same handler counts down the payment deadline for unpaid orders.
 */
package com.caldadex.fragment.orders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.fragment.mine.Comment_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.OrderAddressRsp;
import com.caldadex.tools.infos.OrderApplyWifiRsp;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.WifiAddressOfBusinessRsp;
import com.caldadex.tools.infos.WifiAddressOfSelfRsp;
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
import java.util.Date;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随行WiFi订单详情
 */
public class WifiOrderDetail extends Activity implements OnClickListener{
    /**
     * Registered in initReceicer and unregistered in onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver receiver = null;
    /**
     * Set to null the first time the animation is hidden, in setViews or on message 147. Later
     * hides skip it, so a refetch from onResume shows no animation.
     */
    private LoadingAnimManager<WifiOrderDetail> loadingAnimManager;//加载动画
    /**
     * Set only by the broadcast receiver and never set back to false here, so every onResume after
     * the broadcast fetches the order again.
     */
    private boolean hasPay = false;
    /**
     * Holds the cancel reason and remark that status 6 shows. The fetch treats this field as
     * required, so it is non-null whenever message 49 is handled.
     */
    private OrderCancelBriefRsp orderCancelBriefRsp = null;//用于显示关闭原因
    /**
     * These four fields are written on the OkHttp callback thread and read on the main thread only
     * after message 49 arrives. The three optional ones keep their earlier value when a later
     * response leaves them out.
     */
    private OrderApplyWifiRsp wifiRsp;
    private WifiAddressOfSelfRsp selfRsp;
    private WifiAddressOfBusinessRsp businessRsp;
    private OrderAddressRsp orderAddressRsp;
    /**
     * Kept so that onResume can repeat the same request.
     */
    private String orderCode = "";
    /**
     * 2 means that leaving this screen, by the back icon or the back key, first opens
     * MyOrders_Activity with from=2.
     */
    private int from = 0;
    private  TextView tvOne, tvTwo, tvThree,tvFore,tvCancel,tvOrderCode,tvGoDate,tvName,tvWifiPrice,tvWifiDays;
    private TextView tvStateClose,tvStateReturn,tvWifiCount,tvReceivePerson,tvStateRefund,tvCloseReason;
    private TextView tvDeposit,tvPickupType,tvReceiveAddress,tvUseMethod,tvRefundRule,tvRemark;
    private LinearLayout linStateNoPAY,linState,linReceive,linDiposit,linLoad,linRemark,linRetrun;
    private TextView tvTotalFee,tvKefu,tvPay,tvTimeDownPay,tvCouponPrice,tvReturnAddress,tvReturnAddress2;
    private ImageView ivTwo,ivThree,ivFore;
    private View tvDivide,tvDivide2;//优惠分隔线
    private LinearLayout linCoupon,linDiscount,linTripfee;
    private TextView tvPrice1,tvPrice2,tvTripFee;

    /**
     * The handler is created as the activity is constructed on the main thread, so postUI always
     * runs where views may be touched. The countdown runnable is posted to it as well.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<WifiOrderDetail> mActivity;
        MyHandler(WifiOrderDetail activity){
            this.mActivity = new WeakReference<WifiOrderDetail>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if (mActivity.get() != null){//弱引用如果已经被回收 则不执行操作了
                mActivity.get().postUI(msg);
            }
        }
    }
    /**
     * Milliseconds left before the unpaid order expires. doExpiryDate sets it and the countdown
     * runnable lowers it by 1000 on each tick.
     */
    private long live;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifidetail);
        // The animation is shown before the request starts and hidden by whichever reply comes
        // first, success or failure.
        loadingAnimManager = new LoadingAnimManager<WifiOrderDetail>(this);
        loadingAnimManager.showAnim(true);
        from = getIntent().getIntExtra("from", 0);//为2时返回订单列表
        // Views must be bound before the request is sent, because setViews and postUI write to
        // them as soon as the reply is handled.
        initViews();
        orderCode = getIntent().getStringExtra("orderCode");
        getOrderDetail(orderCode);
        initReceicer();
    }

    /**
     * 注册广播
     */
    private void initReceicer() {
        // The receiver only raises a flag. The refetch itself waits for onResume, so a broadcast
        // received while another screen is on top is acted on when the user comes back.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "收到刷新详情的广播");
                hasPay = true;
            }
        };
        IntentFilter filter = new IntentFilter();
        // The sender must broadcast this exact action string for the refresh to happen.
        filter.addAction("receive_reflesh_orderdetail");
        registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_wifidetail:
                // With from == 2 the order list is started first and this screen finished
                // afterwards, so the list is what the user sees.
                if (from == 2) {
                    Intent intent = new Intent(this, MyOrders_Activity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.tv_wifidetail_cancel:
                showCancelDailog("cancel");
                break;
            case R.id.tv_wifidetail_kefu:
                contactKefu();
                break;
            case R.id.tv_wifidetail_pay:
                // The label was set by changeUI or changeReturnUI from the order status, so the
                // text stands for the state: 付款 opens payment, 评价 opens the review screen, 返还设备
                // shows the return dialog and 取消订单 asks to cancel. An empty label, used for most
                // other statuses, does nothing.
                String _pay = tvPay.getText().toString();
                if(_pay.equals("付款")) {
                    doPay();
                }else if(_pay.equals("评价")){
                    doComment();
                }else if(_pay.equals("返还设备")){
                    returnDevice();
                }else if(_pay.equals("取消订单")){
                    showCancelDailog("cancel");
                }
                break;
            default:
                break;

        }
    }
    /**
     * 去评价
     */
    private void doComment(){
        // Needs wifiRsp to have been loaded. decorId is sent under the key guideId, and orderType
        // 2 marks the review as belonging to a WiFi order.
        Intent intent = new Intent(this,Comment_Activity.class);
        intent.putExtra("guideId", wifiRsp.getDecorId());
        intent.putExtra("orderCode", wifiRsp.getOrderCode());
        intent.putExtra("orderType", 2);
        startActivity(intent);
    }
    /**
     * 取消订单，type=cancel(取消订单)
     */
    private void cancelOrder(String type){
        // Needs wifiRsp to have been loaded. showDesc is false while the status is 0 or 1 and true
        // for every later status.
        Intent intent = new Intent(this,CancelOrder_Activity.class);
        intent.putExtra("orderCode",wifiRsp.getOrderCode());
        intent.putExtra("decorId",0);
        if(wifiRsp.getOrderStatus() ==0 ||wifiRsp.getOrderStatus() ==1){
            intent.putExtra("showDesc",false);
        }else{
            intent.putExtra("showDesc",true);
        }
        intent.putExtra("type", type);
        startActivity(intent);
    }
    /**
     * 如果是付款则需要跳转到支付页
     */
    private void doPay() {
        Intent intent = new Intent(this,PayType_Activity.class);
        // A null order code shows a timeout toast and starts no payment.
        if(wifiRsp.getOrderCode()==null){
            MyTools.doToastLong(this,"超时，请重新进入该页面");
        }else{
            intent.putExtra("orderCode",wifiRsp.getOrderCode());
            // The displayed total is passed with its currency sign, so for an amount of 128.0 the
            // extra holds "￥128.0", not a bare number.
            intent.putExtra("totalFee", tvTotalFee.getText().toString());
            intent.putExtra("guideId",2);
            startActivity(intent);
        }
    }
    /**
     * type=cancel是取消订单
     * @param type
     */
    private void showCancelDailog(final  String type){
        AlertDialog.Builder builder = new AlertDialog.Builder(WifiOrderDetail.this);
        View _view = LayoutInflater.from(WifiOrderDetail.this).inflate(R.layout.dialog_cancelorder, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, this);
        _dialog.getWindow().setAttributes(params);
        TextView  tvRemark = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_remark);
        TextView  tvCancel = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_cancel);
        TextView  tvSure = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_sure);
        // The note is shown only when a coupon or travel fund was used. Its text depends on the
        // status: below 1 (unpaid) both are returned, otherwise they are not.
        if(TextUtils.isEmpty(wifiRsp.getFaceValue()) && wifiRsp.getFundAmount()<=0){
            tvRemark.setVisibility(View.GONE);
        }else{
            tvRemark.setVisibility(View.VISIBLE);
        }
        tvRemark.setText(wifiRsp.getOrderStatus()<1?"注： 已使用的优惠券与旅行基金将退还给您":"注： 已使用的优惠券与旅行基金将不予退还");
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {_dialog.dismiss();}
        });
        tvSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only opens CancelOrder_Activity. The cancellation is carried out
                // there, and this screen learns of it through the broadcast and a refetch.
                cancelOrder(type);
                _dialog.dismiss();}
        });

    }

    /**
     * 返还设备
     */
    private void returnDevice(){
        // Shows an information dialog with its cancel button hidden. It tells the user that money
        // is returned within three working days after the device arrives, and the confirm button
        // just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(WifiOrderDetail.this);
        View _view = getLayoutInflater().inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, this);
        _dialog.getWindow().setAttributes(params);
        TextView tip = (TextView)_view.findViewById(R.id.tvTip_dialog_orderDetail);
        tip.setText("设备收到后的三个工作日内，资金原路返回");
        _view.findViewById(R.id.tvCancel_del_pic).setVisibility(View.GONE);
        final TextView tvSure = (TextView)_view.findViewById(R.id.tvSure_del_pic);
        tvSure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                _dialog.dismiss();
            }
        });
    }
    /**
     * 通过云信联系客服
     */
    private void contactKefu(){
        // Compares the status name with "LOGINED". Any other state goes through doLogin, which
        // opens the same chat only after login succeeds.
        StatusCode status = NIMClient.getStatus();
        if(status.toString().equals("LOGINED")){
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
        }else{
            doLogin();
        }
    }

    /**
     * 进入客服聊天界面 需要先登录云信
     */
    public void doLogin() {
        // On failure or exception the callback only logs, so the user sees no chat and no message.
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                Log.w("hurry", "从新登陆："+"onSuccess");
                NimUIKit.startChatting(WifiOrderDetail.this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null,false);
            }
            @Override
            public void onFailed(int code) {
                Log.w("hurry", "从新登陆："+"onFailed");
            }
            @Override
            public void onException(Throwable exception) {
                Log.w("hurry", "从新登陆："+"onException");
            }
        };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }

    /**
     * 设置各种界面元素
     */
    @SuppressLint("SimpleDateFormat")
    private void setViews() {
        // Runs only from message 49, after wifiRsp is set. Way 1 needs orderAddressRsp, and any
        // other value needs selfRsp and businessRsp, because both branches read them without null
        // checks.
        int way = wifiRsp.getDeliveryWay();
        Log.w("hurry","way="+way);
        if(way ==1){
            tvPickupType.setText("快递");
            tvDeposit.setText("￥"+ wifiRsp.getDeposit() +"/台");
            tvWifiCount.setText("x"+wifiRsp.getWifiCount()+"台");
            tvReceiveAddress.setText("地址： "+orderAddressRsp.getCityName()+" "+orderAddressRsp.getRegionName()+" "+ orderAddressRsp.getAddressDetail());
            tvReceivePerson.setText("收件人： "+orderAddressRsp.getReceiver()+"\t"+ orderAddressRsp.getMobile());
            // Only the express branch turns each '&' into a line break, so "A&B" shows as two
            // lines; the self-pickup branch shows the text unchanged.
            tvUseMethod.setText(wifiRsp.getUseDesc().replaceAll("&", "\n"));
            changeUI();
        }else{
            tvPickupType.setText("自取  (押金￥"+ wifiRsp.getDeposit()+"/台,请到取货地点支付)");
            linDiposit.setVisibility(View.GONE);
            tvUseMethod.setText(wifiRsp.getUseDesc());
            // changeReturnUI runs before the lines below hide linState and linReceive, so on this
            // path both stay hidden whatever the status branch did.
            changeReturnUI();
            linState.setVisibility(View.GONE);
            linReceive.setVisibility(View.GONE);
            linRetrun.setVisibility(View.VISIBLE);
            // Both return addresses start with the self-pickup city name. The second uses the
            // business address and hours, the first the self-pickup address and hours.
            tvReturnAddress2.setText(selfRsp.getCityName()+businessRsp.getAddress()+"("+ businessRsp.getWorkTime()+")");
            tvReturnAddress.setText(selfRsp.getCityName()+selfRsp.getAddress()+"("+ selfRsp.getWorkTime()+")");
        }
        tvName.setText(wifiRsp.getGuideName());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // Start and end dates are epoch milliseconds, formatted as yyyy.MM.dd in the device time
        // zone and joined with " - ".
        Date dt = new Date(wifiRsp.getStartDate());
        Date eDate = new Date(wifiRsp.getEndDate());
        String _goDate = sdf.format(dt);
        String _endDate = sdf.format(eDate);
        tvGoDate.setText(_goDate+" - "+_endDate);
        tvOrderCode.setText(wifiRsp.getOrderCode());
        tvWifiPrice.setText("￥"+wifiRsp.getUnitPrice()+"");//单价
        tvWifiDays.setText("x"+wifiRsp.getDays()+"天x"+wifiRsp.getWifiCount()+"台");//天数
        tvRefundRule.setText(wifiRsp.getRefundDesc());
        // getRemark must return non-null here. An empty remark hides the whole remark row, and any
        // other value is written into it.
        if(wifiRsp.getRemark().equals("")){
            Log.w("hurry","备注为空");
            linRemark.setVisibility(View.GONE);
        }else{
            Log.w("hurry","备注不为空");
            tvRemark.setText(wifiRsp.getRemark());
        }


        // The discount is the coupon value plus the travel fund. For faceValue "10" and a fund of
        // 5.5 it is 15.5, so the row reads "优惠 ￥15.5" beside the order total. A sum of 0 or less
        // hides both dividers and the discount row.
        float disCountFee = 0;
        if (TextUtils.isEmpty(wifiRsp.getFaceValue())) {
            linCoupon.setVisibility(View.GONE);
        }else{
            // Only null or empty is checked before parsing, so a non-empty faceValue must be a
            // numeric string for Float.valueOf to accept it.
            disCountFee = Float.valueOf(wifiRsp.getFaceValue());
            tvCouponPrice.setText("-￥" + wifiRsp.getFaceValue());
        }
        final float tripfee = wifiRsp.getFundAmount();
        if(tripfee>0){
            tvTripFee.setText("-￥" + tripfee);
            disCountFee = disCountFee + tripfee;
        }else{
            linTripfee.setVisibility(View.GONE);
        }
        if(disCountFee <=0){
            tvDivide.setVisibility(View.GONE);
            tvDivide2.setVisibility(View.GONE);
            linDiscount.setVisibility(View.GONE);
        }else{

            tvPrice1.setText("订单 ￥"+ wifiRsp.getTotalFee());
            tvPrice2.setText("优惠 ￥" + (disCountFee));
        }

        // amount is what is still payable after discounts. doPay later reads this same text.
        tvTotalFee.setText("￥"+ wifiRsp.getAmount());
        // Hides the animation only once; the null check stops a second fetch from touching the
        // released manager.
        if(loadingAnimManager!=null){
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
    }
    /**
     * 设置UI界面 wifi配送
     */
    private void changeUI(){
        // Status runs from 0 (unpaid) to 6 (closed). The label stays empty, and onClick does
        // nothing, except for 0 (付款) and 3 (评价). Four steps are shown: step one is text only, and
        // steps two to four use the ok icon and the main colour once reached.
        String _pay ="";
        switch (wifiRsp.getOrderStatus()) {
            case 0:
                _pay = "付款";
                tvPay.setBackgroundResource(R.drawable.text_blue_3);
                tvPay.setTextColor(getResources().getColor(R.color.white));
                tvKefu.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                linStateNoPAY.setVisibility(View.VISIBLE);
                // Only unpaid orders start the countdown, which writes into the no-pay bar made
                // visible just above.
                doExpiryDate();
                tvOne.setText("待付款");
                tvTwo.setText("待发货");
                tvThree.setText("待归还");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
                tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
                tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
                ivFore.setImageResource(R.drawable.store_step);
                ivTwo.setImageResource(R.drawable.store_step);
                ivThree.setImageResource(R.drawable.store_step);
                break;
            case 1://待发货
                tvCancel.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.GONE);
                linStateNoPAY.setVisibility(View.GONE);
                // A refetch after payment can move the order from 0 to 1, so a countdown still
                // pending from the unpaid view is stopped here.
                handler.removeCallbacks(runnable);
                tvKefu.setVisibility(View.VISIBLE);
                tvOne.setText("已付款");
                tvTwo.setText("待发货");
                tvThree.setText("待归还");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
                tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step);
                ivFore.setImageResource(R.drawable.store_step);
                break;
            case 2: //待归还
                tvPay.setVisibility(View.GONE);
                tvStateClose.setVisibility(View.VISIBLE);
                tvStateClose.setText("回国第二天内尽快归还设备，超时每天扣一日租金");
                tvOne.setText("已付款");
                tvTwo.setText("已发货");
                tvThree.setText("待归还");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_main));
                tvFore.setTextColor(getResources().getColor(R.color.blue_shen));
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step_ok);
                ivFore.setImageResource(R.drawable.store_step);
                break;
            case 3: //订单完成
                _pay = "评价";
                tvOne.setText("已付款");
                tvTwo.setText("已发货");
                tvThree.setText("已归还");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_main));
                tvFore.setTextColor(getResources().getColor(R.color.blue_main));
                ivFore.setImageResource(R.drawable.store_step_ok);
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step_ok);
                break;
            case 4://申请退款
                tvStateRefund.setVisibility(View.VISIBLE);
                // During a refund the step bar is hidden and only the refund notice shows.
                linState.setVisibility(View.GONE);
                tvPay.setVisibility(View.GONE);
                break;
            case 5://退款完成
                tvPay.setVisibility(View.GONE);
                tvOne.setText("已付款");
                tvTwo.setText("已发货");
                tvThree.setText("已归还");
                tvFore.setText("已完成");
                tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
                tvThree.setTextColor(getResources().getColor(R.color.blue_main));
                tvFore.setTextColor(getResources().getColor(R.color.blue_main));
                ivFore.setImageResource(R.drawable.store_step_ok);
                ivTwo.setImageResource(R.drawable.store_step_ok);
                ivThree.setImageResource(R.drawable.store_step_ok);
                break;
            // The closed case shows the reason line. It falls into default, which only breaks, so
            // the label below is still set to empty.
            case 6://已关闭
                tvStateClose.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.GONE);
                tvKefu.setVisibility(View.GONE);
                linState.setVisibility(View.GONE);
                tvCloseReason.setVisibility(View.VISIBLE);
                String _remark;
                // A null remark or reason becomes "", so the line never shows the word null. A
                // reason R with no remark gives "关闭原因：R " with a trailing space.
                if(orderCancelBriefRsp.getRemark() == null){
                    _remark = "";
                }else{
                    _remark = orderCancelBriefRsp.getRemark();
                }
                String s;
                if(orderCancelBriefRsp.getCancelReason() == null){
                    s = "";
                }else{
                    s = orderCancelBriefRsp.getCancelReason();
                }
                tvCloseReason.setText("关闭原因："+s+" "+_remark);
            default:
                break;
        }
        // The label is written for every status, including hidden buttons, so the text onClick
        // reads always matches the latest status.
        tvPay.setText(_pay);
    }
    /**
     * 倒计时
     */
    private void doExpiryDate(){
        // Remaining time is measured against the server's current time when given. A value of 0 or
        // less falls back to the device clock. With expireDate 1,000,000 and now 700,000, live is
        // 300,000 ms, which is 5 minutes.
        long expireDate = wifiRsp.getExpireDate();
        long now = wifiRsp.getCurrentDate();
        Log.w("hurry","now="+now);
        if(now<=0){
            now = System.currentTimeMillis();
        }
        live = expireDate-now;
        // Pending ticks are removed before one is posted, so repeated fetches never run two
        // countdowns at once. An already expired order posts nothing and the bar keeps its layout
        // text.
        if(live>0){
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 1000);
        }
    }
    /**
     * 设置UI界面 随行WiFi自取
     */
    private void changeReturnUI(){
        // Self-pickup orders show one status text instead of the four-step bar. As in changeUI,
        // only the statuses that set _pay leave the action button doing anything.
        String _pay ="";
        switch (wifiRsp.getOrderStatus()) {
            case 0:
                _pay = "付款";
                tvCancel.setVisibility(View.VISIBLE);
                tvKefu.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.text_blue_3);
                tvPay.setTextColor(getResources().getColor(R.color.white));
                linStateNoPAY.setVisibility(View.VISIBLE);
                doExpiryDate();
                break;
            case 1:
                tvPay.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                linStateNoPAY.setVisibility(View.GONE);
                handler.removeCallbacks(runnable);
                tvKefu.setVisibility(View.VISIBLE);
                tvStateReturn.setText("已付款");
                tvStateReturn.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvPay.setVisibility(View.GONE);
                tvCancel.setVisibility(View.VISIBLE);
                tvStateReturn.setText("已付款");
                // A picked-up order that has been confirmed (isConfirm 1) can already be reviewed
                // while its status is still 2.
                if(wifiRsp.getIsConfirm()==1) {
                    tvStateReturn.setText("待评价");
                    _pay = "评价";
                }
                tvStateReturn.setVisibility(View.VISIBLE);
                break;
            case 3://待评价
                _pay = "评价";
                tvStateReturn.setText("已完成");
                tvStateReturn.setVisibility(View.VISIBLE);
                break;
            case 4://退款
                tvPay.setVisibility(View.GONE);
                tvStateReturn.setText("退款中");
                tvStateReturn.setVisibility(View.VISIBLE);
                break;
            case 5://退款完成
                tvPay.setVisibility(View.GONE);
                tvStateReturn.setText("已完成");
                tvStateReturn.setVisibility(View.VISIBLE);
                break;
            case 6://关闭了
                tvStateReturn.setText("已关闭");
                tvStateReturn.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.GONE);
                tvCloseReason.setVisibility(View.VISIBLE);
                String _remark;
                if(orderCancelBriefRsp.getRemark() == null){
                    _remark = "";
                }else{
                    _remark = orderCancelBriefRsp.getRemark();
                }
                String s;
                if(orderCancelBriefRsp.getCancelReason() == null){
                    s = "";
                }else{
                    s = orderCancelBriefRsp.getCancelReason();
                }
                tvCloseReason.setText("关闭原因："+s+" "+_remark);
            default:
                break;
        }
        tvPay.setText(_pay);
    }
    /**
     * 请求订单详情接口
     */
    private void getOrderDetail(String orderCode){
        // The query string is the order code followed by whatever MyTools.userIdAndToken returns.
        // Both callbacks run on an OkHttp worker thread, so they reach the UI only through handler
        // messages.
        String _url = "https://api.travelapp.example/services/orderWifi/getWifiOrderDetail.do?orderCode="+orderCode+MyTools.userIdAndToken(this);
        Log.w("hurry", "orderCode=" + orderCode);
        Request request = new Request.Builder().url(_url).build();
        MyApplication app = (MyApplication)getApplication();
        Call call = app.getClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // postUI ignores msg.obj for 147, so the error text ends up only in the log.
                Message msg = new Message();
                msg.what = 147;
                msg.obj  = e.getMessage();
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string, and the rest of the parsing works on that
                // copy.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object  = new JSONObject(res);
                    // Success is decided by the code field in the JSON body, not by the HTTP
                    // status. Any other code sends 147 with the server's message.
                    if(object.getInt("code")==200){
                        JSONObject objItem = object.getJSONObject("result");
                        // Both orderCancelBriefRsp and orderApplyWifiRsp are read with
                        // getJSONObject, which throws JSONException when either is absent. The
                        // catch at the end prints the trace and sends message 147, which hides
                        // the loading animation.
                        JSONObject objCancel = objItem.getJSONObject("orderCancelBriefRsp");
                        orderCancelBriefRsp = new Gson().fromJson(objCancel.toString(), OrderCancelBriefRsp.class);
                        JSONObject objWifi = objItem.getJSONObject("orderApplyWifiRsp");
                        wifiRsp = new Gson().fromJson(objWifi.toString(), OrderApplyWifiRsp.class);
                        // isNull is true both when the key is missing and when it holds JSON null,
                        // so each optional part is parsed only when it is really present.
                        if(!objItem.isNull("wifiAddressOfSelfRsp")){
                            JSONObject objSelf = objItem.getJSONObject("wifiAddressOfSelfRsp");
                            selfRsp = new Gson().fromJson(objSelf.toString(), WifiAddressOfSelfRsp.class);
                        }
                        if(!objItem.isNull("wifiAddressOfBusinessRsp")){
                            JSONObject objReturn = objItem.getJSONObject("wifiAddressOfBusinessRsp");
                            businessRsp = new Gson().fromJson(objReturn.toString(), WifiAddressOfBusinessRsp.class);
                        }
                        if(!objItem.isNull("orderAddressRsp")){
                            JSONObject objOrder = objItem.getJSONObject("orderAddressRsp");
                            orderAddressRsp = new Gson().fromJson(objOrder.toString(), OrderAddressRsp.class);
                        }
                        // All fields are assigned before this message is sent, so setViews on the
                        // main thread sees a complete result.
                        handler.sendEmptyMessage(49);
                    }else{
                        Message msg = new Message();
                        msg.what = 147;
                        msg.obj  = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON or a missing required object ends on the same failure path:
                    // the animation is hidden and the placeholder appears.
                    handler.sendEmptyMessage(147);
                }
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        linTripfee = (LinearLayout)findViewById(R.id.lin_wifidetail_tripfee);
        tvTripFee  = (TextView)findViewById(R.id.tv_wifidetail_tripfee);
        linDiscount = (LinearLayout)findViewById(R.id.lin_wifidetail_discount);
        tvPrice1 = (TextView)findViewById(R.id.tv_wifidetail_price1);
        tvPrice2 = (TextView)findViewById(R.id.tv_wifidetail_price2);
        tvDivide = (View)findViewById(R.id.tv_wifidetail_discountDivide);
        tvDivide2 = (View)findViewById(R.id.tv_wifidetail_discountDivide2);
        linCoupon = (LinearLayout)findViewById(R.id.lin_wifidetail_coupon);
        tvCouponPrice = (TextView)findViewById(R.id.tv_wifidetail_couponprice);

        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvWifiCount = (TextView) findViewById(R.id.tv_wifidetail_wifiCount);
        linDiposit = (LinearLayout) findViewById(R.id.lin_visaOrder_deposit);
        tvCancel = (TextView) findViewById(R.id.tv_wifidetail_cancel);
        tvCloseReason = (TextView) findViewById(R.id.tvState_wifidetail_closeReason);
        linRemark = (LinearLayout) findViewById(R.id.lin_visaOrder_remark);
        tvStateReturn = (TextView) findViewById(R.id.tvState_wifidetail_return);
        linReceive = (LinearLayout) findViewById(R.id.lin_wifidetail_receive);
        linRetrun = (LinearLayout)findViewById(R.id.lin_wifidetail_return);
        tvReturnAddress = (TextView)findViewById(R.id.tv_wifidetail_returnAddress);
        tvReturnAddress2 = (TextView)findViewById(R.id.tv_wifidetail_returnAddress2);
        tvName = (TextView) findViewById(R.id.tv_wifidetail_name);
        tvStateClose = (TextView) findViewById(R.id.tvState_wifidetail_close);
        tvStateRefund = (TextView) findViewById(R.id.tvState_wifidetail_refund);
        linState = (LinearLayout)findViewById(R.id.linState_wifidetail);
        tvTimeDownPay = (TextView) findViewById(R.id.tvTimedown_wifidetail_pay);
        linStateNoPAY = (LinearLayout) findViewById(R.id.linState_wifidetail_nopay);
        tvOrderCode = (TextView) findViewById(R.id.tv_wifidetail_orderCode);
        tvGoDate = (TextView) findViewById(R.id.tv_wifidetail_goDate);
        tvWifiPrice = (TextView) findViewById(R.id.tv_wifidetail_price);
        tvWifiDays = (TextView) findViewById(R.id.tv_wifidetail_wifiDays);

        tvDeposit = (TextView) findViewById(R.id.tv_wifidetail_deposit);
        tvPickupType = (TextView) findViewById(R.id.tv_wifidetail_pickupType);
        tvReceiveAddress = (TextView) findViewById(R.id.tv_wifidetail_receiveAddress);
        tvReceivePerson = (TextView) findViewById(R.id.tv_wifidetail_receivePerson);
        tvUseMethod = (TextView) findViewById(R.id.tv_wifidetail_useMethod);
        tvRefundRule = (TextView) findViewById(R.id.tv_wifidetail_refundRule);
        tvRemark = (TextView) findViewById(R.id.tv_wifidetail_note);

        tvOne = (TextView) findViewById(R.id.tvState_wifidetail_one);
        tvTwo = (TextView) findViewById(R.id.tvState_wifidetail_two);
        tvThree = (TextView) findViewById(R.id.tvState_wifidetail_three);
        tvFore = (TextView) findViewById(R.id.tvState_wifidetail_fore);
        ivTwo = (ImageView)findViewById(R.id.ivState_wifidetail_two);
        ivThree = (ImageView)findViewById(R.id.ivState_wifidetail_three);
        ivFore = (ImageView)findViewById(R.id.ivState_wifidetail_fore);
        tvTotalFee = (TextView) findViewById(R.id.tv_wifidetail_totalFee);
        tvKefu = (TextView) findViewById(R.id.tv_wifidetail_kefu);
        tvPay = (TextView) findViewById(R.id.tv_wifidetail_pay);

        // Every button shares onClick, which tells them apart by view id.
        findViewById(R.id.ivBack_wifidetail).setOnClickListener(this);
        tvKefu.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    /**
     * handler更新UI
     * @param msg
     */
    private void postUI(Message msg)    {
        // 49 and 147 are the only codes getOrderDetail sends.
        switch (msg.what) {
            case 49://订单详情
                setViews();
                break;
            case 98://暂无该订单信息
                MyTools.doToastShort(this, "暂无订单信息");
                break;
            case 80://退款成功
                MyTools.doToastLong(this, "退款成功！");
                finish();
                break;
            case 147://请求失败
                // The null check covers a failure that arrives after an earlier success has
                // already released the animation manager.
                if(loadingAnimManager!=null){
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                // The placeholder becomes visible but is not hidden again when a later fetch
                // succeeds.
                linLoad.setVisibility(View.VISIBLE);
                break;
            case 196://服务已完成
                MyTools.doToastShort(this, "服务已完成！");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A held key sends repeated events, and only the first one (repeat count 0) leaves the
        // screen. The from == 2 handling matches the back icon in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.w("hurry", "订单详情退出");
            if (from == 2) {
                Intent intent = new Intent(this, MyOrders_Activity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
            }
            finish();
        }
        return false;
    }

    /**
     * 倒计时
     */
    Runnable runnable = new Runnable(){
        public void run() {
            // Each tick removes one second before it displays. With live at 125,000 it becomes
            // 124,000, min is 2, the rest is 4,000 ms and the text reads "2分4秒". When live reaches
            // 0 no repost is made, and the last text, "0分1秒", stays on screen.
            live = live - 1000;
            if(live > 0){
                long min = live / 1000 / 60;
                long sec = live - min * 1000 * 60;
                int secend = (int)sec/1000;
                tvTimeDownPay.setText(min+"分"+ secend + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("wifi订单详情");
        MobclickAgent.onResume(this);
        // A refetch runs setViews again, which updates the labels, buttons and countdown for the
        // new status.
        if(hasPay){
            getOrderDetail(orderCode);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("wifi订单详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and removing the countdown here stops both from calling into
        // the finished activity.
        unregisterReceiver(receiver);
        handler.removeCallbacks(runnable);
    }
}
