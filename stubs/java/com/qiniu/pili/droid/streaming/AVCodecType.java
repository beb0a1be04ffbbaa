/*
 * Stand-in for Qiniu's streaming SDK (com.qiniu.pili.droid.streaming), which no registry serves:
 * the encoder types the broadcaster names.
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC
}
