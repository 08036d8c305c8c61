/*
 * Routes the finished lyric area's order-new-song click to the presenter's invite-duet handler,
 * casting mPresenter to the duet room presenter contract.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.lyric.FlashDuetLyricAreaFinishedHolder

internal class FlashDuetRoomLyricAreaFinishedListener(private val activity: FlashDuetRoomActivity) : FlashDuetLyricAreaFinishedHolder.Listener {

    override fun onOrderNewSongClicked() {
        (activity.mPresenter as FlashDuetRoomContract.IPresenter).handleInviteDuetClicked()
    }
}
