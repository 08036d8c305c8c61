/*
 * Hides the invite-to-seat tips when it fires, but only if it is still the runnable that the
 * presenter has stored.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

class InviteRoomOnSeatTipsRunnable(private val mPresenter: GuessDrawAreaPresenter) : Runnable {
	override fun run() {
		// The identity check makes an older runnable that fires after being replaced do nothing,
		// so only the latest one clears the field and hides the tips.
		if (mPresenter.mInviteRoomOnSeatTipsRunnable == this) {
			mPresenter.mInviteRoomOnSeatTipsRunnable = null
			mPresenter.mView.onReceivedInviteRoomOnSeatTips(false)
		}
	}
}
