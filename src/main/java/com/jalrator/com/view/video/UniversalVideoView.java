/*
 * Wraps one Vitamio MediaPlayer on the view's surface and tracks two states: mCurrentState for
 * what the player is doing and mTargetState for what callers asked for. Calls that arrive before
 * preparation are stored, a start as the target state and a seek in mSeekWhenPrepared, and the
 * prepared listener applies them. Player events update the state and pass on to the controller
 * (loading sign, replay button, play icon) and to the optional callback and listeners. The surface
 * callbacks attach or detach the display as the surface comes and goes.
 */
package com.jalrator.com.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * The video surface of the course players. It plays one path through the Vitamio player, keeps
 * a start or seek asked for before the player is prepared, and drives its UniversalMediaController.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "UniversalVideoView";
    /**
     * The player's life cycle as held in mCurrentState and mTargetState; ERROR, IDLE and PREPARING
     * count as not playable in isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(final MediaPlayer mediaPlayer);

        void onStart(final MediaPlayer mediaPlayer);

        void onBufferingStart(final MediaPlayer mediaPlayer);

        void onBufferingEnd(final MediaPlayer mediaPlayer);
    }

    private MediaPlayer mMediaPlayer;
    private Uri mUri;
    private SurfaceHolder mSurfaceHolder;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * A seek in ms asked for before preparation; 0 means none.
     */
    private int mSeekWhenPrepared;
    /**
     * The last percent from the buffering listener, reset whenever a player opens.
     */
    private int mCurrentBufferPercentage;
    private boolean mFullscreen;
    private UniversalMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        // The link goes both ways, so the controller can read position and state back from this
        // view.
        controller.setMediaPlayer(this);
    }

    public boolean isMediaControllerNull() {
        return mMediaController == null;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    /** Opens the path; the path already open is kept, with a seek asked for meanwhile. */
    public void setVideoPath(String path) {
        Uri uri = Uri.parse(path);
        // Same path on a live player: return without reopening, so playback and any stored seek
        // carry on.
        if (uri.equals(mUri) && mMediaPlayer != null && mCurrentState != STATE_ERROR) {
            return;
        }
        mUri = uri;
        // A new path starts from the beginning; a seekTo called after this is still kept.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // Any previous player is freed first, so only one player exists at a time.
        release();
        mMediaPlayer = new MediaPlayer(getContext());
        mMediaPlayer.setOnPreparedListener(mp -> {
            mCurrentState = STATE_PREPARED;
            if (mMediaController != null) {
                mMediaController.hideLoading();
            }
            // The stored seek runs before start, and seekTo clears it now that the player is
            // playable.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            // The target is set as well, so nothing plays again until start is called.
            mCurrentState = mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.showComplete();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnErrorListener(this::onError);
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (mVideoViewCallback != null) mVideoViewCallback.onBufferingStart(mp);
                if (mMediaController != null) mMediaController.showLoading();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (mVideoViewCallback != null) mVideoViewCallback.onBufferingEnd(mp);
                if (mMediaController != null) mMediaController.hideLoading();
            }
            // Every info event counts as handled; only buffering start and end are acted on.
            return true;
        });
        mMediaPlayer.setOnBufferingUpdateListener((mp, percent) -> mCurrentBufferPercentage = percent);
        mCurrentBufferPercentage = 0;
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            // With no surface yet, surfaceCreated attaches the display later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            // The state moves to preparing only once prepareAsync is reached; the prepared
            // listener moves it on.
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "Unable to open content: " + mUri, e);
            // A failure to open goes the same way as a player error.
            onError(mMediaPlayer, 1, 0);
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        mCurrentState = mTargetState = STATE_ERROR;
        // A listener that returns true takes over; otherwise the replay button is shown.
        if (mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra)) {
            return true;
        }
        // Left to the controller's refresh, which opens the path again.
        if (mMediaController != null) {
            mMediaController.showComplete();
        }
        return true;
    }

    private boolean isInPlaybackState() {
        // PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED all count, so start after completion
        // plays again.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        // After an error, start reopens the same path, and the prepared listener starts it once
        // ready.
        if (mCurrentState == STATE_ERROR) {
            mTargetState = STATE_PLAYING;
            openVideo();
        } else if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mMediaController != null) {
                mMediaController.hideLoading();
                mMediaController.updatePausePlay();
            }
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
        }
        // Recorded even when nothing can play yet, so a start made during preparation takes effect
        // when preparation ends.
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is actually playing is paused, but the target still becomes paused,
        // which cancels a start still pending from preparation.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
        }
        mTargetState = STATE_PAUSED;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // Kept for the prepared listener; a later call replaces it.
            mSeekWhenPrepared = msec;
        }
    }

    public int getCurrentPosition() {
        // 0 before preparation or after an error, which the controller shows as 00:00.
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /** The length in ms, or -1 before the player is prepared. */
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getBufferPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            // Only the current state returns to idle; the target stays, so a start asked for
            // earlier also applies to the next player opened.
            mCurrentState = STATE_IDLE;
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            release();
            // Clearing the target means a player opened later does not start by itself.
            mTargetState = STATE_IDLE;
        }
    }

    /** Like stopPlayback, and also drops the listeners and the callback set from outside. */
    public void stopPlaybacks() {
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mVideoViewCallback = null;
        stopPlayback();
    }

    /** Turns the screen to landscape for fullscreen, back to portrait otherwise. */
    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        // Only an Activity context can change orientation; with any other context, only the flag
        // and the callback change.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onScaleChange(fullscreen);
        }
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /** Shows the controls when hidden and hides them when shown; the hint shows while they are hidden. */
    public void toggleMediaControlsVisibility(TextView authority) {
        if (mMediaController == null) {
            return;
        }
        // The hint is replaced on every toggle, null included, before the controller shows or
        // hides it.
        mMediaController.setTv_authority(authority);
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    public void mShowMediaControlsVisibility(TextView authority) {
        if (mMediaController != null) {
            mMediaController.setTv_authority(authority);
            mMediaController.show();
        }
    }

    public void mShowMediaControlsVisibility() {
        if (mMediaController != null) {
            mMediaController.show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that openVideo can attach a player opened later.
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
        // Detaching stops the player from drawing to a surface that no longer exists; the player
        // itself is not released.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
