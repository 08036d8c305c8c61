/*
 * Turns the invite-beats request callbacks into state updates on the invite dialog, passing the
 * loaded accompaniment list on success and resetting the presenter's saved page position when the
 * result comes from a new request.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet

import com.pelnoren.chunk.controller.dialog.flashroom.FlashDuetInviteDialog
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity

internal class FlashDuetRoomInviteBeatsCallback(private val duetInviteDialog: FlashDuetInviteDialog, private val presenter: FlashDuetRoomPresenter) : FlashDuetRoomContract.IModel.IRequestInviteBeatsCallback {

    override fun onRequesting() {
        duetInviteDialog.updateState(1, null)
    }

    override fun onRequestFail() {
        duetInviteDialog.updateState(2, null)
    }

    override fun onRequestSuccess(list: ArrayList<FlashDuetAccompanyEntity>, isNewRequest: Boolean) {
        // A new request starts again at page 0; otherwise the position stored on the presenter is
        // applied again, so paging resumes where it was.
        if (isNewRequest) {
            presenter.selfInviteDialogPagePosition = 0
        }
        duetInviteDialog.updateDefaultPosition(presenter.selfInviteDialogPagePosition)
        // An empty list selects state 4 instead of 3, and the list is passed on in both cases.
        duetInviteDialog.updateState(if (list.isEmpty()) 4 else 3, list)
    }

}
