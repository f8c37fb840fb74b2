/*
 * Both constructors pass to Exception; setSource also attaches the underlying cause.
 */
package com.caldadex.videoplayer;

/**
 * Checked failure of IMPlayer.setSource or IMPlayer.play.
 */
public class MPlayerException extends Exception {

	public MPlayerException(String detailMessage) {
		super(detailMessage);
	}

	public MPlayerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
