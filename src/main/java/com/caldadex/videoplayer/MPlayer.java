/*
 * Wraps android.media.MediaPlayer behind IMPlayer. setSource creates or resets the player and
 * starts an asynchronous prepare. Four flags (prepared, surface present, play wanted, host
 * resumed) are each set by their own event, and every event that sets one calls tryPlay. tryPlay
 * starts playback only when all four hold. Pausing, stopping and losing the surface each clear one
 * flag and pause the player. On completion the display is told first and the play listener second.
 */
package com.caldadex.videoplayer;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * IMPlayer on android.media.MediaPlayer. Playback starts only once the source is prepared, the
 * display's surface exists, play() was asked for and the host is resumed; whichever comes last
 * starts it. On completion the display, then the play listener, hear onComplete.
 */
public class MPlayer implements IMPlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

	/**
	 * Created by the first setSource, reused by later ones, and set back to null by onDestroy.
	 */
	private MediaPlayer player;
	private IMDisplay mDisplay;
	private IMPlayListener mPlayListener;
	private boolean hasSource = false;
	private boolean isPrepared = false;
	private boolean isSurfaceCreated = false;
	private boolean isUserWantToPlay = false;
	/**
	 * Starts true, so a host that never calls onPause or onResume can still start playback.
	 */
	private boolean isResumed = true;

	public void setPlayListener(IMPlayListener mPlayListener) {
		this.mPlayListener = mPlayListener;
	}

	@Override
	public void setSource(String path, AssetFileDescriptor afd) throws MPlayerException {
		if (player == null) {
			player = new MediaPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} else {
			// reset puts a reused player back into the idle state, where setDataSource is allowed
			// again.
			player.reset();
		}
		// Cleared before the new source is set, so tryPlay waits for this source's onPrepared and
		// not an earlier one.
		isPrepared = false;
		try {
			if (afd != null) {
				// With a descriptor, only the slice from getStartOffset of length getLength is
				// played, as for a packed asset.
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} else {
				player.setDataSource(path);
			}
			// Returns at once; onPrepared later sets isPrepared and calls tryPlay.
			player.prepareAsync();
			hasSource = true;
		} catch (Exception e) {
			hasSource = false;
			throw new MPlayerException("set source failed: " + path, e);
		}
	}

	@Override
	public void setDisplay(IMDisplay mDisplay) {
		if (this.mDisplay != null) {
			// The old holder stops calling back here, so its surface events can no longer change
			// isSurfaceCreated.
			this.mDisplay.getHolder().removeCallback(this);
		}
		this.mDisplay = mDisplay;
		SurfaceHolder holder = mDisplay.getHolder();
		holder.addCallback(this);
		// The surface may already exist when the callback is added, so its state is read from the
		// surface itself.
		isSurfaceCreated = holder.getSurface() != null && holder.getSurface().isValid();
	}

	@Override
	public void play() throws MPlayerException {
		if (!hasSource) {
			throw new MPlayerException("no source set");
		}
		isUserWantToPlay = true;
		tryPlay();
	}

	private void tryPlay() {
		// The !isPlaying check keeps a repeated trigger from calling start again. Example: play()
		// before preparing only records the wish, and onPrepared then starts playback.
		if (isPrepared && isSurfaceCreated && isUserWantToPlay && isResumed && !player.isPlaying()) {
			// The holder is attached just before start, because surfaceDestroyed detaches it from
			// the player.
			player.setDisplay(mDisplay.getHolder());
			player.start();
		}
	}

	private void pausePlayer() {
		// Only a prepared player is asked isPlaying or pause; onDestroy clears isPrepared, so the
		// released player is never touched here.
		if (isPrepared && player.isPlaying()) {
			player.pause();
		}
	}

	@Override
	public void onDestroy() {
		if (mDisplay != null) {
			mDisplay.getHolder().removeCallback(this);
		}
		if (player != null) {
			player.release();
			player = null;
		}
		// After this, play throws until a new setSource. isSurfaceCreated and isResumed are kept.
		hasSource = isPrepared = isUserWantToPlay = false;
	}

	@Override
	public void onStop() {
		isUserWantToPlay = false;
		pausePlayer();
		if (isPrepared) {
			// Rewinds the video, so the next play starts from the beginning.
			player.seekTo(0);
		}
	}

	@Override
	public void onResume() {
		isResumed = true;
		tryPlay();
	}

	@Override
	public void pause() {
		isUserWantToPlay = false;
		pausePlayer();
	}

	@Override
	public void onPause() {
		// isUserWantToPlay is kept, so onResume restarts playback that was running before the
		// pause.
		isResumed = false;
		pausePlayer();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		tryPlay();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.w("hurry", "MPlayer onCompletion");
		if (mDisplay != null) {
			mDisplay.onComplete(this);
		}
		if (mPlayListener != null) {
			mPlayListener.onComplete(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isSurfaceCreated = true;
		tryPlay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is paused and loses its surface; a later surfaceCreated reattaches it through
		// tryPlay.
		isSurfaceCreated = false;
		pausePlayer();
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
