/*
 * Lets the user pay for one order with Alipay, WeChat Pay or UnionPay, then sends them to a
 * follow-up screen chosen by the caller's guideId. A tap on submit calls doPay, which asks the
 * server for a signed order, prepay fields or a transaction number for the chosen channel. The
 * OkHttp callbacks run off the main thread, so they post what codes to MyHandler, which calls
 * postUI on the main thread to start the SDK. Results come back in three ways: an Alipay message
 * from a worker thread, WeChat broadcasts to the receiver, or UnionPay's onActivityResult. Every
 * path ends in doAfterPay(0) or doAfterPay(1).
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.alipay.PayResult;
import com.caldadex.fragment.mine.OrderDetail_Activity;
import com.caldadex.fragment.orders.VisaOrders_Activity;
import com.caldadex.fragment.orders.WifiOrderDetail;
import com.caldadex.fragment.roborder.RobOrderDetail_Activity;
import com.caldadex.tools.MyTools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式页面
 */

public class PayType_Activity extends Activity implements View.OnClickListener, IWXAPIEventHandler {

    /**
     * Used only in onCreate to create the IWXAPI that checks for WeChat and sends the pay request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    // 订单编号 orderCode="";    总价 totalFee=""
    private String orderCode = "", totalFee = "";
    private IWXAPI api = null;
    /**
     * Alipay order string from the server. It is written on the OkHttp thread in signToServer and
     * read by pay() once postUI gets message 111.
     */
    private String signOrder = "";
    /**
     * The server's WeChat prepay object. getData stores it and doWechatPay reads it straight
     * after.
     */
    private JSONObject json;
    private TextView tvPay;
    /**
     * Only onClick assigns this, and always one of "ali", "weixin" or "upay", the three cases
     * doPay handles. It starts as Alipay, but no radio is drawn checked until the user taps a row.
     */
    private String type = "ali";
    private ImageView ivAlipay, ivWechat, ivUnion;
    /**
     * Code of the calling screen, 0 when the extra is absent. doAfterPay, intoOrderDetail, the
     * close button and the back key all branch on it: 3, 4, 6, 7 and values above 100 each get
     * their own route.
     */
    private int guideId = 0;
    private BroadcastReceiver receiver = null;
    /**
     * What codes that getTN posts and postUI handles, for a failed or successful fetch of the
     * UnionPay transaction number.
     */
    private static final int UNIONPAY_FALSE = 117;
    private static final int UNIONPAY_OK = 126;
    /**
     * Built lazily by onCreateDialog when doPay calls showDialog(1). postUI dismisses it when
     * either UnionPay message arrives.
     */
    private ProgressDialog dialog = null;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and postUI may touch views.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Holds the activity weakly so that messages still queued from network or pay threads do not
     * keep a finished activity alive. Once the activity is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PayType_Activity> mActivity;

