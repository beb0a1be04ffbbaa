/*
 * Stand-in for Qiniu's streaming SDK entry point (com.qiniu.pili.droid.streaming.StreamingEnv),
 * which no registry serves. The camera push encoder is a device: nothing to set up here.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {

    public static void init(Context context) {
    }
}
