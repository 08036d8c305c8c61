/*
 * Waits for the escaped-card animation to end, then detaches all its listeners, blanks the played
 * card name and asks the presenter for the next teeth result. As a result, the result queue
 * advances only after this animation finishes.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener

internal class PlayEscapedCardAnimationListener(
    private val lav: FixedSizeAnimationView,
    private val teethHolder: SharkBitePressTeethHolder
) : EffectAnimationListener {
    override fun onAnimationRepeat() {

    }

    override fun onAnimationCancel() {

    }

    override fun onAnimationStart() {

    }

    override fun onAnimationEnd() {
        lav.removeAllListeners()
        teethHolder.sharkBitePressTeeth_tv_playCardName?.text = ""
        teethHolder.mPresenter.runNextTeethResult()
    }

}
