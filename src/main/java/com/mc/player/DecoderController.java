package com.mc.player;

import android.view.Surface;

import com.mc.datasource.DataSource;
import com.mc.decoder.Decoder;
import com.mc.decoder.VideoDecoder;
import com.mc.stream.StreamInfo;

/**
 * Owns the video decoder of one file that renders into a surface, and tells when the next frame
 * is due (times in microseconds).
 */
public final class DecoderController {

    public Decoder videoDecoder;

    public StreamInfo initialize(DataSource source, Surface surface, boolean loop) {
        release();
        VideoDecoder decoder = new VideoDecoder();
        videoDecoder = decoder;
        return decoder.initialize(source, surface, loop);
    }

    /**
     * Whether a frame other than the last decoded one belongs at this time.
     */
    public boolean isFrameDue(long positionUs) {
        VideoDecoder decoder = (VideoDecoder) videoDecoder;
        if (decoder == null || !decoder.initialized) {
            return false;
        }
        long last = decoder.lastFrameTimeUs;
        return last < 0 || positionUs < last || positionUs >= last + decoder.frameIntervalUs;
    }

    public void release() {
        Decoder decoder = videoDecoder;
        videoDecoder = null;
        if (decoder != null) {
            ((VideoDecoder) decoder).release();
        }
    }
}
