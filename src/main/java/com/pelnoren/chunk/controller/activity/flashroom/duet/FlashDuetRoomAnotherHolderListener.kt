/*
 * Forwards the other user's follow and avatar clicks to the activity's presenter, which is cast to
 * the duet room presenter contract before the matching handler is called.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.user.FlashDuetRoomUserHolder
import com.pelnoren.chunk.model.room.BaseUserEntity

internal class FlashDuetRoomAnotherHolderListener(private val activity: FlashDuetRoomActivity) : FlashDuetRoomUserHolder.Listener {

    override fun onFollowUserClicked(user: BaseUserEntity) {
        (activity.mPresenter as FlashDuetRoomContract.IPresenter).handleFollowUserClicked(user)
    }

    override fun onUserAvatarClicked(user: BaseUserEntity) {
        (activity.mPresenter as FlashDuetRoomContract.IPresenter).handleUserClicked(user)
    }
}
