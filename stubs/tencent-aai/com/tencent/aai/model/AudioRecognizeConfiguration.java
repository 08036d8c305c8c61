// Stand-in for Tencent AAI speech SDK's AudioRecognizeConfiguration (not served by Maven Central).
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {

    private final int sliceTime;
    private final int minVolumeCallbackTime;

    private AudioRecognizeConfiguration(Builder builder) {
        this.sliceTime = builder.sliceTime;
        this.minVolumeCallbackTime = builder.minVolumeCallbackTime;
    }

    public int getSliceTime() {
        return sliceTime;
    }

    public int getMinVolumeCallbackTime() {
        return minVolumeCallbackTime;
    }

    public static class Builder {
        private int sliceTime = 40;
        private boolean silentDetectTimeOut = true;
        private boolean silentDetectTimeOutAutoStop = true;
        private int audioFlowSilenceTimeOut = 5000;
        private int minVolumeCallbackTime = 80;

        public Builder sliceTime(int sliceTime) {
            this.sliceTime = sliceTime;
            return this;
        }

        public Builder setSilentDetectTimeOut(boolean enabled) {
            this.silentDetectTimeOut = enabled;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean enabled) {
            this.silentDetectTimeOutAutoStop = enabled;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int timeOut) {
            this.audioFlowSilenceTimeOut = timeOut;
            return this;
        }

        public Builder minVolumeCallbackTime(int time) {
            this.minVolumeCallbackTime = time;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return new AudioRecognizeConfiguration(this);
        }
    }
}
