/*
 * Shows the visitor's orders as a paged pull-to-refresh list, and sends taps and cancel requests
 * on to screens chosen by order type. Each network call is an asynchronous OkHttp request. Its
 * callback parses the JSON on a background thread and posts a numbered Message to a weakly
 * referenced Handler. The Handler's postUI switch then updates the views on the main thread. The
 * fields allInfos, page and LOAD_MORE tie the request side to the result side: refresh clears the
 * list and resets page to 1, and load-more advances page. Cancelling can first fetch a refund
 * amount before the confirm dialog opens, and broadcasts can start a list refresh or a visa
 * mailing-address lookup.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v7.widget.RecyclerView;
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

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.caldadex.MainActivity;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.RecycleMyOrders_Adapter;
import com.caldadex.fragment.orders.MycustomOrder_Activity;
import com.caldadex.fragment.orders.VisaOrders_Activity;
import com.caldadex.fragment.orders.WifiOrderDetail;
import com.caldadex.fragment.roborder.RobOrderDetail_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.MyOrderList_Info;
import com.caldadex.tools.infos.OrderApply_Info;
import com.caldadex.tools.infos.OrderCancelBriefRsp;
import com.caldadex.tools.infos.OrderListGuide_Info;
import com.caldadex.tools.infos.OrderService_Info;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrders_Activity extends Activity implements OnClickListener {
    /**
     * Backing list for the adapter, passed by reference in setListView. It is cleared on refresh,
     * appended in postUI case 49, and its size decides whether load-more stays enabled.
     */
    private List<MyOrderList_Info> allInfos;
    /**
     * applyInfo is scratch space reused while parsing, so after a page is parsed it holds the last
     * item's apply info, which postUI reads for timeNow. cancelInfo is the order whose cancel
     * button was tapped; showCancelDailog reads it, so it must be assigned before the dialog is
     * shown, directly or after the refund-amount request.
     */
    private OrderApply_Info applyInfo, cancelInfo;
    private OrderListGuide_Info guideInfo;
    private OrderCancelBriefRsp orderCancelBriefRsp;
    private LinearLayout linLoad;
    private ImageView ivLoad;
    private TextView tvNullOrFalse;
    /**
     * Rebuilt as a new list for each parsed item, so every MyOrderList_Info keeps its own service
     * list.
     */
    private List<OrderService_Info> servicesInfos;
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerView recyclerOrders;
    private RecyclerAdapterWithHF mAdapter;
    /**
     * Static, so it holds one value per class rather than per screen. It is overwritten with the
     * server's current date on each successful page load.
     */
    public static long timeNow = 0L;
    /**
     * Handled in postUI only by logging; no list reload happens on this code.
     */
    public static final int TIME_DOWN_FINISH = 105;
    /**
     * Sent by getRefundPrice. postUI's switch uses the literal 60, so the constant and the case
     * label must stay equal.
     */
    public final int GET_REFUND_PRICE_OK = 60;
    /**
     * Sent by getRefundPrice on network failure, a non-200 code or malformed JSON. It matches the
     * literal case 75 in postUI.
     */
    public final int GET_REFUND_PRICE_FALSE = 75;
    private OkHttpClient client = null;
    /**
     * Set once any load-more has begun. While it is true, postUI also calls loadMoreComplete, and
     * a failed page only rolls page back instead of replacing the list with the error view.
     */
    public boolean LOAD_MORE = false;
    private ProgressDialog dialog = null;
    private BroadcastReceiver receiver = null;
    private boolean hasPay = false;
    /**
     * One-based page number sent to the server. postUI treats a full page as 10 items when
     * deciding whether more pages may exist.
     */
    private int page = 1;
    /**
     * Read once from the launching intent in onCreate. The back button in onClick and the back key
     * in onKeyDown both check it.
     */
    private int from = 0;//标示从哪个页面跳过来，2时返回会先打开首页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myorders);
        client = ((MyApplication) getApplication()).getClient();
        from = getIntent().getIntExtra("from", 0);
        // initViews must run before setListView: it creates allInfos and finds recyclerOrders, and
        // setListView passes both to the adapter.
        initViews();
        // Registered here and unregistered in onDestroy, so the two calls pair over the activity's
        // lifetime.
        initReceicer();
        setListView();
    }

    private void initReceicer() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A refresh broadcast reloads the list at once and also sets hasPay, which makes
                // the next onResume rebuild the adapter.
                if (intent.getAction().equals("receive_reflesh_orderlist")) {//接收到刷新列表的广播
                    Log.w("hurry", "收到刷新列表的广播");
                    mPtrFrame.autoRefresh();
                    hasPay = true;
                } else if (intent.getAction().equals("receive_visa_address")) {//接收到查看寄件地址的广播
                    // The order code travels as the "orderCode" string extra; a missing extra
                    // reaches getVisaAddress as null.
                    String _code = intent.getStringExtra("orderCode");
                    Log.w("hurry", "查看寄件地址广播：" + _code);
                    getVisaAddress(_code);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_reflesh_orderlist");
        filter.addAction("receive_visa_address");
        registerReceiver(receiver, filter);
    }

    private void getVisaAddress(String orderCode) {
        // The order code is passed through Uri.encode so that reserved characters cannot break the
        // query. The suffix from MyTools.userIdAndToken is appended unchanged.
        String _url = "https://api.orders.example/services/ordervisa/getVisaCompanyAddress.do?orderCode=" + Uri.encode(orderCode)
                + MyTools.userIdAndToken(MyOrders_Activity.this);
        Log.w("hurry", "查询寄件地址orderCode=" + orderCode);
        Request request = new Request.Builder().url(_url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "查询寄件地址:onFailure");
                handler.sendEmptyMessage(36);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's worker thread, so only a Message crosses to the UI. The
                // "result" object goes out as code 35; a non-200 code or unparsable body sends 36.
                String request = response.body().string();
                Log.w("hurry", "查询寄件地址:" + request);
                JSONObject object;
                try {
                    object = new JSONObject(request);
                    if (object.getInt("code") == 200) {
                        Message msg = new Message();
                        msg.obj = object.getJSONObject("result");
                        msg.what = 35;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(36);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(36);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        linLoad = (LinearLayout) findViewById(R.id.linLoad_myOrders);
        ivLoad = (ImageView) findViewById(R.id.ivLoad_myOrders);
        tvNullOrFalse = (TextView) findViewById(R.id.tvNull_myOrders);
        allInfos = new ArrayList<MyOrderList_Info>();
        recyclerOrders = (RecyclerView) findViewById(R.id.recycler_myOrders);
        MyTools.setRecyclerLin(MyOrders_Activity.this, recyclerOrders);
        findViewById(R.id.ivBack_myorders).setOnClickListener(this);
    }

    private void setPtr() {
        mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.ptr_myorder);
        // The header stays visible while refreshing. Load-more starts enabled, and postUI later
        // turns it off once a page comes back short.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(true);
        mPtrFrame.setAutoLoadMoreEnable(true);
        if (mPtrFrame != null) {
            // The first refresh is posted 100 ms later instead of started directly. The PTR
            // handler below is attached in this same call, so it is in place when the delayed
            // autoRefresh fires.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("hurry", "onRefreshBegin");
                // Clearing the list and resetting page before the request means the first page
                // replaces the old rows instead of being appended to them.
                allInfos.clear();
                page = 1;
                getOrdersList();
            }
        });
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // page is advanced before the request. If it fails, postUI case 147 steps page
                // back so the same page is asked for again next time.
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                page++;
                getOrdersList();
            }
        });
    }

    private void setListView() {
        // The adapter shares allInfos, the handler, the client and the current dialog field. Rows
        // therefore reflect whatever postUI adds to allInfos once mAdapter is notified.
        RecycleMyOrders_Adapter orders_adapter = new RecycleMyOrders_Adapter(MyOrders_Activity.this,
                allInfos, handler, ((MyApplication) getApplication()).getClient(), dialog);
        orders_adapter.setOnItemClick(new RecycleMyOrders_Adapter.OnItemClick() {
            @Override
            public void onItemClick(MyOrderList_Info info, int position) {
                // The order type picks the detail screen. Types with no branch here, such as 3 or
                // 5, make a tap do nothing.
                int orderType = info.getApplyInfos().getOrderType();
                if (orderType == 0) {
                    Intent intent = new Intent(MyOrders_Activity.this, OrderDetail_Activity.class);
                    intent.putExtra("orderCode", info.getApplyInfos().getOrderCode());
                    intent.putExtra("totalFee", info.getApplyInfos().getAmount());
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else if (orderType == 1) {//签证类型
                    Intent intentVisa = new Intent(MyOrders_Activity.this, VisaOrders_Activity.class);
                    intentVisa.putExtra("orderCode", info.getApplyInfos().getOrderCode());
                    intentVisa.putExtra("from", 1);
                    startActivity(intentVisa);
                } else if (orderType == 2) {//wifi类型
                    Intent intentVisa = new Intent(MyOrders_Activity.this, WifiOrderDetail.class);
                    intentVisa.putExtra("orderCode", info.getApplyInfos().getOrderCode());
                    intentVisa.putExtra("from", 1);
                    startActivity(intentVisa);
                } else if (orderType == 4) {//定制游类型
                    Intent intentVisa = new Intent(MyOrders_Activity.this, MycustomOrder_Activity.class);
                    // Custom-tour orders are opened by guide id under "customId", not by order
                    // code.
                    intentVisa.putExtra("customId", info.getApplyInfos().getGuideId());
                    intentVisa.putExtra("from", 1);
                    startActivity(intentVisa);
                } else if (orderType == 6 || orderType == 7) {//抢单类型
                    Intent intentRob = new Intent(MyOrders_Activity.this, RobOrderDetail_Activity.class);
                    intentRob.putExtra("orderCode", info.getApplyInfos().getOrderCode());
                    intentRob.putExtra("from", 1);
                    startActivity(intentRob);
                }
            }
        });
        orders_adapter.setOnOrderCancelClick(new RecycleMyOrders_Adapter.OnCancelOrderListener() {
            @Override
            public void onCancelOrder(OrderApply_Info info) {
                cancelInfo = info;
                // Only types 0, 6 and 7 with a status above 1 fetch a refund amount first. For
                // example, type 0 with status 2 calls getRefundPrice, and its result (case 60)
                // opens the dialog with a price line. Type 0 with status 1, or any visa order,
                // opens the dialog at once with no price line.
                if (info.getOrderType() == 0 || info.getOrderType() == 6 || info.getOrderType() == 7) {
                    if (info.getOrderStatus() > 1) {
                        getRefundPrice(info.getOrderCode());
                    } else {
                        showCancelDailog("");
                    }
                } else {
                    showCancelDailog("");
                }
            }
        });
        // The wrapper, not orders_adapter, is set on the RecyclerView and notified in postUI.
        mAdapter = new RecyclerAdapterWithHF(orders_adapter);
        recyclerOrders.setAdapter(mAdapter);
        // setPtr runs on every setListView call, including the rebuild in onResume. Each rebuild
        // re-attaches the PTR handlers and schedules another delayed auto-refresh.
        setPtr();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack_myorders) {
            // From value 2, the main screen is opened before this one finishes.
            if (from == 2) {
                startActivity(new Intent(MyOrders_Activity.this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * 获取退款金额
     *
     * @param code 订单号
     */
    private void getRefundPrice(String code) {
        // Built the same way as the address lookup: encoded order code plus the user id and token
        // suffix.
        String url = "https://api.orders.example/services/cancelOrder/getRefundAmount.do?orderCode=" + Uri.encode(code)
                + MyTools.userIdAndToken(MyOrders_Activity.this);
        Log.w("hurry", "获取退款金额orderCode=" + code);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "确认取消订单onFailure：" + e.getMessage());
                handler.sendEmptyMessage(GET_REFUND_PRICE_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any failure path posts GET_REFUND_PRICE_FALSE. Success posts the "result"
                // object, which must contain "amount" and "desc" for case 60 to show a price.
                String res = response.body().string();
                Log.w("hurry", "确认取消订单onResponse：" + res);
                JSONObject object;
                try {
                    object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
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
     * 显示取消本单的对话框
     */
    private void showCancelDailog(String price) {
        // The type is captured once as final so the confirm listener uses the value from when the
        // dialog opened.
        final int type = cancelInfo.getOrderType();
        /**
         * type取值:0、6、7需带上decorId与退款政策，1是签证，2是wifi，4是定制游
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(MyOrders_Activity.this);
        final View _view = LayoutInflater.from(MyOrders_Activity.this).inflate(R.layout.dialog_cancelorder, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        // Layout params are read after show(), and the width is set to 280 dp converted to pixels.
        params.width = MyTools.dip2px(280f, MyOrders_Activity.this);
        _dialog.getWindow().setAttributes(params);
        TextView tvRemark = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_remark);
        TextView tvCancel = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_cancel);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_sure);
        TextView tvPrice = (TextView) _view.findViewById(R.id.tvDialog_cancelorder_price);
        // An empty price string hides the refund line; postUI passes "" when the server gives no
        // reason text.
        if (!TextUtils.isEmpty(price)) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(price);
        } else {
            tvPrice.setVisibility(View.GONE);
        }
        // The remark is shown only when a coupon or travel fund was used on the order.
        if (cancelInfo.getCouponId() > 0 || cancelInfo.getFundAmount() > 0f) {
            tvRemark.setVisibility(View.VISIBLE);
        } else {
            tvRemark.setVisibility(View.GONE);
        }
        // Visa and wifi orders return coupon and fund only at status 0; other types return them at
        // status 0 or 1. For example, a visa order at status 1 shows the not-refunded note, while
        // a type 0 order at status 1 shows the refunded note.
        if (type == 1 || type == 2) {//签证或wifi
            tvRemark.setText(cancelInfo.getOrderStatus() == 0 ?
                    "注： 已使用的优惠券与旅行基金将退还给您" :
                    "注： 已使用的优惠券与旅行基金将不予退还");
        } else {//非签证和wifi
            tvRemark.setText(cancelInfo.getOrderStatus() < 2 ?
                    "注： 已使用的优惠券与旅行基金将退还给您" :
                    "注： 已使用的优惠券与旅行基金将不予退还");
        }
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
                Intent intent = new Intent(MyOrders_Activity.this, CancelOrder_Activity.class);
                // Types 0, 6 and 7 also pass decorId and the refund policy. showDesc is false for
                // status 0 or 1, so status 3 gives true.
                if (type == 0 || type == 6 || type == 7) {
                    intent.putExtra("orderCode", cancelInfo.getOrderCode());
                    intent.putExtra("decorId", cancelInfo.getDecorId());
                    intent.putExtra("showDesc", cancelInfo.getOrderStatus() == 0 ||
                                    cancelInfo.getOrderStatus() == 1 ? false : true
                    );
                    intent.putExtra("type", "cancel");
                    intent.putExtra("policy", cancelInfo.getRefundPolicy());
                } else if (type == 1) {
                    intent.putExtra("orderCode", cancelInfo.getOrderCode());
                    intent.putExtra("decorId", 0);
                    // Visa orders hide the description only at status 0, which is narrower than
                    // the wifi rule below.
                    intent.putExtra("showDesc", cancelInfo.getOrderStatus() == 0 ? false : true);
                    intent.putExtra("type", "cancel");
                } else if (type == 2) {
                    intent.putExtra("orderCode", cancelInfo.getOrderCode());
                    intent.putExtra("decorId", 0);
                    intent.putExtra("showDesc", cancelInfo.getOrderStatus() == 0 ||
                            cancelInfo.getOrderStatus() == 1 ? false : true);
                    intent.putExtra("type", "cancel");
                } else if (type == 4) {
                    intent.putExtra("orderCode", cancelInfo.getOrderCode());
                    intent.putExtra("decorId", 0);
                    intent.putExtra("showDesc", false);
                    // Custom-tour orders use the "refund_deposit" mode with showDesc always false,
                    // instead of "cancel".
                    intent.putExtra("type", "refund_deposit");
                }
                startActivity(intent);
                _dialog.dismiss();
            }
        });
    }

    private void getOrdersList() {
        // Only the page number varies between requests; orderStatus is fixed at -1.
        String url = "https://api.orders.example/services/order/getOrderApplyListOfVisitor.do?orderStatus=-1&page=" + page
                + MyTools.userIdAndToken(MyOrders_Activity.this);
        Log.w("hurry", "page=" + page);
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // arg1 = 1 marks a list failure; postUI needs it to keep existing rows when only a
                // later page failed.
                handler.obtainMessage(147, 1, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                JSONObject object;
                try {
                    object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        JSONArray arrayAll = object.getJSONArray("result");
                        // An empty result with no rows loaded yet shows the empty view (98). An
                        // empty result after earlier pages still posts 49 with an empty list,
                        // which then turns load-more off.
                        if (arrayAll.length() == 0 && allInfos.size() == 0) {
                            handler.sendEmptyMessage(98);
                        } else {
                            List<MyOrderList_Info> newInfos = new ArrayList<MyOrderList_Info>();
                            for (int i = 0; i < arrayAll.length(); i++) {
                                JSONObject objItem = arrayAll.getJSONObject(i);
                                // Every item must contain orderApplyRsp, guideBaseInfoRsp,
                                // orderCancelBriefRsp, guideItemList and buttonType. One missing
                                // key throws JSONException and the whole page is reported as
                                // failed.
                                JSONObject objApply = objItem.getJSONObject("orderApplyRsp");
                                applyInfo = new Gson().
                                        fromJson(objApply.toString(), OrderApply_Info.class);
                                Log.w("hurry", "订单类型：" + applyInfo.getOrderType());
                                JSONObject objGuide = objItem.getJSONObject("guideBaseInfoRsp");
                                guideInfo = new Gson().
                                        fromJson(objGuide.toString(), OrderListGuide_Info.class);
                                JSONObject objOrderCancel = objItem.getJSONObject("orderCancelBriefRsp");
                                orderCancelBriefRsp = new Gson().
                                        fromJson(objOrderCancel.toString(), OrderCancelBriefRsp.class);
                                JSONArray arrayService = objItem.getJSONArray("guideItemList");
                                servicesInfos = new ArrayList<OrderService_Info>();
                                for (int s = 0; s < arrayService.length(); s++) {
                                    JSONObject objService = arrayService.getJSONObject(s);
                                    OrderService_Info serviceInfo = new Gson().
                                            fromJson(objService.toString(), OrderService_Info.class);
                                    servicesInfos.add(serviceInfo);
                                }
                                // buttonType is taken from the item itself, not from the nested
                                // objects.
                                newInfos.add(new MyOrderList_Info(servicesInfos, applyInfo, guideInfo,
                                        orderCancelBriefRsp, objItem.getInt("buttonType")));
                            }
                            Log.w("hurry", "订单数：" + newInfos.size());
                            // The parsed page travels as msg.obj and is added to allInfos on the
                            // main thread in postUI.
                            Message msgOk = new Message();
                            msgOk.what = 49;
                            msgOk.obj = newInfos;
                            handler.sendMessage(msgOk);
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = 147;
                        msg.arg1 = 1;
                        // The server's message is attached as obj, but case 147 shows the string
                        // resource instead.
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.obtainMessage(147, 1, 0).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One handler per activity. It is also given to the adapter, so postUI handles codes (80, 196,
     * 2960) that this class's own requests never send.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Static with a WeakReference so queued messages do not keep a finished activity reachable.
     * onDestroy also clears the queue.
     */
    private static class MyHandler extends Handler {
        //注意下面的“MyOrders_Activity”是含有该Handler的外部类
        private WeakReference<MyOrders_Activity> mActivity;

        MyHandler(MyOrders_Activity activity) {
            mActivity = new WeakReference<MyOrders_Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the message is dropped.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Every message first dismisses the progress dialog and ends the refresh animation, whatever
     * its code. Any response, including address or refund ones, therefore stops a running
     * pull-to-refresh.
     */
    private void postUI(Message msg) {
        if (dialog != null)
            dialog.dismiss();
        mPtrFrame.refreshComplete();
        if (LOAD_MORE) {
            mPtrFrame.loadMoreComplete(true);
        }
        switch (msg.what) {
            case 2960://确认退款失败
                MyTools.doToastLong(MyOrders_Activity.this,
                        msg.obj == null ? "确认退款失败，请稍后重试！" : msg.obj.toString());
                break;
            case TIME_DOWN_FINISH://倒计时完毕
                Log.w("hurry", "倒计时完毕  自动刷新");
                break;
            case 147://获取列表失败
                // Partial failure: during load-more on page 2 or later with rows already shown,
                // page drops back by one, a toast appears and the list stays. Otherwise the list
                // is replaced by the error view.
                if (msg.arg1 == 1 && LOAD_MORE && page > 1 && allInfos.size() > 0) {
                    page--;
                    MyTools.doToastShort(MyOrders_Activity.this, getString(R.string.load_myorder_faild));
                    break;
                }
                // Load-more is turned off and the list hidden. Only a later refresh brings the
                // list back, since case 49 makes it visible again.
                mPtrFrame.setLoadMoreEnable(false);
                mPtrFrame.setVisibility(View.GONE);
                linLoad.setVisibility(View.VISIBLE);
                ivLoad.setImageResource(R.drawable.loaderror_orderlist);
                tvNullOrFalse.setText(R.string.load_myorder_faild);
                break;
            case 98://null
                mPtrFrame.setLoadMoreEnable(false);
                mPtrFrame.setVisibility(View.GONE);
                linLoad.setVisibility(View.VISIBLE);
                ivLoad.setImageResource(R.drawable.loadnull_orderlist);
                tvNullOrFalse.setText(R.string.load_myorder_null);
                break;
            case 196:
                MyTools.doToastShort(MyOrders_Activity.this, "服务已完成！");
                // Both this case and case 80 reload the list through autoRefresh, which clears it
                // and starts again from page 1.
                mPtrFrame.autoRefresh();
                break;
            case 49://取订单列表成功
                mPtrFrame.setVisibility(View.VISIBLE);
                if (msg.obj != null) {
                    // The cast relies on getOrdersList always sending a List<MyOrderList_Info>
                    // with code 49.
                    allInfos.addAll((List<MyOrderList_Info>) msg.obj);
                }
                // timeNow comes from the last item parsed, held in the applyInfo field.
                timeNow = applyInfo.getCurrentDate();
                // With 10 items per full page, page 2 with 17 rows gives 17 < 20 and turns
                // load-more off. Page 1 with 10 rows gives 10 < 10 false and keeps it on.
                if (allInfos.size() < (page * 10)) {
                    mPtrFrame.setLoadMoreEnable(false);
                } else {
                    mPtrFrame.setLoadMoreEnable(true);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case 60://获取退款金额成功
                // The amount is shown as a double. For example, 12.5 with a non-empty desc gives
                // the refund-amount line followed by a reason line. An empty desc drops the price
                // line entirely, and a missing key only prints the stack trace, so no dialog
                // opens.
                JSONObject objRefund = (JSONObject) msg.obj;
                try {
                    double amount = objRefund.getDouble("amount");
                    String desc = objRefund.getString("desc");
                    if (!TextUtils.isEmpty(desc)) {
                        showCancelDailog("实际退款金额：" + amount + "元\n原因：" + desc);
                    } else {
                        showCancelDailog("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 75://获取退款金额失败
                MyTools.doToastShort(MyOrders_Activity.this, "获取退款金额失败，请稍后重试！");
                break;
            case 80://确认退款成功
                MyTools.doToastLong(MyOrders_Activity.this, "退款成功！");
                mPtrFrame.autoRefresh();
                break;
            case 35://获取寄件地址成功----显示对话框
                Log.w("hurry", "handler 获取寄件地址成功");
                // The server's key "recevier" is read exactly as spelled; a missing key skips the
                // dialog.
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String _receiver = obj.getString("recevier");
                    String _mobile = obj.getString("phone");
                    String _address = obj.getString("address");
                    MyTools.showDialogToLookAddress(MyOrders_Activity.this, _receiver, _mobile, _address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 36://获取寄件地址失败
                MyTools.doToastShort(MyOrders_Activity.this, "查询寄件地址失败！");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.w("hurry", "onNewIntent");
        // Reopening this activity through a new intent always reloads from page 1.
        mPtrFrame.autoRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // page is reset so a later load starts from the first page. The adapter's static
        // handelCallback flag is cleared whenever this screen stops.
        RecycleMyOrders_Adapter.handelCallback = false;
        page = 1;
        Log.w("hurry", "onStop");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The progress dialog is built lazily on the first request and reused after that. It
        // cannot be cancelled by the user.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交..");
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This mirrors the back button in onClick: from value 2 opens the main screen first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
            if (from == 2) {
                startActivity(new Intent(MyOrders_Activity.this, MainActivity.class));
            }
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的订单");
        MobclickAgent.onResume(this);
        // Returning to a screen that already has rows reloads them. An empty screen waits for the
        // delayed first refresh or a pull.
        if (allInfos != null && allInfos.size() > 0) {
            mPtrFrame.autoRefresh();
        }
        // After a refresh broadcast, the adapter and PTR setup are rebuilt once and the flag is
        // cleared.
        if (hasPay) {
            Log.w("hurry", "刷新列表");
            setListView();
            hasPay = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page-end and pause calls pair with the page-start and resume calls in onResume for the
        // analytics agent.
        MobclickAgent.onPageEnd("我的订单");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops postUI from touching views after destruction; requests
        // still in flight post into an empty queue.
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
    }
}
