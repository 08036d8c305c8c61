package com.pelnoren.chunk.model.user.shop;

import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;

/**
 * Extra building info for rebate suits
 */
public class RebateSuitBuildInfo {

    /**
     * associated suit id
     */
    private final int suitId;

    /**
     * item ids to build this suit
     */
    private final int[] itemIds;

    /**
     * built suit entity
     */
    private CrossDressDrawEntity entity;

    /**
     * progress of building this suit
     */
    private int progress;

    /**
     * Stores the passed array as is, so changes made to it by the caller show up here.
     */
    public RebateSuitBuildInfo(int suitId, int[] itemIds) {
        this.suitId = suitId;
        this.itemIds = itemIds;
    }

    public void setEntity(CrossDressDrawEntity entity) {
        this.entity = entity;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSuitId() {
        return suitId;
    }

    public int[] getItemIds() {
        return itemIds;
    }

    public CrossDressDrawEntity getEntity() {
        return entity;
    }
}
