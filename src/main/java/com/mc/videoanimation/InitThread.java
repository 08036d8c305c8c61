/*
 * Init thread for the controller. Once its looper is ready, it records that looper on the
 * controller. If the render thread's looper already exists, it then starts runInit.
 */
package com.mc.videoanimation;

import android.os.HandlerThread;

public class InitThread extends HandlerThread {

    public final VideoAnimationController owner;

    public InitThread(VideoAnimationController owner, String name, int priority) {
        super(name, priority);
        this.owner = owner;
    }

    @Override
    public void onLooperPrepared() {
        // config is checked before the lock to skip a released controller cheaply, and again after
        // taking the lock because a release may have run in between.
        if (owner.config != null) {
            owner.lock.lock();
            try {
                if (owner.config != null) {
                    owner.initLooper = getLooper();
                    // 初始化任务需要在 renderer 回调之后，其他情况才能够执行
                    if (owner.renderLooper != null) {
                        VideoAnimationController.runInit(owner, owner.initLooper, owner.renderLooper);
                    }
                }
            } finally {
                owner.lock.unlock();
            }
        }
    }
}
