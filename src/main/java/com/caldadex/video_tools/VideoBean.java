package com.caldadex.video_tools;

import android.graphics.Bitmap;

/**
 * A local video: its file path, length in ms and a small thumbnail.
 */
public class VideoBean {
    private String path;
    private long duration;
    private Bitmap thumbnail;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
