/*
 * Holds one video encoder's codec, input surface, muxer and handler state, and tears them down
 * under a lock. release acts only while config is set: it clears config first, then releases the
 * handler, the surface, the codec and the muxer in that order, and empties the queued messages.
 * EncoderHandler runs on the given Looper and delivers queued timestamp callbacks to a
 * TimeListener.
 */
package com.mc.encoder3;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.mc.codec.MediaCodecSelector;
import com.mc.encoder4.EncoderConfig;
import com.mc.handler.ArrayPool;
import com.mc.handler.HandlerWrapper;
import com.mc.muxer.Muxer;
import com.mc.timing.TimeListener;
import com.mc.videokit.utils.MCLogger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频编码器
 */
public final class VideoEncoder implements EncoderTag {
    public final ReentrantLock lock = new ReentrantLock();
    public final MediaCodecSelector frameQueue = new MediaCodecSelector();
    public final HandlerWrapper bufferPool = new HandlerWrapper();
    public final ArrayPool messages = new ArrayPool();
    public EncoderConfig config;

    public Surface inputSurface;
    public MediaCodec codec;
    public MediaCodec.BufferInfo bufferInfo;
    public Muxer muxer;
    public long presentationTimeUs;
    public long lastTimeUs;
    public int outputIndex;
    public boolean muxerStarted;

    public void release() {
        MCLogger.d("MCVideoEncoder", "be called release.");
        // Checked once without the lock to skip locking after a release, and again under it, so
        // two concurrent calls do not both tear down.
        if (config != null) {
            lock.lock();
            try {
                if (config != null) {
                    // Cleared first, so any later or concurrent call finds null and does nothing.
                    config = null;
                    bufferPool.releaseHandler(true);
                    final Surface inputSurface = this.inputSurface;
                    this.inputSurface = null;
                    if (inputSurface != null) {
                        inputSurface.release();
                    }
                    // Each field is nulled before its object is released, so the encoder never
                    // keeps a reference to a released object.
                    final MediaCodec codec = this.codec;
                    this.codec = null;
                    bufferInfo = null;
                    if (codec != null) {
                        try {
                            codec.stop();
                        } catch (Exception ignored) {
                            // A codec in an error state may refuse stop(); release() still runs.
                        }
                        codec.release();
                    }

                    final Muxer muxer = this.muxer;
                    boolean muxerStarted = this.muxerStarted;
                    this.muxerStarted = false;
                    this.muxer = null;
                    if (muxer != null) {
                        // stop is called only if the muxer was started; release runs either way.
                        if (muxerStarted) {
                            muxer.stop();
                        }
                        muxer.release();
                    }
                    // Any other exception during teardown is swallowed, and the steps after the
                    // failing one are skipped.
                    messages.queues.clear();
                }
            } catch (Exception ignored) {
            } finally {
                lock.unlock();
            }
        }
    }

    public static class EncoderHandler extends Handler {
        public final ArrayPool dispatcher;

        public EncoderHandler(Looper looper, ArrayPool dispatcher) {
            super(looper);
            this.dispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 carrying an Object[] is handled; any other message is ignored.
            if (msg.what == 1) {
                final Object obj = msg.obj;
                if (obj instanceof Object[]) {
                    final Object[] message = (Object[]) obj;
                    // The listener is called only for an array of exactly {TimeListener, Long};
                    // for example, {listener, 1500L} calls onTime(1500).
                    if (message.length == 2 && message[0] instanceof TimeListener && message[1] instanceof Long) {
                        ((TimeListener) message[0]).onTime((Long) message[1]);
                    }
                    // The array goes back to the dispatcher even when its contents did not match.
                    dispatcher.recycle(message);
                }
            }
        }
    }
}
