/*
 * MessageSender tagged with a room id; isSameRoom compares ignoring case, and null on either side
 * never matches.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.log

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender

internal class MessageSenderWithRoomId(private val roomId: String?) : MessageSender() {

    internal fun isSameRoom(roomId: String?): Boolean {
        return roomId?.equals(this.roomId, true) == true
    }
}
