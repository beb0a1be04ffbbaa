/*
 * Stand-in for the Pili player (com.pili.pldroid.player.PLMediaPlayer), which no registry serves:
 * a player over android.media.MediaPlayer, and the listener types the app sets.
 */
package com.pili.pldroid.player;

import android.media.MediaPlayer;

public class PLMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer player);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer player, int errorCode);
    }

    public final MediaPlayer player = new MediaPlayer();
}
