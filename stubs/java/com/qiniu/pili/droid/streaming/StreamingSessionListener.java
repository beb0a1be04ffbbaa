/*
 * Stand-in for Qiniu's streaming SDK (com.qiniu.pili.droid.streaming): session callbacks.
 */
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import java.util.List;

/**
 * MediaStreamingManager here never calls these methods, unlike the SDK's, which does.
 */
public interface StreamingSessionListener {
    boolean onRecordAudioFailedHandled(int code);

    boolean onRestartStreamingHandled(int code);

    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);

    int onPreviewFpsSelected(List<int[]> ranges);
}
