package com.netease.nim.uikit;

import android.graphics.Bitmap;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

/** Stand-in for the NIM UI kit's image loader; it keeps no bitmap cache, so nothing is cached. */
public class ImageLoaderKit {

    public static Bitmap getNotificationBitmapFromCache(UserInfoProvider.UserInfo userInfo) {
        return null;
    }
}
