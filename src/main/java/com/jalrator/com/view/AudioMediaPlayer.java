package com.jalrator.com.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * The audio list's player: android.media.MediaPlayer on one path at a time, prepared as soon as
 * the path is set. mDataState tells whether the path is prepared; before that the position and
 * length read 0.
 */
public class AudioMediaPlayer extends MediaPlayer {
    private static final String TAG = "AudioMediaPlayer";
    public boolean mDataState;
    private final Context mContext;
    private String mPath;
    private int mBufferPercentage;
    private OnPreparedListener mOnPreparedListener;

    public AudioMediaPlayer(Context context, String url) {
        mContext = context;
        super.setOnPreparedListener(mp -> {
            mDataState = true;
            // Only a stream reports its buffering; a local file is all there.
            if (!mPath.startsWith("http")) mBufferPercentage = 100;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
        });
        setOnBufferingUpdateListener((mp, percent) -> mBufferPercentage = percent);
        setPath(url);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    /** Opens the path, or the current one again when path is null. */
    public void setPath(String path) {
        if (path != null) {
            mPath = path;
        }
        mDataState = false;
        mBufferPercentage = 0;
        reset();
        try {
            setDataSource(mContext, Uri.parse(mPath));
            prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open " + mPath, e);
        }
    }

    public void setPlaybackParams(float speed) {
        if (mDataState) {
            setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public int getCurrentPositionM() {
        return mDataState ? getCurrentPosition() : 0;
    }

    public int getDurationM() {
        return mDataState ? getDuration() : 0;
    }

    public int getCurrentBufferPercentage() {
        return mBufferPercentage;
    }
}
