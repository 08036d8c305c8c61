// Stand-in for Tencent AAI speech SDK's AudioRecognizeRequest (not served by Maven Central).
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

import java.util.concurrent.atomic.AtomicInteger;

public class AudioRecognizeRequest {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int requestId = NEXT_ID.getAndIncrement();
    private final long timestamp = System.currentTimeMillis() / 1000;
    private final PcmAudioDataSource pcmAudioDataSource;

    private AudioRecognizeRequest(Builder builder) {
        this.pcmAudioDataSource = builder.pcmAudioDataSource;
    }

    public int getRequestId() {
        return requestId;
    }

    /** Seconds since the epoch at which the request was built. */
    public long getTimestamp() {
        return timestamp;
    }

    public PcmAudioDataSource getPcmAudioDataSource() {
        return pcmAudioDataSource;
    }

    public static class Builder {
        private PcmAudioDataSource pcmAudioDataSource;
        private String engineModelType = "16k_zh";
        private int filterDirty;
        private int filterModal;
        private int filterPunc;
        private int convertNumMode;
        private int needvad;
        private int wordInfo;
        private String customizationId;

        public Builder pcmAudioDataSource(PcmAudioDataSource dataSource) {
            this.pcmAudioDataSource = dataSource;
            return this;
        }

        public Builder setEngineModelType(String engineModelType) {
            this.engineModelType = engineModelType;
            return this;
        }

        public Builder setFilterDirty(int filterDirty) {
            this.filterDirty = filterDirty;
            return this;
        }

        public Builder setFilterModal(int filterModal) {
            this.filterModal = filterModal;
            return this;
        }

        public Builder setFilterPunc(int filterPunc) {
            this.filterPunc = filterPunc;
            return this;
        }

        public Builder setConvert_num_mode(int convertNumMode) {
            this.convertNumMode = convertNumMode;
            return this;
        }

        public Builder setNeedvad(int needvad) {
            this.needvad = needvad;
            return this;
        }

        public Builder setWordInfo(int wordInfo) {
            this.wordInfo = wordInfo;
            return this;
        }

        public Builder setCustomizationId(String customizationId) {
            this.customizationId = customizationId;
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(this);
        }
    }
}
