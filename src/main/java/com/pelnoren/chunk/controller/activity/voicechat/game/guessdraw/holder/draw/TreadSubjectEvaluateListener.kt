/*
 * Passes every subject evaluation result on to the detail dialog with the work entity and false.
 * LikeSubjectEvaluateListener makes the same call with true.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

class TreadSubjectEvaluateListener(private val mDialog: GuessDrawWorkDetailDialogFragment,
								   private val mData: VoiceChatGuessDrawWorkEntity) : GuessDrawAreaContract.IModel.IRequestEvaluateSubjectListener {
	override fun onRequestResult(isSuccess: Boolean) {
		mDialog.onCallbackSubjectEvaluateSuccess(isSuccess, mData, false)
	}

}
