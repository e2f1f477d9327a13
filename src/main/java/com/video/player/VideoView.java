/*
 * A SurfaceView that owns one MediaPlayer per source. setVideoURI releases any previous player,
 * builds a new one whose callbacks forward to the listeners stored on the view, and starts
 * asynchronous preparation. Playback calls do nothing, or return 0 or -1, until onPrepared opens
 * the prepared flag; an error closes it again. The surface callbacks attach or detach the display
 * as the surface comes and goes, so a source may be set before or after the surface exists.
 * Detaching the view from its window releases the player.
 */
package com.video.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Plays one source through android.media.MediaPlayer on this surface. The player is prepared as
 * soon as a source is set; the surface is attached whenever it exists.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Guards every playback call. It is true only from onPrepared until the next error or release.
	 */
	private boolean mPrepared;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Registering for the view's own surface lifecycle is what drives setDisplay.
		getHolder().addCallback(this);
	}

	/** A path without a scheme, or a file: URI, is opened as a file; any other URI as a stream. */
	public void setVideoURI(Uri uri) {
		// Releasing first leaves a single player and clears mPrepared until the new source is
		// prepared.
		release();
		mMediaPlayer = new MediaPlayer();
		// The listeners are wrapped, so each callback reads the listener field at call time.
		// Listeners set after setVideoURI still receive events.
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// With no listener this returns false, which tells MediaPlayer the info was not
				// handled.
				return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// The gate closes after an error. Returning false, as happens with no listener,
				// makes MediaPlayer also call the completion callback.
				mPrepared = false;
				return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
			}
		});
		try {
			if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
				mMediaPlayer.setDataSource(uri.getPath());
			} else {
				mMediaPlayer.setDataSource(getContext(), uri);
			}
			// If the surface already exists it is attached now; otherwise surfaceCreated attaches
			// it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Setup failures, such as a bad path or an I/O error, reach the error listener as
			// MEDIA_ERROR_UNKNOWN with extra 0, and the view stays unprepared.
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void seekTo(int msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		// -1 means no duration is known yet.
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// This runs even when no player exists, so the gate is always closed afterwards.
		mPrepared = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceHolder = null;
		if (mMediaPlayer != null) {
			// Detaching the display stops the player from rendering into the destroyed surface.
			// The player itself is kept.
			mMediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The player is freed here; a later setVideoURI builds a new one.
		release();
	}
}
