/*
 * Handles the local user's holder events by sending avatar clicks to the presenter's user-click
 * handler.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.user.FlashDuetRoomUserHolder
import com.pelnoren.chunk.model.room.BaseUserEntity

internal class FlashDuetRoomSelfHolderListener(private val activity: FlashDuetRoomActivity) : FlashDuetRoomUserHolder.Listener {

    override fun onUserAvatarClicked(user: BaseUserEntity) {
        (activity.mPresenter as FlashDuetRoomContract.IPresenter).handleUserClicked(user)
    }

    /**
     * Does nothing, so a follow click from this holder reaches no presenter method.
     */
    override fun onFollowUserClicked(user: BaseUserEntity) {
    }
}
