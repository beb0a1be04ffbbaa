/*
 * Stand-in for the Pili player's options (com.pili.pldroid.player.AVOptions), which no registry
 * serves. Kept as given; android.media.MediaPlayer, which plays in its place, has no such options.
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_LIVE_STREAMING = "live-streaming";
    public static final String KEY_GET_AV_FRAME_TIMEOUT = "get-av-frame-timeout";
    private final Map<String, Integer> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }
}
