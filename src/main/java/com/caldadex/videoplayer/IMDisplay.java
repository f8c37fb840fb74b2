/*
 * Supplies a player with a view and SurfaceHolder to render into, plus the completion callback.
 */
package com.caldadex.videoplayer;

import android.view.SurfaceHolder;
import android.view.View;

public interface IMDisplay extends IMPlayListener {
	/*
	 * 获取显示器
	 */
	public View getDisplayView();

	/*
	 * 获取SurfaceHolder
	 */
	public SurfaceHolder getHolder();
}
