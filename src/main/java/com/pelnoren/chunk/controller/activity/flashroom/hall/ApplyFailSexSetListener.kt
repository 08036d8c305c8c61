/*
 * Listens for the sex-setting dialog's success callback, then calls gotoApply on the given
 * presenter.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import com.pelnoren.chunk.controller.dialog.flashroom.FlashRoomSexSetDialog

class ApplyFailSexSetListener(private val presenter: FlashCarouselPresenter) : FlashRoomSexSetDialog.OnFlashRoomSexSetDialogListener {
    override fun onSetSexSuccess() {
        presenter.gotoApply()
    }
}
