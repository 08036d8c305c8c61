// Stand-in for Tencent AAI speech SDK's PcmAudioDataSource (not served by Maven Central).
package com.tencent.aai.audio.data;

public interface PcmAudioDataSource {

    /** Reads up to length 16 kHz mono samples; returns how many were read. */
    int read(short[] audioPcmData, int length);

    void start();

    void stop();

    boolean isSetSaveAudioRecordFiles();
}
