/*
 * Contract for a media player that takes a file path or asset descriptor as its source and an
 * IMDisplay to render into. It has play and lifecycle hooks for pause, resume, stop and destroy,
 * and setting the source or starting play may throw MPlayerException.
 */
package com.caldadex.videoplayer;

import android.content.res.AssetFileDescriptor;

public  interface IMPlayer {
	/*
	 * source
	 */
	public void setSource(String path, AssetFileDescriptor afd)
			throws MPlayerException;

	/**
	 * display 
	 * */
	public void setDisplay(IMDisplay mDisplay);

	/**
	 * play
	 */
	public void play() throws MPlayerException;

	/**
	 * destroy
	 */
	public void onDestroy();

	/**
	 * stop
	 */
	public void onStop();

	/**
	 * resume
	 */
	public void onResume();


	/**
	 * pause
	 */
	public void pause();

	/**
	 * pause
	 */
	public void onPause();

}
