/*
 * Carries one picture's file path, set by PhotoActivity.savePhotos.
 */
package com.caldadex.pic_tools;

/** * 一张选中的图片（Bimp.tempSelectBitmap、ImageBucket.imageList 的元素） */
public class ImageItem {
    public String imagePath;
}
