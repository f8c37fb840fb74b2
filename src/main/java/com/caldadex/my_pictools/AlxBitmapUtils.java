/*
 * Holds the shared list of chosen pictures and decodes local image files shrunk by a power of two.
 */
package com.caldadex.my_pictools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价页已选的图片（相册与拍照共用），以及按宽度缩小读取本地图片
 */
public class AlxBitmapUtils {

    public static List<SelectPhotoAdapter.SelectPhotoEntity> selectPics = new ArrayList<>();

    /** 读取本地图片，按2的倍数缩小到不小于 width（width<=0 时原图） */
    public static Bitmap decodeBitmap(String path, int width, boolean highQuality) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The first pass reads only the size: with outWidth 4000 and width 360 the sample goes 2,
        // 4, 8 and stops at 16 because 4000 / 16 = 250 < 360, so the picture decodes about 500 px
        // wide.
        while (width > 0 && options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = highQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }
}
