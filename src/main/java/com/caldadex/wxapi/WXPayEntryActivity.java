/*
 * Receives WeChat's callback after a payment. onCreate hands the launching intent to the WeChat
 * API with this activity as the handler, and the API calls back onReq or onResp. onResp turns a
 * pay response's error code into one of three broadcasts and then closes the screen.
 */
package com.caldadex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caldadex.R;
import com.caldadex.tools.MyConstant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat hands a pay result here; PayType_Activity hears it through the receive_wechat_* broadcasts. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wxlogin);
        Log.w("hurry", "WXPayEntryActivity");
        // Passing this as the handler is what routes the intent's request or response into onReq
        // or onResp below.
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String s = baseReq.transaction;
        Log.w("hurry", "onReq:" + s);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.w("hurry", "onResp:   baseResp = " + baseResp.errCode);
        // Only pay responses are broadcast; a response of any other type reaches finish with no
        // broadcast.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    sendBroadcast(new Intent(MyConstant.RECEIVE_WECHAT_OK));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    sendBroadcast(new Intent(MyConstant.RECEIVE_WECHAT_CANCEL));
                    break;
                // Every code other than ERR_OK or ERR_USER_CANCEL, including any unknown code, is
                // reported as a failure.
                default:
                    sendBroadcast(new Intent(MyConstant.RECEIVE_WECHAT_FALSE));
                    break;
            }
        }
        // finish runs after every response, pay or not, so this screen never stays open once the
        // callback is handled.
        finish();
    }
}
