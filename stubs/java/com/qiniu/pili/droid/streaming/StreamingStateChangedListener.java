/*
 * Stand-in for Qiniu's streaming SDK (com.qiniu.pili.droid.streaming): state callback.
 */
package com.qiniu.pili.droid.streaming;

public interface StreamingStateChangedListener {
    void onStateChanged(StreamingState state, Object extra);
}
