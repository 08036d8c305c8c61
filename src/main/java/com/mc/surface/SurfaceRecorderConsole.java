/*
 * Exposes an MCRecorder's input surface and its start and stop through a weak reference, so
 * holding the console does not keep the recorder reachable. Each call checks params outside the
 * lock, then re-checks it under recorder.lock before acting, because another thread can change
 * params between the two reads. If the recorder has been collected, the start and stop methods do
 * nothing and createVideoInputSurface returns null. If the recorder is not initialized, nothing
 * happens apart from an error log in debug mode.
 */
package com.mc.surface;

import android.view.Surface;

import com.mc.videokit.kit.recorder.MCRecorder;
import com.mc.videokit.kit.recorder.console.MCRecorderConsole;
import com.mc.videokit.kit.recorder.param.MCRecorderInitialParams;
import com.mc.videokit.utils.MCLogger;

import java.lang.ref.WeakReference;

/**
 * 表面管道录制控制台
 */
public final class SurfaceRecorderConsole implements MCRecorderConsole {
    public final WeakReference<MCRecorder> recorderRef;

    public SurfaceRecorderConsole(MCRecorder recorder) {
        this.recorderRef = new WeakReference<>(recorder);
    }

    @Override
    public Surface createVideoInputSurface() {
        // Null once the recorder has been collected; then null is returned.
        MCRecorder recorder = recorderRef.get();
        Surface inputSurface = null;
        if (recorder != null) {
            if (recorder.debug) {
                MCLogger.d("MCSurfacePipeline", "be called create input surface.");
            }
            // 只有成功初始化后才可以调用该方法
            if (recorder.params != null) {
                recorder.lock.lock();
                try {
                    // Re-read under the lock, since params may have been cleared after the
                    // unlocked check.
                    MCRecorderInitialParams params = recorder.params;
                    if (params != null) {
                        // Only video source 1 supports an input surface; any other value throws
                        // instead of returning null.
                        if (params.videoSource != 1) {
                            throw new IllegalStateException("video source can not create input surface!");
                        }
                        // Returns the surface the recorder already holds; none is created here.
                        inputSurface = recorder.inputSurface;
                    } else {
                        if (recorder.debug) {
                            MCLogger.e("MCSurfacePipeline", "not initialed, you must call init first.");
                        }
                    }
                } finally {
                    recorder.lock.unlock();
                }
            } else {
                if (recorder.debug) {
                    MCLogger.e("MCSurfacePipeline", "not initialed, you must call init first.");
                }
            }
        }
        return inputSurface;
    }

    @Override
    public void start() {
        MCRecorder recorder = recorderRef.get();
        if (recorder != null) {
            if (recorder.debug) {
                MCLogger.d("MCSurfacePipeline", "be called start.");
            }
            // 只有成功初始化后才可以调用该方法
            if (recorder.params != null) {
                recorder.lock.lock();
                try {
                    // Same double check as above: act only if params is still set while the lock
                    // is held.
                    if (recorder.params != null) {
                        // Starts the pipeline while holding the recorder lock, so it cannot
                        // interleave with other locked recorder calls.
                        recorder.pipeline.startAll();
                    } else {
                        if (recorder.debug) {
                            MCLogger.e("MCSurfacePipeline", "not initialed, you must call init first.");
                        }
                    }
                } finally {
                    recorder.lock.unlock();
                }
            } else {
                if (recorder.debug) {
                    MCLogger.e("MCSurfacePipeline", "not initialed, you must call init first.");
                }
            }
        }
    }

    @Override
    public void stop() {
        MCRecorder recorder = recorderRef.get();
        if (recorder != null) {
            if (recorder.debug) {
                MCLogger.d("MCSurfacePipeline", "be called stop.");
            }
            // 只有成功初始化后才可以调用该方法
            if (recorder.params != null) {
                recorder.lock.lock();
                try {
                    if (recorder.params != null) {
                        // Stops the pipeline under the same lock, so stop cannot overlap a start
                        // that holds it.
                        recorder.pipeline.stopAll();
                    } else {
                        if (recorder.debug) {
                            MCLogger.e("MCSurfacePipeline", "not initialed, you must call init first.");
                        }
                    }
                } finally {
                    recorder.lock.unlock();
                }
            } else {
                if (recorder.debug) {
                    MCLogger.e("MCSurfacePipeline", "not initialed, you must call init first.");
                }
            }
        }
    }


}
