/*
 * Declares one callback for each of ten duet-room message types, each taking its own typed
 * message. Implementers must provide all ten, and unlike the base room subscriber every parameter
 * here is non-null.
 */
package com.pelnoren.chunk.controller.activity.flashroom.common.manage.subscriber

import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomNextSongMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomPlayModeChangedMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomReceiptMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomResourcePreparedMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomRoomDestroyMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomSkipMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomStartSingMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.FlashDuetRoomUserSwitchsMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteMessage
import com.pelnoren.chunk.app.im.message.flashroom.duet.invite.FlashDuetRoomInviteResultMessage

/**
 * 1v1 闪唱房Message
 *
 */
interface FlashDuetRoomMessagesSubscriber {
    /**
     * Invite and invite result arrive as two separate message types with two separate callbacks.
     */
    fun onReceivedFlashDuetRoomTacitModeInviteMessage(message: FlashDuetRoomInviteMessage)
    fun onReceivedFlashDuetRoomTacitModeInviteResultMessage(message: FlashDuetRoomInviteResultMessage)
    fun onReceivedFlashDuetRoomStartSingMessage(message: FlashDuetRoomStartSingMessage)
    fun onReceivedFlashDuetRoomDestroyMessage(message: FlashDuetRoomRoomDestroyMessage)

    /**
     * Next-song and receipt messages form a second group with their own types.
     */
    fun onReceivedFlashDuetRoomNextSongMessage(message: FlashDuetRoomNextSongMessage)
    fun onReceivedFlashDuetRoomReceiptMessage(message: FlashDuetRoomReceiptMessage)

    /**
     * The last four callbacks each take their own distinct message type.
     */
    fun onReceivedFlashDuetRoomUserSwitchsMessage(message: FlashDuetRoomUserSwitchsMessage)
    fun onReceivedFlashDuetRoomPlayModeChangedMessage(message: FlashDuetRoomPlayModeChangedMessage)
    fun onReceivedFlashDuetRoomResourcePreparedMessage(message: FlashDuetRoomResourcePreparedMessage)
    fun onReceivedFlashDuetRoomSkipMessage(message: FlashDuetRoomSkipMessage)
}
