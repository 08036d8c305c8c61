/*
 * Maps the stages of an invite-beats request onto FlashDuetInviteDialog's numeric states: 1 while
 * requesting, 2 on failure, 3 with a loaded list, 4 when the list came back empty.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.dialog.flashroom.FlashDuetInviteDialog
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity

import java.util.ArrayList

internal class FlashDuetInviteBeatsCallback(
        private val dialog: FlashDuetInviteDialog,
        private val presenter: FlashDuetRoomPresenter
) : FlashDuetRoomContract.IModel.IRequestInviteBeatsCallback {

    override fun onRequesting() {
        dialog.updateState(1, null)
    }

    override fun onRequestFail() {
        dialog.updateState(2, null)
    }

    override fun onRequestSuccess(list: ArrayList<FlashDuetAccompanyEntity>, isNewRequest: Boolean) {
        if (isNewRequest) {
            // A new request resets the remembered page to the first one; otherwise the page
            // position kept on the presenter is reused.
            presenter.selfInviteDialogPagePosition = 0
        }
        dialog.updateDefaultPosition(presenter.selfInviteDialogPagePosition)
        // 4: empty list, 3: list loaded
        dialog.updateState(if (list.isEmpty()) 4 else 3, list)
    }
}
