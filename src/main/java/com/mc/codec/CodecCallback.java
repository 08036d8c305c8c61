package com.mc.codec;

import android.media.MediaFormat;

import com.mc.buffer.SampleBuffer;
import com.mc.buffer.SampleInfo;

import java.nio.ByteBuffer;

/**
 * Events of a MediaCodec wrapper. onInputBuffer fills a codec input buffer and describes the
 * sample (null for none); onFrameTime reports the time of each output buffer, onFrameRendered
 * that a decoded frame went to the surface.
 */
public interface CodecCallback {

    default SampleInfo onInputBuffer(ByteBuffer buffer) {
        return null;
    }

    default void onOutputBuffer(SampleBuffer buffer) {
    }

    default void onFrameTime(long presentationTimeUs) {
    }

    default void onFrameRendered(long presentationTimeUs) {
    }

    default void onEndOfStream() {
    }

    default void onFormatChanged(MediaFormat format) {
    }

    default void onError(Exception e) {
    }
}
