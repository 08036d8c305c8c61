/*
 * Closes the vote dialog only when the vote request succeeds; if it fails, the dialog stays open.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawVoteDialogFragment

class GuessDrawVoteDismissListener(private val mDialog: GuessDrawVoteDialogFragment) : GuessDrawAreaContract.IModel.IRequestVoteListener {
	override fun onRequestResult(isSuccess: Boolean) {
		if (isSuccess) {
			mDialog.dismiss()
		}
	}

}
