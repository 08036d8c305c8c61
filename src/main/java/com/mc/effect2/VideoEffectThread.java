/*
 * Worker thread that, once its looper is ready, creates the EGL context and GlHelper and runs
 * VideoEffectController.initialize on that looper, so the pipeline is built directly there. If the
 * controller has no params, before or after taking the lock, the thread quits at once. Any
 * exception undoes the GL setup, quits the thread, and is reported to the VideoKitLogger listener
 * when one is set.
 */
package com.mc.effect2;

import android.os.HandlerThread;

import com.mc.source4.FrameConfig;
import com.mc.egl.EglCore;
import com.mc.gl.GlHelper;
import com.mc.videokit.kit.log.VideoKitLogger;
import com.mc.videokit.kit.log.VideoKitLoggerListener;
import com.mc.videokit.utils.MCLogger;

/* thread dispatcher */
public class VideoEffectThread extends HandlerThread {

    public final VideoEffectController owner;

    public VideoEffectThread(
            VideoEffectController owner
            , String name, int priority) {
        super(name, priority);
        this.owner = owner;
    }

    @Override
    public void onLooperPrepared() {
        final VideoEffectController manager = this.owner;
        boolean shouldQuit = false;

        // Unlocked read of params; it is checked again under the lock, since release may clear it
        // meanwhile.
        final FrameConfig params = this.owner.params;
        if (params != null) {
            manager.stateLock.lock();
            try {
                if (manager.params == null) {
                    shouldQuit = true;
                } else {
                    // The looper is stored before the context and helper, which are built for it.
                    this.owner.looper = this.getLooper();
                    manager.glContext = new EglCore(null, 2);
                    manager.glHelper = new GlHelper(manager.glContext, manager.looper);
                    // start all process ///
                    VideoEffectController.initialize(manager, manager.looper);
                }
            } catch (Exception e) {
                MCLogger.e("MCVideoEffect", "initial has an exception:", e);
                // first release context ///
                EglCore c = manager.glContext;
                manager.glContext = null;
                if (c != null) {
                    c.release();
                }
                manager.glHelper = null;
                manager.looper = null;
                // then quit thread ///
                this.quitSafely();
                // report exception ///
                VideoKitLoggerListener listener = VideoKitLogger.instance().listener;
                if (listener != null) {
                    listener.onCatchException(e);
                }
            } finally {
                manager.stateLock.unlock();
            }
        } else {
            shouldQuit = true;
        }
        if (shouldQuit) {
            this.quitSafely();
        }
    }
}
