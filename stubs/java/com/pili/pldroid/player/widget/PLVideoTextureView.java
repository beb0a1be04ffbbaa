/*
 * Stand-in for the Pili player's view (com.pili.pldroid.player.widget.PLVideoTextureView), which
 * no registry serves. It plays the path with android.media.MediaPlayer on its TextureView, shows
 * the buffering view while preparing, and passes prepared, completion and errors to the listeners
 * (a path that can't be opened is error -1).
 */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

public class PLVideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private PLMediaPlayer mp;
    private String path;
    private boolean prepared, startWhenPrepared;
    private View buffering;
    private PLMediaPlayer.OnPreparedListener onPrepared;
    private PLMediaPlayer.OnCompletionListener onCompletion;
    private PLMediaPlayer.OnErrorListener onError;

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setBufferingIndicator(View view) {
        buffering = view;
    }

    /**
     * The ratio is ignored in this stub, so the picture is stretched to the view's size, unlike
     * Pili's view, which fits or crops it to the chosen mode.
     */
    public void setDisplayAspectRatio(int ratio) {
    }

    /**
     * The options are dropped here, unlike Pili's view, which hands them to its player.
     */
    public void setAVOptions(AVOptions options) {
    }

    public void setOnPreparedListener(PLMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(PLMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(PLMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    /** Opens the path and starts preparing it, dropping what was playing. */
    public void setVideoPath(String path) {
        this.path = path;
        release();
        if (path == null) {
            return;
        }
        mp = new PLMediaPlayer();
        prepared = false;
        mp.player.setOnPreparedListener(p -> {
            prepared = true;
            showBuffering(false);
            if (onPrepared != null) onPrepared.onPrepared(mp);
            if (startWhenPrepared) p.start();
        });
        mp.player.setOnCompletionListener(p -> {
            if (onCompletion != null) onCompletion.onCompletion(mp);
        });
        // The listener gets MediaPlayer's extra code, or its what code when extra is 0, not Pili's
        // own error codes.
        mp.player.setOnErrorListener((p, what, extra) -> fail(extra != 0 ? extra : what));
        try {
            mp.player.setDataSource(path);
            if (isAvailable()) mp.player.setSurface(new Surface(getSurfaceTexture()));
            showBuffering(true);
            mp.player.prepareAsync();
        } catch (Exception e) {
            fail(-1);
        }
    }

    private boolean fail(int code) {
        showBuffering(false);
        return onError != null && onError.onError(mp, code);
    }

    private void showBuffering(boolean show) {
        if (buffering != null) buffering.setVisibility(show ? VISIBLE : GONE);
    }

    public void start() {
        startWhenPrepared = true;
        if (mp == null && path != null) {
            setVideoPath(path);
        } else if (prepared) {
            mp.player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && mp.player.isPlaying()) mp.player.pause();
    }

    public boolean isPlaying() {
        return prepared && mp.player.isPlaying();
    }

    public void stopPlayback() {
        startWhenPrepared = false;
        release();
    }

    private void release() {
        if (mp != null) {
            mp.player.release();
            mp = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (mp != null) mp.player.setSurface(new Surface(texture));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
