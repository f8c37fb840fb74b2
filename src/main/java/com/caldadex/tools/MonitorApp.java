/*
 * A started service that watches whether this app's process is still listed as running and reports
 * the user as offline once it is gone. onCreate starts a thread that lists running processes every
 * two seconds, looking for one named exactly like the package. When none matches, onLineChanged
 * posts a JSON record with the stored token and user id through the application's shared OkHttp
 * client. The request's callback or onDestroy clears run, which ends the loop.
 */
package com.caldadex.tools;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.caldadex.MyApplication;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorApp extends Service {

    /**
     * Set in onCreate before the polling thread starts, and read by that thread.
     */
    private ActivityManager am = null;
    /**
     * Cleared by the offline request's callback, success or failure, or when the service is
     * destroyed, which ends polling.
     */
    private volatile boolean run = true;


    @Override
    public IBinder onBind(Intent intent) {
        Log.w("MonitorApp", "onBind");
        // Returning null refuses binding, so the service is used by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        new MyThread().start();
        Log.w("MonitorApp", "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.w("MonitorApp", "onStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("MonitorApp", "onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The thread sees this on its next check, after at most one more two-second sleep.
        run = false;
        super.onDestroy();

        Log.w("MonitorApp", "onDestroy");
    }

    // 每2秒检查本应用进程是否仍在运行，不在时上报下线
    class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (run) {
                List<ActivityManager.RunningAppProcessInfo> oldrunningapps = am
                        .getRunningAppProcesses();
                int i = 0;
                for (ActivityManager.RunningAppProcessInfo old : oldrunningapps) {
                    // Only an exact name match counts, so a process whose name adds a suffix to
                    // the package name is not counted.
                    if (old.processName.equals(getPackageName())) {
                        i++;
                    }
                    Log.w("old", old.processName + "   /  PackageName=" + getPackageName());
                }
                Log.w("MonitorApp", "i = " + i);
                // Until a callback clears run, every pass that still finds no match enqueues
                // another offline request.
                if (i == 0) {
                    Log.w("MonitorApp", "应用切出");
                    onLineChanged();
                }
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }


    }


    public void onLineChanged() {

        String json = initJsonData();
        Log.w("MonitorApp", "应用切出  提交数据");
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Request request = new Request.Builder()
                .url("https://api.travelguide.example/services/im/chatOnlineRecord.do")
                .post(requestBody).build();

        // Casts the application to MyApplication, whose shared client sends the request.
        MyApplication myApp = (MyApplication) getApplication();

        myApp.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("MonitorApp", "应用切出 ：onFailure   " + e.getMessage());
                run = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("MonitorApp", "应用切出  onResponse ：" + result);
                // Any response, whatever its HTTP status, stops the polling just as a failure
                // does.
                run = false;
            }
        });


    }

    /**
     * Builds the offline record with fixed ids, online set to 0, and the token and user id from
     * MyTools. A JSONException is only printed, and the fields added before it are still sent.
     */
    private String initJsonData() {
        JSONObject object = new JSONObject();
        try {
            object.put("appId", 1);
            object.put("appType", 1);
            object.put("online", 0);
            object.put("token", MyTools.getUserToken(this));
            object.put("userId", MyTools.getUserId(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}
