/*
 * Settings screen that shows whether a login password is set, toggles the notification ring, and
 * signs the user out. The password label is refreshed from the passwordBlank preference on every
 * onResume, so returning from ChangePwd_Activity updates it, and the same flag is passed to that
 * screen. The ring switch writes the choice to preferences, to UserPreferences and to the NIM
 * status-bar config together. Sign-out goes through a confirmation dialog, then logs out of NIM,
 * unbinds the push alias, clears preferences and opens the login screen.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.caldadex.R;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.uikit.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.AuthService;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置
 */

public class Setting_Activity extends Activity implements View.OnClickListener {


    private TextView tvLoginPwd;
    private boolean noPwd;
    /**
     * Opened lazily in onResume; initViews reads the same preferences file through its own local
     * reference.
     */
    private SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_setting);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置");
        MobclickAgent.onResume(this);
        if (shared == null)
            shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
        // Defaults to false, so a missing key shows the change-password label.
        noPwd = shared.getBoolean("passwordBlank", false);
        if (noPwd) {
            tvLoginPwd.setText("未设置");
        } else {
            tvLoginPwd.setText("修改密码");
        }
    }

    private void initViews() {

        tvLoginPwd = (TextView) findViewById(R.id.tv_setting_loginPwd);

        ImageView ivBack = (ImageView) findViewById(R.id.ivSetting_back);
        LinearLayout linChangePwd = (LinearLayout) findViewById(R.id.linSetting_change_pwd);
        Button btnSignOut = (Button) findViewById(R.id.btnSetting_signout);
        Switch sw = (Switch) findViewById(R.id.switch_setting_ring);

        btnSignOut.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        linChangePwd.setOnClickListener(this);

        if (MyTools.userIsLogin(this)) {
            btnSignOut.setBackgroundResource(R.drawable.btn_red);
            btnSignOut.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnSignOut.setBackgroundResource(R.drawable.btn_gray);
            btnSignOut.setTextColor(getResources().getColor(R.color.gray_shen2));
            // This must stay after setOnClickListener above, because setting a click listener
            // makes a view clickable; in the other order the gray button would still call logOut.
            btnSignOut.setClickable(false);
        }

        final SharedPreferences shared = getSharedPreferences("shared_caldadex", 0);
        // Ring defaults to on when the key is absent, for example after sign-out has cleared the
        // file.
        sw.setChecked(shared.getBoolean("setting_ring", true));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
                // With no status config the change is stored nowhere; the switch shows the new
                // state only until the screen is rebuilt from setting_ring.
                if (config != null) {
                    UserPreferences.setRingToggle(isChecked);
                    shared.edit().putBoolean("setting_ring", isChecked).apply();
                    config.ring = isChecked;
                    UserPreferences.setStatusConfig(config);
                    NIMClient.updateStatusBarNotificationConfig(config); // 更新配置
                    Log.w("setting", UserPreferences.getRingToggle() + "  ///  " + config.ring);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSetting_back:
                finish();
                break;
            case R.id.linSetting_change_pwd:
                Intent intent2 = new Intent(Setting_Activity.this, ChangePwd_Activity.class);
                // Passes the flag as last read in onResume.
                intent2.putExtra("passwordBlank", noPwd);
                startActivity(intent2);
                break;
            case R.id.btnSetting_signout:
                logOut();
                break;
        }
    }

    private void logOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View _view = getLayoutInflater().inflate(R.layout.dialog_service_complete, null);
        builder.setView(_view);
        final Dialog _dialog = builder.create();
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();
        // Set after show(): the window's current attributes are read and only the width is
        // overridden, with 280 dp converted to pixels.
        WindowManager.LayoutParams p = _dialog.getWindow().getAttributes();
        p.width = MyTools.dip2px(280f, Setting_Activity.this);
        _dialog.getWindow().setAttributes(p);

        ((TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail)).setText("确认退出该账号？");

        TextView tvCancel = (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        TextView tvSure = (TextView) _view.findViewById(R.id.tvSure_del_pic);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-out runs in this order: NIM logout, then the push alias unbind with the
                // user id, then clearing preferences. The id is therefore read before the clear.
                NIMClient.getService(AuthService.class).logout();
                // 解除个推别名绑定
                Boolean isOk = PushManager.getInstance().unBindAlias(getApplicationContext(),
                        MyTools.getUserId(Setting_Activity.this) + "", true);
                Log.w("hurry", "注销登录并解绑个推：别名：ts" + MyTools.getUserId(Setting_Activity.this) + " 是否成功；" + isOk);
                SharedPreferences sp = getSharedPreferences("shared_caldadex", 0);
                // Clears every key in shared_caldadex, including setting_ring and passwordBlank, not
                // just login data.
                sp.edit().clear().apply();
                Intent intent2 = new Intent(Setting_Activity.this, VerifyCodeLogin_Activity.class);
                intent2.putExtra("type", "signout");
                startActivity(intent2);
                // Receivers of SEND_HIDEMSG_ACTION are notified after the login screen is started
                // and before this screen finishes.
                sendBroadcast(new Intent(MyConstant.SEND_HIDEMSG_ACTION));
                finish();
                _dialog.dismiss();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置");
        MobclickAgent.onPause(this);
    }
}
