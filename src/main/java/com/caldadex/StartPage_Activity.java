/*
 * Splash screen that picks a theme by SDK level, initializes the push client, binds the logged-in
 * user's id as the push alias and sets up analytics, then routes onward after 1.8 seconds. The
 * delay is a Runnable posted on the activity's Handler. goHome chooses the guide or main screen,
 * bumps the stored launch count and finishes. onDestroy cancels any pending post, so navigation
 * never fires after the activity is gone.
 */
package com.caldadex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.caldadex.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

public class StartPage_Activity extends Activity {

    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            goHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only API levels 21 and 22 use setTheme; every other level uses setTheme2.
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            MyTools.setTheme(this);
        } else {
            MyTools.setTheme2(StartPage_Activity.this);
        }
        setContentView(R.layout.act_startpage);

        Log.w("hurry", "");

        PushManager.getInstance().initialize(getApplicationContext(), null);
        String clienId = PushManager.getInstance().getClientid(StartPage_Activity.this);
        if (MyTools.userIsLogin(StartPage_Activity.this)) {
            // The alias is the numeric user id turned into a string by concatenating it with the
            // empty literal.
            Boolean flag = PushManager.getInstance().bindAlias(StartPage_Activity.this, "" + MyTools.getUserId(StartPage_Activity.this));
            Log.w("hurry", "进入主界面:  clientId=" + clienId + " 绑定别名是否成功：" + MyTools.getUserId(StartPage_Activity.this) + " -->" + flag);
        }

        /**
         * 设置—友盟SDK的场景类型
         * MobclickAgent.EScenarioType.E_UM_NORMAL：普通统计场景类型
         * MobclickAgent.EScenarioType.E_UM_GAME：游戏场景类型
         * MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM：统计盒子场景类型
         * MobclickAgent.EScenarioType.E_UM_GAME_OEM：游戏盒子场景类型
         */
        MobclickAgent.setScenarioType(StartPage_Activity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setDebugMode(false);

        // Runs goHome after 1800 ms unless onDestroy removes the callback first.
        handler.postDelayed(runnable, 1800);
    }

    private void goHome() {
        Log.w("hurry", "进入启动界面");
        SharedPreferences shared = getSharedPreferences("caldadex_start_count", MODE_PRIVATE);
        // start_count is stored in the same caldadex_start_count file that MainActivity reads. It is
        // 0 only before the first goHome, which picks the guide.
        int start = shared.getInt("start_count", 0);
        if (start > 0) {
            startActivity(new Intent(StartPage_Activity.this, MainActivity.class));
        } else {
            startActivity(new Intent(StartPage_Activity.this, GuideActivity.class));

        }
        // The count is saved after the screen is chosen: a first run reads 0, opens the guide and
        // stores 1, and later runs read at least 1 and open MainActivity.
        start++;
        shared.edit().putInt("start_count", start).apply();
        handler.removeCallbacks(runnable);
        // Nulling the handler makes onDestroy skip removeCallbacks, since the callback was already
        // removed just above.
        handler = null;
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause so the timings pair up.
        MobclickAgent.onPageStart("启动页");
        MobclickAgent.onResume(StartPage_Activity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("启动页");
        MobclickAgent.onPause(StartPage_Activity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        setContentView(R.layout.view_null);
    }

}
