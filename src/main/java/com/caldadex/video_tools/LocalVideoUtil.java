/*
 * Lists the videos in the device's media store, newest modified first, as VideoBeans holding path,
 * length and a micro thumbnail.
 */
package com.caldadex.video_tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * description:本地视频查询工具类
 */
public class LocalVideoUtil {

    /**
     * 查询本地视频（MediaStore），每个视频带一张缩略图
     */
    public static List<VideoBean> getVideoBeansThumbnail(Context context, ContentResolver resolver) {
        List<VideoBean> videoBeans = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            // query may return a null cursor when the provider is unavailable; the loop then adds
            // nothing and an empty list comes back.
            while (cursor != null && cursor.moveToNext()) {
                VideoBean bean = new VideoBean();
                // Indexes 0, 1 and 2 follow the projection order _ID, DATA, DURATION, so
                // reordering the projection means reordering these reads.
                long id = cursor.getLong(0);
                bean.setPath(cursor.getString(1));
                bean.setDuration(cursor.getLong(2));
                // Loads one thumbnail per row on the calling thread, so a long list takes time;
                // the bitmap may be null for a video without a thumbnail.
                bean.setThumbnail(MediaStore.Video.Thumbnails.getThumbnail(resolver, id,
                        MediaStore.Video.Thumbnails.MICRO_KIND, null));
                videoBeans.add(bean);
            }
        } catch (RuntimeException e) {
            // No storage permission or no media provider: the list stays as far as it got.
            Log.w("hurry", "查询本地视频失败：" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoBeans;
    }
}
