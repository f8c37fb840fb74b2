/*
 * Single callback that receives the player whose playback has completed.
 */
package com.caldadex.videoplayer;

public interface IMPlayListener {
	/*
	 * 播放完成
	 */
	public void onComplete(IMPlayer mPlayer);
}
