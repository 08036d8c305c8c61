package com.mc.media;

import android.media.MediaFormat;

/**
 * An audio stream's encoder settings.
 */
public final class AudioConfig {

    public String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
    public int bitRate;
    public int sampleRate;
    public int channelCount;
    public int maxInputSize;

    public MediaFormat toMediaFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        if (maxInputSize > 0) {
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        }
        return format;
    }
}
