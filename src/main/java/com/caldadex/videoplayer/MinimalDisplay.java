package com.caldadex.videoplayer;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Display that draws the video on a SurfaceView and needs nothing done when playback ends.
 */
public class MinimalDisplay implements IMDisplay {

	private SurfaceView surfaceView;

	public MinimalDisplay(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	@Override
	public View getDisplayView() {
		return surfaceView;
	}

	@Override
	public SurfaceHolder getHolder() {
		return surfaceView.getHolder();
	}

	@Override
	public void onComplete(IMPlayer mPlayer) {
	}
}
