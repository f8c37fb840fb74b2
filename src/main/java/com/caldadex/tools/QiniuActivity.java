/*
 * A menu screen whose buttons open the picture picker (PhotoActivity) and the video browser
 * (VideoScanActivity), each started with the int extra "MaxSize" set to 9. All three buttons share
 * this activity as click listener, and onClick picks the action by view id. Umeng analytics is
 * told about resume and pause only on newer API levels.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.caldadex.R;
import com.caldadex.pic_tools.PhotoActivity;
import com.caldadex.video_tools.VideoScanActivity;
import com.umeng.analytics.MobclickAgent;

public class QiniuActivity extends Activity implements View.OnClickListener {

    private Button btnUploadPic;
    private Button btnDownLoad;
    private Button btnUpVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qiniu);
        initViews();
    }

    private void initViews() {
        btnUploadPic = (Button) findViewById(R.id.btn_qiniu_upload_pic);
        btnDownLoad = (Button) findViewById(R.id.btn_qiniu_download);
        btnUpVideo=(Button) findViewById(R.id.btn_qiniu_upload_video);
        btnUpVideo.setOnClickListener(this);
        btnUploadPic.setOnClickListener(this);
        // The download button is registered here too, but onClick has no case for its id, so a
        // click on it matches nothing.
        btnDownLoad.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_qiniu_upload_pic:
                 Intent intent= new Intent(this, PhotoActivity.class);
                 // The target activity receives 9 under the key "MaxSize"; the video button passes
                 // the same value.
                 intent.putExtra("MaxSize",9);
                startActivity(intent);
                break;
            case R.id.btn_qiniu_upload_video:
                Intent intent2= new Intent(this, VideoScanActivity.class);
                intent2.putExtra("MaxSize", 9);
                startActivity(intent2);
                break;
        }
    }

    //友盟
    @Override
    protected void onResume() {
        super.onResume();
        // Like the other activities in this package, analytics runs only when SDK_INT is above 21,
        // so API 21 and below skip it.
        if(Build.VERSION.SDK_INT > 21){
            MobclickAgent.onResume(this);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(Build.VERSION.SDK_INT > 21){
            MobclickAgent.onPause(this);
        }
    }
}
