/*
 * Shows a pickup or drop-off order handed in by the caller, lets the user apply a coupon, and
 * submits the order as JSON. onCreate reads the order, and initViews fills the screen and computes
 * the first split of the price. A coupon result from the selection screen recomputes that split.
 * Submitting shows a blocking progress dialog and posts packData(). The HTTP callbacks send a
 * message to MyHandler, and postUI then re-enables the button and opens either the payment-success
 * screen or the payment-type screen.
 */
package com.caldadex.fragment.roborder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.PaySecess_Activity;
import com.caldadex.fragment.homepage.PayType_Activity;
import com.caldadex.fragment.mine.CouponSelect_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.infos.FlightIno;
import com.caldadex.tools.infos.PickupOrderInfo;
import com.caldadex.tools.infos.SelectAirportInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPickupOrder extends Activity implements View.OnClickListener,
        OKHttpHelper.OkHttpListener {
    private TextView tvCoupon, tvTripfee, tvPrice1, tvPrice2, tvPrice3, tvSubmit, tvTotalFee;
    private LinearLayout linTopTip;
    private ProgressDialog dialog;
    private OKHttpHelper<SubmitPickupOrder> okHttpHelper;
    private BroadcastReceiver receiver = null;

    // 数据字段
    private float mTotalFee = 0, waitPayFee = 0, fundAmount = 0, fundAmount2 = 0;
    /**
     * Both stay 0 until a coupon result arrives. couponId is sent with the order and handed back
     * to the coupon screen on the next selection.
     */
    private int couponId = 0, coupomPrice = 0;

    // 父界面传递的数据对象
    private PickupOrderInfo orderInfo;
    /**
     * initViews sets only one of flightIno and airportInfo, depending on the order type. packData
     * reads the same one, so submitting only works after initViews has run with a non-null order.
     */
    private FlightIno flightIno;
    private SelectAirportInfo airportInfo;

    /**
     * The handler holds the activity only weakly, so a network reply that arrives after the page
     * is collected is dropped instead of touching dead views.
     */
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private WeakReference<SubmitPickupOrder> mActivity;

        MyHandler(SubmitPickupOrder activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Runs on the main thread, because the handler is created along with the activity, so
         * postUI may touch views directly.
         */
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_submitpickuporder);
        // The order may be null. initViews and both order-dependent click cases check for null, so
        // a missing order leaves the screen unfilled and makes the coupon and submit clicks do
        // nothing.
        orderInfo = (PickupOrderInfo) getIntent().getSerializableExtra("data");
        initViews();
        // The receiver registered here is unregistered in onDestroy.
        initReceiver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_submitorder:
                MyTools.UMengPoint(getApplicationContext(), "event_click_cancelsubmitorder");
                finish();
                break;
            case R.id.lin_submitorder_coupon:
                if (orderInfo == null) {
                    break;
                }
                MyTools.UMengPoint(getApplicationContext(), "event_click_selectcoupon");
                Intent intentC = new Intent(this, CouponSelect_Activity.class);
                intentC.putExtra("type", 6); // 接送机
                // The coupon screen gets the full order price, not the amount left after the
                // deduction. Its answer comes back through onActivityResult.
                intentC.putExtra("totalFee", String.valueOf(orderInfo.getPickupPrice()));
                intentC.putExtra("couponId", couponId);
                startActivityForResult(intentC, 560);
                break;
            case R.id.tv_submitorder_submit:
                if (orderInfo == null) {
                    break;
                }
                // showDialog(1) builds the progress dialog through onCreateDialog on first use,
                // and postUI dismisses that same instance. Making the button unclickable blocks a
                // second submit while the request is running.
                showDialog(1);
                MyTools.UMengPoint(getApplicationContext(), "event_click_submitorder");
                tvSubmit.setClickable(false);
                doNetWork();
                break;
            case R.id.iv_pickuporder_delTip:
                linTopTip.setVisibility(View.GONE);
                break;
        }
    }

    private void doNetWork() {
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        // This is the only request the screen sends, so the callbacks ignore the tag.
        okHttpHelper.postJson("https://api.app.example/services/orderPickup/submitAirportPickupOrder.do", packData(), this, 1);
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        Log.w("hurry", "onPostOk:" + "url = " + url + "\nresult = " + result);
        try {
            // The server's "result" field is taken as the order code. If the field is missing,
            // getString throws, and the user gets the generic failure toast through message 147.
            String orderCode = result.getString("result");
            Message msg = handler.obtainMessage();
            msg.what = 49;
            msg.obj = orderCode;
            handler.sendMessage(msg);
        } catch (JSONException e) {
            // Message 147 carries no obj, so postUI falls back to the default network-error text.
            handler.sendEmptyMessage(147);
            e.printStackTrace();
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        handler.sendEmptyMessage(147);
        Log.w("hurry", "onPostOk:" + "url = " + url + "\nresult = " + e);
    }

    private String packData() {
        String cityName, airline, cityCode, departure;
        // Order type 6 is a pickup: the flight's arrival airport is the departure and the chosen
        // place is the destination. For any other type the chosen place is the departure and the
        // airport is the destination, with an empty airline and flight number.
        if (orderInfo.getOrderType() == 6) {
            cityName = flightIno.getCityName();
            airline = flightIno.getAirline();
            cityCode = flightIno.getCityCode();
            departure = flightIno.getEndAirport();
        } else {
            cityName = airportInfo.getCityName();
            airline = "";
            cityCode = airportInfo.getCityCode();
            departure = orderInfo.getArrivePlaceInfo().getPlaceName();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("adultNum", orderInfo.getManNum());
            object.put("airline", airline);
            object.put("childrenNum", orderInfo.getChildNum());
            object.put("cityCode", cityCode);
            object.put("couponId", couponId);
            object.put("dayOfWeek", "");
            object.put("departure", departure);
            object.put("destination", orderInfo.getOrderType() == 6 ? orderInfo.getArrivePlaceInfo().getPlaceName() : airportInfo.getAirportName());
            // discountedPrice carries the amount still to pay, and fundAmount carries the capped
            // fundAmount2 rather than the raw value read from the order.
            object.put("discountedPrice", waitPayFee);
            object.put("distance", orderInfo.getDistance());
            object.put("duration", orderInfo.getDuration());
            object.put("flightNo", orderInfo.getOrderType() == 6 ? flightIno.getFlightNo() : "");
            object.put("fundAmount", fundAmount2);
            object.put("itemSit", orderInfo.getItemSit());
            object.put("orderType", orderInfo.getOrderType());
            object.put("remark", orderInfo.getRemark());
            object.put("startDate", orderInfo.getStartTime());
            object.put("token", MyTools.getUserToken(this));
            object.put("totalFee", orderInfo.getPickupPrice());
            object.put("userId", MyTools.getUserId(this));
            Log.w("hurry", "cityName = " + cityName);
            // A null or empty city name is sent as an empty string, so the key is always present
            // in the request.
            cityName = TextUtils.isEmpty(cityName) ? "" : cityName;
            object.put("cityName", cityName);
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still serialized and sent.
            e.printStackTrace();
        }
        return object.toString();
    }

    private void initReceiver() {
        // Lets another screen close this one by broadcasting the close action; the filter admits
        // only that action.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "评价条数广播");
                if (intent.getAction().equals("receive_close_orderpage")) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_close_orderpage");
        registerReceiver(receiver, filter);
    }

    private void setPriceView() {
        tvTripfee.setText("-￥" + fundAmount2);
        tvPrice1.setText("订单 ￥" + mTotalFee);
        // The discount line adds the capped deduction to the coupon value. tvTotalFee's text is
        // later passed on unchanged to the payment screen.
        tvPrice2.setText("优惠 ￥" + (fundAmount2 + coupomPrice));
        tvPrice3.setText("待支付 ￥" + waitPayFee);
        tvTotalFee.setText("￥" + waitPayFee);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This matches the result code, not the request code, so the coupon screen must answer
        // with 560. Any other result, including a cancel, leaves the prices unchanged.
        if (resultCode == 560) {
            coupomPrice = data.getIntExtra("price", 0);
            couponId = data.getIntExtra("couponId", 0);
            Log.w("hurry", "price = " + coupomPrice + "   couponId = " + couponId);
            tvCoupon.setText("-￥" + coupomPrice);
            // 获取抽点后的抽点
            fundAmount2 = fundAmount + coupomPrice <= mTotalFee ? fundAmount
                    : mTotalFee - coupomPrice;
            waitPayFee = MyTools.subFloat(mTotalFee, fundAmount2,
                    coupomPrice);

            setPriceView();
        }
    }

    private void initViews() {
        linTopTip = (LinearLayout) findViewById(R.id.lin_pickuporder_topTip);
        ImageView ivDelTip = (ImageView) findViewById(R.id.iv_pickuporder_delTip);
        TextView tvName, tvAircode, tvAirport, tvArriveTime, tvAirport2, tvArrivePlace,
                tvCartype, tvMembers, tvRemark, tvAirportTitle, tvPlaceTitle, tvGoTime;
        tvName = (TextView) findViewById(R.id.tv_robOrder_name);

        tvAircode = (TextView) findViewById(R.id.tv_robOrder_aircode);
        tvAirport = (TextView) findViewById(R.id.tv_robOrder_airport);
        tvArriveTime = (TextView) findViewById(R.id.tv_robOrder_time);
        tvAirport2 = (TextView) findViewById(R.id.tv_robOrder_airport2);

        tvArrivePlace = (TextView) findViewById(R.id.tv_robOrder_place);
        tvCartype = (TextView) findViewById(R.id.tv_robOrder_cartype);
        tvMembers = (TextView) findViewById(R.id.tv_robOrder_numbers);
        tvRemark = (TextView) findViewById(R.id.tv_robOrder_remark);

        LinearLayout linAirportInfo = (LinearLayout) findViewById(R.id.lin_roborder_airportInfo);
        tvAirportTitle = (TextView) findViewById(R.id.tv_robOrder_airportTitle);
        tvPlaceTitle = (TextView) findViewById(R.id.tv_robOrder_placeTitle);
        LinearLayout linGoTime = (LinearLayout) findViewById(R.id.lin_robOrder_goTime);
        tvGoTime = (TextView) findViewById(R.id.tv_robOrder_goTime);

        LinearLayout linCoupon = (LinearLayout) findViewById(R.id.lin_submitorder_coupon);
        tvCoupon = (TextView) findViewById(R.id.tv_submitorder_coupon);
        tvTripfee = (TextView) findViewById(R.id.tv_submitorder_tripfee);
        tvPrice1 = (TextView) findViewById(R.id.tv_submitorder_price1);
        tvPrice2 = (TextView) findViewById(R.id.tv_submitorder_price2);
        tvPrice3 = (TextView) findViewById(R.id.tv_submitorder_price3);
        tvSubmit = (TextView) findViewById(R.id.tv_submitorder_submit);
        TextView tvRefundType = (TextView) findViewById(R.id.tv_submitorder_refundType);
        TextView tvRefund = (TextView) findViewById(R.id.tv_submitorder_refund);
        TextView tvFeeEx = (TextView) findViewById(R.id.tv_submitorder_feeExp);
        tvTotalFee = (TextView) findViewById(R.id.tv_submitorder_totalFee);

        tvRefundType.setVisibility(View.GONE);
        findViewById(R.id.ivBack_submitorder).setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        linCoupon.setOnClickListener(this);
        ivDelTip.setOnClickListener(this);

        if (orderInfo != null) {
            // Type 6 selects the pickup layout with flight details; any other type is treated as
            // drop-off. getFlightIno is cast to a different class in each branch, so the stored
            // object must match the order type.
            String title = orderInfo.getOrderType() == 6 ? "接机" : "送机";
            StringBuilder builder = new StringBuilder();
            builder.append(title).append("服务");
            tvName.setText(builder);
            if (orderInfo.getOrderType() == 6) {
                flightIno = (FlightIno) orderInfo.getFlightIno();
                tvAircode.setText(flightIno.getFlightNo());
                tvAirport.setText(flightIno.getAirline());
                tvArriveTime.setText(flightIno.getEndTime() + " 降落");
                tvAirport2.setText(flightIno.getEndAirport());
            } else { // 送机
                airportInfo = (SelectAirportInfo) orderInfo.getFlightIno();
                tvAirport2.setText(airportInfo.getAirportName());

                linAirportInfo.setVisibility(View.GONE);
                tvAirportTitle.setText("送达机场");
                tvPlaceTitle.setText("出发地");

                linGoTime.setVisibility(View.VISIBLE);
                tvGoTime.setText(MyTools.initDate("yyyy-MM-dd HH:mm", orderInfo.getStartTime()));
            }
            tvArrivePlace.setText(orderInfo.getArrivePlaceInfo().getPlaceName());
            tvCartype.setText(orderInfo.getItemSit() + "座");
            StringBuilder builder2 = new StringBuilder();
            builder2.append(orderInfo.getManNum())
                    .append("名成人  ")
                    .append(orderInfo.getChildNum())
                    .append("名儿童");
            tvMembers.setText(builder2);
            tvRemark.setText(TextUtils.isEmpty(orderInfo.getRemark()) ? "无" : orderInfo.getRemark());

            fundAmount = orderInfo.getRefundPrice();
            mTotalFee = orderInfo.getPickupPrice();
            // An '&' in the server text marks a line break.
            tvRefund.setText(orderInfo.getRefundPolicy().replaceAll("&", "\n"));
            tvFeeEx.setText(orderInfo.getFeeDescription().replaceAll("&", "\n"));
            // 获取抽点后的抽点
            fundAmount2 = fundAmount >= mTotalFee ? mTotalFee
                    : fundAmount;
            waitPayFee = MyTools.subFloat(mTotalFee, fundAmount2);
            setPriceView();
        }
    }

    /**
     * Runs for both success and failure, so the button and dialog are restored before branching.
     */
    private void postUI(Message msg) {
        tvSubmit.setClickable(true);
        dialog.dismiss();
        switch (msg.what) {
            case 49:
                Intent intent;
                // When nothing is left to pay, the payment step is skipped: the success screen
                // opens and this page finishes. Otherwise the payment-type screen gets the order
                // code and the displayed amount string, currency sign included.
                if (waitPayFee <= 0) {
                    intent = new Intent(this, PaySecess_Activity.class);
                    intent.putExtra("guideId", 7);
                    finish();
                } else {
                    intent = new Intent(this, PayType_Activity.class);
                    intent.putExtra("orderCode", msg.obj.toString());
                    intent.putExtra("guideId", 7);
                    intent.putExtra("totalFee", tvTotalFee.getText().toString());
                }
                startActivity(intent);
                break;
            case 147: // 失败
                MyTools.doToastShort(SubmitPickupOrder.this, msg.obj == null ? "网络出错，请检查网络后重试" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // One non-cancelable dialog is built once and returned for every id, so the user cannot
        // close it while the request is in flight.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setTitle("提示");
            dialog.setMessage("正在提交订单中..");
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each analytics page start here is paired with the page end in onPause.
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
        // Drops any queued result messages so that postUI cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
