/*
 * Forwards clicks on the holder's two bottom buttons to its Listener, choosing the callback by the
 * id of the clicked view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.view.View
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.party.R

internal class GuessDrawGamingBottomBtnClickListener(
	private val listener: GuessDrawGamingBottomBtnHolder.Listener
) : OnBaseClickListener() {

	override fun onBaseClick(view: View?) {
		// A null view or any other id matches no branch, so that click is dropped.
		when (view?.id) {
			R.id.mClGuessDrawGamingHolderDrawBtn -> {
				listener.onBottomBtnOrBoardClick()
			}
			R.id.mClGuessDrawGamingHolderDrawBtnSkip -> {
				listener.onSkipReviewClick()
			}
		}
	}
}
