/*
 * Stand-in for Qiniu's streaming SDK (com.qiniu.pili.droid.streaming): the publish settings the
 * broadcaster sets. Only the publish URL is used (by MediaStreamingManager).
 */
package com.qiniu.pili.droid.streaming;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Only setPublishUrl keeps its value, parsed by java.net.URI; the other setters drop their
 * arguments, unlike the SDK, which applies them to the encoder.
 */
public class StreamingProfile {
    public enum EncoderRCModes { BITRATE_PRIORITY }

    public enum ENCODING_ORIENTATION { LAND, PORT }

    public static class AudioProfile {
        public AudioProfile(int sampleRate, int bitrate) {
        }
    }

    public static class VideoProfile {
        public VideoProfile(int fps, int bitrate, int maxKeyFrameInterval) {
        }
    }

    public static class AVProfile {
        public AVProfile(VideoProfile video, AudioProfile audio) {
        }
    }

    URI publishUrl;

    public StreamingProfile setDnsManager(DnsManager manager) {
        return this;
    }

    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int level) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = new URI(url);
        return this;
    }

    public StreamingProfile setAVProfile(AVProfile profile) {
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        return this;
    }
}
