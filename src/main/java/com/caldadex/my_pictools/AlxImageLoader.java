/*
 * Loads local pictures into ImageViews off the main thread. A static LRU cache is checked first;
 * otherwise the file is decoded on AsyncTask's thread pool and the bitmap is posted back through a
 * main-thread Handler. The last key requested for each ImageView is recorded, so a view recycled
 * by a grid only shows the bitmap it last asked for.
 */
package com.caldadex.my_pictools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 后台线程读取本地图片再设置到 ImageView；复用的 ImageView 只显示最后请求的那张
 */
public class AlxImageLoader {

    /**
     * The budget is one eighth of the maximum heap, counted in KB to match sizeOf: a 256 MB heap
     * gives 32768 KB. Being static, it is shared by every loader instance.
     */
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    public AlxImageLoader(Context context) {
    }

    /**
     * @param width       解码宽度（像素），图片按此缩小
     * @param useCache    是否放入/读取内存缓存
     * @param centerCrop  是否裁剪铺满（缩略图格子）
     * @param highQuality ARGB_8888，否则 RGB_565
     */
    public void setAsyncBitmapFromSD(final String imagePath, final ImageView imageView, final int width,
                                     final boolean useCache, boolean centerCrop, final boolean highQuality) {
        imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        // The width is part of the key, so the same file at two sizes is cached twice.
        final String key = imagePath + "_" + width;
        requests.put(imageView, key);
        Bitmap cached = useCache ? cache.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared before decoding so a recycled view does not keep showing its previous picture
        // meanwhile.
        imageView.setImageDrawable(null);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = AlxBitmapUtils.decodeBitmap(imagePath, width, highQuality);
                if (bitmap == null) {
                    return;
                }
                if (useCache) {
                    cache.put(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the view has since been given another path or width, so a
                        // slow decode cannot overwrite a newer picture.
                        if (key.equals(requests.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
