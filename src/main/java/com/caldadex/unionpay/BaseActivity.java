/*
 * Payment test screen. onCreate shows the subclass's guide text and reads the tn the user types.
 * doStartUnionPayPlugin passes the tn to the UnionPay control with UrlTools.mMode, and
 * onActivityResult turns the control's pay_result into a dialog. Subclasses decide only how the
 * control is started and what guide text appears.
 */
package com.caldadex.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.UrlTools;

/**
 * 银联支付控件演示：显示接入指南，用输入的交易流水号(tn)调起控件，显示控件返回的支付结果。
 * 子类决定怎样调起控件（jar包或apk）。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_unionpay);
        updateTextView((TextView) findViewById(R.id.tv_unionpay_guide));
        final EditText etTn = (EditText) findViewById(R.id.et_unionpay_tn);
        findViewById(R.id.tv_unionpay_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so one made only of spaces counts as empty and gets the
                // toast instead of a pay call.
                String tn = etTn.getText().toString().trim();
                if (TextUtils.isEmpty(tn)) {
                    MyTools.doToastShort(BaseActivity.this, "请先输入交易流水号(tn)");
                } else {
                    doStartUnionPayPlugin(BaseActivity.this, tn, UrlTools.mMode);
                }
            }
        });
    }

    public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

    public abstract void updateTextView(TextView tv);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no Intent or no extras shows nothing.
        if (data == null || data.getExtras() == null) return;
        // The result is compared ignoring case. A missing key falls back to the default, and that
        // or any value other than success, fail or cancel shows no dialog.
        String str = data.getExtras().getString("pay_result", "");
        if (str.equalsIgnoreCase("success")) {
            showResult("支付成功！");
        } else if (str.equalsIgnoreCase("fail")) {
            showResult("支付失败！");
        } else if (str.equalsIgnoreCase("cancel")) {
            showResult("用户取消了支付");
        }
    }

    private void showResult(String msg) {
        new AlertDialog.Builder(this).setTitle("支付结果通知").setMessage(msg)
                .setNegativeButton("确定", null).show();
    }
}
