/*
 * Remembers a past gift send's receivers, mode and count, and a lead-singer send never keeps a
 * duetId.
 */
package com.pelnoren.chunk.model.room

import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity

data class SendGiftCacheEntity(
    var userA:Int = -1,
    var userB:Int = -1,
    var sendMode:RoomConfig.RoomSendGiftMode? = null,
    var duetId:String? = null,
    var number:Int = 0//送礼数量
){
    init {
        if (sendMode == RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC){
            duetId = null
        }
    }
    /**
     * Only userB is compared, and a null duet never counts as the same singer.
     */
    fun isSameSinger(duet:CurrentDuetDeputyUserEntity?):Boolean{
        return if (duet == null) false else  userB == duet.userId
    }
}
