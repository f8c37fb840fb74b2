/*
 * On each broadcast it receives, creates a WeChat SDK API object for the context and registers the
 * app's id with it.
 */
package com.caldadex.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
// 将该app注册到微信
                IWXAPI api = WXAPIFactory.createWXAPI(context, null);
                // The id is given here because the factory call above passed none.
                api.registerApp("YOUR_WECHAT_APP_ID");
        }
}
