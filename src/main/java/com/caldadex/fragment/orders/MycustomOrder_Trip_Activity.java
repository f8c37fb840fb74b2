/*
 * Shows the detail screen of one custom trip order: it reads an order code from the launching
 * intent, fetches the order over HTTP, then fills in the price breakdown, guide card, status line
 * and the paid and unpaid fee lists. OkHttp callbacks run off the main thread and report back only
 * through numbered messages to MyHandler, which calls postUI on the main thread. postUI calls
 * setViews once the data is in. The bottom action button's label is set from the order status, and
 * a tap on it starts payment or opens a dialog that posts service completion or refund
 * confirmation. Chat actions go through the NIM SDK and log in first when the client is not logged
 * in.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.custom.Mycustom_TripPlans_Activity;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CancelOrder_Activity;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.TripOrder_Info;
import com.caldadex.views.MyListView;
import com.caldadex.views.RoundImageView;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in initViews, so each listener set there needs a
 * matching case in the switch below.
 */
public class MycustomOrder_Trip_Activity extends Activity implements View.OnClickListener {

    /**
     * Created during field initialisation, which happens on the main thread, so its messages are
     * handled on the main looper. Pending messages are cleared in onDestroy.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Whole parsed result of the detail request. It is written on the OkHttp callback thread in
     * getTripDetail before message 49 is sent, and is read on the main thread only after that
     * message.
     */
    private TripOrder_Info mAllInfo;
    /**
     * orderCode builds the detail URL and is passed on to the pay and cancel screens. A back_type
     * of "homepage" makes both back paths open MyOrders_Activity before finishing.
     */
    private String orderCode, back_type;
    private TextView tvCouponFee, tvTripfee, tvPrice1, tvPrice2, tvPrice3, tvCancel, tvWaitFee, tvHavePayfee,
            tvTotalFee, tvState, tvName, tvOrderCode, tvTravelDate, tvRefundPolicy, tvPayFee, tvPay, tvTripDivide;
    private MyListView listViewPay, listViewWaitpay;
    private LinearLayout linCoupon, linTripfee, linDiscount, linWaitpay, linHavepay, linLoad, linLookTrip;
    /**
     * Journey part of mAllInfo, assigned only when message 49 is handled. setViews, the dialogs
     * and most click handlers read from it.
     */
    private TripOrder_Info.OrderCustomJourneyRspBean firstInfo;
    private RoundImageView ivIcon;
    /**
     * Shown in onCreate, then hidden and set to null by setViews or by message 147. The null check
     * in each place keeps the hide from running twice.
     */
    private LoadingAnimManager<MycustomOrder_Trip_Activity> loadingAnimManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycustom_trip);

        loadingAnimManager = new LoadingAnimManager<>(MycustomOrder_Trip_Activity.this);
        loadingAnimManager.showAnim(true);
        //初始化组件
        initViews();
        // Both extras are read before getTripDetail because the request URL is built from
        // orderCode.
        orderCode = getIntent().getStringExtra("orderCode");
        back_type = getIntent().getStringExtra("back_type");
        //加载数据
        getTripDetail();


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivBack_trip_order:
                // Same navigation as onKeyDown, so the back icon and the hardware back key behave
                // the same way.
                if (back_type != null && back_type.equals("homepage")) {
                    intent = new Intent(this, MyOrders_Activity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.iv_trip_order_kefu:
                contactKefu();
                break;
            case R.id.lin_trip_lookTrip:
                // The plan screen gets the journey URL, total fee and custom id. setViews makes
                // this row unclickable when the URL is empty.
                intent = new Intent(MycustomOrder_Trip_Activity.this, Mycustom_TripPlans_Activity.class);
                intent.putExtra("url", firstInfo.getJourneyUrl());
                intent.putExtra("price", firstInfo.getTotalFee());
                intent.putExtra("customId", firstInfo.getCustomId());
                startActivity(intent);
                break;
            case R.id.lin_trip_guideInfo:
                Intent inten = new Intent(MycustomOrder_Trip_Activity.this, GuideHome_Activity.class);
                inten.putExtra("guideId", firstInfo.getGuideId());
                startActivity(inten);
                break;
            case R.id.lin_trip_msg:

                msgGuide();

                break;
            case R.id.lin_trip_call:
                // 拨打电话
                callGuide();
                break;

            case R.id.tv_trip_cancel:
                showCancelDailog("refund_trip");
                break;

            case R.id.tv_trip_pay:
                // The label was chosen in setViews from the order status, and these exact strings
                // must match the ones set there. Status 0 gives the pay label and leads to doPay.
                // Status 1 or 2 gives the confirm-service label and leads to showPop type 1.
                // Status 4 with cancelStatus 1 gives the confirm-refund label and leads to showPop
                // type 2. Any other text does nothing.
                String p = tvPay.getText().toString();
                Log.w("hurry", "p:" + p);
                if (p.equals("去付款")) {
                    doPay();
                } else if (p.equals("确认服务")) {
                    showPop(MycustomOrder_Trip_Activity.this, 1);
                } else if (p.equals("确认退款")) {
                    showPop(MycustomOrder_Trip_Activity.this, 2);
                }
                break;
            default:
                break;
        }

    }

    // 设置view显示信息
    private void setViews() {
        //是否显示取消按钮
        tvCancel.setVisibility(View.GONE);

        // initViews already gave this row a listener, which makes it clickable. Turning clickable
        // off here afterwards stops taps when there is no journey to show.
        if (firstInfo.getJourneyUrl() == null || firstInfo.getJourneyUrl().length() == 0) {
            linLookTrip.setClickable(false);
        }
        tvOrderCode.setText(firstInfo.getOrderCode());
        // 出游时间
        tvTravelDate.setText(MyTools.initDate("yyyy-MM-dd", firstInfo.getCreateDate()));
        // 退款政策

        tvRefundPolicy.setText(firstInfo.getRefundPolicy());
        // 该订单需支付金额
        tvPayFee.setText("￥" + firstInfo.getAmount());

        tvWaitFee.setText("合计 : " + firstInfo.getWaitPayFee());
        tvTotalFee.setText("总价 : " + firstInfo.getTotalFee());
        tvHavePayfee.setText("合计 : " + firstInfo.getPayFee());

        // 导游名字
        tvName.setText(firstInfo.getGuideName());
        // 导游头像
        if (firstInfo.getGuideAvatar() != null && firstInfo.getGuideAvatar().length() > 0) {
            Log.w("hurry", "设置头像");
            Picasso.with(this).load(firstInfo.getGuideAvatar() + MyTools.qiniu1_150()).into(ivIcon);
        }

        // 将 优惠券 和 旅游基金 总和的加起来，如果不存在清0
        float disCountFee = 0;

        if (TextUtils.isEmpty(firstInfo.getFaceValue())) {
            linCoupon.setVisibility(View.GONE);
        } else {
            disCountFee = Float.valueOf(firstInfo.getFaceValue());
            tvCouponFee.setText("-￥" + firstInfo.getFaceValue());
        }
        // Each discount source hides its own row when absent. A fund amount of zero or less counts
        // as absent.
        if (firstInfo.getFundAmount() <= 0) {
            linTripfee.setVisibility(View.GONE);
        } else {
            disCountFee += firstInfo.getFundAmount();
            tvTripfee.setText("-￥" + firstInfo.getFundAmount());
        }
        // With neither discount present, the divider and the breakdown row are hidden and tvPrice1
        // to tvPrice3 are left as they are.
        if (disCountFee <= 0) {
            tvTripDivide.setVisibility(View.GONE);
            linDiscount.setVisibility(View.GONE);
        } else {
            tvPrice1.setText("订单 ￥" + firstInfo.getWaitPayFee());
            tvPrice2.setText("优惠 ￥" + disCountFee);
            tvPrice3.setText("待支付 ￥" + (firstInfo.getWaitPayFee() - disCountFee));
        }

        // cancelInfo is dereferenced only in the status 4 branch.
        OrderCancelBriefRsp cancelInfo = mAllInfo.getOrderCancelBriefRsp();
        int status = firstInfo.getOrderStatus();
        String payStr = "", stateStr = "";
        // Status mapping: 0 is unpaid with the pay button; 1 and 2 are paid with confirm service,
        // and 2 also shows cancel; 3 and 5 are completed; 4 is refunding; 6 is closed. Statuses 3,
        // 5 and 6 hide the action button.
        if (status == 0) {
            payStr = "去付款";
            stateStr = "待付款";
        } else if (status == 1) {
            stateStr = "已付款";
            payStr = "确认服务";

        } else if (status == 2) {
            stateStr = "已付款";
            payStr = "确认服务";
            tvCancel.setVisibility(View.VISIBLE);

        } else if (status == 3) {
            stateStr = "已完成";
            tvPay.setVisibility(View.GONE);

        } else if (status == 4) {
            String reason = cancelInfo.getCancelReason();
            String remark = cancelInfo.getRemark();
            // A null or empty reason or remark becomes "" so the state text never contains "null".
            if (reason == null || reason.length() == 0) {
                reason = "";
            }
            if (remark == null || remark.length() == 0) {
                remark = "";
            }
            // cancelStatus 1 shows the refund amount and reason and offers the confirm-refund
            // button. Any other cancelStatus shows a bare refunding state and hides the button.
            if (cancelInfo.getCancelStatus() == 1) {
                stateStr = "退款中，退款金额 " + cancelInfo.getActualRefundAmount() + " 元\n退款原因：" + reason + " " + remark;
                payStr = "确认退款";
                tvPay.setVisibility(View.VISIBLE);
            } else {
                stateStr = "退款中";
                tvPay.setVisibility(View.GONE);

            }

        } else if (status == 5) {
            stateStr = "已完成";
            tvPay.setVisibility(View.GONE);

        } else if (status == 6) {
            stateStr = "已关闭";
            tvPay.setVisibility(View.GONE);

        }
        // For hidden-button statuses payStr stays "". For a status outside 0 to 6 both texts
        // become empty and the button keeps its visibility.
        tvPay.setText(payStr);
        tvState.setText(stateStr);

        // 已支付 未支付 信息

        List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> info = mAllInfo.getCustomItemFeeDetailRspsOfPay();

        // info holds the paid fee items and info_pay the items still to pay. Each non-empty list
        // gets its own adapter, and a null or empty list hides its whole section.
        List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> info_pay = mAllInfo.getCustomItemFeeDetailRspsOfWaitPay();

        if (info != null && info.size() > 0) {
            listViewPay.setAdapter(new PersonsAdapter(info));
        } else {
            linHavepay.setVisibility(View.GONE);
        }
        if (info_pay != null && info_pay.size() > 0) {
            listViewWaitpay.setAdapter(new PersonsAdapter(info_pay));
        } else {
            linWaitpay.setVisibility(View.GONE);

        }
        // Ends the loading state started in onCreate. Nulling the manager stops the 147 path from
        // hiding it again.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }

    }

    /**
     * 退款
     */
    private void cancelOrder(String type) {
        // Hands the refund over to CancelOrder_Activity along with this screen's orderCode and the
        // given type. The showCancelDailog confirm button is the only caller.
        Intent intent = new Intent(this, CancelOrder_Activity.class);
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("decorId", 0);
        intent.putExtra("showDesc", false);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    /**
     * 取消订单
     *
     * @param type 申请退款，还是取消订单
     */
    @SuppressWarnings("ResourceType")
    private void showCancelDailog(final String type) {
        AlertDialog.Builder builder;
        final Dialog dialog;
        View view;
        builder = new AlertDialog.Builder(MycustomOrder_Trip_Activity.this);
        view = LayoutInflater.from(MycustomOrder_Trip_Activity.this).inflate(R.layout.dialog_cancelorder, null);
        builder.setView(view);
        dialog = builder.create();
        // Not cancelable, so only the two dialog buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        // The width is set on the window after show(). This replaces the layout's width with 280
        // dp, sized through MyTools.dip2px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = MyTools.dip2px(280, MycustomOrder_Trip_Activity.this);
        dialog.getWindow().setAttributes(lp);
        TextView tvTip, tvCancel, tvSure;
        tvTip = (TextView) view.findViewById(R.id.tvDialog_cancelorder_remark);
        tvCancel = (TextView) view.findViewById(R.id.tvDialog_cancelorder_cancel);
        tvSure = (TextView) view.findViewById(R.id.tvDialog_cancelorder_sure);

        //若使用了优惠券或旅行基金，进行相应提示
        if (TextUtils.isEmpty(firstInfo.getFaceValue()) && firstInfo.getFundAmount() <= 0) {
            tvTip.setVisibility(View.GONE);
        } else {
            tvTip.setVisibility(View.VISIBLE);
        }
        // Order status 0 or 1 says the coupon and fund will be returned; status 2 and above says
        // they will not.
        tvTip.setText(firstInfo.getOrderStatus() < 2 ? "注： 已使用的优惠券与旅行基金将退还给您" : "注： 已使用的优惠券与旅行基金将不予退还");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cancel screen first, then closes the dialog.
                cancelOrder(type);
                dialog.dismiss();

            }
        });

    }

    /**
     * 点击去付款
     */
    private void doPay() {
        Log.w("hurry", "去付款2");

        Intent intent;
        // totalFee is sent as the string form of waitPayFee. customId is forwarded from this
        // activity's own intent, defaulting to 0.
        intent = new Intent(MycustomOrder_Trip_Activity.this, PayType_Activity.class);
        intent.putExtra("orderCode", orderCode);
        intent.putExtra("totalFee", firstInfo.getWaitPayFee() + "");
        intent.putExtra("guideId", 2);
        intent.putExtra("orderStatus", firstInfo.getOrderStatus());
        intent.putExtra("customId", getIntent().getIntExtra("customId", 0));
        startActivity(intent);
    }

    /**
     * 拨打电话
     *
     */
    private void callGuide() {
        // With no mobile number, a toast is shown instead of opening the dialer.
        if (firstInfo.getGuideMobile() == null || firstInfo.getGuideMobile().length() == 0) {
            MyTools.doToastShort(this, "该定制师未留手机号码");
        } else {
            Intent intentMobile = new Intent(Intent.ACTION_DIAL);
            // Builds "tel:+<countryCode> <mobile>". For example, country code 44 and mobile 12345
            // give "tel:+44 12345". ACTION_DIAL opens the dialer with the number filled in and
            // does not place the call.
            Uri data = Uri.parse("tel:+" + firstInfo.getCountryCode() + " " + firstInfo.getGuideMobile());
            intentMobile.setData(data);
            startActivity(intentMobile);
        }
    }

    private void msgGuide() {
        StatusCode status = NIMClient.getStatus();
        // Compares the string form of the SDK status with "LOGINED". The guide's chat account is
        // "gs" plus the guide id, so guide 15 becomes "gs15".
        if (status.toString().equals("LOGINED")) {
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, "gs" + firstInfo.getGuideId(), SessionTypeEnum.P2P, null, null, false);
        } else {
            doLogin("gs" + firstInfo.getGuideId());
        }

    }

    /**
     * 显示确认服务或确认退款的提示框
     *
     * @param type 1：确认服务    2：确认退款
     */
    @SuppressWarnings("ResourceType")
    private void showPop(final Context mContext, final int type) {
        AlertDialog.Builder builder;
        final Dialog dialog;
        View view;
        builder = new AlertDialog.Builder(mContext);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_service_complete, null);
        builder.setView(view);
        dialog = builder.create();
        // Set up the same way as the cancel dialog: not cancelable, transparent background, width
        // applied after show().
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = MyTools.dip2px(280, mContext);
        dialog.getWindow().setAttributes(lp);
        TextView tvTip, tvCancel, tvSure;
        tvTip = (TextView) view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText(type == 1 ? "确认此次服务已完成？" : "确认退款金额无误？");
        tvCancel = (TextView) view.findViewById(R.id.tvCancel_del_pic);
        tvSure = (TextView) view.findViewById(R.id.tvSure_del_pic);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    serviceComplete();
                } else sureRefund();
                // The request is only enqueued before dismissing. Its result comes back later as a
                // handler message.
                dialog.dismiss();
            }
        });

    }

    public void sureRefund() {
        // The order code comes from the loaded journey, and MyTools.userIdAndToken supplies the
        // rest of the query.
        String url = "https://api.tour-app.example/services/cancelOrder/confirmOrderOfUser.do?orderCode=" + firstInfo.getOrderCode() + MyTools.userIdAndToken(this);
        Log.w("hurry", "确认退款单orderCode=" + firstInfo.getOrderCode());
        final Request request = new Request.Builder()
                .url(url)
                .build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure=" + e.getMessage());
                // A network failure sends 2960 without obj, so postUI shows the default
                // refund-failure toast.
                Message msg = new Message();
                msg.what = 2960;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp callback thread, so views are not touched here. Results go
                // through the handler.
                String res = response.body().string();
                Log.w("hurry", "onResponse=" + res);

                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    // Code 200 leads to message 80, which shows a toast, sets result 18 and
                    // closes. Any other code sends the server's message with 2960.
                    if (code == 200) {
                        handler.sendEmptyMessage(80);
                    } else {
                        Message msg = new Message();
                        msg.what = 2960;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    // Unparsable JSON or a missing "code" field is reported the same way as a
                    // network failure.
                    Message msg = new Message();
                    msg.what = 2960;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 服务完成
     */
    private void serviceComplete() {
        // Every failure path (network, a non-200 code or bad JSON) sends 2220. Success sends 196,
        // which shows a toast, sets result 18 and closes the screen.
        String url = "https://api.tour-app.example/services/orderCustom/confirmOrderCustomOfUser.do?orderCode=" + firstInfo.getOrderCode() + MyTools.userIdAndToken(this);
        Log.w("hurry", "服务完成orderCode=" + firstInfo.getOrderCode());
        final Request request = new Request.Builder()
                .url(url)
                .build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2220);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse=" + res);

                try {
                    JSONObject object = new JSONObject(res);
                    int code = object.getInt("code");
                    if (code == 200) {
                        handler.sendEmptyMessage(196);
                    } else {
                        handler.sendEmptyMessage(2220);

                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(2220);
                    e.printStackTrace();
                }
            }
        });
    }

    // 请求行程详情
    private void getTripDetail() {
        // Success parses "result" into mAllInfo and sends 49. A network failure, a non-200 code or
        // a JSON error sends 147, which shows the reload placeholder.
        String Url = "https://api.tour-app.example/services/orderCustom/getOrderCustomOfJourney.do?orderCode=" + orderCode + MyTools.userIdAndToken(this);
        Log.w("hurry", "获取定制单  行程详情：orderCode=" + orderCode);
        final Request request = new Request.Builder()
                .url(Url)
                .build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reslut = response.body().string();
                Log.w("hurry", "行程详情 onResponse:" + reslut);

                try {
                    JSONObject object = new JSONObject(reslut);
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject objResult = object.getJSONObject("result");
                        // mAllInfo is assigned before message 49 is sent, so the handler sees the
                        // new data when it runs postUI.
                        mAllInfo = new Gson().fromJson(objResult.toString(), TripOrder_Info.class);
                        handler.sendEmptyMessage(49);
                    } else handler.sendEmptyMessage(147);

                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds every view field and registers the click listeners. It must run before any handler
     * message reaches setViews or postUI, which write to these fields. linGuideInfo stays local
     * because only its listener is needed.
     */
    private void initViews() {
        linCoupon = (LinearLayout) findViewById(R.id.lin_tripOrder_coupon);
        tvCouponFee = (TextView) findViewById(R.id.tv_tripOrder_couponprice);
        linTripfee = (LinearLayout) findViewById(R.id.lin_tripOrder_tripfee);
        tvTripfee = (TextView) findViewById(R.id.tv_tripOrder_tripfee);
        tvTripDivide = (TextView) findViewById(R.id.tvDivide_triporder_coupon2);
        linDiscount = (LinearLayout) findViewById(R.id.lin_triporde_discount);
        tvPrice1 = (TextView) findViewById(R.id.tv_triporde_price1);
        tvPrice2 = (TextView) findViewById(R.id.tv_triporde_price2);
        tvPrice3 = (TextView) findViewById(R.id.tv_triporde_price3);
        LinearLayout linGuideInfo = (LinearLayout) findViewById(R.id.lin_trip_guideInfo);
        tvCancel = (TextView) findViewById(R.id.tv_trip_cancel);
        linWaitpay = (LinearLayout) findViewById(R.id.lin_trip_waitpay);
        linHavepay = (LinearLayout) findViewById(R.id.lin_trip_havepay);
        listViewPay = (MyListView) findViewById(R.id.listView_trip_pay);
        listViewWaitpay = (MyListView) findViewById(R.id.listView_trip_waitpay);
        tvWaitFee = (TextView) findViewById(R.id.tv_trip_waitfee);
        tvHavePayfee = (TextView) findViewById(R.id.tv_trip_havePayfee);
        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        linLookTrip = (LinearLayout) findViewById(R.id.lin_trip_lookTrip);
        tvTotalFee = (TextView) findViewById(R.id.tv_trip_totalfee);
        tvState = (TextView) findViewById(R.id.tv_trip_state);
        tvName = (TextView) findViewById(R.id.tv_trip_name);
        tvOrderCode = (TextView) findViewById(R.id.tv_trip_ordercode);
        tvTravelDate = (TextView) findViewById(R.id.tv_trip_traveldate);
        tvRefundPolicy = (TextView) findViewById(R.id.tv_trip_refundpolicy);
        tvPayFee = (TextView) findViewById(R.id.tv_trip_payprice);
        tvPay = (TextView) findViewById(R.id.tv_trip_pay);
        ivIcon = (RoundImageView) findViewById(R.id.ivIcon_trip);
        findViewById(R.id.ivBack_trip_order).setOnClickListener(this);
        findViewById(R.id.iv_trip_order_kefu).setOnClickListener(this);
        findViewById(R.id.lin_trip_msg).setOnClickListener(this);
        findViewById(R.id.lin_trip_call).setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        linLookTrip.setOnClickListener(this);
        linGuideInfo.setOnClickListener(this);
    }

    /**
     * 联系客服
     */
    private void contactKefu() {
        StatusCode status = NIMClient.getStatus();
        // Same login check as msgGuide. Here the target is the support account MyConstant.kefu_1.
        if (status.toString().equals("LOGINED")) {
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
        } else {
            // Concatenating with "" turns the account into the String that doLogin expects.
            doLogin(MyConstant.kefu_1 + "");
        }
    }

    /**
     * 云信重新登陆
     */
    public void doLogin(final String id) {
        // 登陆
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo loginInfo) {
                        Log.w("hurry", "从新登陆：onSuccess");
                        // The chat opens only after a successful login. Failure and exception
                        // show a toast instead.
                        NimUIKit.startChatting(MycustomOrder_Trip_Activity.this, id, SessionTypeEnum.P2P, null, null, false);
                    }

                    @Override
                    public void onFailed(int i) {

                        Log.w("hurry", "从新登陆：onFailed");
                        MyTools.doToastShort(MycustomOrder_Trip_Activity.this, "联系客服失败，请稍后重试！");
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Log.w("hurry", "从新登陆：onException");
                        MyTools.doToastShort(MycustomOrder_Trip_Activity.this, "联系客服失败，请稍后重试！");

                    }
                };

        // 调用SDK登陆接口
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).
                setCallback(callback);
    }

    // 数据处理
    private void postUI(Message msg) {
        // Runs on the main thread through MyHandler, and is the only place where network results
        // reach the views.
        switch (msg.what) {
            case 49:
                // A result with no journey part is treated as a load failure by re-sending 147, so
                // setViews never runs with a null firstInfo.
                firstInfo = mAllInfo.getOrderCustomJourneyRsp();
                if (firstInfo != null) {
                    setViews();
                    // A successful load hides the reload placeholder.
                    linLoad.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessage(147);
                }
                break;
            case 80:
                MyTools.doToastShort(this, "退款成功！");
                setResult(18);
                finish();
                break;
            case 147:
                // Ends the loading animation if setViews has not already done so, then shows the
                // reload placeholder.
                if (loadingAnimManager != null) {
                    loadingAnimManager.showAnim(false);
                    loadingAnimManager = null;
                }
                linLoad.setVisibility(View.VISIBLE);

                break;
            case 196:
                MyTools.doToastShort(this, "服务已完成！");
                setResult(18);
                finish();
                break;

            case 2220:
                MyTools.doToastShort(this, "确认服务失败，请检查网络后重试！");
                break;
            case 2960:
                // Shows the server's message when sureRefund attached one, and the default
                // refund-failure text otherwise.
                MyTools.doToastShort(this, msg.obj instanceof String ? (String) msg.obj : "确认退款失败，请检查网络后重试！");
                break;
        }

    }

    /**
     * Holds the activity weakly, so a message that arrives after the activity has been collected
     * is dropped instead of keeping it alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MycustomOrder_Trip_Activity> mActivity;

        MyHandler(MycustomOrder_Trip_Activity activity) {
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

    // 监听后退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same navigation as the back icon in onClick. The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent;
            if (back_type != null && back_type.equals("homepage")) {
                intent = new Intent(this, MyOrders_Activity.class);
                intent.putExtra("from", 2);
                startActivity(intent);
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so that analytics pairs the start and end of
        // the page.
        MobclickAgent.onPageStart("定制订单>行程订单页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("定制订单>行程订单页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending messages stops postUI from touching views after destroy. The weak
        // reference alone would not stop it while the activity is still reachable.
        setContentView(R.layout.view_null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Caches a row's two TextViews in the row's tag, so recycled rows skip findViewById.
     */
    static class PersonHolder {
        TextView tvName, tvCode;
    }

    /**
     * Inner (non-static) so it can use the activity's getLayoutInflater. It keeps the list it is
     * given, with no copy.
     */
    class PersonsAdapter extends BaseAdapter {
        private List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> data;

        public PersonsAdapter(List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PersonHolder holder;
            View view;
            // Inflates only when there is no view to recycle. Otherwise it reuses the view and the
            // holder stored in its tag.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.item_plane_persons, null);
                holder = new PersonHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tvItem_plane_persons_name);
                holder.tvCode = (TextView) view.findViewById(R.id.tvItem_plane_persons_code);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (PersonHolder) view.getTag();
            }
            TripOrder_Info.CustomItemFeeDetailRspsOfPayBean info = data.get(position);
            holder.tvName.setText(info.getFeeName());
            // Shows the price followed by the yuan unit, for example a price of 120 as "120元".
            holder.tvCode.setText(info.getPrice() + "元");
            return view;


        }
    }
}
