/*
 * Caches the mic slots, send mode, hit count and duet id of the latest gift send. The secondary
 * constructor fills the two slots from the user array according to the mode.
 */
package com.pelnoren.chunk.model.room

import com.pelnoren.chunk.controller.activity.room.RoomConfig

/**
 * @description : 礼物 麦管理缓存(用于连击)
 */
data class SendGiftHitsCacheEntity(
        var userA: Int = -1,//领唱 麦
        var userB: Int = -1,//副唱 麦
        var sendMode: String? = null,
        var lastHits: Int = 0,//最近一次点击数量
        var duetId: String? = null
) {
    /**
     * All-mic mode with [3, 5] gives userA 3 and userB 5; with only [3], or with a mode matching
     * none of the three, both slots stay -1.
     */
    constructor(users: IntArray, sendMode: String, number: Int, duetId: String?) : this() {

        this.sendMode = sendMode
        this.lastHits = number
        this.duetId = duetId

        if (sendMode == RoomConfig.RoomSendGiftMode.SEND_ALL_MIC.serverValue) {
            if (users.size >= 2) {
                userA = users[0]
                userB = users[1]
            }
        } else if (sendMode == RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC.serverValue) {
            if (users.isNotEmpty()) {
                userA = users[0]
            }

        } else if (sendMode == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC.serverValue) {
            if (users.isNotEmpty()) {
                // Deputy mode puts the first user into userB and leaves userA at -1.
                userB = users[0]
            }
        }
    }
}
