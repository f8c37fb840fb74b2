/*
 * Reuses SelectPhotoActivity's grid and overrides only its two hooks: the selection cap and where
 * the confirmed pictures go.
 */
package com.caldadex.pic_tools;

import com.caldadex.my_pictools.SelectPhotoActivity;
import com.caldadex.my_pictools.SelectPhotoAdapter;

import java.util.List;

/**
 * 上传图片的相册选择页（QiniuActivity 传 MaxSize），选中的图片放进 Bimp.tempSelectBitmap
 */
public class PhotoActivity extends SelectPhotoActivity {

    @Override
    protected int getMaxCount() {
        return getIntent().getIntExtra("MaxSize", PublicWay.num);
    }

    @Override
    protected void savePhotos(List<SelectPhotoAdapter.SelectPhotoEntity> photos) {
        // Cleared first, so each confirmation replaces the previous selection rather than adding
        // to it.
        Bimp.tempSelectBitmap.clear();
        for (SelectPhotoAdapter.SelectPhotoEntity photo : photos) {
            ImageItem item = new ImageItem();
            item.imagePath = photo.imagePath;
            Bimp.tempSelectBitmap.add(item);
        }
    }
}
