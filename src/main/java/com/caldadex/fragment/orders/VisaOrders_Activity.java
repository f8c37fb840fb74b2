/*
 * Shows the detail screen of one visa order and offers the actions its status allows: pay, cancel,
 * comment, contact support, or send the guide to an email. onCreate reads the order code from the
 * intent and starts an asynchronous OkHttp request. The response is parsed into a VisaDetail_Info
 * on the network thread, then handed to the main thread through MyHandler, where setViews fills
 * every field and setTopState picks the status banner and button labels. onClick later dispatches
 * on those labels. A broadcast marks the order as changed so that onResume fetches it again.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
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
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.VisaDetail_Info;
import com.caldadex.views.MyListView;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VisaOrders_Activity extends Activity implements View.OnClickListener {
    /**
     * Hides the loading animation exactly once, after the first detail load or first failure, and
     * is then set to null, so later reloads run without an animation.
     */
    private LoadingAnimManager<VisaOrders_Activity> loadingAnimManager;
    private LinearLayout linTripfee, linCoupon, linKuaidi, linCloseAndReason, linCancelAndKefu, linLoad, linNopay, linState,
            linDiscount;
    private TextView tvTripFee, tvTripDivide, tvTripDivide2, tvPrice1, tvPrice2;
    private TextView tvCouponPrice, tvCloseReason, tvVisaName, tvGoDate, tvPrice, tvNumber, tvKuaidiCode,
            tvCompanyMan, tvCompanyMobile, tvCompanyAddress, tvReceiveAddress, tvReceivePerson, tvContactPerson,
            tvContactEmail, tvTotalFee, tvReceiverMobile, tvContactMobile, tvPay, tvTousu, tvKuaidi,
            tvTimeDown, tvDeivide, tvOne, tvTwo, tvThree, tvStateRefund;
    private ImageView ivTwo, ivThree;
    private MyListView listApplyPersons;
    /**
     * Applicant list read by ApplayPersonsAdapter; setViews assigns it before it sets the adapter,
     * so the adapter never sees it unset.
     */
    List<VisaDetail_Info.ApplicantsBean> applicants;
    /**
     * Order code taken from the "orderCode" intent extra; it is appended to the detail request URL
     * and passed to the pay, comment and cancel screens.
     */
    private String orderCode = "";
    /**
     * Entry marker from the "from" extra; the value 2 makes back navigation reopen
     * MyOrders_Activity before this screen closes.
     */
    private int from = 0;
    private BroadcastReceiver receiver = null;
    /**
     * Set by the refresh broadcast and never cleared, so after the first broadcast every onResume
     * reloads the order detail.
     */
    private boolean hasPay = false;
    /**
     * Bound to the main looper because the field is initialised while the activity is built on the
     * main thread, so postUI and the countdown runnable both run on the UI thread.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Parsed order detail, written on the OkHttp callback thread and first read on the main thread
     * after message 49 arrives. Click handlers that read it assume a load has already succeeded.
     */
    private VisaDetail_Info infos;

    /**
     * Holds the activity only weakly, so a pending message cannot keep a finished activity alive;
     * a message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler{//弱引用handler，避免内存泄露
        private WeakReference<VisaOrders_Activity> mActivity;

        MyHandler(VisaOrders_Activity activity) {
            mActivity=new WeakReference<VisaOrders_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get()!=null){
                mActivity.get().postUI(msg);
            }
        }
    }
    /**
     * The intent extras are read before getOrderDetail because the request URL embeds orderCode.
     * initViews runs first so that every view field exists by the time the asynchronous response
     * reaches setViews.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orderdetail_visa);
        loadingAnimManager = new LoadingAnimManager<VisaOrders_Activity>(this);
        loadingAnimManager.showAnim(true);
        initViews();
        from = getIntent().getIntExtra("from", 0);
        orderCode = getIntent().getStringExtra("orderCode");
        getOrderDetail();
        initReceicer();
    }

    //注册广播，接收刷新详情的广播信息
    private void initReceicer() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "收到刷新详情的广播");
                hasPay = true;
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_reflesh_orderdetail");
        registerReceiver(receiver, filter);
    }

    /**
     * The pay and complaint buttons are reused for several actions. Their visible label, set in
     * setTopState, selects the action, so any change to those label strings must be made in both
     * places.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_orderdetail_visa:
                // Opening from entry 2 rebuilds the order list with the same marker, so going back
                // leads to the list and not to whatever started this screen. onKeyDown repeats
                // this for the hardware back key.
                if (from == 2) {
                    Intent intent = new Intent(this, MyOrders_Activity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.lin_visaDetail_cancelOrder:
                //撤销订单
                showCancelDailog("cancel");
                break;
            case R.id.lin_visaDetail_kefu:
                //联系客服
                contactKefu();
                break;
            case R.id.tv_visadetail_sendToEmail://sendToEmail
                Intent intent = new Intent(this, SendToEmail_Activity.class);
                // Needs infos, so this only works after the detail has loaded.
                intent.putExtra("templateId", infos.getGuideId());
                intent.putExtra("title", infos.getGuideName());
                startActivity(intent);
                break;
            case R.id.tv_visadetail_tousu://投诉 //联系客服or取消订单
                if (tvTousu.getText().toString().equals("联系客服")) {
                    contactKefu();
                } else if (tvTousu.getText().toString().equals("取消订单")) {
                    showCancelDailog("cancel");
                }
                break;
            case R.id.tv_visadetail_pay://评价、付款、取消订单或联系客服
                if (tvPay.getText().toString().equals("评价")) {
                    doComment();
                } else if (tvPay.getText().toString().equals("付款")) {
                    doPay();
                } else if (tvPay.getText().toString().equals("取消订单")) {
                    showCancelDailog("cancel");
                } else if (tvPay.getText().toString().equals("联系客服")) {
                    contactKefu();
                }
                break;
        }
    }

    /**
     * The NIM client status is compared by its enum name. When the status is LOGINED the P2P chat
     * with the fixed support account opens at once; in any other status doLogin logs in again and
     * opens the chat only if the login succeeds.
     */
    private void contactKefu() {
        StatusCode status = NIMClient.getStatus();
        if (status.toString().equals("LOGINED")) {
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
        } else {
            doLogin();
        }
    }

    /**
     * orderType is sent as 1 together with the guide id and order code; the comment screen decides
     * what these values mean.
     */
    private void doComment() {
        Intent intent = new Intent(this, Comment_Activity.class);
        intent.putExtra("guideId", infos.getGuideId());
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("orderType", 1);
        startActivity(intent);
    }

    /**
     * Called only from the confirm button of the cancel dialog. showDesc is false just for status
     * 0 (unpaid) and true for every other status. The type string is passed on unchanged.
     */
    private void cancelOrder(String type) {
        Intent intent = new Intent(this, CancelOrder_Activity.class);
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("decorId", 0);
        if (infos.getOrderStatus() == 0) {
            intent.putExtra("showDesc", false);
        } else {
            intent.putExtra("showDesc", true);
        }
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * totalFee is the displayed text, including the "￥" prefix added in setViews, not a bare
     * number. guideId is always the constant 2 here, not the order's guide id.
     */
    private void doPay() {
        Intent intent = new Intent(this, PayType_Activity.class);
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("totalFee", tvTotalFee.getText().toString());
        intent.putExtra("guideId", 2);
        startActivity(intent);
    }




    /**
     * The dialog cannot be dismissed by tapping outside it or by back; only its two buttons close
     * it. The width is applied after show(), once the window attributes are in place, and is 280dp
     * converted to pixels.
     */
    private void showCancelDailog(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cancelorder, null);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, this);
        dialog.getWindow().setAttributes(params);
        //初始化控件
        TextView tvRemark = (TextView) dialogView.findViewById(R.id.tvDialog_cancelorder_remark);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvDialog_cancelorder_cancel);
        TextView tvSure = (TextView) dialogView.findViewById(R.id.tvDialog_cancelorder_sure);
        //使用了优惠券或旅行基金时显示提示
        if (!TextUtils.isEmpty(infos.getFaceValue()) || infos.getFundAmount() > 0) {
            tvRemark.setVisibility(View.VISIBLE);
        } else {
            tvRemark.setVisibility(View.GONE);
        }
        tvRemark.setText(infos.getOrderStatus() < 1 ? "注： 已使用的优惠券与旅行基金将退还给您" : "注： 已使用的优惠券与旅行基金将不予退还");
        //初始化按钮
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel screen is started before the dialog is dismissed. The order here is
                // refreshed only if a refresh broadcast arrives, which is caught in onResume.
                cancelOrder(type);
                dialog.dismiss();
            }
        });
    }


    /**
     * Runs on the main thread when message 49 arrives, and again after each reload. Views hidden
     * here with GONE are never made visible again, so a reload can only hide further sections.
     */
    private void setViews() {
        applicants = infos.getApplicants();
        // tvTotalFee shows the amount actually due, while tvPrice1 below shows getTotalFee as the
        // order price before discount.
        tvTotalFee.setText("￥" + infos.getAmount());
        tvVisaName.setText(infos.getGuideName());
        tvPrice.setText("￥" + infos.getUnitPrice());
        tvNumber.setText(" x" + infos.getAdultNum());
        tvKuaidi.setText(infos.getDeliveryType());
        java.text.SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // startDate is treated as epoch milliseconds and formatted in the device's default time
        // zone; for example 0 would show 1970-01-01 in UTC.
        java.util.Date dt = new Date(infos.getStartDate());
        String sTime = sdf.format(dt);
        tvGoDate.setText(sTime);
        tvCompanyMan.setText("收件人："+infos.getCompanyRecevier());
        tvCompanyMobile.setText("手机："+infos.getCompanyPhone());
        tvCompanyAddress.setText("地址："+infos.getCompanyAddress());
        tvReceiverMobile.setText("手机："+infos.getRecevierMobile());
        tvReceiveAddress.setText("地址："+infos.getRecevierAddress());
        tvReceivePerson.setText("收件人："+infos.getRecevier());
        listApplyPersons.setAdapter(new ApplayPersonsAdapter());
        tvContactMobile.setText("手机："+infos.getContactMobile());
        tvContactPerson.setText("姓名："+infos.getContactName());
        tvContactEmail.setText("电子邮件："+infos.getContactEmail());
        // The express number is shown only for status 3 and 5 (sent). For every other status the
        // whole express row is hidden.
        if (infos.getOrderStatus() == 3 || infos.getOrderStatus() == 5) {//签证已寄出时显示快递单号
            tvKuaidiCode.setText(infos.getExpressNo());
        } else {
            linKuaidi.setVisibility(View.GONE);
        }
        // The discount is the coupon face value plus the travel fund. For example, a coupon of
        // "20" and a fund of 30 show "优惠 ￥50.0". A non-empty face value must parse as a float, or
        // Float.valueOf throws.
        float disCountFee = 0;
        if (TextUtils.isEmpty(infos.getFaceValue())) {
            linCoupon.setVisibility(View.GONE);
        } else {//优惠券面值
            disCountFee = Float.valueOf(infos.getFaceValue());
            tvCouponPrice.setText("-￥" + infos.getFaceValue());
        }
        float tripfee = infos.getFundAmount();
        if (tripfee > 0) {//旅游基金
            tvTripFee.setText("-￥" + tripfee);
            disCountFee += tripfee;
        } else {
            linTripfee.setVisibility(View.GONE);
        }
        // When the coupon and the fund together come to 0 or less, the discount row and both
        // dividers are hidden, so the order price and discount prices are not shown.
        if (disCountFee <= 0) {
            tvTripDivide.setVisibility(View.GONE);
            tvTripDivide2.setVisibility(View.GONE);
            linDiscount.setVisibility(View.GONE);
        } else {
            tvPrice1.setText("订单 ￥" + infos.getTotalFee());
            tvPrice2.setText("优惠 ￥" + disCountFee);
        }
        setTopState();
    }

    /**
     * Each status branch sets the three-step progress bar (labels, text colours and step icons)
     * and which buttons show. payText and contactText begin empty: status 2, 4 and 5 leave payText
     * empty with tvPay hidden, and status 6 leaves both empty. Only status 0 starts the payment
     * countdown.
     */
    private void setTopState() {
        int state = infos.getOrderStatus();
        String payText = "";
        String contactText = "";
        // Unpaid: the buttons read 付款 and 取消订单, the complaint button is hidden, and the pay-by
        // banner with its countdown is shown.
        if (state == 0) {//待付款
            payText = "付款";
            contactText = "取消订单";
            tvTousu.setVisibility(View.GONE);
            linNopay.setVisibility(View.VISIBLE);
            doExpiryDate();
            tvOne.setText("待付款");
            tvTwo.setText("待收件");
            tvThree.setText("待寄出");
            tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
            tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
            ivTwo.setImageResource(R.drawable.store_step);
            ivThree.setImageResource(R.drawable.store_step);
        } else if (state == 1) {//已付款待收件
            contactText = "取消订单";
            payText = "联系客服";
            linCancelAndKefu.setVisibility(View.GONE);
            linNopay.setVisibility(View.GONE);
            // Stops any countdown still running from an earlier unpaid load, since a reload can
            // move the order from 0 to 1.
            handler.removeCallbacks(runnable);
            tvPay.setVisibility(View.VISIBLE);
            tvTousu.setVisibility(View.VISIBLE);
            tvStateRefund.setVisibility(View.VISIBLE);
            tvStateRefund.setText("请尽快把材料寄给我们审核，不接受货到付款");
            tvOne.setText("已付款");
            tvTwo.setText("待收件");
            tvThree.setText("待寄出");
            tvTwo.setTextColor(getResources().getColor(R.color.blue_shen));
            tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
            ivTwo.setImageResource(R.drawable.store_step);
            ivThree.setImageResource(R.drawable.store_step);
        } else if (state == 2) {//已收件办理中
            contactText = "联系客服";
            linCancelAndKefu.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvTousu.setVisibility(View.VISIBLE);
            tvStateRefund.setVisibility(View.VISIBLE);
            tvStateRefund.setText("您的签证在办理中，请耐心等待");
            tvPay.setVisibility(View.GONE);
            tvOne.setText("已付款");
            tvTwo.setText("已收件");
            tvThree.setText("待寄出");
            tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
            tvThree.setTextColor(getResources().getColor(R.color.blue_shen));
            ivTwo.setImageResource(R.drawable.store_step_ok);
            ivThree.setImageResource(R.drawable.store_step);
        } else if (state == 3) {//已寄出，可评价
            contactText = "联系客服";
            payText = "评价";
            tvTousu.setVisibility(View.VISIBLE);
            linCancelAndKefu.setVisibility(View.GONE);
            tvOne.setText("已付款");
            tvTwo.setText("已收件");
            tvThree.setText("已寄出");
            tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
            tvThree.setTextColor(getResources().getColor(R.color.blue_main));
            ivTwo.setImageResource(R.drawable.store_step_ok);
            ivThree.setImageResource(R.drawable.store_step_ok);
        } else if (state == 4) {
            contactText = "联系客服";
            linCancelAndKefu.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvTousu.setVisibility(View.VISIBLE);
            linState.setVisibility(View.GONE);
            tvStateRefund.setVisibility(View.VISIBLE);
        } else if (state == 5) {//已寄出
            contactText = "联系客服";
            linCancelAndKefu.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvTousu.setVisibility(View.VISIBLE);
            tvOne.setText("已付款");
            tvTwo.setText("已收件");
            tvThree.setText("已寄出");
            tvTwo.setTextColor(getResources().getColor(R.color.blue_main));
            tvThree.setTextColor(getResources().getColor(R.color.blue_main));
            ivTwo.setImageResource(R.drawable.store_step_ok);
            ivThree.setImageResource(R.drawable.store_step_ok);
        } else if (state == 6) {//已关闭
            linCancelAndKefu.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            linState.setVisibility(View.GONE);
            tvDeivide.setVisibility(View.GONE);
            linCloseAndReason.setVisibility(View.VISIBLE);
            // Closed orders show the cancel reason and remark; each part falls back to an empty
            // string when it is null or empty. For example, reason "行程变更" with an empty remark
            // shows "原因：行程变更 ".
            OrderCancelBriefRsp refundBean = infos.getRefund();
            String remark = "";
            String cancelReason = "";
            if (refundBean.getRemark() != null && refundBean.getRemark().length() != 0) {
                remark = refundBean.getRemark();
            }
            if (refundBean.getCancelReason() != null && refundBean.getCancelReason().length() != 0) {
                cancelReason = refundBean.getCancelReason();
            }
            tvCloseReason.setText("原因：" + cancelReason + " " + remark);

        }
        tvPay.setText(payText);
        tvTousu.setText(contactText);
        // The first result (status banner done) ends the loading animation. Nulling the manager
        // keeps postUI's failure branch from hiding it a second time.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
    }

    //待付款倒计时
    private void doExpiryDate() {
        // Both times are in milliseconds. The server's current time is preferred so that a wrong
        // device clock does not skew the countdown; the device clock is used only when the server
        // sends 0 or less.
        long expireDate = infos.getExpireDate();
        long now = infos.getCurrentDate();
        Log.w("hurry", "now=" + now);
        if (now <= 0) {
            now = System.currentTimeMillis();
        }
        live = expireDate - now;
        // Removing first ensures that a reload never leaves two countdowns running on the same
        // handler.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    private long live = 0;
    /**
     * Ticks once a second, taking 1000 ms off live before each display, so the first tick shows
     * one second less than the remaining time. Example: live 125000 becomes 124000, which gives
     * minute 2 and milSec 4000, so second is 4 and the text reads "2分4秒". Once live reaches 0 or
     * below, the runnable stops rescheduling and the last text stays on screen.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            live = live - 1000;
            if (live > 0) {
                long minute = live / 1000 / 60;
                long milSec = live - minute * 1000 * 60;
                int second = (int) milSec / 1000;
                tvTimeDown.setText(minute + "分" + second + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * The URL is the order code followed by the user id and token string from MyTools. Both
     * callbacks run on an OkHttp worker thread, so they only post messages: 49 for success and 147
     * for any failure.
     */
    private void getOrderDetail() {
        String url = "https://api.visa-app.example/services/ordervisa/getOrderApplyDetail.do?orderCode=" + orderCode + MyTools.userIdAndToken(this);
        Log.w("hurry", "orderCode=" + orderCode);
        final Request request = new Request.Builder().url(url).build();
        okhttp3.Call call = ((MyApplication) getApplication()).getClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                Message msg = new Message();
                msg.what = 147;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; the whole string is kept for logging and for
                // parsing.
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    // Only code 200 counts as success. Any other code posts 147 with the server
                    // message, and malformed JSON posts a bare 147. A Gson mapping that does not
                    // match does not go through this catch.
                    if (object.getInt("code") == 200) {
                        JSONObject objItem = object.getJSONObject("result");
                        // infos is replaced before the message is sent, so setViews always sees
                        // the new object.
                        infos = new Gson().fromJson(objItem.toString(), VisaDetail_Info.class);
                        handler.sendEmptyMessage(49);
                    } else {
                        Message msg = new Message();
                        msg.what = 147;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(147);
                }
            }
        });
    }


    private void initViews() {
        linTripfee = (LinearLayout) findViewById(R.id.lin_visadetail_tripfee);
        tvTripFee = (TextView) findViewById(R.id.tv_visadetail_tripfee);
        tvTripDivide = (TextView) findViewById(R.id.tvDivide_visadetail_coupon);
        tvTripDivide2 = (TextView) findViewById(R.id.tvDivide_visadetail_coupon2);
        linDiscount = (LinearLayout) findViewById(R.id.lin_visadetail_discount);
        tvPrice1 = (TextView) findViewById(R.id.tv_visadetail_price1);
        tvPrice2 = (TextView) findViewById(R.id.tv_visadetail_price2);
        linCoupon = (LinearLayout) findViewById(R.id.lin_visadetail_coupon);
        tvCouponPrice = (TextView) findViewById(R.id.tv_visadetail_couponprice);
        linKuaidi = (LinearLayout) findViewById(R.id.lin_visaDetail_kuaidi);
        linCloseAndReason = (LinearLayout) findViewById(R.id.lin_visaDetail_closeAndReason);
        linCancelAndKefu = (LinearLayout) findViewById(R.id.lin_visaDetail_cancelAndKefu);
        // The cancel and support rows are kept only as locals, because their listeners are
        // attached here and their visibility is controlled through the parent row
        // linCancelAndKefu.
        LinearLayout linCancelOrder = (LinearLayout) findViewById(R.id.lin_visaDetail_cancelOrder);
        LinearLayout linKefu = (LinearLayout) findViewById(R.id.lin_visaDetail_kefu);
        tvDeivide = (TextView) findViewById(R.id.tvDivide_visaDetail);
        tvReceiverMobile = (TextView) findViewById(R.id.tv_visadetail_receiveMobile);
        tvContactMobile = (TextView) findViewById(R.id.tv_visadetail_contactMobile);
        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvCloseReason = (TextView) findViewById(R.id.tvState_visaOrder_closeReason);
        linState = (LinearLayout) findViewById(R.id.linState_visaOrder);
        tvStateRefund = (TextView) findViewById(R.id.tvState_visaOrder_refund);
        tvTimeDown = (TextView) findViewById(R.id.tvTimedown_visaOrder_pay);
        linNopay = (LinearLayout) findViewById(R.id.linState_visaOrder_nopay);
        tvOne = (TextView) findViewById(R.id.tvState_orderdetail_one);
        tvTwo = (TextView) findViewById(R.id.tvState_orderdetail_two);
        tvThree = (TextView) findViewById(R.id.tvState_orderdetail_three);
        ivTwo = (ImageView) findViewById(R.id.ivState_orderdetail_two);
        ivThree = (ImageView) findViewById(R.id.ivState_orderdetail_three);
        tvVisaName = (TextView) findViewById(R.id.tv_visadetail_name);
        tvGoDate = (TextView) findViewById(R.id.tv_visadetail_goDate);
        tvPrice = (TextView) findViewById(R.id.tv_visadetail_price);
        tvNumber = (TextView) findViewById(R.id.tv_visadetail_number);
        tvKuaidi = (TextView) findViewById(R.id.tv_visadetail_kuaidi);
        tvKuaidiCode = (TextView) findViewById(R.id.tv_visaDetail_kuaidiCode);
        tvCompanyMan = (TextView) findViewById(R.id.tv_visadetail_companyMan);
        tvCompanyMobile = (TextView) findViewById(R.id.tv_visadetail_companyMobile);
        tvCompanyAddress = (TextView) findViewById(R.id.tv_visadetail_companyAddress);
        tvReceiveAddress = (TextView) findViewById(R.id.tv_visadetail_receiveAddress);
        tvReceivePerson = (TextView) findViewById(R.id.tv_visadetail_receivePerson);
        listApplyPersons = (MyListView) findViewById(R.id.list_visadetail_applyPerson);
        tvContactPerson = (TextView) findViewById(R.id.tv_visadetail_contactPerson);
        tvContactEmail = (TextView) findViewById(R.id.tv_visadetail_contactEmail);
        TextView tvSendToEmail = (TextView) findViewById(R.id.tv_visadetail_sendToEmail);
        tvTotalFee = (TextView) findViewById(R.id.tv_visadetail_totalFee);
        tvPay = (TextView) findViewById(R.id.tv_visadetail_pay);
        tvTousu = (TextView) findViewById(R.id.tv_visadetail_tousu);


        tvSendToEmail.setOnClickListener(this);
        tvTousu.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        findViewById(R.id.ivBack_orderdetail_visa).setOnClickListener(this);
        linCancelOrder.setOnClickListener(this);
        linKefu.setOnClickListener(this);
        // Keeps the nested applicant list from taking focus, so it does not capture focus or
        // scroll position from the surrounding page.
        listApplyPersons.setFocusable(false);
        tvKuaidiCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                String expressNo = infos.getExpressNo();
                if (expressNo != null && expressNo.length() > 0) {
                    //复制最后一个空格之后的单号
                    ClipData myClip = ClipData.newPlainText("text", expressNo.substring(expressNo.lastIndexOf(" ") + 1).trim());
                    clipboardManager.setPrimaryClip(myClip);
                    MyTools.doToastLong(VisaOrders_Activity.this, "复制成功：" + expressNo.substring(expressNo.lastIndexOf(" ") + 1).trim());
                }
                // Returning false leaves the long click unconsumed, so other long-click handling
                // of the view can still run.
                return false;
            }
        });

    }

    /**
     * Uses the stored login info from MyTools. On success it opens the same support chat as
     * contactKefu; failure and exception are only logged, so the user sees nothing.
     */
    public void doLogin() {
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {

                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry", "从新登陆：onSuccess");
                        NimUIKit.startChatting(VisaOrders_Activity.this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
                    }

                    @Override
                    public void onFailed(int code) {
                        Log.w("hurry", "从新登陆：onFailed");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry", "从新登陆：onException");
                    }
                };
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }


    /**
     * Always runs on the main thread through MyHandler. Message 49 draws the loaded detail.
     * Message 147 ends the loading animation if it is still running and shows the load
     * placeholder, without reading msg.obj.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case 49:
                setViews();
                break;
            case 98:
                MyTools.doToastShort(this, "暂无订单信息");
                break;
            case 80://退款成功
                MyTools.doToastLong(this, "退款成功！");
                finish();
                break;
            case 147://查询订单详情失败
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                linLoad.setVisibility(View.VISIBLE);
                break;
            case 196:
                MyTools.doToastShort(this, "服务已完成！");
                finish();
                break;

        }
    }

    /**
     * Back opens the order list first when from is 2, then finishes. Returning false passes the
     * key event on.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 2) {
                Intent intent = new Intent(this, MyOrders_Activity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
            }
            finish();
        }
        return false;
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("签证订单详情");
        MobclickAgent.onResume(this);
        // Reloads after a refresh broadcast; the first load is started in onCreate, not here.
        if (hasPay) {
            getOrderDetail();
        }
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("签证订单详情");
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops pending detail messages and the countdown runnable, so neither touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /**
     * Reads the activity's applicants field directly, so it must be set before the adapter is
     * attached, as setViews does.
     */
    class ApplayPersonsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applicants.size();
        }

        @Override
        public Object getItem(int position) {
            return applicants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            // A new row is inflated for every position and the recycled view cv is ignored, so
            // each row is built fresh from applicants.
            View view = getLayoutInflater().inflate(R.layout.item_visa_applylist, null);
            TextView tvName = (TextView) view.findViewById(R.id.tvItem_visa_name);
            TextView tvMobile = (TextView) view.findViewById(R.id.tvItem_visa_mobile);
            tvMobile.setTextColor(getResources().getColor(R.color.black_666));
            tvName.setText(applicants.get(position).getApplicantName());
            tvMobile.setText(applicants.get(position).getMobile());
            return view;
        }
    }
}
