/*
 * BaseAdapter for the share grid: a fixed five cells, each showing the icon and name at the same
 * index of MyConstant.shareIcons and shareTypes.
 */
package com.caldadex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyConstant;

/**
 * Share targets of ShareDialog: the first five entries of MyConstant.shareTypes/shareIcons
 * (0 WX, 1 WX moments, 2 QQ, 3 Qzone, 4 Sina), in the order its onItemClick expects.
 */
public class Share_GridAdapter extends BaseAdapter {

	/**
	 * Only the first five entries are shown, whatever the arrays' length; both arrays must hold at
	 * least five.
	 */
	private static final int SHARE_COUNT = 5;
	private LayoutInflater inflater;

	public Share_GridAdapter(Context mContext) {
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return SHARE_COUNT;
	}

	@Override
	public Object getItem(int i) {
		return MyConstant.shareTypes[i];
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Recycled cells are reused as they are; icon and name are set on every call, so a reused
		// cell never shows the previous share target.
		if (view == null) {
			view = inflater.inflate(R.layout.item_share, viewGroup, false);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.ivItem_share_icon);
		TextView txt = (TextView) view.findViewById(R.id.tvItem_share_name);
		icon.setImageResource(MyConstant.shareIcons[i]);
		txt.setText(MyConstant.shareTypes[i]);
		return view;
	}
}
