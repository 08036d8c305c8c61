/*
 * Receives output events from the video encoder and applies them to the shared MediaEncoder state
 * while holding its lock. A format change adds the video track and may start the muxer. Each
 * encoded sample is rebased to start at zero, written to the muxer's native delegate and reported
 * as a progress tick. End of stream marks video ended, so the muxer stops once audio has also
 * ended. Each handler checks output before and after locking, since release() may clear it in
 * between.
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

public class VideoEncoderCallback implements CodecCallback {

    public final MediaEncoder encoder;

    public VideoEncoderCallback(MediaEncoder encoder) {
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

            // startEncoder also waits for the audio track, so whichever format arrives second
            // starts the muxer.
            encoder.videoTrackIndex = core.addTrack(format);
            MediaEncoder.setVideoReady(encoder, true);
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

            // Returning here skips the recycle below, so buffers that arrive before the muxer is
            // running are not handed back.
            if (!encoder.running) return;

            SampleInfo info = buffer.info;
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

                // Example: a first pts of 1000000 becomes the base and is written as 0; a later
                // 1033333 is written as 33333 and becomes videoLastTime, which never decreases.
                if (encoder.videoBaseTime < 0) {
                    encoder.videoBaseTime = info.presentationTime;
                    encoder.videoLastTime = 0L;
                    info.presentationTime = 0L;
                }
                else {
                    info.presentationTime -= encoder.videoBaseTime;
                    if (info.presentationTime > encoder.videoLastTime) {
                        encoder.videoLastTime = info.presentationTime;
                    }
                }

                MediaEncoderNative muxer = (MediaEncoderNative) core.delegate;
                muxer.writeSampleData(encoder.videoTrackIndex, buffer.buffer, info.offset, info.length, info.flags, info.presentationTime);

                // Each written sample posts the largest rebased time, together with the output's
                // sink, through the handler, which recycles the array after dispatch.
                Object[] message = encoder.callbacks.obtain(2);
                message[0] = encoder.output.sink;
                message[1] = encoder.videoLastTime;
                encoder.messageSender.post(MediaEncoder.MSG_ENCODER_TIMESTAMP_UPDATE, message);
            }

            // Every buffer, config buffers included, is handed back to the video writer's
            // encoder.
            encoder.videoWriter.codec.recycle(buffer);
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

            MediaEncoder.setVideoEnded(encoder, true);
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
