/*
 * When an egg evaluation request succeeds, the seat is recorded in the presenter's per-seat egg
 * flags and then the work detail dialog is told.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment

class EggEvaluationCallback(private val mPresenter: GuessDrawAreaPresenter,
                            private val mDialog: GuessDrawWorkDetailDialogFragment) : GuessDrawAreaContract.IModel.IRequestEvaluationWorkCallback {
	override fun onRequestSuccess(seatNo: Int) {
		// Seat numbers start at 1 here, so seat 3 sets index 2.
		mPresenter.mSelfEggWork[seatNo - 1] = true
		mDialog.onCallbackWorkEggSuccess(seatNo)
	}
}
