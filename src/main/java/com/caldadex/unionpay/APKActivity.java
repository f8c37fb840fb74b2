/*
 * Starts UnionPay payment through the installed UnionPay app. If the app is present, the tn and
 * mode go straight to startPay; otherwise a dialog offers to install it.
 */
package com.caldadex.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;

/**
 * apk控件调取：未安装银联支付控件时提示安装
 */
public class APKActivity extends BaseActivity {

    @Override
    public void doStartUnionPayPlugin(final Activity activity, String tn, String mode) {
        if (UPPayAssistEx.checkInstalled(activity)) {
            UPPayAssistEx.startPay(activity, null, null, tn, mode);
            // Returning here leaves the install dialog for the case where the app is missing.
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("完成购买需要安装银联支付控件，是否安装？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this button, labelled 确定, starts the install; the 取消 button just
                        // closes the dialog.
                        UPPayAssistEx.installUPPayPlugin(activity);
                    }
                })
                .setPositiveButton("取消", null)
                .show();
    }

    @Override
    public void updateTextView(TextView tv) {
        tv.setText("接入指南：\n1:安装银联支付控件(apk)\n2:获取tn后通过UPPayAssistEx.startPay(...)方法调用控件");
    }
}
