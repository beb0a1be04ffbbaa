/*
 * Stand-in for Qiniu's streaming SDK (com.qiniu.pili.droid.streaming): the states that
 * MediaStreamingManager reports.
 */
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
    PREPARING, READY, CONNECTING, STREAMING, SHUTDOWN, IOERROR, OPEN_CAMERA_FAIL
}
