/*
 * Builds three fixed banner ImageViews from local drawables up front and hands them to a
 * FancyCoverFlow. The images list, filled once in the constructor, alone decides getCount and
 * getItem, and no network loading is involved.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BannerInfo;
import com.caldadex.tools.views.fancycoverflow.FancyCoverFlow;
import com.caldadex.tools.views.fancycoverflow.FancyCoverFlowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告展示
 */
public class BannerFlow_two_Adapter extends FancyCoverFlowAdapter {
	private List<BannerInfo> infos;
	private int width;
	private int[] pics = {R.drawable.pager1, R.drawable.pager2, R.drawable.pager1,R.drawable.pager2};

	private List<ImageView> images;

	public BannerFlow_two_Adapter(int width,Context context) {
		this.infos = infos;
		this.width = width;
		images=new ArrayList<>();
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Uses the same 9:16 sizing as the other banner adapter but takes 60dp from the width; all
		// three views get params with these same dimensions.
		int _width=width- MyTools.dip2px(60, context);
		double par=9.0/16.0;
		Log.w("hurry","宽高=:"+_width+" / "+par);
		iv.setLayoutParams(new FancyCoverFlow.LayoutParams(_width, (int) (_width * par)));

		// The three views show pics[0], pics[1] and pics[0], in that order.
		iv.setImageResource(pics[0]);
		images.add(iv);


		ImageView iv1 = new ImageView(context);
		iv1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv1.setLayoutParams(new FancyCoverFlow.LayoutParams(_width, (int) (_width * par)));

		iv1.setImageResource(pics[1]);
		images.add(iv1);


		ImageView iv2 = new ImageView(context);
		iv2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv2.setLayoutParams(new FancyCoverFlow.LayoutParams(_width, (int) (_width * par)));

		iv2.setImageResource(pics[0]);
		images.add(iv2);
	}

	@Override
	public View getCoverFlowItem(int position, View reuseableView,ViewGroup viewGroup) {
		// A recycled view is returned as it is and keeps the picture it already shows. Otherwise
		// the prebuilt view for this position is returned, so a position outside 0 to 2 makes
		// List.get throw.
		if (reuseableView != null) {
			return reuseableView;
		}else {
			return getItem(position);
		}
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public ImageView getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
