/*
 * Shows a grid of share targets built by the nested WebShareAdapter from MyConstant.shareTypes and
 * shareIcons. A tapped position maps to one of seven ShareListener callbacks, which adds SMS and
 * copy-link to the five social targets. Every grid tap first records an analytics event through
 * MyTools.UMengPoint, even when no listener is set. Positions 0 and 1 set MyConstant.WX_TYPE to
 * "share" before calling back, and the cancel text and parent layout dismiss.
 */
package com.caldadex.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.dialog.dialog_interface.ShareListener;

public class WebShareDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Null until setShareListener is called; while it is null, grid taps log the event but neither
	 * call back nor dismiss.
	 */
	private ShareListener mListener;

	public WebShareDialog(Context context, int themeResId) {
		super(context, themeResId);

		initViews();
	}

	/**
	 * 设置分享功能的回调
	 */
	public void setShareListener(ShareListener mListener) {
		this.mListener = mListener;
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.inclued_share_web, null);
		RelativeLayout relaShareParent = (RelativeLayout) view
				.findViewById(R.id.rela_share_parent);
		GridView gridShare = (GridView) view.findViewById(R.id.grid_share);
		TextView tvShareCancel = (TextView) view
				.findViewById(R.id.tv_share_cancel);

		gridShare.setAdapter(new WebShareAdapter(getContext()));
		gridShare.setOnItemClickListener(this);
		tvShareCancel.setOnClickListener(this);
		relaShareParent.setOnClickListener(this);

		setContentView(view);
	}

	/**
	 * 控件的点击方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_share_parent:
		case R.id.tv_share_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * 分享按钮的点击事件
	 * 
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Logged before the listener check, so every grid tap is counted whether or not a listener
		// exists.
		MyTools.UMengPoint(getContext(), "event_click_invatation_share");
		if (mListener != null) {
			// Positions follow the order of MyConstant.shareTypes. An index past 6 gets no
			// callback but still dismisses.
			switch (position) {
			case 0:// 微信好友
				MyConstant.WX_TYPE = "share";
				mListener.onClickWXFriend();
				break;
			case 1:// 微信朋友圈
				MyConstant.WX_TYPE = "share";
				mListener.onClickWXCircle();
				break;
			case 2:// QQ好友
				mListener.onClickQQFriend();
				break;
			case 3:// QQ空间
				mListener.onClickQzone();
				break;
			case 4:// 新浪微博
				mListener.onClickSina();
				break;
			case 5:// 短信分享
				mListener.onClickMsg();
				break;
			case 6:// 复制链接
				mListener.onClickLink();
				break;
			}
			dismiss();
		}
	}

	/**
	 * Declared static so it holds no reference to the dialog; it receives the context explicitly
	 * instead.
	 */
	private static class WebShareAdapter extends BaseAdapter {

		private Context context;

		public WebShareAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The item count comes from shareTypes alone, so shareIcons needs at least as many
			// entries, or getView throws ArrayIndexOutOfBoundsException at the first missing icon.
			return MyConstant.shareTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return MyConstant.shareTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh item view is inflated on every call and convertView is not reused. Passing
			// parent with attachToRoot false gives the item the grid's layout params without
			// adding it to the grid.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_share, parent, false);
			ImageView icon = (ImageView) view
					.findViewById(R.id.ivItem_share_icon);
			TextView txt = (TextView) view.findViewById(R.id.tvItem_share_name);
			icon.setImageResource(MyConstant.shareIcons[position]);
			txt.setText(MyConstant.shareTypes[position]);
			return view;
		}
	}
}
