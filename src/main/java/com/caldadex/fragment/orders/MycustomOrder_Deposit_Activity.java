/*
 * Shows the deposit detail of a custom trip order and lets the user act on it. onCreate reads the
 * order code from the Intent and starts a network fetch. The OkHttp callbacks send numeric message
 * codes to a weakly held Handler, whose postUI fills the views or shows the placeholder on the
 * main thread. The loaded order status sets the state text and the label on one bottom button, and
 * onClick branches on that label to pay, request a refund, or confirm a refund through a dialog
 * and a second request. A broadcast receiver sets hasPay so that onResume reloads and back returns
 * result 18, and customer service opens an IM chat, logging in first when the client is not logged
 * in.
 */
package com.caldadex.fragment.orders;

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
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.DepositOrder_Info;
import com.caldadex.tools.infos.Mycustom_Detail_Info;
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

/*
 * 定制订单的定金详情
 */
public class MycustomOrder_Deposit_Activity extends Activity implements View.OnClickListener {
    /**
     * Belongs to this screen only. Once a refresh broadcast arrives, every later back press on
     * this screen returns result 18 and every onResume reloads the detail.
     */
    private boolean hasPay = false;
    /**
     * Shown in onCreate, then hidden and set to null by whichever of setViews or the 147 branch
     * runs first. The null checks stop a second hide, and later reloads show no animation.
     */
    private LoadingAnimManager<MycustomOrder_Deposit_Activity> loadingAnimManager;
    private String orderCode;//要去支付（或取消）的订单编号
    /**
     * Besides choosing the button label, this value is passed on to the pay screen in doPay.
     */
    private int orderStatus;//详情上面获取到的订单状态，控制可执行的操作
    /**
     * Made visible after a failed load and hidden after a successful one.
     */
    private LinearLayout linLoad;// 加载期间，占位布局
    private TextView tvState;//  定金订单状态
    private TextView tvName, tvAddress, tvMobile;//  客户信息：姓名、目的地、手机号
    private TextView tvDays, tvPersons, tvTag, tvHotel, tvOtherWant;//  出行信息：旅行天数、出行人、标签、酒店要求、其他要求
    private TextView tvStartAddress, tvStartDate, tvFlight, tvMeals, tvCars;//  出行信息：出发地址、出行日期、去程航班、餐饮要求、用车要求
    /**
     * onClick compares tvPay's text as a string, so the labels set in setViews must match its
     * cases exactly.
     */
    private TextView tvOrderCode, tvOrderDate, tvRefundPolicy, tvPrice, tvPay;//  订单信息：订单号、订单下单日期、退款政策、定金金额、操作按钮

