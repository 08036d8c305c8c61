/*
 * When a word publish request succeeds, the dialog is told the seat number taken from the work
 * entity captured at construction.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

class PublishWordListener(
		private val mDialog: GuessDrawWorkDetailDialogFragment, private val mData: VoiceChatGuessDrawWorkEntity) : GuessDrawAreaContract.IModel.IPublishWordListener {

	override fun onRequestSuccess() {
		// The seat is read from mData when the callback fires, not when the listener is built.
		mDialog.onCallbackWordPublishSuccess(mData.getSeatNo())
	}
}
