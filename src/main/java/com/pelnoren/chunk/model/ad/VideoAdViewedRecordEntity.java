/*
 * Tracks how often one ad was viewed, in total and for the current day stored in todayTimestamp.
 * type, videoAdId and idWithType are fixed at construction; the counts and day change through
 * setters.
 */
package com.pelnoren.chunk.model.ad;

public class VideoAdViewedRecordEntity {
    public final int    type;
    public final int    videoAdId;
    public final String idWithType;
    private      int    totalViewedCount;
    private      int    todayViewedCount;
    private      int    todayTimestamp;

    public VideoAdViewedRecordEntity(int type, int videoAdId, String idWithType, int totalViewedCount, int todayViewedCount, int todayTimestamp) {
        this.type = type;
        this.videoAdId = videoAdId;
        this.idWithType = idWithType;
        this.totalViewedCount = totalViewedCount;
        this.todayViewedCount = todayViewedCount;
        this.todayTimestamp = todayTimestamp;
    }

    public int getTotalViewedCount() {
        return totalViewedCount;
    }

    public void setTotalViewedCount(int totalViewedCount) {
        this.totalViewedCount = totalViewedCount;
    }

    public int getTodayViewedCount() {
        return todayViewedCount;
    }

    public void setTodayViewedCount(int todayViewedCount) {
        this.todayViewedCount = todayViewedCount;
    }

    public int getTodayTimestamp() {
        return todayTimestamp;
    }

    public void setTodayTimestamp(int todayTimestamp) {
        this.todayTimestamp = todayTimestamp;
    }

    public void insViewedCount() {
        // Both counters rise together. Nothing here compares todayTimestamp or resets
        // todayViewedCount; only the setters change them otherwise.
        todayViewedCount++;
        totalViewedCount++;
    }
}