    /**
     * Written on the network callback thread before message 49 is sent; postUI reads it only after
     * that message arrives.
     */
    private DepositOrder_Info mAllInfo;
    private DepositOrder_Info.OrderCustomDepositRspBean mainInfo;
    private BroadcastReceiver receiver = null;//! 注册广播，刷新详情
    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly, so a queued message does not keep the activity alive and is
     * dropped once the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MycustomOrder_Deposit_Activity> mActivity;
        MyHandler(MycustomOrder_Deposit_Activity av) {
            mActivity = new WeakReference<MycustomOrder_Deposit_Activity>(av);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null)
                mActivity.get().postUI(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycustom_deposit_order);
        loadingAnimManager=new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);
        initViews();
        // Used in the detail URL, the pay Intent and the refund Intent. A missing extra gives
        // null, which string concatenation turns into the text "null".
        orderCode = getIntent().getStringExtra("orderCode");
        // -1 when absent. Each loaded detail replaces it with the server's status.
        orderStatus = getIntent().getIntExtra("orderStatus", -1);
        getDepositDetail();

        // 注册广播，用于接收支付成功之后刷新订单的广播
        initReceicer();
    }


    /**
     * The receiver only sets the flag; the reload itself waits for onResume, when the user comes
     * back to this screen. The field is kept so onDestroy can unregister the receiver.
     */
    private void initReceicer() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "收到刷新详情的广播");
                hasPay = true;
            }
        };
        IntentFilter filter = new IntentFilter();
        // The broadcast sender must use this exact action string, or the flag is never set.
        filter.addAction("receive_reflesh_orderdetail");//给标签起个名字
        registerReceiver(receiver, filter);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_deposit_order:
                // Same handling as the hardware back key in onKeyDown.
                if (hasPay)
                    setResult(18);
                finish();
                break;
            case R.id.iv_deposit_order_kefu:
                contactKefu();
                break;
            case R.id.tv_deposit_pay:
                String pay = tvPay.getText().toString();
                // An empty label (statuses 3, 5, 6, or status 4 without cancelStatus 1) matches no
                // case, and the button is hidden in those cases.
                switch (pay) {
                    case "去付款":
                        doPay();
                        break;
                    case "申请退款":
                        cancelOrder("refund_deposit");
                        break;
                    case "确认退款":
                        // Confirms using the order code returned by the server, not the Intent
                        // extra.
                        showPop(this, mainInfo.getOrderCode());
                        break;
                }
                break;
        }
    }

    /**
     * 设置详情数据
     */
    private void setViews() {
        tvName.setText(mainInfo.getCustomerName());
        // When the response has no brief part, the customer and travel fields keep their layout
        // text, while the order fields below are still filled.
        Mycustom_Detail_Info.CustomOrderBriefRspBean info1 = mAllInfo.getCustomOrderRsp();
        if (info1 != null) {
            tvMobile.setText(info1.getMobile());
            tvDays.setText(info1.getPlayDay() + "天");
            tvPersons.setText(info1.getAdultNum() + "个成人," + info1.getChildrenNum() + "个儿童");
            tvTag.setText((TextUtils.isEmpty(info1.getTag()) ? "无" : info1.getTag()));
            String f1 = info1.getFlightRequire();//去程航班
            int f2 = info1.getIsTransfer();//是否接受转机
            // Example: flight "CA123" with isTransfer 0 gives "CA123, 不接受转机"; an empty flight with
            // isTransfer 1 gives just "接受转机".
            tvFlight.setText((TextUtils.isEmpty(f1) ? "" : f1) + (TextUtils.isEmpty(f1) ? "" : ", ") + (f2 == 0 ? "不接受转机" : "接受转机"));
            String s1 = info1.getHotelStar();
            String s11 = info1.getAppointHotel();
            String s2 = info1.getHotelAddress();
            // A comma goes before the address only when a star rating exists, and before the room
            // type when a rating or an address exists. Example: rating "5星", appointed hotel "X",
            // empty address, room "大床" gives "5星 (X),大床".
            if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
                s2 = "," + s2;
            }
            String s3 = info1.getHotelHomeType();
            if (!TextUtils.isEmpty(s3) && (!TextUtils.isEmpty(s1) || !TextUtils.isEmpty(s2))) {
                s3 = "," + s3;
            }
            StringBuilder _hotelRequire = new StringBuilder()
                    .append(s1==null?"":s1)
                    .append(TextUtils.isEmpty(s11) ? "" : " ("+s11+")")
                    .append(s2==null?"":s2)
                    .append(s3==null?"":s3);
            // When all four hotel parts are null or empty, the builder is empty and "无" is shown.
            tvHotel.setText((TextUtils.isEmpty(_hotelRequire) ? "无" : _hotelRequire));
            tvMeals.setText((TextUtils.isEmpty(info1.getDinnerRequire()) ? "无" : info1.getDinnerRequire()));
            tvCars.setText((TextUtils.isEmpty(info1.getCarRequire()) ? "无" : info1.getCarRequire()));
            tvAddress.setText(info1.getDestination());
            tvStartAddress.setText((TextUtils.isEmpty(info1.getStartAddress()) ? "无" : info1.getStartAddress()));
            // A start date of 0 is treated as not set.
            tvStartDate.setText((info1.getStartDate() == 0 ? "无" : MyTools.initDate("yyyy-MM-dd", info1.getStartDate())));
            String s4 = info1.getGuideRequire();
            String s5 = info1.getJourneyRequire();
            // Guide, journey and remark are joined by the same rule as the hotel parts. Example:
            // empty guide, journey "A", remark "B" gives "A,B".
            if (!TextUtils.isEmpty(s4) && !TextUtils.isEmpty(s5)) {
                s5 = "," + s5;
            }
            String s6 = info1.getRemark();
            if (!TextUtils.isEmpty(s6) && (!TextUtils.isEmpty(s4) || !TextUtils.isEmpty(s5))) {
                s6 = "," + s6;
            }
            StringBuilder _otherRequire = new StringBuilder()
                    .append(s4==null?"":s4)
                    .append(s5==null?"":s5)
                    .append(s6==null?"":s6);
            tvOtherWant.setText(TextUtils.isEmpty(_otherRequire) ? "无" : _otherRequire);
        }
        // Each '&' in the policy text becomes a line break, so "a&b" shows as two lines.
        tvRefundPolicy.setText(mainInfo.getRefundPolicy().replace("&", "\n"));//退款描述
        tvPrice.setText("￥" + mainInfo.getAmount());
        // Shows the code from the Intent extra, unlike the confirm dialog, which uses the server's
        // code.
        tvOrderCode.setText(orderCode);
        tvOrderDate.setText(MyTools.initDate("yyyy-MM-dd", mainInfo.getCreateDate()));

        // 先设置 tvPrice的状态（原价与退款实际金额），后设置按钮状态，且需要提示退款信息
        // 按钮上文字可能的状态有（待付款，去付款）（已付款，申请退款）（退款中，确认退款）（已完成，无按钮）（已关闭，无按钮）
        DepositOrder_Info .OrderCancelBriefRspBean cancelInfo = mAllInfo.getOrderCancelBriefRsp();
        String _pay = "";
        String _state="";
        // Status mapping: 0 means pay; 1 and 2 mean request a refund; 3 and 5 mean finished; 4
        // means a refund is in progress; 6 means closed. Any other value leaves both texts empty
        // and does not change the button's visibility.
        if (orderStatus == 0) {
            _pay = "去付款";
            _state="待付款";
        } else if (orderStatus == 1) {
            _state = "已付款";
            _pay = "申请退款";
        } else if (orderStatus == 2) {
            _state = "已付款";
            _pay = "申请退款";
        } else if (orderStatus == 3) {
            _state = "已完成";
            tvPay.setVisibility(View.GONE);
        } else if (orderStatus == 4) {
            // For status 4, the price is replaced by the actual refund amount. Only cancelStatus 1
            // shows the confirm button, with the cancel reason and remark appended directly to
            // each other.
            String reason = cancelInfo.getCancelReason();
            String reason2 = cancelInfo.getRemark();
            if(TextUtils.isEmpty(reason))
                reason="";
            if(TextUtils.isEmpty(reason2))
                reason2="";
            tvPrice.setText("￥" + cancelInfo.getActualRefundAmount());//退款金额
            if (cancelInfo.getCancelStatus() == 1) {
                _state="退款中，退款金额 " + cancelInfo.getActualRefundAmount() + " 元\n退款原因："  + reason  + reason2;
                _pay = "确认退款";
                tvPay.setVisibility(View.VISIBLE);
            } else {
                _state="退款中";
                tvPay.setVisibility(View.GONE);
            }

        } else if (orderStatus == 5) {
            _state="已完成";
            tvPay.setVisibility(View.GONE);
        } else if (orderStatus == 6) {
            _state="已关闭";
            tvPay.setVisibility(View.GONE);
        }
        tvPay.setText(_pay);
        tvState.setText(_state);
        // Hides the loading animation after the first successful fill; reloads skip this because
        // the field is then null.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager=null;
        }
    }

    /**
     * 确认退款
     * @param code
     */
    public void sureRefund(String code) {
        // Success is only a JSON "code" of 200. Any other code, a parse error or a network failure
        // goes to 2960. The server "message" is attached and shown by the toast.
        String url = "https://api.tripservice.example/services/cancelOrder/confirmOrderOfUser.do?"
                + "orderCode=" + code
                + MyTools.userIdAndToken(this);
        Log.w("hurry", "确认退款单orderCode=" + code);
        Request request = new Request.Builder()
                .url(url)
                .build();
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure=" + e.getMessage());
                handler.sendEmptyMessage(2960);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in res for logging and parsing.
                String res = response.body().string();
                Log.w("hurry", "onResponse=" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        handler.sendEmptyMessage(80);
                    } else {
                        Message msg = new Message();
                        msg.what = 2960;
                        // If "message" is missing, getString throws JSONException, and the catch
                        // sends a plain 2960, so the default toast text is shown.
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(2960);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 确认退款金额
     *
     * @param mContext
     */
    private void showPop(Context mContext, final String code) {
        // The dialog cannot be cancelled, so only its two buttons close it. Confirm starts
        // sureRefund and dismisses at once, and the outcome arrives later as message 80 or 2960.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View _view = LayoutInflater.from(mContext).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        // The transparent window background lets the inflated layout's own background show. The
        // width is set to 280dp, converted to pixels, through the window attributes after show().
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, mContext);
        _dialog.getWindow().setAttributes(params);
        ((TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail)).setText("确认退款金额无误？");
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
                sureRefund(code);
                _dialog.dismiss();
            }
        });
    }


    /**
     * 去支付
     */
    private void doPay() {
        // Passes the amount as a string, guideId 2, the current status and customId, which
        // defaults to 0. The pay screen is opened without requesting a result, so success reaches
        // this screen only through the refresh broadcast.
        Log.w("hurry", "去付款2");
        Intent intent = new Intent(this, PayType_Activity.class);
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("totalFee", "" + mainInfo.getAmount());
        intent.putExtra("guideId", 2);
        intent.putExtra("orderStatus", orderStatus);
        intent.putExtra("customId", getIntent().getIntExtra("customId", 0));
        startActivity(intent);
    }

    /**
     * 打开申请退款页面
     * type 退款类型
     */
    private void cancelOrder(String type) {
        // Opened with type "refund_deposit" from onClick. The outcome is not returned here,
        // because startActivity does not request a result.
        Intent intent = new Intent(this, CancelOrder_Activity.class);
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("decorId", 0);
        intent.putExtra("showDesc", false);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * 获取定金详情   可能出现断网现象
     */
    private void getDepositDetail() {
        // Called from onCreate and from onResume once hasPay is set. Only a JSON "code" of 200
        // with a "result" object is parsed into mAllInfo and followed by message 49. Any other
        // code, a missing "result", a JSON error or a network failure sends 147.
        String url = "https://api.tripservice.example/services/orderCustom/getOrderCustomOfDeposit.do?"
                + "orderCode=" + orderCode
                + MyTools.userIdAndToken(this);
        Log.w("hurry", "获取定制单  定金详情：orderCode=" + orderCode);
        Request request = new Request.Builder()
                .url(url)
                .build();
        ((MyApplication)getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reslut = response.body().string();
                Log.w("hurry", "定金详情 onResponse:" + reslut);
                try {
                    JSONObject object = new JSONObject(reslut);
                    if (object.getInt("code") == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        mAllInfo = new Gson().fromJson(objResult.toString(), DepositOrder_Info.class);
                        handler.sendEmptyMessage(49);
                    } else
                        handler.sendEmptyMessage(147);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化控件
     */
    private void initViews() {
        // These lookups need the layout set by setContentView, which onCreate calls before
        // initViews.
        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvState = (TextView) findViewById(R.id.tv_deposit_state);
        tvName = (TextView) findViewById(R.id.tv_deposit_name);
        tvAddress = (TextView) findViewById(R.id.tv_deposit_address);
        tvMobile = (TextView) findViewById(R.id.tv_deposit_mobile);

        tvDays = (TextView) findViewById(R.id.tv_deposit_days);
        tvPersons = (TextView) findViewById(R.id.tv_deposit_persons);
        tvTag = (TextView) findViewById(R.id.tv_deposit_tag);
        tvStartAddress = (TextView) findViewById(R.id.tv_deposit_startAddress);
        tvStartDate = (TextView) findViewById(R.id.tv_deposit_startDate);
        tvFlight = (TextView) findViewById(R.id.tv_deposit_flight);
        tvHotel = (TextView) findViewById(R.id.tv_deposit_hotel);
        tvMeals = (TextView) findViewById(R.id.tv_deposit_meals);
        tvCars = (TextView) findViewById(R.id.tv_deposit_cars);
        tvOtherWant = (TextView) findViewById(R.id.tv_deposit_otherwant);

        tvOrderCode = (TextView) findViewById(R.id.tv_deposit_ordercode);
        tvOrderDate = (TextView) findViewById(R.id.tv_deposit_orderdate);
        tvRefundPolicy = (TextView) findViewById(R.id.tv_deposit_refundpolicy);
        tvPrice = (TextView) findViewById(R.id.tv_deposit_price);
        tvPay = (TextView) findViewById(R.id.tv_deposit_pay);

        findViewById(R.id.ivBack_deposit_order).setOnClickListener(this);
        findViewById(R.id.iv_deposit_order_kefu).setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    /**
     * 联系客服
     */
    private void contactKefu() {
        StatusCode status= NIMClient.getStatus();//先从云信的状态判断
        // Compares the status by its enum name. Any other state goes through doLogin before the
        // chat opens.
        if (status.toString().equals("LOGINED")) {
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null,false);
        } else {
            // The service account id is turned into a String by concatenating it with "".
            doLogin(MyConstant.kefu_1+"");
        }
    }

    /**
     * 登陆云信
     */
    public void doLogin(final String id) {
        // On a successful login, the callback opens the P2P chat with the given id, the same call
        // as the already-logged-in path.
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.w("hurry", "从新登陆：onSuccess");
                NimUIKit.startChatting(MycustomOrder_Deposit_Activity.this, id, SessionTypeEnum.P2P, null, null,false);
            }
            @Override
            public void onFailed(int i) {
                // On failure or exception the chat is not opened, and a toast tells the user.
                Log.w("hurry", "从新登陆：onFailed");
                MyTools.doToastShort(MycustomOrder_Deposit_Activity.this, "联系客服失败，请稍后重试！");
            }
            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry", "从新登陆：onException");
                MyTools.doToastShort(MycustomOrder_Deposit_Activity.this, "联系客服失败，请稍后重试！");
            }
        };
        // The login credentials come from MyTools.loginInfo for this context.
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }

    /**
     * 调用UI显示的地方(界面)
     *
     * @param msg 传入界面的msg
     */
    private void postUI(Message msg) {
        // Runs on the main thread through MyHandler. Message 80 is a confirmed refund, 2960 a
        // failed confirmation, 147 a failed load and 49 a successful load.
        switch (msg.what) {
            case 80://退款成功
                MyTools.doToastShort(this, "退款成功！");
                // Result 18 tells the caller the order changed, the same code the back paths
                // return after a payment broadcast.
                setResult(18);
                finish();
                break;
            case 2960://退款失败
                // A 2960 from a network failure or a parse error has no obj, so the default
                // network hint is shown.
                MyTools.doToastShort(this, msg.obj instanceof String ? (String) msg.obj : "确认退款失败，请检查网络后重试！");
                break;
            case 147://加载失败
                if (loadingAnimManager!=null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager=null;
                }
                // Shown even when an earlier load had filled the views, for example when a reload
                // after payment fails.
                linLoad.setVisibility(View.VISIBLE);
                break;
            case 49://加载成功
                // If the response has no deposit part, the views stay unfilled and 147 shows the
                // placeholder.
                mainInfo = mAllInfo.getOrderCustomDepositRsp();
                if(mainInfo!=null){
                    // The server's status replaces the Intent value before setViews reads it.
                    orderStatus = mainInfo.getOrderStatus();
                    setViews();
                    linLoad.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessage(147);
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gives the same result as the back icon. The method returns false for every key,
        // including back after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.w("hurry", "订单详情退出");
            if (hasPay)
                setResult(18);
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with onPause for analytics of this screen.
        MobclickAgent.onPageStart("定制订单>定金详情页面");
        MobclickAgent.onResume(this);
        if (hasPay)//如果支付了，回到详情后刷新一次
            getDepositDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("定制订单>定金详情页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so postUI does not run on a destroyed activity; the weak reference
        // alone would still deliver them while the object is reachable.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
        // The null check covers a destroy before initReceicer has set the receiver.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

}
