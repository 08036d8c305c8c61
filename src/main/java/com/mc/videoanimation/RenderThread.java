/*
 * Render thread for the controller. When its looper is ready, it stores that looper and creates
 * the EGL core and a GlHelper bound to both. If the init thread's looper already exists, it then
 * runs runInit.
 */
package com.mc.videoanimation;

import android.os.HandlerThread;

import com.mc.egl.EglCore;
import com.mc.gl.GlHelper;

public class RenderThread extends HandlerThread {

    public final VideoAnimationController owner;

    public RenderThread(VideoAnimationController owner, String name, int priority) {
        super(name, priority);
        this.owner = owner;
    }

    @Override
    public void onLooperPrepared() {
        if (owner.config != null) {
            owner.lock.lock();
            try {
                if (owner.config != null) {
                    owner.renderLooper = getLooper();
                    owner.renderer = new EglCore(null, 2);
                    // renderer is set before runInit is reached, because binding a pending view
                    // there builds a SplitTextureRenderer from it.
                    owner.sessionHandle = new GlHelper(owner.renderer, owner.renderLooper);
                    // 初始化任务需要在 renderer 都准备好之后才允许进行
                    if (owner.initLooper != null) {
                        // Each thread stores its looper under the lock and then checks for the
                        // other's looper, so whichever finishes second triggers runInit.
                        VideoAnimationController.runInit(owner, owner.initLooper, owner.renderLooper);
                    }
                }
            } finally {
                owner.lock.unlock();
            }
        }
    }
}
