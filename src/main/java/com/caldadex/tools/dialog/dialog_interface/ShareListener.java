/*
 * Callbacks for each share target. The share dialogs call at most one of these per grid tap and
 * then dismiss.
 */
package com.caldadex.tools.dialog.dialog_interface;

public interface ShareListener {

	/**
	 * 新浪微博
	 */
	void onClickSina();

	/**
	 * QQ空间
	 */
	void onClickQzone();

	/**
	 * QQ好友
	 */
	void onClickQQFriend();

	/**
	 * 微信朋友圈
	 */
	void onClickWXCircle();

	/**
	 * 微信好友
	 */
	void onClickWXFriend();

	/**
	 * 点击了短信分享
	 */
	void onClickMsg();

	/**
	 * 点击了复制链接
	 * 
	 */
	void onClickLink();

}
