/*
 * A test screen that triggers WeChat login and pay through IWXAPI, Alipay through PayTask, and
 * launches APKActivity; the remaining buttons only log. Alipay runs as a chain: click, then a
 * blocking server call on a worker thread, then handler message 111, then pay() on another thread,
 * then message 1 with a result toast. Blocking work stays off the main thread, and the Handler
 * carries results back to it. The json and signOrder fields are written on worker threads and read
 * on the main thread.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.caldadex.R;
import com.caldadex.alipay.PayResult;
import com.caldadex.unionpay.APKActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SdkDemo_Activity extends Activity implements IWXAPIEventHandler,
        View.OnClickListener {
    /**
     * Created in onCreate with MyConstant.WX_APP_ID. Every WeChat request goes through it.
     */
    private IWXAPI api = null;
    /**
     * A private client with a 20-second connect timeout. It is used with blocking execute(), so
     * only worker threads may call it.
     */
    private OkHttpClient client = null;
    /**
     * Both getData and signToServer overwrite this field, so doPay reads whichever server result
     * was stored last.
     */
    private JSONObject json;
    private Button btnPay;
    private Button btnWxLogin;
    private Button btnAliPay;
    private Button btnLoginQQ;
    private Button btnBlog;
    private Button btnQiniu;
    private Button btnUnionpay;
    /**
     * Set by signToServer before it sends message 111, then read by pay() when that message is
     * handled.
     */
    private String signOrder = "";
    /**
     * Created on first use in onCreateDialog and reused afterwards.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_testsdk);

        api = WXAPIFactory.createWXAPI(this,MyConstant.WX_APP_ID);
        client = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        initViews();
    }

    /**初始化控件*/
    private void initViews() {
        btnPay=(Button) findViewById(R.id.btn_pay);
        btnAliPay = (Button) findViewById(R.id.btn_alipay);
        btnWxLogin = (Button) findViewById(R.id.btn_login_wx);
        btnUnionpay = (Button) findViewById(R.id.btn_unionpay);
        btnLoginQQ = (Button) findViewById(R.id.btn_login_qq);
        btnBlog = (Button) findViewById(R.id.btn_login_blog);
        btnQiniu = (Button) findViewById(R.id.btn_qiniu);
        btnQiniu.setOnClickListener(this);
        btnBlog.setOnClickListener(this);
        btnLoginQQ.setOnClickListener(this);
        btnUnionpay.setOnClickListener(this);
        btnWxLogin.setOnClickListener(this);
        btnAliPay.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pay://支付
                // The pay button becomes clickable again only in onResp.
                view.setClickable(false);
                doPay();
                break;
            case R.id.btn_alipay://支付宝支付
                // Activity.showDialog calls onCreateDialog only the first time for id 1 and reuses
                // that dialog afterwards.
                showDialog(1);
                // Handler cases 1, 111 and 222 re-enable this button; case 147 does not.
                view.setClickable(false);
                newThread("ali");
                break;
            case R.id.btn_unionpay://银联支付
                Log.w("hurry", "银联支付");
                Intent intent = new Intent(this, APKActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login_wx://微信登陆
                Log.w("hurry", "微信登陆");
                wxLogin();
                break;
            case R.id.btn_login_qq://QQ登录
                Log.w("hurry", "qq登录");
                break;
            case R.id.btn_login_blog://微博登录
                Log.w("hurry", "微博登录");
                break;
            case R.id.btn_qiniu://七牛
                Log.w("hurry", "七牛");
                break;

            default:
                break;
        }
    }

    /**
     * Runs blocking network work off the main thread: "weixin" calls getData, "ali" calls
     * signToServer, and any other string does nothing.
     */
    private void newThread(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type.equals("weixin")) {
                    getData();
                } else if (type.equals("ali")) {
                    signToServer();
                }

            }
        }).start();
    }

    /**
     * 微信登陆
     */
    private void wxLogin() {
        Log.w("hurry", "微信登陆2");
        // sendReq returns immediately. The login reply comes back asynchronously through the
        // IWXAPIEventHandler callbacks, not as a return value.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
        String _code = new SendAuth.Resp().code;
        int _errCode = new SendAuth.Resp().errCode;
        String _country = new SendAuth.Resp().country;
        Log.w("hurry", "微信登陆3:" + " code:" + _code
                + " /错误码：" + _errCode
                + " /国家：" + _country);
    }

    /**
     * 支付宝，向服务端进行验证
     */
    private void signToServer() {
        Log.w("hurry", "进入支付宝支付：");
        // A blocking call on the worker thread started by newThread.
        String _url = "http://203.0.113.10:8080/services/alipay/mobileOrder.do";
        Request request = new Request.Builder().url(_url).build();
        try {
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            Log.w("hurry", "返回：" + result);
            JSONObject _json = new JSONObject(result);
            // On code 200 the "result" object goes to json and its "reqStr" to signOrder, then
            // message 111 is sent. Any other code sends 222. Network, parse or missing-field
            // errors fall to the catch block and send 147.
            if (_json.getInt("code") == 200) {
                json = _json.getJSONObject("result");
                signOrder = json.getString("reqStr");
                Log.w("hurry", "支付宝服务端返回：" + signOrder);
                handler.sendEmptyMessage(111);
            } else {
                handler.sendEmptyMessage(222);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(147);
            e.printStackTrace();
        }

    }

    private void pay() {
        // A final local copy so the worker Runnable can capture it.
        final String payInfo = signOrder;
        // 参数中的payInfo必须是调用服务端接口返回的已签名的支付参数并urlencode
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Log.w("hurry", "调用支付接口，获取支付结果");
                // PayTask.pay blocks until the payment flow ends, so it runs on its own thread.
                PayTask alipay = new PayTask(SdkDemo_Activity.this);
                Log.w("hurry", "调用支付接口，获取支付结果1");
                String result = alipay.pay(payInfo, true);
                Log.w("hurry", "调用支付接口，获取支付结果:" + result);
                // The raw result string travels in msg.obj under what = 1.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * On code 200 the reply's "result" object replaces json; otherwise json keeps its earlier
     * value. Errors are only logged, and no handler message is sent.
     */
    private void getData() {
        Log.w("hurry", "进入：");
        String _url = "http://203.0.113.10:8080/services/wxpay/unifiedOrder.do";
        Request request = new Request.Builder().url(_url).build();
        try {
            Response repResponse = client.newCall(request).execute();
            String result = repResponse.body().string();
            Log.w("hurry", "返回：" + result);
            JSONObject _json = new JSONObject(result);
            if (_json.getInt("code") == 200) {
                json = _json.getJSONObject("result");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doPay() {
        Log.w("hurry", "开始支付");
        try {
            Log.w("hurry", "开始支付2");
            PayReq request = new PayReq();
            // A null json or a missing key throws. The catch block below only logs it, and no
            // request is sent.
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
        Log.w("hurry", "onReq:");
        String s = baseReq.transaction;
        Log.w("hurry", "onReq:" + s);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.w("hurry", "onResp:");
        // Re-enables the pay button that onClick disabled, for any kind of response.
        btnPay.setClickable(true);
        String s = resp.transaction;
        Log.w("hurry", "onResp:" + s);
        if (resp.getType() == 5) { // 获取到的是微信支付请求的响应
            Log.d("hurry", "onPayFinish,errCode=" + resp.errCode);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示！");
            builder.setMessage("返回码：" + resp.errCode + "  /" + resp.errStr);
        }
    }

    /**
     * Created during field initialisation on the main thread without a Looper argument, so
     * handleMessage runs on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://支付结果
                    btnAliPay.setClickable(true);
                    MyTools.closeDialog(dialog);
                    Log.w("hurry", "支付结果获取");
                    // Parses the raw string from pay(). TextUtils.equals accepts null, so a null
                    // status falls through to the failure toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SdkDemo_Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(SdkDemo_Activity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(SdkDemo_Activity.this, "操作已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SdkDemo_Activity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 111://支付宝第二步，成功                   向支付宝请求
                    btnAliPay.setClickable(true);
                    // Case 111 dismisses the dialog directly, while cases 1, 222 and 147 go
                    // through MyTools.closeDialog.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    MyTools.doToastShort(SdkDemo_Activity.this, "支付宝服务端验证成功！");
                    // Starts the second Alipay step now that signOrder holds the server's signed
                    // string.
                    pay();
                    break;
                case 222://支付宝第二步，失败
                    btnAliPay.setClickable(true);
                    MyTools.closeDialog(dialog);
                    MyTools.doToastLong(SdkDemo_Activity.this, "支付宝服务端验证成失败！");

                    break;
                case 147:
                    // A network or parse failure in signToServer ends here. The Alipay button
                    // stays unclickable.
                    MyTools.closeDialog(dialog);
                    MyTools.doToastShort(SdkDemo_Activity.this, "网络访问失败！");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is ignored: a single ProgressDialog is built lazily and the method returns
        // whatever MyTools.showDialog returns for it.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
        }
        return MyTools.showDialog(dialog, this);
    }



}
