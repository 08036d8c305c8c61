/*
 * Callback contract reporting whether a room message was sent, with a code and description on
 * failure.
 */
package com.pelnoren.chunk.app.im.listener

import com.pelnoren.chunk.app.im.message.AbsRoomMessage

interface IMMessageSendListener {
    fun onMessageSendSucceed(message: AbsRoomMessage)
    fun onMessageSendFailed(message: AbsRoomMessage, code: Int, desc: String)
}
