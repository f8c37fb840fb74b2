/*
 * Plays one fixed network video in a CustomVideoView and closes when playback ends. onCreate
 * applies the theme, inflates the layout and wires the completion listener in initView. It then
 * starts auto-play through VideoPlayUtil.playByVideoView. onPause pauses the view and onDestroy
 * stops playback.
 */
package com.caldadex.video_tools;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.umeng.analytics.MobclickAgent;

public class VideoPlayActivity extends Activity {
    private CustomVideoView customVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated layout picks it up.
        MyTools.setTheme(this);

        setContentView(R.layout.activity_video_play);
        initView();
        initData();
    }

    private void initView() {
        customVideoView = (CustomVideoView) findViewById(R.id.video_play_video_view);
        customVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.w("hurry", "视频播放完成");
                // Finishing here closes the screen as soon as the video ends, with no replay.
                finish();
            }
        });
    }

    private void initData() {
        String videoPath = "https://media.example/video/promo_ad.mp4";
        VideoPlayUtil.playByVideoView(customVideoView, videoPath, this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session tracking runs only above API level 21. The checks here and in onPause
        // must stay matched so that every reported resume has a pause.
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

        customVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        customVideoView.stopPlayback();
    }
}
