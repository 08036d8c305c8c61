/*
 * Forwards PlaybackController calls to a VideoEffectController held through a WeakReference, so
 * this callback does not keep the controller alive, and each call does nothing once the controller
 * has been collected. attachSource starts processing of a file source, and resume and pause go to
 * the controller's current TextureSource. stop runs under the controller's stateLock, clears its
 * pending params and stops the current source. setMuted only stores the flag in the controller's
 * pendingFlush. Log lines are written only when the controller's debug flag is set.
 */
package com.mc.effect2;

import com.mc.camera2.TextureSource;
import com.mc.control.PlaybackController;
import com.mc.source4.FileSource;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;

public final class WeakEffectCallback
        implements PlaybackController {

    /**
     * Looked up again in every call; no strong reference to the controller is kept between calls.
     */
    public final WeakReference<VideoEffectController> target;

    public WeakEffectCallback(VideoEffectController target) {
        this.target = new WeakReference<>(target);
    }

    @Override
    public void attachSource(FileSource fileSource) {
        VideoEffectController helper = target.get();
        if (helper != null) {
            helper.startProcess(fileSource);
        }
    }

    // No-op: the target is looked up but not used.
    @Override
    public void setEnabled(boolean enabled) {
        VideoEffectController helper = target.get();
    }

    @Override
    public void resume() {
        VideoEffectController helper = target.get();
        if (helper != null) {
            boolean debug = helper.debug;
            if (debug) {
                MCLogger.d("MCVideoEffect", "be called resume.");
            }
            // Read without taking stateLock, so resume acts on whatever source is current at that
            // moment; with none, only a log line results.
            TextureSource effectSource = helper.currentTask;
            if (effectSource != null) {
                if (debug) {
                    MCLogger.d("MCVideoEffect", "there has a playing source, process resume.");
                }
                effectSource.resume();
            } else {
                if (debug) {
                    MCLogger.d("MCVideoEffect", "there has no playing source, can not do resume.");
                }
            }
        }
    }

    @Override
    public void pause() {
        VideoEffectController helper = target.get();
        if (helper != null) {
            boolean debug = helper.debug;
            if (debug) {
                MCLogger.d("MCVideoEffect", "be called pause.");
            }
            // As in resume, a missing source only produces a debug log.
            TextureSource effectSource = helper.currentTask;
            if (effectSource != null) {
                if (debug) {
                    MCLogger.d("MCVideoEffect", "there has a playing source, process pause.");
                }
                effectSource.pause();
            } else {
                if (debug) {
                    MCLogger.d("MCVideoEffect", "there has no playing source, can not do pause.");
                }
            }
        }
    }

    @Override
    public void stop() {
        VideoEffectController helper = target.get();
        if (helper != null) {
            boolean debug = helper.debug;
            if (debug) {
                MCLogger.d("MCVideoEffect", "be called stop video effect.");
            }
            // The lock covers the params check, the clearing of pendingParams and the source stop,
            // and is released in finally even if stop throws.
            Lock lock = helper.stateLock;
            lock.lock();
            try {
                // Null params mean the controller was never set up, so nothing is cleared or
                // stopped.
                if (helper.params != null) {
                    if (debug) {
                        MCLogger.d("MCVideoEffect", "be called stop video effect: initialed, process stop.");
                    }
                    TextureSource effectSource = helper.currentTask;
                    // Pending params are dropped even when no source is playing, so a stop also
                    // discards a queued start.
                    helper.pendingParams = null;
                    if (effectSource != null) {
                        effectSource.stop();
                    } else {
                        if (debug) {
                            MCLogger.e("MCVideoEffect", "process stop failed, there is no any effect playing.");
                        }
                    }
                } else {
                    if (debug) {
                        MCLogger.d("MCVideoEffect", "be called stop video effect: not initialed.");
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void setMuted(boolean muted) {
        VideoEffectController helper = target.get();
        if (helper != null) {
            // The mute value is only recorded; whatever reads pendingFlush decides what it means.
            helper.pendingFlush = muted;
        }
    }

}
