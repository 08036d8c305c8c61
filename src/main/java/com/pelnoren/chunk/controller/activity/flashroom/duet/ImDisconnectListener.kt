package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomImDisconnectDialogFragment

/**
 * The quit button of the IM disconnect dialog leaves the room, giving the IM loss as the reason.
 */
internal class ImDisconnectListener(private val presenter: FlashDuetRoomPresenter) : ChatRoomImDisconnectDialogFragment.OnImDisConnectListener {
    override fun quitChatRoom() {
        presenter.asyncQuitRoom(FlashDuetRoomConfig.LeaveRoomReason.REASON_IM)
    }
}
