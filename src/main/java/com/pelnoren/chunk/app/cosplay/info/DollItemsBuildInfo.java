/*
 * Mutable snapshot of a character's render resources: the CosPlayInfo list, an optional
 * BaseAssistInfo, and a progress counter against a float total. A ReentrantLock guards only copy
 * and resourceProgressAdd. Those two serialize with each other, so a copy never sees a half-done
 * increment; the plain getters and setters do not take the lock. getResourceProgressRatio turns
 * the counter and total into a whole percentage.
 */
package com.pelnoren.chunk.app.cosplay.info;

import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.utils.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 角色渲染所有资源信息
 */

public class DollItemsBuildInfo {

    private ArrayList<CosPlayInfo> items;
    private BaseAssistInfo itemWithNormalAnimation;
    private int resourceProgress;
    private float resourceAllProgress;
    private boolean hasUpdate;
    /**
     * Held only by copy and resourceProgressAdd; the other accessors read and write fields without
     * it.
     */
    private final ReentrantLock lock = new ReentrantLock();

    public DollItemsBuildInfo(){}

    public DollItemsBuildInfo(ArrayList<CosPlayInfo> items, BaseAssistInfo itemWithNormalAnimation, int resourceProgress, float resourceAllProgress, boolean hasUpdate) {
        this.items = items;
        this.itemWithNormalAnimation = itemWithNormalAnimation;
        this.resourceProgress = resourceProgress;
        this.resourceAllProgress = resourceAllProgress;
        this.hasUpdate = hasUpdate;
    }

    /**
     * 获取cosplay所有的资源列表
     *
     * @return cosplay所有的资源列表
     */
    public ArrayList<CosPlayInfo> getItems() {
        return items;
    }

    public BaseAssistInfo getItemWithNormalAnimation() {
        return itemWithNormalAnimation;
    }

    public int getResourceProgressRatio() {
        LogUtil.d("CosPlayManager", "ProgressRatio:" + resourceProgress + "/" + resourceAllProgress);
        // A zero total reports 100 and skips the float division, which would otherwise give
        // infinity or NaN before the int cast.
        if (resourceAllProgress == 0) {
            return 100;
        }
        // Float division, then truncation toward zero. Example: 2 of 3 gives 66.67, returned as
        // 66; 3 of 4 gives 75.
        return (int) (resourceProgress / resourceAllProgress * 100.0f);
    }

    public int getResourceProgress() {
        return resourceProgress;
    }

    public float getResourceAllProgress() {
        return resourceAllProgress;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setItems(ArrayList<CosPlayInfo> items) {
        this.items = items;
    }

    public void clearItemWithNormalAnimation() {
        this.itemWithNormalAnimation = null;
    }

    public void setResourceProgress(int resourceProgress) {
        this.resourceProgress = resourceProgress;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setResourceAllProgress(float resourceAllProgress) {
        this.resourceAllProgress = resourceAllProgress;
    }

    /**
     * Requires items to be non-null, since the ArrayList copy constructor throws
     * NullPointerException on null.
     */
    public DollItemsBuildInfo copy() {
        lock.lock();
        try {
            // The list is new but its CosPlayInfo elements are shared with this object. The assist
            // info, when present, is replaced by its clone.
            return new DollItemsBuildInfo(new ArrayList<>(items)
                    , itemWithNormalAnimation == null ? null : itemWithNormalAnimation.clone()
                    , resourceProgress
                    , resourceAllProgress
                    , hasUpdate
            );
        }finally {
            lock.unlock();
        }
    }

    public void resourceProgressAdd() {
        lock.lock();
        try {
            // The increment runs under the lock, so concurrent calls cannot lose counts or
            // interleave with copy.
            resourceProgress++;
        }finally {
            lock.unlock();
        }
    }
}
