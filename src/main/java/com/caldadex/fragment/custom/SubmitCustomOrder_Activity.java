/*
 * Shows a custom trip order's summary and fee breakdown, lets the user pick a coupon, and submits
 * the order. On create it starts a loading animation and calls getPageInfo, whose OkHttp callback
 * runs off the UI thread, fills the info fields and fee lists, then posts a message code to
 * MyHandler. postUI, on the UI thread, switches on that code to render the page (setViews), show
 * load failure, or handle the submit result from sureTripplan. fundAmount2 and waitPayFee are
 * computed in setViews, recomputed after a coupon is chosen, and fundAmount2 is sent with the
 * submit request, so the page must load before the coupon row or submit is used.
 */
package com.caldadex.fragment.custom;

import android.app.Activity;
import android.content.Intent;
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

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.fragment.mine.CouponSelect_Activity;
import com.caldadex.fragment.orders.MycustomOrder_Trip_Activity;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Mycustom_Detail_Info;
import com.caldadex.tools.infos.TripOrder_Info;
import com.caldadex.views.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message codes shared by the callbacks and postUI: 216 page loaded, 2220 page load failed, 49
 * order created, 147 order creation failed.
 */
public class SubmitCustomOrder_Activity extends Activity implements View.OnClickListener {

    private TextView tvName, tvAddress, tvMobile, tvDays, tvPersons, tvTag,tvStartAddress, tvStartDate;
    private TextView tvTotalFee1, tvTotalFee2, tvTotalFee3, tvCouponFee, tvTripfee, tvTotalFee, tvSubmit;
    private MyListView listViewAlreadyPay, listViewNoPay;
    private LinearLayout linHavePay, linNoPay,linLoad;
    /**
     * itemId and customId come from the launching Intent and default to 0 when absent; couponId
     * stays 0 until a coupon is chosen.
     */
    private int itemId,customId, couponId = 0;
    /**
     * Filled only by a successful submit response and passed on to the order detail screen.
     */
    private String orderCode = "";
    private Mycustom_Detail_Info.CustomOrderBriefRspBean info1;//订单简要响应：CustomOrderBriefRsp
    private Mycustom_Detail_Info.CustomItemBriefRspBean info4;//行程简要响应：CustomItemBriefRsp
    private List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> infoAlreadyPay;//已支付明细明细响应：CustomItemFeeDetailRspsOfPay
    private List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> infoNoPay;//未支付数组：CustomItemFeeDetailRspsOfWaitPay
    /**
     * Both start true and are only cleared when the server returns an empty array, which hides the
     * matching section in setViews.
     */
    private boolean havaNoPay = true, haveAlreadyPay = true;
    private LoadingAnimManager<SubmitCustomOrder_Activity> loadingAnimManager;//加载动画
    /**
     * Built during activity construction, so its messages are handled on the UI thread even though
     * the network callbacks post from OkHttp threads.
     */
    private final MyHandler handler = new MyHandler(this);
    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps queued or delayed messages from holding a finished activity in
         * memory; handleMessage drops the message once it has been collected.
         */
        private WeakReference<SubmitCustomOrder_Activity> mActivity;
        MyHandler(SubmitCustomOrder_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) mActivity.get().postUI(msg);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submit_customorder);

        // The animation is dismissed by the first message of any code reaching postUI.
        loadingAnimManager = new LoadingAnimManager<>(this);
        loadingAnimManager.showAnim(true);

        initViews();
        itemId = getIntent().getIntExtra("itemId", 0);
        customId = getIntent().getIntExtra("customId", 0);
        getPageInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The page id names which single view was tapped; each branch handles one view
            // registered in initViews.
            case R.id.ivBack_submitCustomOrder://返回按钮
                finish();
                break;
            case R.id.lin_submitCustomOrder_coupon://优惠券
                Intent intent = new Intent(this, CouponSelect_Activity.class);
                intent.putExtra("type", 4);
                // Sends the waiting-to-pay fee before any fund deduction, so the coupon screen
                // sees the full amount due; 280 is the request code onActivityResult checks.
                intent.putExtra("totalFee", "" + info4.getWaitPayFee());
                intent.putExtra("couponId", couponId);
                startActivityForResult(intent, 280);
                break;
            case R.id.tv_submitCustomOrder_submit://提交
                // Disabled to stop a second submit while the request is in flight; postUI
                // re-enables it on code 49 or 147.
                tvSubmit.setClickable(false);
                sureTripplan();
                break;
            default:
                break;
        }
    }
    /**
     * fundAmount is the fund balance from the server, fundAmount2 the part of it actually applied
     * to this order, and waitPayFee what is left to pay after deductions.
     */
    private float fundAmount = 0, fundAmount2 = 0, waitPayFee = 0;
    private void setViews() {
        if (info1 != null) {
            tvName.setText(info1.getCustomerName());
            tvAddress.setText(info1.getDestination());
            tvMobile.setText(info1.getMobile());
            tvDays.setText(info1.getPlayDay() + "天");
            tvPersons.setText(info1.getAdultNum()+"个成人,"+info1.getChildrenNum()+"个儿童");
            tvTag.setText(info1.getTag());
            tvStartAddress.setText(TextUtils.isEmpty(info1.getStartAddress())?"无":info1.getStartAddress());
            // A start date of 0 means none and shows the fallback text instead of a formatted
            // date.
            tvStartDate.setText(info1.getStartDate()==0?"无": MyTools.initDate("yyyy-MM-dd",info1.getStartDate()));
        }
        if (info4 != null) {
            tvTotalFee1.setText("总价 : " + info4.getTotalFee());
            tvTotalFee2.setText("合计 : " + info4.getWaitPayFee());
            tvTotalFee3.setText("合计 : " + info4.getPayFee());
            fundAmount = info4.getFundAmount();
            // Clamps the applied fund to the amount due: with 300 waiting and a balance of 500,
            // fundAmount2 becomes 300; with a balance of 120 it stays 120.
            if (fundAmount >= info4.getWaitPayFee()) fundAmount2 = info4.getWaitPayFee();
            else fundAmount2 = fundAmount;
            waitPayFee = MyTools.subFloat(info4.getWaitPayFee(), fundAmount2);
            tvTripfee.setText("-￥" + fundAmount2);
            tvTotalFee.setText("￥" + waitPayFee);
        }
        // Each section gets a fresh adapter over the list filled in getPageInfo, or is hidden when
        // the server sent no rows for it.
        if (haveAlreadyPay) listViewAlreadyPay.setAdapter(new PersonsAdapter(infoAlreadyPay));
        else linHavePay.setVisibility(View.GONE);
        if (havaNoPay) listViewNoPay.setAdapter(new PersonsAdapter(infoNoPay));
        else linNoPay.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data Intent, such as leaving the coupon screen without a result, keeps the
        // previous coupon and totals; resultCode itself is not checked.
        if (requestCode == 280 && data != null) {
            int price = data.getIntExtra("price", 0);
            couponId = data.getIntExtra("couponId", 0);
            Log.w("hurry", "price = " + price + "   couponId = " + couponId);
            tvCouponFee.setText("-￥" + price);
            float allFee = info4.getWaitPayFee();
            // The fund is capped so fund plus coupon never exceed the amount due: with 300 due and
            // a 50 coupon, a 200 balance is applied in full (250 <= 300), while a 500 balance is
            // cut to 250.
            if (fundAmount+price <= allFee) fundAmount2 = fundAmount;
            else fundAmount2 = allFee - price;
            // The coupon price is passed as a third deduction alongside the applied fund.
            waitPayFee = MyTools.subFloat(allFee, fundAmount2, (float) price);
            tvTripfee.setText("-￥" + fundAmount2);
            tvTotalFee.setText("￥" + waitPayFee);
        }
    }


    /**
     * Renders each fee line as its name and price followed by the yuan unit; used for both the
     * paid and unpaid lists.
     */
    class PersonsAdapter extends BaseAdapter {
        private List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> data;
        PersonsAdapter(List<TripOrder_Info.CustomItemFeeDetailRspsOfPayBean> data) {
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
            return position;
        }
        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            PersonHolder holder;
            // Reuses the row view and its cached holder when the list recycles one, so
            // findViewById runs only for newly inflated rows.
            if (cv == null) {
                cv = getLayoutInflater().inflate(R.layout.item_plane_persons, parent, false);
                holder = new PersonHolder();
                holder.tvName = (TextView) cv.findViewById(R.id.tvItem_plane_persons_name);
                holder.tvCode = (TextView) cv.findViewById(R.id.tvItem_plane_persons_code);
                cv.setTag(holder);
            } else {
                holder = (PersonHolder) cv.getTag();
            }
            TripOrder_Info.CustomItemFeeDetailRspsOfPayBean info = data.get(position);
            holder.tvName.setText(info.getFeeName());
            holder.tvCode.setText(info.getPrice() + "元");
            return cv;
        }
    }

    static class PersonHolder {
        TextView tvName;
        TextView tvCode;
    }

    private void getPageInfo() {
        // Fresh lists on each call so rows from an earlier load are not duplicated.
        infoAlreadyPay = new ArrayList<>();
        infoNoPay = new ArrayList<>();
        // the user id and token are appended after logging so they never reach the log
        String path = "https://api.tour-app.example/services/customorder/getCustomOfJourney.do?itemId=" + itemId;
        String url = path + MyTools.userIdAndToken(this);
        Log.w("hurry", "获取该页面信息：url=" + path);
        final Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(2220);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; results are stored in fields and rendering is
                // left to postUI through code 216.
                String reslut = response.body().string();
                Log.w("hurry", "获取该页面信息:onResponse =" + reslut);
                try {
                    JSONObject object = new JSONObject(reslut);
                    int code = object.getInt("code");
                    // Any non-200 code is treated as a load failure and the server message is
                    // attached to the message.
                    if (code == 200) {
                        JSONObject objAll = object.getJSONObject("result");
                        // getJSONObject and getJSONArray throw JSONException when a key is
                        // missing, which falls through to the 2220 failure branch.
                        info1 = new Gson().fromJson(objAll.getJSONObject("customOrderBriefRsp").toString(), Mycustom_Detail_Info.CustomOrderBriefRspBean.class);
                        info4 = new Gson().fromJson(objAll.getJSONObject("customItemBriefRsp").toString(), Mycustom_Detail_Info.CustomItemBriefRspBean.class);
                        JSONArray arrayAlready = objAll.getJSONArray("customItemFeeDetailRspsOfPay");
                        JSONArray arrayNo = objAll.getJSONArray("customItemFeeDetailRspsOfWaitPay");
                        // An empty array only clears the flag, leaving the list empty; a non-empty
                        // one is decoded element by element with Gson.
                        if (arrayAlready.length() == 0) haveAlreadyPay = false;
                        else {
                            for (int i = 0; i < arrayAlready.length(); i++) {
                                TripOrder_Info.CustomItemFeeDetailRspsOfPayBean feeInfo = new Gson().fromJson(arrayAlready.getJSONObject(i).toString(), TripOrder_Info.CustomItemFeeDetailRspsOfPayBean.class);
                                infoAlreadyPay.add(feeInfo);
                            }
                        }
                        if (arrayNo.length() == 0) havaNoPay = false;
                        else {
                            for (int i = 0; i < arrayNo.length(); i++) {
                                TripOrder_Info.CustomItemFeeDetailRspsOfPayBean feeInfo = new Gson().fromJson(arrayNo.getJSONObject(i).toString(), TripOrder_Info.CustomItemFeeDetailRspsOfPayBean.class);
                                infoNoPay.add(feeInfo);
                            }
                        }
                        handler.sendEmptyMessage(216);
                    } else {
                        Message msg = new Message();
                        msg.what = 2220;
                        // The 2220 branch in postUI does not read msg.obj, so this text is not
                        // shown.
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(2220);
                    e.printStackTrace();
                }
            }
        });
    }

    private void sureTripplan() {

        // A missing or non-positive coupon id is sent as 0.
        String s = couponId <= 0 ? "0" : "" + couponId;
        // the user id and token are appended after logging so they never reach the log
        String path = "https://api.tour-app.example/services/orderCustom/createOrderCustomOfJourney.do?customId=" + customId + "&itemId=" + itemId + "&fundAmount=" + fundAmount2 + "&couponId=" + s;
        String url = path + MyTools.userIdAndToken(this);
        Log.w("hurry", "确认行程：url=" + path);
        final Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String reslut = response.body().string();
                Log.w("hurry", "onResponse:" + reslut);
                try {
                    JSONObject object = new JSONObject(reslut);
                    int code = object.getInt("code");
                    if (code == 200) {
                        // The result field holds the new order code, read before code 49 opens the
                        // detail screen.
                        orderCode = object.getString("result");
                        handler.sendEmptyMessage(49);
                    } else {
                        Message msg = new Message();
                        msg.what = 147;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    // A network failure, a non-200 code and an unparsable body all end in code
                    // 147, which re-enables the submit button.
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tv_submitCustomOrder_name);
        tvAddress = (TextView) findViewById(R.id.tv_submitCustomOrder_address);
        tvMobile = (TextView) findViewById(R.id.tv_submitCustomOrder_mobile);
        tvDays = (TextView) findViewById(R.id.tv_submitCustomOrder_days);
        tvPersons = (TextView) findViewById(R.id.tv_submitCustomOrder_persons);
        tvTag = (TextView) findViewById(R.id.tv_submitCustomOrder_tag);
        tvStartAddress = (TextView) findViewById(R.id.tv_submitCustomOrder_startAddress);
        tvStartDate = (TextView) findViewById(R.id.tv_submitCustomOrder_startDate);

        tvTotalFee1 = (TextView) findViewById(R.id.tv_submitCustomOrder_totalFee1);
        tvTotalFee2 = (TextView) findViewById(R.id.tv_submitCustomOrder_totalFee2);
        tvTotalFee3 = (TextView) findViewById(R.id.tv_submitCustomOrder_totalFee3);

        listViewAlreadyPay = (MyListView) findViewById(R.id.listView_submitCustomOrder_alreadyPay);
        listViewNoPay = (MyListView) findViewById(R.id.listView_submitCustomOrder_noPay);
        linHavePay = (LinearLayout) findViewById(R.id.lin_submitCustomOrder_havePay);
        linNoPay = (LinearLayout) findViewById(R.id.lin_submitCustomOrder_noPay);
        LinearLayout linCoupon = (LinearLayout) findViewById(R.id.lin_submitCustomOrder_coupon);

        tvCouponFee = (TextView) findViewById(R.id.tv_submitCustomOrder_couponFee);
        tvTripfee = (TextView) findViewById(R.id.tv_submitCustomOrder_tripfee);
        tvTotalFee = (TextView) findViewById(R.id.tv_submitCustomOrder_totalFee);
        tvSubmit = (TextView) findViewById(R.id.tv_submitCustomOrder_submit);
        // Shown when loading fails and hidden once the page renders.
        linLoad=(LinearLayout)findViewById(R.id.linLoad_submitCustomOrder_detail);

        // All three clickable views share this activity as listener and are told apart in onClick.
        findViewById(R.id.ivBack_submitCustomOrder).setOnClickListener(this);
        linCoupon.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    private void postUI(Message msg) {
        // Cleared after the first message so the animation is hidden only once, whichever request
        // answers first.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
        switch (msg.what) {
            case 49:
                tvSubmit.setClickable(true);
                // Code 49 is only ever sent as an empty message, so the default success text is
                // shown.
                MyTools.doToastLong(this, msg.obj == null ? "确认成功，即将进入订单详情.." : msg.obj.toString());
                // The 1200 ms delay lets the toast be read before the detail screen opens and this
                // activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SubmitCustomOrder_Activity.this, MycustomOrder_Trip_Activity.class);
                        intent.putExtra("orderCode", orderCode);
                        intent.putExtra("customId", customId);
                        intent.putExtra("back_type", "homepage");
                        // finish follows right away, so no result for request code 18 comes back
                        // to this activity.
                        startActivityForResult(intent, 18);
                        finish();
                    }
                }, 1200);
                break;
            case 147:
                tvSubmit.setClickable(true);
                MyTools.doToastLong(this, msg.obj == null ? "提交失败，请稍后重试！" : msg.obj.toString());
                break;
            case 216:
                setViews();
                linLoad.setVisibility(View.GONE);
                break;
            case 2220:
                // The server message attached to 2220 is ignored here; only the load panel is
                // shown.
                linLoad.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same page name so the analytics library can pair them.
        MobclickAgent.onPageStart("提交私人订制订单");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("提交私人订制订单");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages and the delayed navigation Runnable, so nothing opens a screen or
        // touches views after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
