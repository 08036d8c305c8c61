/*
 * Plays sound effect 5 when my deal-before-play animation begins.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule

/**我的手牌出牌之前发牌的动画监听器*/
class SelfHandCardsDealtBeforePlayAnimatorListener : ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: ViewTransitionAnimator) {
        super.onAnimationStart(animator)
        // Unlike the shuffle and seat listeners, no stopEffect(5) runs first; a null soundPool()
        // skips the call.
        SingerDuelGameModule.soundPool()?.playEffect(5)
    }
}
