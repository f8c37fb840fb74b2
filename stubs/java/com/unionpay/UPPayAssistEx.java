// Stand-in for the UnionPay payment plugin (com.unionpay.UPPayAssistEx): no payment can be made
// here. startPay opens the stand-in plugin screen, which answers "cancel" (unpaid) through the
// caller's onActivityResult, unless a test has set another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    private static String testResult;

    /** Only tests call this, to make the plugin answer e.g. "success"; null restores "cancel". */
    public static void setTestResult(String payResult) {
        testResult = payResult;
    }

    public static boolean checkInstalled(Context context) {
        return new Intent(context, PayActivity.class).resolveActivity(context.getPackageManager()) != null;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class)
                .putExtra("tn", tn)
                .putExtra("mode", mode)
                .putExtra("pay_result", testResult == null ? "cancel" : testResult);
        activity.startActivityForResult(intent, 10);
        return 0;
    }

    public static void installUPPayPlugin(Context context) {
        Log.w("UPPayAssistEx", "the payment plugin cannot be installed here");
    }
}
