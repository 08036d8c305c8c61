/*
 * Callback with a no-argument success call and a call that receives the maximum count when a limit
 * stops the add.
 */
package com.pelnoren.chunk.controller.activity.roomsub.limit.talk;

public interface LimitAddSingerStatusCallback {
    /**
     * 添加歌手成功
     */
    public void onAddSingerSuccess();

    /**
     * 添加歌手失败：达到上线
     * @param maxSingerNum
     */
    public void onAddSingerErrorMax(int maxSingerNum);
}
