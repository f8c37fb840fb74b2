/*
 * Shows a grid of share targets supplied by Share_GridAdapter and maps the tapped grid position to
 * one ShareListener callback. Positions 0 and 1 also set the global MyConstant.WX_TYPE to "share"
 * before calling back, so any code that reads that field afterwards sees a share request. Tapping
 * the cancel text or the surrounding parent layout closes the dialog.
 */
package com.caldadex.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.adapter.Share_GridAdapter;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.dialog.dialog_interface.ShareListener;

/**
 * 
 * 类介绍：分享对话框
 * 
 * 
 */
public class ShareDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Null until setShareListener is called; while it is null, grid taps do nothing and the dialog
	 * stays open.
	 */
	private ShareListener mListener;

	public ShareDialog(Context context, int themeResId) {
		super(context, themeResId);

		initViews();
	}

	/**
	 * 设置分享功能的回调
	 */
	public void setShareListener(ShareListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * 初始化控件
	 * 
	 */
	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.inclued_share, null);
		RelativeLayout relaShareParent = (RelativeLayout) view
				.findViewById(R.id.rela_share_parent);
		GridView gridShare = (GridView) view.findViewById(R.id.grid_share);
		TextView tvShareCancel = (TextView) view
				.findViewById(R.id.tv_share_cancel);

		gridShare.setAdapter(new Share_GridAdapter(getContext()));
		gridShare.setOnItemClickListener(this);
		tvShareCancel.setOnClickListener(this);
		// A click on the parent layout itself, outside the grid, also dismisses through onClick.
		relaShareParent.setOnClickListener(this);

		setContentView(view);
	}

	/**
	 * 控件的点击时间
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
	 * 分享按钮的点击时间
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mListener != null) {
			// Positions must match the item order in Share_GridAdapter. A position above 4 calls
			// nothing but still dismisses.
			switch (position) {
			case 0:// 微信好友
				// Assigned before the callback so the value is already in place while the callback
				// runs.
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
			}
			// Reached for every position once a listener exists, so any grid tap closes the
			// dialog.
			dismiss();
		}
	}
}
