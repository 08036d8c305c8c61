/*
 * Handles the result of inviting a user with one accompaniment entity. Success shows a toast
 * through the presenter's view. An invalid beat first sets the flag on the entity object itself,
 * so every holder of that same object sees it. The dialog then redraws the entity, and a
 * cancelable hint with a confirm button is shown.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.controller.dialog.flashroom.FlashDuetInviteDialog
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import com.pelnoren.party.R

internal class FlashDuetInviteUserCallback(
        private val presenter: FlashDuetRoomPresenter,
        private val entity: FlashDuetAccompanyEntity,
        private val dialog: FlashDuetInviteDialog
) : FlashDuetRoomContract.IModel.IRequestInviteUserCallback {

    override fun onInviteSuccess() {
        presenter.mView.onReceivedToastNotify(R.string.flash_duet_room_tacit_mode_invite_success)
    }

    override fun onBeatNotValid() {
        entity.isValid = false
        dialog.updateBeatInvalid(entity)
        val resources = presenter.mView.onProvideViewInstance().resources
        DialogHint.make(DialogConfig.Type.Cancelable, 4, presenter.mView.onProvideViewInstance(), resources.getString(R.string.flash_duet_room_beat_invalid), R.string.confirm, null).show()
    }
}
