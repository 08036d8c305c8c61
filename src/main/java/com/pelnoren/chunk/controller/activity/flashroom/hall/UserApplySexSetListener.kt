/*
 * Same behavior as ApplyFailSexSetListener: after the sex-setting dialog reports success, it calls
 * the presenter's gotoApply.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import com.pelnoren.chunk.controller.dialog.flashroom.FlashRoomSexSetDialog

class UserApplySexSetListener(private val presenter: FlashCarouselPresenter) : FlashRoomSexSetDialog.OnFlashRoomSexSetDialogListener {
    override fun onSetSexSuccess() {
        presenter.gotoApply()
    }
}
