/*
 * Tells the detail dialog about a successful vote, using the seat number captured at construction;
 * failed results are ignored.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment

class VoteResultCallback(private val mDialog: GuessDrawWorkDetailDialogFragment, private val mSeatNo: Int) : GuessDrawAreaContract.IModel.IRequestVoteListener {
	override fun onRequestResult(isSuccess: Boolean) {
		if (isSuccess) {
			mDialog.onCallbackVoteSuccess(mSeatNo)
		}
	}

}
