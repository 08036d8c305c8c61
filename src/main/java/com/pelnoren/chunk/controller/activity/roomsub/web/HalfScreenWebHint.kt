/*
 * Keeps one process-wide helper that opens a half-screen web dialog and remembers the last dialog
 * and its callback. Before a new dialog opens, a dialog that is still showing is dismissed and its
 * callback is called, so its host activity finishes too. The dialog's own dismiss listener passes
 * the dismissal to the caller's callback. It is shown through DialogHint only when the activity
 * that ActivityStack.getAfter returns for the top one is a room activity.
 */
package com.pelnoren.chunk.controller.activity.roomsub.web

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.activity.webintent.jsweb.listener.BrowserBottomDialogListener

class HalfScreenWebHint private constructor(){

	companion object {
		private var instance: HalfScreenWebHint? = null
		/**
		 * The instance is created on the first call and reused after that.
		 */
		private fun getInstance(): HalfScreenWebHint {
			if (instance == null) {
				instance = HalfScreenWebHint()
			}
			return instance!!
		}

		fun get(): HalfScreenWebHint {
			return getInstance()
		}
	}

	private var halfScreenWebHintDialog: HalfScreenWebHintDialog? = null
	private var halfScreenWebHintCallback: HalfScreenWebHintCallback? = null

	interface HalfScreenWebHintCallback {
		fun dismiss()
	}

	fun show(
		act: FragmentActivity,
		url: String?,
		id: Int,
		callback: HalfScreenWebHintCallback
	) {
		// The old callback is called here, besides the dismissal itself, so the earlier host
		// activity is told to finish.
		if (halfScreenWebHintDialog != null && halfScreenWebHintDialog!!.isShowing) {
			halfScreenWebHintDialog!!.dismiss()
			halfScreenWebHintCallback?.dismiss()
			halfScreenWebHintDialog = null
			halfScreenWebHintCallback = null
		}
		val dialog = HalfScreenWebHintDialog.open(
			act, url, id,
			object : BrowserBottomDialogListener {
				override fun onDialogDismissed() {
					callback.dismiss()
					halfScreenWebHintDialog = null
					// Dropped once its own dialog is gone, so the singleton keeps no finished activity.
					if (halfScreenWebHintCallback === callback) halfScreenWebHintCallback = null
				}

			})
		try {
			// Any exception from the stack lookup or from showing is swallowed, and the dialog and
			// callback are stored anyway.
			val topActivity = ActivityStack.getAfter(ActivityStack.getTop())
			if (topActivity is RoomActivity2 || topActivity is VoiceChatRoomActivity) {
				val hint = DialogHint.make(dialog)
				hint.show()
			}
		}catch (e: Exception){

		}
		// These fields are set even when DialogHint did not show the dialog, so a later show only
		// replaces the old one if isShowing reports true.
		halfScreenWebHintDialog = dialog
		halfScreenWebHintCallback = callback
	}
}
