package com.caldadex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldadex.fragment.Frag_Home;
import com.caldadex.fragment.Frag_Mine;
import com.caldadex.fragment.Frag_Msg;
import com.caldadex.fragment.Frag_Two;
import com.caldadex.tools.LruCacheTools;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host screen with a four-tab bottom bar. The index field holds the selected tab, 1 to 4 (home,
 * two, msg, mine), and each tab shows one fragment in main_fragment. The screen checks for an
 * update on every resume.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private SharedPreferences shared = null;
    private SharedPreferences shared2;
    private int index = 1;
    private TextView tvMsgNum;
    private TextView tvMineDot;
    private BroadcastReceiver receiver = null;
    private LinearLayout linHome;
    private LinearLayout linTwo;
    private LinearLayout linMsg;
    private LinearLayout linMine;
    private TextView tvHome;
    private TextView tvTwo;
    private TextView tvMsg;
    private TextView tvMine;
    private ImageView ivHome;
    private ImageView ivTwo;
    private ImageView ivMsg;
    private ImageView ivMine;
    private String updateUrl = "";
    private boolean mustUpdate = false;

    private final MyHandler handler = new MyHandler(this);

    /**
     * Static and holding only a weak reference, so a queued update message does not keep a
     * destroyed activity alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            MainActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // 49 is the what value that update() puts on a successful response.
                    case 49:
                        activity.getUpdateInfoSucess(msg);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
        shared2 = getSharedPreferences("caldadex_start_count", MODE_PRIVATE);
        setContentView(R.layout.activity_main);
        initViews();
        // The stored unread count only decides whether the badge is visible; the number itself is
        // not shown here.
        int number = shared.getInt(MyConstant.UNREAD_MSGNUM, 0);
        if (number > 0) {
            tvMsgNum.setVisibility(View.VISIBLE);
        } else {
            tvMsgNum.setVisibility(View.GONE);
        }
        // Set index before the first page change so a tap on the home tab is ignored.
        index = 1;
        onPageChenged(1);
        initReceiver();
        LruCacheTools.init();
    }

    private void update(){
        String version = MyTools.getVersionName(MainActivity.this);
        String url = "https://api.app-backend.example/services/autoupdate/checkUserAutoUpdate.do" + "?appId=1&version=" + version + MyTools.userIdAndToken(MainActivity.this);
        Request request = new Request.Builder().url(url).build();

        // the user id and token are left out of the log
        Log.w("hurry", "获取版本更新 URL：" + url.replace(MyTools.userIdAndToken(MainActivity.this), ""));
        MyApplication application = (MyApplication) getApplication();
        OkHttpClient client = application.getClient();
        // OkHttp runs these callbacks on a background thread, so the result goes through the
        // handler before any view is touched. On failure nothing happens: the badge and the update
        // prompt stay as they were.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. Non-JSON text or a missing code raises
                // JSONException and the response is dropped. Only code 200 is forwarded.
                String str = response.body().string();
                Log.w("hurry", "获取版本更新 返回：" + str);

                try {
                    JSONObject object = new JSONObject(str);
                    int code = object.getInt("code");
                    if (code == 200) {
                        Message msg = new Message();
                        msg.what = 49;
                        // result is passed on as a string and parsed again as JSON in
                        // getUpdateInfoSucess.
                        msg.obj = object.getString("result");

                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_bottom_home:
                if (index != 1) {
                    index = 1;
                    onPageChenged(index);
                }
                break;
            case R.id.main_bottom_two:
                if (index != 2) {
                    index = 2;
                    onPageChenged(index);
                }
                break;
            case R.id.main_bottom_msg:
                if (index != 3) {
                    index = 3;
                    onPageChenged(index);
                }
                break;
            case R.id.main_bottom_mine:
                // The analytics event fires on every tap, even when the mine tab is already
                // selected.
                MyTools.UMengPoint(getApplicationContext(), "event_click_mine");
                if (index != 4) {
                    index = 4;
                    onPageChenged(index);
                }
                break;
        }
    }

    /**
     * Asks for one permission at a time, write before read, using request code 13. Returns true
     * only when both are already granted. False means a prompt is pending and its result arrives
     * in onRequestPermissionsResult.
     */
    private boolean setPermissions(){
        boolean flag = false;
        int permission1 = ActivityCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int permission2 = ActivityCompat.checkSelfPermission(this,
                "android.permission.READ_EXTERNAL_STORAGE");
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "写文件权限");
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            MyConstant.permissions[1]
                    },
                    13
            );
        } else if (permission2 != PackageManager.PERMISSION_GRANTED) {
            Log.w("hurry", "文件读取权限");
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            MyConstant.permissions[0]
                    },
                    13
            );
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array passes this check, since 0 equals 0.
        if (requestCode == 13) {
            int granted = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted++;
                }
            }
            if (granted == grantResults.length) {
                shared.edit().putBoolean("show_update", false).apply();
                // Uses updateUrl and mustUpdate saved by getUpdateInfoSucess. That is why they are
                // fields and not locals.
                UpdateManager updateManager = new UpdateManager(
                        MainActivity.this, updateUrl, mustUpdate);
                updateManager.checkUpdate();
            } else {
                MyTools.doToastShort(MainActivity.this, "未设置文件读写权限，暂无法下载安装包");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onPageChenged(int index) {
        int blue = Color.parseColor("#3399ff");
        int black = Color.parseColor("#000000");
        tvHome.setTextColor((index == 1) ? blue : black);
        ivHome.setImageResource((index == 1) ? R.drawable.bottom_icon_1_click : R.drawable.bottom_icon_1);
        tvTwo.setTextColor((index == 2) ? blue : black);
        ivTwo.setImageResource((index == 2) ? R.drawable.bottom_icon_2_click : R.drawable.bottom_icon_2);
        tvMsg.setTextColor((index == 3) ? blue : black);
        ivMsg.setImageResource((index == 3) ? R.drawable.bottom_icon_3_click : R.drawable.bottom_icon_3);
        tvMine.setTextColor((index == 4) ? blue : black);
        ivMine.setImageResource((index == 4) ? R.drawable.bottom_icon_4_click : R.drawable.bottom_icon_4);

        // The selected tab cannot be clicked, which doubles the index guard in onClick.
        linHome.setClickable(index != 1);
        linTwo.setClickable(index != 2);
        linMsg.setClickable(index != 3);
        linMine.setClickable(index != 4);
        switch (index) {
            case 1:
                // Each switch builds a new fragment, so page state is not kept between tabs.
                // commitAllowingStateLoss lets a switch after onSaveInstanceState go through
                // instead of throwing. getFragmentManager is the platform manager, so these
                // fragments are android.app fragments.
                getFragmentManager().beginTransaction().replace(
                        R.id.main_fragment, new Frag_Home()).commitAllowingStateLoss();
                break;
            case 2:
                getFragmentManager().beginTransaction().replace(
                        R.id.main_fragment, new Frag_Two()).commitAllowingStateLoss();
                break;
            case 3:
                getFragmentManager().beginTransaction().replace(
                        R.id.main_fragment, new Frag_Msg()).commitAllowingStateLoss();
                break;
            case 4:
                getFragmentManager().beginTransaction().replace(R.id.main_fragment, new Frag_Mine()).commitAllowingStateLoss();
                break;
        }
    }

    private void initViews() {
        tvMsgNum = (TextView) findViewById(R.id.tv_main_msgNum);
        tvMineDot = (TextView) findViewById(R.id.tvDot_main_mine);
        linHome = (LinearLayout) findViewById(R.id.main_bottom_home);
        linTwo = (LinearLayout) findViewById(R.id.main_bottom_two);
        linMsg = (LinearLayout) findViewById(R.id.main_bottom_msg);
        linMine = (LinearLayout) findViewById(R.id.main_bottom_mine);
        tvHome = (TextView) findViewById(R.id.main_tv_home);
        tvTwo = (TextView) findViewById(R.id.main_tv_two);
        tvMsg = (TextView) findViewById(R.id.main_tv_msg);
        tvMine = (TextView) findViewById(R.id.main_tv_mine);
        ivHome = (ImageView) findViewById(R.id.main_iv_home);
        ivTwo = (ImageView) findViewById(R.id.main_iv_two);
        ivMsg = (ImageView) findViewById(R.id.main_iv_msg);
        ivMine = (ImageView) findViewById(R.id.main_iv_mine);

        linHome.setOnClickListener(this);
        linTwo.setOnClickListener(this);
        linMsg.setOnClickListener(this);
        linMine.setOnClickListener(this);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.w("hurry", "接搜广播  收到新消息：index=" + index);
                if (intent.getAction().equals(MyConstant.SEND_RECEIVEMSG_ACTION)) {
                    tvMsgNum.setVisibility(View.VISIBLE);
                } else if (intent.getAction().equals(MyConstant.SEND_HIDEMSG_ACTION)) {
                    tvMsgNum.setVisibility(View.GONE);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyConstant.SEND_RECEIVEMSG_ACTION);
        filter.addAction(MyConstant.SEND_HIDEMSG_ACTION);
        // Registered in onCreate and unregistered in onDestroy, so the badge keeps updating while
        // the screen is in the background.
        registerReceiver(receiver, filter);
    }

    /**
     * Runs on the main thread. A missing key throws and skips the rest. activityValid is read
     * first, so the mine dot is already set before the update fields are read.
     */
    private void getUpdateInfoSucess(Message msg){
        String str = msg.obj.toString();
        Log.w("hurry", "更新反馈:" + str);
        try {
            JSONObject object = new JSONObject(str);
            int activityValid = object.getInt("activityValid");
            // The dot shows only for a logged-in user when activityValid is 1 and lookactive_time
            // is not set in the start-count preferences.
            if(activityValid == 1 && MyTools.userIsLogin(MainActivity.this)){
                boolean isLook = shared2.getBoolean("lookactive_time", false);
                if(isLook){
                    tvMineDot.setVisibility(View.INVISIBLE);
                }else{
                    tvMineDot.setVisibility(View.VISIBLE);
                }
            }else{
                tvMineDot.setVisibility(View.INVISIBLE);
            }

            boolean shouldUpdate = object.getBoolean("shouldUpdate");
            mustUpdate = object.getBoolean("mustUpdate");
            updateUrl = object.getString("downloadUrl");
            long last_update = shared.getLong("last_update", 0);
            long time = System.currentTimeMillis();
            boolean isAfter7Day = false;
            // 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int. 30 days would be
            // 2,592,000,000 and overflow. A last_update of 0 means no prompt has been recorded
            // yet.
            if (last_update == 0 || (time - last_update) > (1000 * 60 * 60 * 24 * 7)) {
                isAfter7Day = true;
            }
            Log.w("hurry", "timeOk = " + isAfter7Day + "     lastUpdateTime = " + last_update);
            // show_update keeps the mustUpdate value of the last prompt. When it is true, the
            // prompt repeats on every resume without the 7-day wait, after the storage permissions
            // are checked.
            if (shared.getBoolean("show_update", false)) {
                shared.edit().putLong("last_update", time).apply();
                // If a permission prompt is opened instead, the update continues in
                // onRequestPermissionsResult.
                if (setPermissions()) {
                    shared.edit().putBoolean("show_update", mustUpdate).apply();
                    UpdateManager updateManager = new UpdateManager(
                            MainActivity.this, updateUrl, mustUpdate);
                    updateManager.checkUpdate();
                }
            } else {
                if (shouldUpdate && isAfter7Day) {
                    shared.edit().putBoolean("show_update", mustUpdate).putLong("last_update", time).apply();
                    UpdateManager updateManager = new UpdateManager(
                            MainActivity.this, updateUrl, mustUpdate);
                    updateManager.checkUpdate();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(getApplicationContext(), "event_page_homepage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.w("hurry", "主界面  onPause");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key moves the task behind others. The event is still passed to super
            // afterwards.
            moveTaskToBack(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w("hurry", "主界面  onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("hurry", "主界面被回收  onDestroy");
        // The receiver is null only if onCreate stopped before initReceiver.
        if (receiver != null) unregisterReceiver(receiver);
        LruCacheTools.cleanCache();
        // Removes any queued update message, so no view work runs after destroy.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
    }

}
