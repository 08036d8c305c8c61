/*
 * Plays a presenter sound effect as each stage of the partner-announcement animation starts, with
 * a fixed effect number for each stage; the spotlight stage also pauses the game manager.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawAnnouncePartnerHolder

class AnnouncePartnerStepListener(private val mPresenter: GuessDrawAreaPresenter) : GuessDrawAnnouncePartnerHolder.IAnimationStartListener {

	override fun onSpotLightAnimStart() {
		mPresenter.playEffect(14, false)
		// This runs right after effect 14 is started, and passes 5000L to pause() on the object
		// that GuessDrawManager.init() returns.
		GuessDrawManager.init().pause(5000L)
	}

	override fun onPartnerWorkLottieAnimStart() {
		mPresenter.playEffect(10, false)
	}

	override fun onFindPartnerTextAnimStart() {
		mPresenter.playEffect(1, false)
	}

}
