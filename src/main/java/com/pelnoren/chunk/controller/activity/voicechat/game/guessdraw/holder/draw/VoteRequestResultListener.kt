/*
 * Wraps another vote listener: it first shows a success or failure toast through the presenter's
 * view, then passes the same result on to the wrapped listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.party.R

class VoteRequestResultListener(private val mPresenter: GuessDrawAreaPresenter, private val mListener: GuessDrawAreaContract.IModel.IRequestVoteListener) : GuessDrawAreaContract.IModel.IRequestVoteListener {

	override fun onRequestResult(isSuccess: Boolean) {
		mPresenter.mView.onReceivedToastNotify(if (isSuccess) R.string.voice_chat_guess_draw_vote_request_success else R.string.voice_chat_guess_draw_vote_request_fail)
		mListener.onRequestResult(isSuccess)
	}

}
