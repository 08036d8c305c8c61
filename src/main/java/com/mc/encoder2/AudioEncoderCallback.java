/*
 * Receives output events from the audio encoder and applies them to the shared MediaEncoder state
 * while holding its lock. A format change registers the audio track and may start the muxer. Each
 * encoded sample is rebased to start at zero and written to the muxer's native delegate. End of
 * stream marks audio ended, so the muxer stops once video has also ended. Each handler checks
 * output before and after locking, because release() may clear it in between.
 */
package com.mc.encoder2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.mc.buffer.SampleBuffer;
import com.mc.buffer.SampleInfo;
import com.mc.codec.CodecCallback;
import com.mc.muxer.Muxer;
import com.mc.muxing.MediaEncoderNative;

import java.nio.ByteBuffer;

public class AudioEncoderCallback implements CodecCallback {

    public final MediaEncoder encoder;

    public AudioEncoderCallback(MediaEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public SampleInfo onInputBuffer(ByteBuffer dst) {
        return null;
    }

    @Override
    public void onFormatChanged(MediaFormat format) {
        if (encoder.output == null) return;

        encoder.lock.lock();
        try {
            if (encoder.output == null) return;

            Muxer core = encoder.core;
            if (core == null) return;

            // The track index is kept for later writeSampleData calls; startEncoder does nothing
            // until the video track has also been added.
            encoder.audioTrackIndex = core.addTrack(format);
            MediaEncoder.setAudioReady(encoder, true);
            MediaEncoder.startEncoder(encoder);
        }
        finally {
            encoder.lock.unlock();
        }
    }

    @Override
    public void onOutputBuffer(SampleBuffer buffer) {
        if (encoder.output == null) return;

        encoder.lock.lock();
        try {
            if (encoder.output == null) return;

            Muxer core = encoder.core;
            if (core == null) return;

            // Returning here skips the recycle below, so a buffer that arrives while the muxer is
            // not running is neither written nor handed back.
            if (!encoder.running) return;

            SampleInfo info = buffer.info;
            // Codec config buffers are neither rebased nor written; only the recycle below applies
            // to them.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

                // A negative base means no sample has been seen since release(), which stores -1.
                // Example: a first pts of 5000000 becomes the base and is written as 0; a later
                // 5023000 is written as 23000 and raises audioLastTime, which never decreases.
                if (encoder.audioBaseTime < 0) {
                    encoder.audioBaseTime = info.presentationTime;
                    encoder.audioLastTime = 0L;
                    info.presentationTime = 0L;
                }
                else {
                    info.presentationTime -= encoder.audioBaseTime;
                    if (info.presentationTime > encoder.audioLastTime) {
                        encoder.audioLastTime = info.presentationTime;
                    }
                }

                MediaEncoderNative muxer = (MediaEncoderNative) core.delegate;
                muxer.writeSampleData(encoder.audioTrackIndex, buffer.buffer, info.offset, info.length, info.flags, info.presentationTime);

                // Audio posts a progress tick only while no audio writer is set, whereas the video
                // callback posts one for every written sample.
                if (encoder.audioWriter == null) {
                    Object[] message = encoder.callbacks.obtain(2);
                    message[0] = encoder.output.sink;
                    message[1] = encoder.audioLastTime;
                    encoder.messageSender.post(MediaEncoder.MSG_ENCODER_TIMESTAMP_UPDATE, message);
                }
            }

            // Every buffer is handed back to the audio writer's encoder.
            encoder.audioWriter.codec.recycle(buffer);
        }
        finally {
            encoder.lock.unlock();
        }
    }

    @Override
    public void onEndOfStream() {
        if (encoder.output == null) return;

        encoder.lock.lock();
        try {
            if (encoder.output == null) return;

            Muxer core = encoder.core;
            if (core == null) return;

            if (!encoder.running) return;

            MediaEncoder.setAudioEnded(encoder, true);
            MediaEncoder.stopEncoder(encoder);
        }
        finally {
            encoder.lock.unlock();
        }
    }

    @Override
    public void onFrameRendered(long seeked) {
    }

    @Override
    public void onFrameTime(long timestamp) {
    }

    @Override
    public void onError(Exception e) {
    }
}
