package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.immersive.FlashDuetRoomTacitInviteImmersiveHintHolder
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity

/**
 * Answers a tacit-mode invite: the switch button accepts the invited beat, closing the hint
 * rejects it.
 */
internal class TacitInviteImmersiveListener(private val presenter: FlashDuetRoomPresenter) : FlashDuetRoomTacitInviteImmersiveHintHolder.IOnInviteImmersiveListener {
    override fun onRejectClick(accompanyEntity: FlashDuetAccompanyEntity, inviteId: String) {
        val context = presenter.mView?.onProvideViewInstance() ?: return
        presenter.mModel?.requestRejectInviteUserBeat(context, accompanyEntity, inviteId)
    }

    override fun onChangeBeatClick(accompanyEntity: FlashDuetAccompanyEntity, inviteId: String) {
        val context = presenter.mView?.onProvideViewInstance() ?: return
        presenter.mModel?.requestAcceptInviteUserBeat(context, accompanyEntity, inviteId)
    }
}
