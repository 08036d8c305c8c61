/*
 * Callback pair: a no-argument success call, and a failure call that carries the maximum count
 * that was reached.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

public interface LimitAddSongsStatusCallback {
    /**
     * 添加歌曲成功
     */
    public void onAddSongsSuccess();

    /**
     * 添加歌曲失败：达到上线
     * @param maxBeatNum
     */
    void onAddSongsErrorMax(int maxBeatNum);
}
