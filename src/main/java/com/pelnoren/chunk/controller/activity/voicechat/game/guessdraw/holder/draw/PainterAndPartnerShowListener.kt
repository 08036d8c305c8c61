/*
 * Plays effect 23 when the painter-and-partner works animation starts, and effect 20 when the
 * vote-right part starts, but only if the listener was built with isAnyAnswer true.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawShowPainterAndPartnerWorksHolder

class PainterAndPartnerShowListener(private val mPresenter: GuessDrawAreaPresenter, private val isAnyAnswer: Boolean) : GuessDrawShowPainterAndPartnerWorksHolder.IAnimationListener {

	override fun onAnimationStart() {
		mPresenter.playEffect(23, false)
	}

	override fun onVoteRightAnimationStart() {
		if (isAnyAnswer) mPresenter.playEffect(20, false)
	}
}
