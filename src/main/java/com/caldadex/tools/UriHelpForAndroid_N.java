/*
 * Starts the camera app to capture a photo into a caller-given file, and the result comes back to
 * the host's onActivityResult under the given request code. On Android 7.0 and later the file is
 * passed as a FileProvider content URI with read permission granted; earlier versions get a plain
 * file URI. The host is held weakly and cast to Activity, so it must be an Activity that is still
 * alive when takePhoto runs.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Description: 处理安卓7.0及以上  Uri 问题
 */

public class UriHelpForAndroid_N<T> {


    private WeakReference<T> mActivity;

    public UriHelpForAndroid_N(T t){
        this.mActivity = new WeakReference<T>(t);
    }

    /**
     * @param outImage_photo_file   outImage_photo_file用来保存相机拍摄后输出的照片
     */
    public void takePhoto(File outImage_photo_file, int request) {
        Uri photo_uri ;
        Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N/*7.0*/)
        {//安卓7.0需要使用content Provider
            intent_photo.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for that provider.
            photo_uri = FileProvider.getUriForFile((Activity) mActivity.get(), //content
                    "com.caldadex.fileprovider",//与配置文件中的authorties 保持一致
                    outImage_photo_file);
            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT,photo_uri);
        }else {
            photo_uri = Uri.fromFile(outImage_photo_file);
            intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
        }
        ((Activity) mActivity.get()).startActivityForResult(intent_photo,request);
    }
}
