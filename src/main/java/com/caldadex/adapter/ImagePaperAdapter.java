/*
 * Pages a banner carousel from prebuilt ImageViews: the page count is the smaller of the two list
 * sizes, and each page adds the ImageView at its index to the pager.
 */
package com.caldadex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldadex.tools.infos.BannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: one page per banner image; pages without a banner behind them are not shown.
 */
public class ImagePaperAdapter extends PagerAdapter {

    private ArrayList<ImageView> images;
    private List<BannerInfo> bannerInfos;

    public ImagePaperAdapter(ArrayList<ImageView> images, List<BannerInfo> bannerInfos) {
        this.images = images;
        this.bannerInfos = bannerInfos;
    }

    @Override
    public int getCount() {
        // Example: 4 images and 3 banners give 3 pages, so the fourth image is never added; either
        // list being null gives 0.
        return images == null || bannerInfos == null ? 0 : Math.min(images.size(), bannerInfos.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only images is read here; bannerInfos only limits the count.
        ImageView iv = images.get(position);
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
