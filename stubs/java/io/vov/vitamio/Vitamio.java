/*
 * Stand-in for Vitamio's set-up (io.vov.vitamio.Vitamio), a player library that no registry
 * serves. Its MediaPlayer hands on to the platform's android.media.MediaPlayer, which needs no
 * native set-up, so the player is always ready.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
