/*
 * Abstract entry point for in-app rating: subclasses report whether the rating channel is open and
 * run the rating flow. ins() lazily creates one shared InAppRatingsManager, using double-checked
 * locking, and returns that same instance on every call.
 */
package com.pelnoren.chunk.analysis;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public abstract class InAppRatingsAbsManager {
    private static final AtomicReference<InAppRatingsAbsManager> instance = new AtomicReference<>();

    /**
     * 是否开启该渠道
     */
    public abstract boolean channelOpen();

    /**
     * 应用内评分
     */
    public abstract void score(Activity context);

    /**
     * 获取管理类实例
     */
    public static InAppRatingsAbsManager ins() {
        if (instance.get() == null) {
            synchronized (InAppRatingsAbsManager.class) {
                if (instance.get() == null) {
                    instance.set(new InAppRatingsManager());
                }
            }
        }
        return instance.get();
    }
}
