/*
 * When a like evaluation succeeds, the seat is marked in the presenter's per-seat like flags and
 * then the work detail dialog is told.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment

class LikeEvaluationCallback(private val mPresenter: GuessDrawAreaPresenter,
                             private val mDialog: GuessDrawWorkDetailDialogFragment) : GuessDrawAreaContract.IModel.IRequestEvaluationWorkCallback {
	override fun onRequestSuccess(seatNo: Int) {
		// Seat numbers start at 1, so seat 1 sets index 0.
		mPresenter.mSelfLikedWork[seatNo - 1] = true
		mDialog.onCallbackWorkLikeSuccess(seatNo)
	}
}
