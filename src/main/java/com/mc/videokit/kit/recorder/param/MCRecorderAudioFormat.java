/*
 * Mutable audio encoder settings, defaulting to AAC, 44100 Hz, two channels and 64000 bps.
 */
package com.mc.videokit.kit.recorder.param;

import android.media.MediaFormat;

public final class MCRecorderAudioFormat {
    public String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
    public int sampleRate = 44100;
    public int channelCount = 2;
    public int bitRate = 64000;
}
