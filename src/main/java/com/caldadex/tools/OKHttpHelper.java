/*
 * Sends HTTP POST (JSON body) and GET requests through the OkHttp client owned by the application
 * object. Each JSON reply becomes a success or failure callback. The helper holds its owner only
 * weakly, and once the owner is gone, requests are silently skipped and no callback fires. Calls
 * are enqueued, so listener methods run on OkHttp's worker thread. A reply counts as success only
 * if it parses as JSON with an int "code" of 200. The caller's tag is handed back unchanged so one
 * listener can tell several requests apart.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.util.Log;

import com.caldadex.MyApplication;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/** OKhttp请求的工具类
 */
public class OKHttpHelper<T> {
    /**
     * A weak reference, so a pending request does not keep the owner alive. At run time T must be
     * an Activity whose application is MyApplication, because both request methods cast to those
     * types.
     */
    private WeakReference<T> mActivity;

    public OKHttpHelper(T activity) {
        this.mActivity = new WeakReference<T>(activity);
    }

    /**
     * @param url 请求地址
     * @param jsonParm json参数
     * @param listener 回调接口
     * */
    public void postJson(String url, String jsonParm, final OkHttpListener listener, final int tag){//application/json; charset=utf-8
        Log.w("hurry","postJson请求 :"+url + "  \njsonParm = " + jsonParm);
        // Returns before anything is sent if the owner was collected or the listener is null.
        if (mActivity.get() == null || listener == null)return;
        // The JSON text is sent as-is with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParm);
        Request request = new Request.Builder().url(url).post(body).build();
        ((MyApplication) ((Activity) mActivity.get()).getApplication()).getClient()
                .newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as timeouts or no connection report the request URL and
                // the exception message.
                listener.onPostFalse(call.request().url().toString(),e.getMessage(),tag);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; string() consumes it.
                String result = response.body().string();
                Log.w("hurry","postJson请求 result :"+result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Example: {"code":200,...} passes the whole object to onPostOk.
                    // {"code":500,"message":"x"} passes "x" to onPostFalse. A non-JSON body, a
                    // missing "code", or a missing "message" on a non-200 reply ends in the catch
                    // block.
                    if (json.getInt("code")==200) {
                        listener.onPostOk(call.request().url().toString(), json, tag);
                    } else {
                        listener.onPostFalse(call.request().url().toString(),json.getString("message"),tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onPostFalse(call.request().url().toString(),e.getMessage(),tag);
                }
            }
        });
    }

    /**
     * 回调接口
     * */
    public interface OkHttpListener {
        /**
         * Both callbacks arrive on a background thread, so implementations must switch to the UI
         * thread before touching views.
         */
        public void onPostOk(String url, JSONObject json, int tag);
        public void onPostFalse(String url, String msg, int tag);
    }

    /**
     * 使用GET请求
     */
    public void doGet(String url, final OkHttpListener listener,final int tag) {
        Log.w("hurry","GET请求 :"+url);
        // Only the owner is checked here, not the listener, so callers must pass a non-null
        // listener.
        if (mActivity.get() == null)return;
        Request request = new Request.Builder().url(url).build();
        ((MyApplication)((Activity)mActivity.get()).getApplication()).getClient()
                .newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onPostFalse(call.request().url().toString(),e.getMessage(),tag);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.w("hurry","GET请求 result :"+result);
                try {
                    // Uses the same success and failure rules as postJson.
                    JSONObject json = new JSONObject(result);
                    if (json.getInt("code")==200) {
                        listener.onPostOk(call.request().url().toString(), json, tag);
                    } else {
                        listener.onPostFalse(call.request().url().toString(),json.getString("message"),tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onPostFalse(call.request().url().toString(),e.getMessage(),tag);
                }
            }
        });
    }


}
