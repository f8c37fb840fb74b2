/*
 * Plays video in two ways. playLocalVideo and playNetVideo hand a URI to another app through an
 * ACTION_VIEW intent. playByVideoView drives a VideoView in place: it attaches a MediaController,
 * sets the URI and can start playback. startPlayVideoView only calls start on a view prepared that
 * way.
 */
package com.caldadex.video_tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * description:播放视频相关工具类
 */
public class VideoPlayUtil {

    /**
     * 播放本地视频
     * 参数 path视频路径
     */
    @SuppressLint("SdCardPath")
    public static void playLocalVideo(Activity activity, String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The read grant lets the receiving player open the content URI built on API 24 and above.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= 24) {
            contentUri = FileProvider.getUriForFile(activity, "com.caldadex.fileprovider", new File(path));
        } else {
            contentUri = Uri.parse("file://" + path);
        }
        intent.setDataAndType(contentUri, "video/mp4");
        activity.startActivity(intent);
    }


    /**
     * 播放网络视频
     * 参数 path视频网络链接
     */
    public static void playNetVideo(Activity activity, String path) {
        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(path);
        intent.setDataAndType(uri, "video/*");
        activity.startActivity(intent);

    }

    //---------------------------------------- 下面：VideoView 播放视频的 方法 ----------------------------------------
    /**
     * 使用VideoView播放视频
     *
     * @param path 视频地址
     */
    public static void playByVideoView(VideoView videoView, String path, Context context, boolean isAutoPlay) {
        Uri uri = Uri.parse(path);
        // A new controller is made on every call and bound to this view before the URI is set.
        MediaController mediaController = new MediaController(context);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        if (isAutoPlay) {
            // Calling start before preparation finishes is allowed. VideoView begins playing once
            // the media is prepared.
            videoView.start();
        }
        videoView.requestFocus();
    }

    /**
     * 开始播放
     */
    public static void startPlayVideoView(VideoView videoView) {
        videoView.start();
    }

}
