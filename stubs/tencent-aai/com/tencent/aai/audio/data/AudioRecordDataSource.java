// Stand-in for Tencent AAI speech SDK's AudioRecordDataSource (not served by Maven Central): reads the microphone through android.media.AudioRecord.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordDataSource implements PcmAudioDataSource {

    private static final int SAMPLE_RATE = 16000;

    private final boolean saveAudioRecordFiles;
    private AudioRecord audioRecord;

    public AudioRecordDataSource(boolean saveAudioRecordFiles) {
        this.saveAudioRecordFiles = saveAudioRecordFiles;
    }

    @Override
    public synchronized int read(short[] audioPcmData, int length) {
        AudioRecord record = audioRecord;
        if (record == null) {
            return 0;
        }
        int read = record.read(audioPcmData, 0, length);
        return Math.max(read, 0);
    }

    @Override
    public synchronized void start() {
        if (audioRecord != null) {
            return;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE / 5 * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("microphone not available");
        }
        record.startRecording();
        audioRecord = record;
    }

    @Override
    public synchronized void stop() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public boolean isSetSaveAudioRecordFiles() {
        return saveAudioRecordFiles;
    }
}
