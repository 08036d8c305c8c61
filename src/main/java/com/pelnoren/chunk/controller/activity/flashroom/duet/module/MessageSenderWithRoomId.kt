/*
 * A MessageSender bound to one room id; isSameRoom compares ids ignoring case and returns false
 * for a null argument.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.module

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender

class MessageSenderWithRoomId(private val roomId: String?) : MessageSender() {
    
    internal fun isSameRoom(roomId: String?): Boolean {
        if (roomId != null && roomId.equals(this.roomId, true)) {
            return true
        }
        return false
    }
}
