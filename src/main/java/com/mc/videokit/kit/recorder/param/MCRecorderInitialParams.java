/*
 * Immutable recorder setup assembled by the nested Builder, which needs an output file and a
 * callback and takes optional video and audio sections. video() and audio() each create a fresh
 * format object with its defaults. The per-field setters then edit that object, so each setter
 * needs its section call first. build() hands the builder to the private constructor, which copies
 * every field by reference.
 */
package com.mc.videokit.kit.recorder.param;

import com.mc.videokit.kit.recorder.callback.MCRecorderCallback;

import java.io.File;

public final class MCRecorderInitialParams {
    public final File output;
    public final MCRecorderCallback callback;
    public final int videoSource;
    public final MCRecorderVideoFormat videoFormat;
    public final boolean videoPriorSoftwareEncoder;
    public final int audioSource;
    public final MCRecorderAudioFormat audioFormat;
    public final long callbackIntervalMilliseconds;

    public static class Builder {

        private final File output;
        private int videoSource;
        private MCRecorderVideoFormat videoFormat;
        private boolean videoPriorSoftwareEncoder;
        private int audioSource;
        private MCRecorderAudioFormat audioFormat;
        private final MCRecorderCallback callback;
        private long callbackIntervalMilliseconds;

        /**
         * Both sources start at 0 and both formats stay null until video() or audio() is called.
         * The progress interval defaults to 500 ms.
         */
        public Builder(File output, MCRecorderCallback callback) {
            this.output = output;
            videoSource = 0;
            audioSource = 0;
            this.callback = callback;
            callbackIntervalMilliseconds = 500L;
        }

        public Builder videoPriorSoftwareEncoder(boolean enable) {
            this.videoPriorSoftwareEncoder = enable;
            return this;
        }

        /**
         * Calling this again replaces the whole format, so any frame rate, I-frame interval or bit
         * rate set earlier is lost.
         */
        public Builder video(int videoSource, int width, int height) {
            this.videoSource = videoSource;
            this.videoFormat = new MCRecorderVideoFormat(width, height);
            return this;
        }

        /**
         * This needs video() first; until then videoFormat is null and the call throws
         * NullPointerException. The same holds for the frame rate and bit rate setters.
         */
        public Builder videoIFrameInterval(int iFrameInterval) {
            this.videoFormat.iFrameInterval = iFrameInterval;
            return this;
        }

        public Builder videoFrameRate(int frameRate) {
            this.videoFormat.frameRate = frameRate;
            return this;
        }

        public Builder videoBitRate(int bitRate) {
            this.videoFormat.bitRate = bitRate;
            return this;
        }

        public Builder audio(int audioSource) {
            this.audioSource = audioSource;
            this.audioFormat = new MCRecorderAudioFormat();
            return this;
        }

        /**
         * Like the other audio setters, this needs audio() first; otherwise audioFormat is null
         * and the call throws NullPointerException.
         */
        public Builder audioSampleRate(int sampleRate) {
            this.audioFormat.sampleRate = sampleRate;
            return this;
        }

        public Builder audioChannelCount(int channelCount) {
            this.audioFormat.channelCount = channelCount;
            return this;
        }

        public Builder audioBitRate(int bitRate) {
            this.audioFormat.bitRate = bitRate;
            return this;
        }

        public Builder callbackIntervalMilliseconds(long intervalMilliseconds) {
            this.callbackIntervalMilliseconds = intervalMilliseconds;
            return this;
        }

        public MCRecorderInitialParams build() {
            return new MCRecorderInitialParams(this);
        }
    }

    /**
     * The formats are shared, not copied, so builder setters called after build() still change
     * this instance's videoFormat and audioFormat.
     */
    private MCRecorderInitialParams(Builder builder) {
        output = builder.output;
        videoSource = builder.videoSource;
        videoFormat = builder.videoFormat;
        videoPriorSoftwareEncoder = builder.videoPriorSoftwareEncoder;
        audioSource = builder.audioSource;
        audioFormat = builder.audioFormat;
        callbackIntervalMilliseconds = builder.callbackIntervalMilliseconds;
        callback = builder.callback;
    }

}
