/*
 * Writes a Bitmap to a file path as a JPEG and reports success by returning that path.
 */
package com.caldadex.my_pictools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件读写
 */
public class FileUtils {

    /** 把 bitmap 存成 jpg 写到 path（覆盖原文件），成功返回 path，失败返回 null */
    public static String saveBitmapFromPath(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(path);
            // Quality is 90 of 100; compress returning false, a failed open or a failed close all
            // make the method return null.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w("hurry", "保存图片失败：" + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w("hurry", "保存图片失败：" + e);
                    saved = false;
                }
            }
        }
        return saved ? path : null;
    }
}
