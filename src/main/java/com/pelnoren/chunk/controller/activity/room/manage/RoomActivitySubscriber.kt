/*
 * Callbacks through which RoomActivityManager reports remaining cooldown and activity closing.
 */
package com.pelnoren.chunk.controller.activity.room.manage

interface RoomActivitySubscriber {
    /**
     * 时间拉倒计时结果
     */
    fun onRoomActivityColdTimeUpdated(coldTimeMillis: Long)

    /**
     * 活动关闭
     */
    fun onRoomActivityClosed()
}
