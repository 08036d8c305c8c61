/*
 * Immutable reminder record for one category, flagging whether it has newly acquired dress items
 * and whether it refers to the fragment list. hasNewAcquired is true only when the stored int is
 * exactly 1.
 */
package com.pelnoren.chunk.model.cosplay;

public class DressCategoryRemindInfo {
    private final int categoryId;
    private final int hasNewAcquired;
    private final boolean isFragment;//是否是碎片列表

    public DressCategoryRemindInfo(int categoryId, int hasNewAcquired, boolean isFragment) {
        this.categoryId = categoryId;
        this.hasNewAcquired = hasNewAcquired;
        this.isFragment = isFragment;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public boolean isFragment() {
        return isFragment;
    }

    /**
     * 是否快速领取新装扮
     */
    public boolean hasNewAcquired() {
        return hasNewAcquired == 1;
    }
}
