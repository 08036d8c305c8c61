package com.mc.muxing;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import com.mc.source3.SourceSpec;
import com.mc.videokit.utils.MCLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The MediaMuxer behind a Muxer, with the state the Muxer checks under lock: the output spec it
 * was created for and whether it has started.
 */
public final class MediaEncoderNative implements MuxerDelegate {

    public final ReentrantLock lock = new ReentrantLock();
    public SourceSpec spec;
    public MediaMuxer muxer;
    public MediaCodec.BufferInfo bufferInfo;
    public boolean started;

    /**
     * MediaMuxer output format for the spec's flags; only MPEG-4 is written.
     */
    public int resolveOutputFormat(int flags) {
        return MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
    }

    public void writeSampleData(int trackIndex, ByteBuffer buffer, int offset, int size, int flags, long presentationTimeUs) {
        if (spec == null) {
            return;
        }
        lock.lock();
        try {
            if (spec != null && started && muxer != null && bufferInfo != null) {
                bufferInfo.set(offset, size, presentationTimeUs, flags);
                muxer.writeSampleData(trackIndex, buffer, bufferInfo);
            }
        } finally {
            lock.unlock();
        }
    }

    public void release() {
        lock.lock();
        try {
            if (spec != null) {
                spec = null;
                MediaMuxer m = muxer;
                muxer = null;
                bufferInfo = null;
                if (m != null) {
                    try {
                        if (started) {
                            m.stop();
                        }
                    } catch (Exception e) {
                        MCLogger.e("MCMuxer", "stop error:", e);
                    }
                    m.release();
                }
                started = false;
            }
        } finally {
            lock.unlock();
        }
    }
}
