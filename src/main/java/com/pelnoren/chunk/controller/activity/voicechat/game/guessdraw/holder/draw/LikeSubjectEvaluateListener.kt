/*
 * Passes every subject evaluation result, success or failure, on to the detail dialog with the
 * work entity and true. TreadSubjectEvaluateListener makes the same call with false.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

class LikeSubjectEvaluateListener(private val mDialog: GuessDrawWorkDetailDialogFragment,
                                  private val mData: VoiceChatGuessDrawWorkEntity) : GuessDrawAreaContract.IModel.IRequestEvaluateSubjectListener {
	override fun onRequestResult(isSuccess: Boolean) {
		mDialog.onCallbackSubjectEvaluateSuccess(isSuccess, mData, true)
	}

}