        MyHandler(PayType_Activity activity) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paytype);
        Log.w("hurry", "去付款3");
        // orderCode and totalFee are null if the caller leaves out the extras.
        orderCode = getIntent().getStringExtra("orderCode");
        totalFee = getIntent().getStringExtra("totalFee");
        guideId = getIntent().getIntExtra("guideId", 0);
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        initViews();
        // Registered here and unregistered in onDestroy, so WeChat results are heard only while
        // this page exists.
        initReceiver();
    }

    private void initReceiver() {
        // The WeChat outcome comes in as one of three broadcast actions. Success runs the success
        // routing. Failure shows a popup whose confirm button runs doAfterPay(1). Cancel shows a
        // toast, runs the failure routing and then finishes.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intents) {
                // The filter below lets in only these three actions, so getAction is never null in
                // this switch.
                switch (intents.getAction()) {
                    case "receive_wechat_ok":
                        doAfterPay(0);
                        break;
                    case "receive_wechat_false":
                        showPop("微信支付失败！");
                        break;
                    case "receive_wechat_cancel":
                        MyTools.doToastShort(PayType_Activity.this, "取消微信支付");
                        doAfterPay(1);
                        PayType_Activity.this.finish();
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("receive_wechat_ok");
        filter.addAction("receive_wechat_false");
        filter.addAction("receive_wechat_cancel");
        registerReceiver(receiver, filter);
    }

    /**
     * @param pay_result 支付结果： 0 成功   1 失败
     */
    private void doAfterPay(int pay_result) {
        // On success (0), every caller gets the order-detail refresh broadcast. guideId 6 then
        // closes after the invoice broadcast, and all others open PaySecess_Activity carrying
        // guideId and customId. On failure (1), guideId 6 leaves this page open, and any other
        // value finishes it after the matching detail page is opened.
        switch (pay_result) {
            case 0:
                sendBroadcast(new Intent("receive_reflesh_orderdetail")); // the order pages reload on their return
                if (guideId == 6) {    //订单列表跳转过来支付，跳至发票列表页
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldadex.invoice.broadcast"));
                    finish();
                } else {
                    Intent into = new Intent(this, PaySecess_Activity.class);
                    into.putExtra("guideId", guideId);
                    into.putExtra("customId", getIntent().getIntExtra("customId", 0));
                    startActivity(into);
                    // Example: for guideId 7 or 101 the old order page is told to close, because
                    // the success screen replaces it. For guideId 3 or 4 it stays on the back
                    // stack.
                    if (guideId == 7 || guideId > 100) {
                        sendBroadcast(new Intent("receive_close_orderpage"));
                    }
                    finish();
                }
                break;
            case 1:
                if (guideId != 6) {        //从订单列表跳转过来时，支付不成功，在列表页不做操作
                    if (guideId > 100) {    //支付失败则转到订单详细
                        sendBroadcast(new Intent("receive_close_orderpage"));
                        Intent intentFalse = new Intent(PayType_Activity.this, OrderDetail_Activity.class);
                        intentFalse.putExtra("totalFee", totalFee);
                        intentFalse.putExtra("orderCode", orderCode);
                        intentFalse.putExtra("from", 2);
                        startActivity(intentFalse);
                        sendBroadcast(new Intent("receive_close_orderpage"));
                        finish();
                    } else if (guideId == 7) {    //抢单支付失败跳回至抢单详情页    from=2
                        Intent intentRob = new Intent(PayType_Activity.this, RobOrderDetail_Activity.class);
                        intentRob.putExtra("orderCode", orderCode);
                        intentRob.putExtra("from", 2);
                        startActivity(intentRob);
                        sendBroadcast(new Intent("receive_close_orderpage"));
                    } else if (guideId == 4) {    //从签证页跳转过来时，支付不成功，跳转至订单详情界面       from=2
                        Intent intentFalse = new Intent(PayType_Activity.this, VisaOrders_Activity.class);
                        intentFalse.putExtra("orderCode", orderCode);
                        intentFalse.putExtra("guideId", guideId);
                        intentFalse.putExtra("from", 2);
                        startActivity(intentFalse);
                    } else if (guideId == 3) {   //从wifi页跳转过来时，支付不成功，跳转至订单详情界面       from=2
                        Intent intentFalse = new Intent(PayType_Activity.this, WifiOrderDetail.class);
                        intentFalse.putExtra("orderCode", orderCode);
                        intentFalse.putExtra("guideId", guideId);
                        intentFalse.putExtra("from", 2);
                        startActivity(intentFalse);
                    }
                    // Reached for every non-6 guideId. Values with no branch above, such as 0 or
                    // 5, just close this page.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Receives the field type from onClick, and the three cases cover every value that field can
     * hold. Each path ends in a server request whose reply re-enables the pay button somewhere
     * else.
     */
    private void doPay(String type) {
        switch (type) {
            case "weixin":    //微信
                if (isWXAppInstalledAndSupported()) {
                    getData();
                } else {
                    // Closing this popup runs doAfterPay(1), the same as a failed payment.
                    showPop("未安装微信！");
                }
                break;
            case "ali":    //支付宝支付
                signToServer();
                break;
            case "upay":
                // showDialog(1) routes through onCreateDialog and shows a non-cancelable spinner
                // until postUI gets a UnionPay message.
                showDialog(1);
                getTN();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon on guideId 6, or any value of 2 or less, just finishes. Values 3, 4, 5, 7
        // and above 100 go through intoOrderDetail, which for 5 also only finishes.
        switch (v.getId()) {
            case R.id.ivRadio_paytype_close:
                if (guideId == 6) finish();
                else if (guideId > 2) intoOrderDetail();    //点击关闭按钮，跳转至订单详情并关闭支付页
                else finish();
                break;
            case R.id.lin_paytype_alipay:
                type = "ali";
                changeRadio(1);
                break;
            case R.id.lin_paytype_weichatPay:
                type = "weixin";
                changeRadio(2);
                break;
            case R.id.lin_paytype_unionPay:
                type = "upay";
                changeRadio(3);
                break;
            case R.id.tv_paytype_submit:
                Log.w("hurry", "立即支付  支付按钮不可点击");
                if (MyTools.getNetype(this).equals("no")) {
                    MyTools.doToastShort(this, "当前无网络，请稍后重试！");
                } else {
                    // Disabled so that a second tap can't start a second payment. It is clickable
                    // again after postUI handles an Alipay or UnionPay message, after getData gets
                    // a non-200 reply, or when onResp runs.
                    tvPay.setClickable(false);
                    doPay(type);
                }
                break;
        }
    }

    /**
     * Mirrors the failure branch of doAfterPay, except that the WiFi case (guideId 3) also
     * broadcasts receive_close_wifi_h5 to close the WiFi page.
     */
    private void intoOrderDetail() {
        if (guideId > 100) {    //转到订单详细
            sendBroadcast(new Intent("receive_close_orderpage"));
            Intent intentFalse = new Intent(PayType_Activity.this, OrderDetail_Activity.class);
            intentFalse.putExtra("totalFee", totalFee);
            intentFalse.putExtra("orderCode", orderCode);
            intentFalse.putExtra("from", 2);
            startActivity(intentFalse);
            sendBroadcast(new Intent("receive_close_orderpage"));
            finish();
        } else {
            if (guideId == 7) {    //跳回至抢单详情页    from=2
                Intent intentRob = new Intent(PayType_Activity.this, RobOrderDetail_Activity.class);
                intentRob.putExtra("orderCode", orderCode);
                intentRob.putExtra("from", 2);
                startActivity(intentRob);
                sendBroadcast(new Intent("receive_close_orderpage"));
            } else if (guideId == 4) {    //从签证页跳转过来时，跳转至订单详情界面       from=2
                Intent intentFalse = new Intent(PayType_Activity.this, VisaOrders_Activity.class);
                intentFalse.putExtra("orderCode", orderCode);
                intentFalse.putExtra("guideId", guideId);
                intentFalse.putExtra("from", 2);
                startActivity(intentFalse);
            } else if (guideId == 3) {   //从wifi页跳转过来时，跳转至订单详情界面，并关闭wifi页
                sendBroadcast(new Intent("receive_close_wifi_h5"));
                Intent intentFalse = new Intent(PayType_Activity.this, WifiOrderDetail.class);
                intentFalse.putExtra("orderCode", orderCode);
                intentFalse.putExtra("guideId", guideId);
                intentFalse.putExtra("from", 2);
                startActivity(intentFalse);
            }
            finish();
        }
    }

    private String initParams() {
        String localIp;
        if (MyTools.getNetype(this).equals("gprs")) {
            localIp = MyTools.getLocalIpAddress();
        } else {
            localIp = MyTools.getWifiAddress(this);
        }
        Log.w("hurry", "IP=" + localIp);
        return "?clientIp=" + localIp + "&orderCode=" + orderCode;
    }

    /***************************************************************************************************
     * ALI
     */
    private void signToServer() {
        // The callbacks run on an OkHttp worker thread, which is why results go through the
        // handler rather than straight to the views.
        String _url = "https://api.shop.example/services/alipay/mobileOrder.do" + initParams() + MyTools.userIdAndToken(this);
        Request request = new Request.Builder().url(_url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "返回：" + result);
                try {
                    JSONObject _json = new JSONObject(result);
                    // Code 200 stores the signed string and posts 111, which makes postUI call
                    // pay(). Any other code posts 222, which shows a toast. A malformed body is
                    // only printed.
                    if (_json.getInt("code") == 200) {
                        signOrder = _json.getString("result");
                        Log.w("hurry", "支付宝服务端返回：" + signOrder);
                        handler.sendEmptyMessage(111);
                    } else {
                        handler.sendEmptyMessage(222);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The raw result
     * string comes back as message 1 for postUI to parse.
     */
    private void pay() {
        final String payInfo = signOrder;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Log.w("hurry", "调用支付接口，获取支付结果");
                PayTask alipay = new PayTask(PayType_Activity.this);
                Log.w("hurry", "调用支付接口，获取支付结果1");
                String result = alipay.pay(payInfo, true);
                Log.w("hurry", "调用支付接口，获取支付结果:" + result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    /*****************************************************************************************************
     * WEIXIN*/

    private void getData() {
        String _url = "https://api.shop.example/services/wxpay/unifiedOrder.do" + initParams() + MyTools.userIdAndToken(this);
        // Only the part before '?' is logged, so the client IP, user id and token stay out of the
        // log.
        Log.w("hurry", "微信支付url=" + _url.substring(0, _url.indexOf('?')));
        Request request = new Request.Builder().url(_url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure----");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String result = response.body().string();
                    Log.w("hurry", "返回：" + result);
                    JSONObject _json = new JSONObject(result);
                    if (_json.getInt("code") == 200) {
                        // doWechatPay is called directly on the OkHttp thread. The payment outcome
                        // comes back later through the receiver's broadcasts, not through this
                        // callback.
                        json = _json.getJSONObject("result");
                        doWechatPay();
                    } else {
                        tvPay.setClickable(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doWechatPay() {
        Log.w("hurry", "开始支付");
        try {
            Log.w("hurry", "开始支付2");
            PayReq request = new PayReq();
            // Each key of the server's result object maps to one PayReq field. A missing key
            // throws, is caught below and only logged, and then no request is sent.
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            request.packageValue = json.getString("pkg");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.sign = json.getString("sign");
            api.sendReq(request);
        } catch (Exception e) {
            Log.w("hurry", "错误");
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String s = baseReq.transaction;
        Log.w("hurry", "onReq:" + s);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Called with a WeChat response, it makes the pay button clickable again and logs the
        // transaction.
        tvPay.setClickable(true);
        String s = baseResp.transaction;
        Log.w("hurry", "onResp:" + s);
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("hurry", "onPayFinish,errCode=" + baseResp.errCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示！");
            builder.setMessage("返回码：" + baseResp.errCode + "  /" + baseResp.errStr);
        }
    }

    private boolean isWXAppInstalledAndSupported() {
        // The check is only whether the WeChat app is installed.
        return api.isWXAppInstalled();
    }
    //***************************************************************************************
    //***************************************************************************************
    //银联支付

    private void getTN() {
        // Unlike the other two channels, this URL carries no clientIp, only the order code and the
        // user id and token.
        String url = "https://api.shop.example/services/unionpay/appConsume.do" + "?orderCode=" + orderCode + MyTools.userIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        Log.w("hurry", "银联支付url：" + url.substring(0, url.indexOf('?')));
        ((MyApplication) getApplicationContext()).getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure posts the same code as a bad reply, so the spinner is
                // dismissed and the failure popup is shown.
                handler.sendEmptyMessage(UNIONPAY_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry", "银联支付返回：" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        JSONObject obj2 = object.getJSONObject("result");
                        Log.w("hurry", "订单：" + obj2.toString());
                        Message msg = new Message();
                        // The transaction number "tn" inside the result object is the only value
                        // handed to the UnionPay plugin.
                        msg.obj = obj2.getString("tn");
                        msg.what = UNIONPAY_OK;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(UNIONPAY_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(UNIONPAY_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * If the plugin is installed, startPay launches it with the transaction number, and the
     * outcome comes back in onActivityResult. If not, a dialog opens where the "确定" button
     * installs the plugin and "取消" only dismisses.
     */
    public void doStartUnionPayPlugin(String tn, String mode) {
        boolean installed = UPPayAssistEx.checkInstalled(this);
        if (installed) {
            UPPayAssistEx.startPay(this, null, null, tn, mode);
        } else {
            Log.e("hurry", " plugin not found or need upgrade!!!");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(PayType_Activity.this);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

//***************************************************************************************

    /**
     * 处理银联手机支付控件返回的支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data the method returns early, and no dialog or routing happens.
        if (data == null) {
            return;
        }
        String msg = "";
        // The plugin reports "success", "fail" or "cancel". Any other value leaves msg empty and
        // upayOk unchanged.
        final String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) { // 返回的银联成功
                String result = data.getExtras().getString("result_data");
                Log.w("hurry", "收到签名信息: " + result);
                try {
                    JSONObject resultJson = new JSONObject(result);
                    final String sign = resultJson.getString("sign");
                    final String dataOrg = resultJson.getString("data");
                    // The signed data and sign are passed to verify together with mode "00", the
                    // same mode postUI uses to start the plugin.
                    boolean ret = verify(dataOrg, sign, "00");
                    if (ret) {
                        upayOk = true;
                        msg = "支付成功！";
                    } else {
                        msg = "支付失败！";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.w("hurry", "未收到签名信息: 支付成功");
                upayOk = true;
                msg = "支付成功！";
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        // Only the confirm button closes this result dialog, and it routes by upayOk: success runs
        // doAfterPay(0), and anything else runs doAfterPay(1).
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (upayOk)
                    doAfterPay(0);
                else doAfterPay(1);
            }
        });
        builder.create().show();
    }

    //是否支付成功（银联）
    boolean upayOk = false;

    private boolean verify(String msg, String sign64, String mode) {
        // 此处的verify，商户需送去商户后台做验签
        return true;
    }
    //***************************************************************************************
    //***************************************************************************************

    /*
                   * 改变 RadioButton 的选中与否
                   */
    private void changeRadio(int num) {
        // num picks which row is drawn checked, and the other two are drawn unchecked. For
        // example, num 2 checks WeChat only.
        ivAlipay.setImageResource(num == 1 ? R.drawable.radio_checked : R.drawable.radio);
        ivWechat.setImageResource(num == 2 ? R.drawable.radio_checked : R.drawable.radio);
        ivUnion.setImageResource(num == 3 ? R.drawable.radio_checked : R.drawable.radio);
    }

    /**
     * Shows totalFee as given. It hooks the three channel rows, the close icon and the submit
     * button to onClick.
     */
    private void initViews() {
        tvPay = (TextView) findViewById(R.id.tv_paytype_submit);
        TextView tvTotlaFee = (TextView) findViewById(R.id.tv_paytype_totalFee);
        tvTotlaFee.setText(totalFee);
        LinearLayout linAlipay = (LinearLayout) findViewById(R.id.lin_paytype_alipay);
        LinearLayout linWechat = (LinearLayout) findViewById(R.id.lin_paytype_weichatPay);
        LinearLayout linUnion = (LinearLayout) findViewById(R.id.lin_paytype_unionPay);

        ivAlipay = (ImageView) findViewById(R.id.ivRadio_paytype_alipay);
        ivWechat = (ImageView) findViewById(R.id.ivRadio_paytype_weichat);
        ivUnion = (ImageView) findViewById(R.id.ivRadio_paytype_union);

        linUnion.setOnClickListener(this);
        linWechat.setOnClickListener(this);
        linAlipay.setOnClickListener(this);
        findViewById(R.id.ivRadio_paytype_close).setOnClickListener(this);
        tvPay.setOnClickListener(this);
    }

    /**
     * The popup can't be cancelled, so its confirm button is the only way out, and that button
     * always runs the failure routing doAfterPay(1). The 280dp width is applied after show(), once
     * the dialog window exists.
     */
    private void showPop(String show) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(PayType_Activity.this);
        View _view = LayoutInflater.from(PayType_Activity.this).inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = MyTools.dip2px(280, PayType_Activity.this);
        _dialog.getWindow().setAttributes(params);

        TextView tvTip = (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText(show);

        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        tvCancel.setVisibility(View.GONE);

        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAfterPay(1);
                _dialog.dismiss();
            }
        });

    }

    /**
     * Runs on the main thread. Message 111 or 222 comes from signToServer, 1 from the Alipay
     * thread, and UNIONPAY_OK or UNIONPAY_FALSE from getTN. Every one of these handled cases
     * except 147 makes the pay button clickable again.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case 111:
                Log.w("hurry", "支付结果获取成功  支付按钮可点击1");
                tvPay.setClickable(true);
                pay();
                break;
            case 222:
                Log.w("hurry", "支付结果获取成功  支付按钮可点击2");
                tvPay.setClickable(true);
                MyTools.doToastLong(this, "支付宝服务端验证成失败！");
                break;
            case 1:
                tvPay.setClickable(true);
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                Log.w("hurry", "支付宝返回 coude=" + resultStatus);
                // Only "9000" counts as success. "8000" and "6001" show the toasts below and then
                // route as a failure. "4000" and any other status show the popup, whose confirm
                // button also routes as a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    doAfterPay(0);
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(PayType_Activity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        doAfterPay(1);
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(PayType_Activity.this, "支付已取消", Toast.LENGTH_SHORT).show();
                        doAfterPay(1);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        String tipSucces = "系统繁忙，请稍后再试";
                        showPop(tipSucces);
                    } else {
                        String tip = "系统繁忙，请稍后再试;";
                        showPop(tip);
                    }
                }
                break;
            case 147:
                MyTools.doToastShort(this, "网络访问失败！");
                break;
            case UNIONPAY_OK:
                tvPay.setClickable(true);
                if (dialog != null) dialog.dismiss();
                String tn = msg.obj.toString();
                Log.w("hurry", "银联获取订单成功 :  tn=" + tn);
                // "00" is passed as the plugin mode, matching the mode given to verify in
                // onActivityResult.
                doStartUnionPayPlugin(tn, "00");
                break;
            case UNIONPAY_FALSE:
                tvPay.setClickable(true);
                if (dialog != null) dialog.dismiss();
                showPop("获取订单流水号失败！");
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // One ProgressDialog is created the first time and then reused for every dialog id.
        if (dialog == null) {
            dialog = new ProgressDialog(PayType_Activity.this);
            dialog.setCancelable(false);
            dialog.setTitle("提示");
            dialog.setMessage("请稍后..");
        }
        return dialog;
    }

    /**
     * 按物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same routing as the close icon, with one exception: guideId 6 goes into
            // intoOrderDetail, matches no branch there and simply finishes.
            if (guideId > 2) {
                intoOrderDetail();
            } else {
                finish();
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with the matching calls in onPause under the
        // same page name.
        MobclickAgent.onPageStart("选择支付方式");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("选择支付方式");
        MobclickAgent.onPause(this);
    }

}
