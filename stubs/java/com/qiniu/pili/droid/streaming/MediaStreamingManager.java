/*
 * Stand-in for Qiniu's camera push encoder (com.qiniu.pili.droid.streaming.MediaStreamingManager),
 * a device that no registry serves. It encodes nothing and drives no camera (switch, torch, zoom
 * and beauty do nothing); it reports PREPARING and READY when the preview resumes, and on
 * startStreaming opens a TCP connection to the publish URL's host and port (RTMP's 1935 when none
 * is given): CONNECTING, then STREAMING while that connection holds, IOERROR when it can't be
 * made. pause and stopStreaming close it and report SHUTDOWN.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class MediaStreamingManager {
    private static final int MAX_ZOOM = 60;
    private CameraStreamingSetting setting;
    private StreamingProfile profile;
    private StreamingStateChangedListener stateListener;
    private volatile Socket connection;
    private boolean ready;

    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType codec) {
    }

    public boolean prepare(CameraStreamingSetting setting, StreamingProfile profile) {
        this.setting = setting;
        this.profile = profile;
        return true;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setEncodingMirror(boolean mirror) {
    }

    private void report(StreamingState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state, null);
        }
    }

    /** Opens the preview: PREPARING, then READY. */
    public boolean resume() {
        report(StreamingState.PREPARING);
        ready = true;
        report(StreamingState.READY);
        return true;
    }

    public void pause() {
        ready = false;
        stopStreaming();
    }

    public void destroy() {
        stopStreaming();
    }

    /** Connects to the publish URL; blocks while connecting, as the SDK's call does. */
    public boolean startStreaming() {
        if (!ready || profile == null || profile.publishUrl == null || connection != null) {
            return false;
        }
        report(StreamingState.CONNECTING);
        int port = profile.publishUrl.getPort() < 0 ? 1935 : profile.publishUrl.getPort();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(profile.publishUrl.getHost(), port), 5000);
        } catch (IOException e) {
            report(StreamingState.IOERROR);
            return false;
        }
        connection = socket;
        report(StreamingState.STREAMING);
        return true;
    }

    public boolean stopStreaming() {
        Socket socket = connection;
        connection = null;
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        report(StreamingState.SHUTDOWN);
        return true;
    }

    /** Streaming a still picture instead of the camera: never on here. */
    public boolean isPictureStreaming() {
        return false;
    }

    public void switchCamera() {
    }

    public void turnLightOn() {
    }

    public void turnLightOff() {
    }

    public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting beauty) {
    }

    public boolean isZoomSupported() {
        return true;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    public void setZoomValue(int value) {
    }

    public void doSingleTapUp(int x, int y) {
    }
}
