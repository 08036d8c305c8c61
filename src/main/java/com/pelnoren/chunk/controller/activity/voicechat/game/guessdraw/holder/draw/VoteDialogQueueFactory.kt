/*
 * Each call returns a new, empty queue of weak DialogHint references for vote dialogs. No queue is
 * shared between callers.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

object VoteDialogQueueFactory : () -> LinkedBlockingQueue<WeakReference<DialogHint?>> {

	override fun invoke(): LinkedBlockingQueue<WeakReference<DialogHint?>> {
		return LinkedBlockingQueue()
	}

}
