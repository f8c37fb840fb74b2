/*
 * Lists local videos in a three-column grid and uploads the chosen one to cloud storage. onCreate
 * builds an OkHttp client, sets up the upload button, registers a local broadcast receiver and
 * fills the grid. It then fetches an upload token and key on a background thread. A
 * SEND_PLAY_VIDEO_NOTICE broadcast carrying a path sets mFile, and the upload button sends mFile
 * with the fetched token and key. An upload started before the token arrives uses the empty
 * starting values.
 */
package com.caldadex.video_tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VideoScanActivity extends Activity {

    /**
     * This is the action the receiver in initData listens for. A sender must put the chosen path
     * in the click_bean_video_path extra.
     */
    public static final String SEND_PLAY_VIDEO_NOTICE = "send_play_video_notice";
    private BroadcastReceiver receiver;
    private GridView gridVideo;
    private String clickVideoPath;
    private File mFile;
    /**
     * The thread in getToken writes the token and key. volatile makes the new values visible to
     * the main thread, which reads them in upLoadVideo.
     */
    private volatile String mToken = "";
    private volatile String mKey = "";

    private OkHttpClient client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_scan);

        // Sets a 20000 ms connect timeout for the token request. getToken uses this client, so the
        // client must exist before getToken runs.
        client=new OkHttpClient.Builder().connectTimeout(20000,TimeUnit.MILLISECONDS).build();

        initView();
        initData();
        setWidgetListener();
        getToken();
    }

    private void initView() {
        gridVideo = (GridView) findViewById(R.id.main_gridVideo);
        TextView tvUpload = (TextView) findViewById(R.id.tvUpload_video);

        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mFile stays null until a broadcast supplies a path outside the app's data
                // directory. The toast therefore covers both no selection and a rejected path.
                if (mFile == null) {
                MyTools.doToastLong(VideoScanActivity.this, "无选择上传视频！");
                } else {
                    upLoadVideo();
                }
            }
        });
    }

    private void getToken() {
        // The network call runs on its own thread because a synchronous execute on the main thread
        // throws NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String _url =  "http://192.168.0.108:8080/services/upload/uploadToken.do";
                Request request = new Request.Builder().url(_url).build();
                try {
                    Response response = client.newCall(request).execute();
                    String result = response.body().string();
                    Log.w("hurry","获取微博用户信息 返回");
                    JSONObject _json = new JSONObject(result);
                    // Only a response with code 200 updates the token and key. Any other code, a
                    // network error or malformed JSON leaves the earlier values in place.
                    if (_json.getInt("code") == 200) {
                        JSONObject object=_json.getJSONObject("result");
                        mToken = object.getString("token");
                        mKey = object.getString("key");

                    } else {
                        Log.w("hurry","上传凭证获取失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**上传视频*/
    private void upLoadVideo() {
        Log.w("hurry","进入上传视频： key="+mKey);
        UploadManager uploadManager = new UploadManager();
        // The stored object name is mKey with .mp4 appended; for example, key abc uploads as
        // abc.mp4. The last argument is left null.
        uploadManager.put(mFile, mKey+".mp4", mToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // The toast reports success or failure from ResponseInfo.isOK(), and
                        // nothing is retried.
                        MyTools.doToastLong(VideoScanActivity.this, info.isOK() ? "上传成功！" : "上传失败！");
                        Log.w("hurry","视频返回json:"+res);
                    }
                }, null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 注册广播接收点击事件
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SEND_PLAY_VIDEO_NOTICE)) {
                    clickVideoPath = intent.getStringExtra("click_bean_video_path");
                    // An empty or missing path is ignored, so the earlier selection is kept.
                    if(!TextUtils.isEmpty(clickVideoPath)){
                        File file = new File(clickVideoPath);
                        // A path that resolves inside the app's own data directory is not taken as
                        // the upload file, and mFile keeps its earlier value.
                        if (!isAppPrivateFile(file)) {
                            mFile = file;
                        }
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_PLAY_VIDEO_NOTICE);
        // Only broadcasts sent inside this app through LocalBroadcastManager reach the receiver.
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        //初始化数据
        ArrayList<VideoBean> videoBeanList = new ArrayList<>();
        videoBeanList.addAll(LocalVideoUtil.getVideoBeansThumbnail(this, getContentResolver()));

        // The same column count goes to the GridView and to the adapter, so both use one value.
        final int GRID_VIEW_NUM_COLUMNS = 3;//列数
        gridVideo.setNumColumns(GRID_VIEW_NUM_COLUMNS);
        VideoGridViewAdapter mGridViewAdapter = new VideoGridViewAdapter(this, videoBeanList, GRID_VIEW_NUM_COLUMNS);
        gridVideo.setAdapter(mGridViewAdapter);
    }

    private boolean isAppPrivateFile(File file) {
        try {
            // Both paths are canonicalized, so symlinks and .. segments are resolved before the
            // prefix test. The trailing separator keeps /data/user/0/app2/x from matching
            // /data/user/0/app.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dataDir);
        } catch (IOException e) {
            // If either path cannot be resolved, the file counts as private, so it is never
            // selected.
            return true;
        }
    }

    /**
     * 设置控件监听
     */
    private void setWidgetListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);//反注册广播
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check matches the one in onPause so that analytics resume and pause calls stay
        // paired.
        if(Build.VERSION.SDK_INT>21){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT>21){
            MobclickAgent.onPause(this);
        }
    }
}
