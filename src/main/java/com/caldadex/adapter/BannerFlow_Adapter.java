/*
 * Feeds a FancyCoverFlow banner from a list of BannerInfo, showing each entry's picture URL in an
 * ImageView that Picasso loads. getCount and getItem both read the list given to the constructor,
 * so that list must be non-null when the flow asks for items.
 */
package com.caldadex.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.BannerInfo;
import com.caldadex.tools.views.fancycoverflow.FancyCoverFlow;
import com.caldadex.tools.views.fancycoverflow.FancyCoverFlowAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 广告展示
 */
public class BannerFlow_Adapter extends FancyCoverFlowAdapter {
	private List<BannerInfo> infos;
	private int width;


	public BannerFlow_Adapter(List<BannerInfo> infos,int width) {
		this.infos = infos;
		this.width = width;
	}

	@Override
	public View getCoverFlowItem(int position, View reuseableView,ViewGroup viewGroup) {
		ImageView iv;
		if (reuseableView != null) {
			iv = (ImageView) reuseableView;
		} else {
			iv = new ImageView(viewGroup.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The size is set only when a view is first created, and recycled views keep it.
			// Example: a width of 1080 and a dip2px result of 162 give 918 by 516, since the 9:16
			// height is truncated by the int cast.
			int _width=width-MyTools.dip2px(54, viewGroup.getContext());
			double par=9.0/16.0;
			Log.w("hurry","宽高=:"+_width+" / "+par);
			iv.setLayoutParams(new FancyCoverFlow.LayoutParams(_width, (int) (_width * par)));
		}
		Picasso.with(viewGroup.getContext()).load(getItem(position)).into(iv);
		return iv;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public String getItem(int position) {
		return infos.get(position).getPicture();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
