/*
 * Holds the state shared by the audio and video encoder callbacks that feed one muxer: the lock,
 * per-track ready and ended flags, track indexes, timestamps, writers and the muxer core. The
 * muxer starts only after both tracks report a format and stops only after both have ended. Each
 * of these transitions posts a message so that EncoderHandler can notify the output's TickListener
 * on its looper. release() tears everything down once under the same lock and resets the fields so
 * late callbacks return early.
 */
package com.mc.encoder2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mc.config2.MediaConfig;
import com.mc.writer.Writer2;
import com.mc.handler.ArrayPool;
import com.mc.handler.HandlerWrapper;
import com.mc.muxer.Muxer;
import com.mc.scheduler.TimedTask;
import com.mc.timer.TickListener;
import com.mc.videokit.utils.MCLogger;

import java.util.concurrent.locks.ReentrantLock;

public final class MediaEncoder implements Encoder2 {

    /**
     * The callbacks and release() hold this lock while they read or change the fields below.
     */
    public final ReentrantLock lock = new ReentrantLock();

    public final HandlerWrapper messageSender = new HandlerWrapper();

    public final ArrayPool callbacks = new ArrayPool();

    /**
     * Non-null while the encoder is live; release() clears it first, and every callback returns
     * when it is null.
     */
    public MediaConfig output;

    public Writer2 videoWriter;
    public Writer2 audioWriter;

    public Muxer core;

    public TimedTask renderer;

    public boolean running;
    public boolean videoSynced;
    public boolean audioSynced;
    public boolean videoReady;
    public boolean videoEnded;

    public int videoTrackIndex;

    public boolean audioReady;
    public boolean audioEnded;

    public int audioTrackIndex;

    /**
     * A negative base means the next non-config sample sets it; lastTime is the largest rebased
     * timestamp written so far.
     */
    public long videoBaseTime;
    public long videoLastTime;

    public long audioBaseTime;
    public long audioLastTime;

    /**
     * These setters return the value they store and take no lock; the callbacks shown call them
     * while holding lock.
     */
    public static boolean setVideoReady(MediaEncoder encoder, boolean ready) {
        return encoder.videoReady = ready;
    }

    public static boolean setAudioReady(MediaEncoder encoder, boolean ready) {
        return encoder.audioReady = ready;
    }

    public static boolean setVideoEnded(MediaEncoder encoder, boolean ended) {
        return encoder.videoEnded = ended;
    }

    public static boolean setAudioEnded(MediaEncoder encoder, boolean ended) {
        return encoder.audioEnded = ended;
    }

    public static boolean setAudioSynced(MediaEncoder encoder, boolean synced) {
        return encoder.audioSynced = synced;
    }

    /**
     * Starts the muxer only when both tracks are ready and it is not yet running, so the second
     * onFormatChanged starts it and any later call changes nothing.
     */
    public static void startEncoder(MediaEncoder encoder) {
        if (encoder.videoReady && encoder.audioReady && !encoder.running) {
            encoder.core.start();
            encoder.running = true;
            encoder.messageSender.post(MSG_ENCODER_ON_STARTED, encoder.output.sink);
        }
    }

    /**
     * The muxer stops on the second end of stream; the running check turns any later call into a
     * no-op.
     */
    public static void stopEncoder(MediaEncoder encoder) {
        if (encoder.videoEnded && encoder.audioEnded && encoder.running) {
            encoder.core.stop();
            encoder.running = false;
            encoder.messageSender.post(MSG_ENCODER_ON_STOPPED, encoder.output.sink);
        }
    }

    // ------------MESSAGE HANDLER
    static final int
            MSG_ENCODER_ON_STARTED = 1,
            MSG_ENCODER_TIMESTAMP_UPDATE = 2,
            MSG_ENCODER_ON_STOPPED = 3;

    /**
     * Turns posted messages into TickListener calls on the given looper; payloads of any other
     * type are ignored.
     */
    public static class EncoderHandler extends Handler {
        public final ArrayPool pool;

        public EncoderHandler(Looper looper, ArrayPool pool) {
            super(looper);
            this.pool = pool;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENCODER_ON_STARTED:
                    if (msg.obj instanceof TickListener) {
                        ((TickListener) msg.obj).onStarted();
                    }
                    break;
                case MSG_ENCODER_TIMESTAMP_UPDATE:
                    if (msg.obj instanceof Object[]) {
                        Object[] obj = (Object[]) msg.obj;
                        // The array goes back to the pool even when its contents are not a
                        // TickListener and a Long.
                        if (obj.length == 2
                                && obj[0] instanceof TickListener
                                && obj[1] instanceof Long) {
                            ((TickListener) obj[0]).onTick((Long) obj[1]);
                        }
                        pool.recycle(obj);
                    }
                    break;
                case MSG_ENCODER_ON_STOPPED:
                    if (msg.obj instanceof TickListener) {
                        ((TickListener) msg.obj).onStopped();
                    }
                    break;
            }
        }
    }

    // ----------------RELEASE FUNCTION
    public void release() {
        MCLogger.d("MCMediaEncoder", "be called release.");
        // Clearing output first makes a second call return at once and tells the callbacks to stop
        // work.
        if (output == null) return;

        lock.lock();
        try {
            if (output == null) return;

            output = null;

            // RELEASE HANDLER
            messageSender.releaseHandler(true);

            // RELEASE TIMER
            TimedTask renderer = this.renderer;
            this.renderer = null;
            if (renderer != null) {
                renderer.reset();
            }

            // RELEASE AUDIO WRITER
            Writer2 writer = audioWriter;
            audioWriter = null;
            // Every teardown step is tried even after an earlier one fails; only the first
            // exception is kept and thrown at the end, so the catch below logs it.
            Exception failure = null;
            if (writer != null) {
                try {
                    writer.codec.release();
                } catch (Exception e) {
                    failure = e;
                }
            }

            // RELEASE VIDEO WRITER
            writer = videoWriter;
            videoWriter = null;
            if (writer != null) {
                try {
                    writer.codec.release();
                } catch (Exception e) {
                    if (failure == null) failure = e;
                }
            }

            // RESET FIELDS
            videoSynced = false;
            audioSynced = false;
            audioReady = false;
            videoReady = false;

            audioEnded = false;
            videoEnded = false;

            // -1 marks that no track has been added, and a negative base time marks that no sample
            // has been seen, matching the callbacks' checks.
            audioTrackIndex = -1;
            videoTrackIndex = -1;

            audioBaseTime = -1;
            videoBaseTime = -1;

            audioLastTime = 0;
            videoLastTime = 0;

            // RELEASE CORE
            Muxer core = this.core;
            // running is read before it is cleared so that core.stop() is called only on a started
            // muxer; core.release() runs either way.
            boolean running = this.running;

            this.running = false;
            this.core = null;

            if (core != null) {
                if (running) {
                    try {
                        core.stop();
                    } catch (Exception e) {
                        if (failure == null) failure = e;
                    }
                }
                core.release();
            }
            if (failure != null) throw failure;
        } catch (Exception ex) {
            // Not rethrown: release runs as part of the recorder's teardown, which must go on.
            MCLogger.e("MCMediaEncoder", "an error has happened during release :", ex);
        } finally {
            lock.unlock();
        }
    }

}
