/*
 * Shows a custom-layout confirmation dialog over a host screen and reports which button was tapped
 * through OnShowDialogListener. The host is held weakly and cast to Activity at each use, so T
 * must be an Activity subtype, and once the host is gone showPop does nothing. Each showPop call
 * builds, shows and styles a new dialog, then fills in its title, message and one or two buttons.
 * Both buttons notify the listener before dismissing.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldadex.R;

import java.lang.ref.WeakReference;

/**
 * Description: 弹窗工具
 */
public class ShowDialogUtil<T> {

    /**
     * Weak, so this helper does not keep a finished Activity in memory.
     */
    private WeakReference<T> mActivity;

    public ShowDialogUtil(T t){
        this.mActivity = new WeakReference<T>(t);
    }

    /**
     * 弹窗
     * @param title 对话框标题
     * @param msg 提示语
     * @param left 左边按钮文字
     * @param right 右边按钮文字
     * @param showLeft true：显示左边  false:显示1个
     * @param isCancel true：对话框可取消   false:对话框不可取消
     * @param listener 监听
     */
    public final void showPop(String title, String msg, String left, String right, boolean showLeft, boolean isCancel, final OnShowDialogListener listener) {
        if (mActivity.get() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder((Activity) mActivity.get());
            final View view = LayoutInflater.from((Activity) mActivity.get()).inflate(R.layout.dialog_service_complete, null);
            builder.setView(view); // 自定义dialog
            final Dialog popDialog = builder.create();
            popDialog.setCancelable(isCancel);
            // The window attributes are changed only after show(). The width is 270 dp, converted
            // to pixels for the host's screen density by MyTools.dip2px.
            popDialog.show();
            //窗口
            Window window = popDialog.getWindow();
            //设置窗口动画
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置进入退出动画效果
            lp.windowAnimations = R.style.DialogAnim_1;
            //设置窗口宽度
            lp.width = MyTools.dip2px(270.0F, (Activity) mActivity.get());
            // The edited LayoutParams take effect only once they are written back here.
            window.setAttributes(lp);
            //设置窗口背景
            window.setBackgroundDrawableResource(android.R.color.transparent);

            TextView tvTitle = (TextView) view.findViewById(R.id.tvDialog_title);
            // A null or empty title falls back to the default text. The two button labels below
            // follow the same rule.
            tvTitle.setText(TextUtils.isEmpty(title) ? "提示" : title);
            TextView tvTip = (TextView) view.findViewById(R.id.tvTip_dialog_orderDetail);
            tvTip.setText(msg);
            TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel_del_pic);
            // GONE, not INVISIBLE, so when showLeft is false the left button takes no space and
            // only the right one remains.
            tvCancel.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            tvCancel.setText(TextUtils.isEmpty(left) ? "取消" : left);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                    // The listener runs before dismissal. A null listener simply closes the
                    // dialog.
                    popDialog.dismiss();
                }
            });
            TextView tvSure = (TextView) view.findViewById(R.id.tvSure_del_pic);
            tvSure.setText(TextUtils.isEmpty(right) ? "确定" : right);
            tvSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSure();
                    }

                    popDialog.dismiss();
                }
            });
        }

    }

    /**
     * One callback runs per button tap. Cancelling with back, which is allowed when isCancel is
     * true, calls neither.
     */
    public interface OnShowDialogListener{
        void onSure();
        void onCancel();
    }
}
