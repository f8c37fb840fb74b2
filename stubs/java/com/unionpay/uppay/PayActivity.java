// Stand-in for the UnionPay payment plugin screen (com.unionpay.uppay.PayActivity): makes no
// payment; returns the answer UPPayAssistEx.startPay gave it ("cancel" unless a test set one).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("pay_result");
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result == null ? "cancel" : result));
        finish();
    }
}
