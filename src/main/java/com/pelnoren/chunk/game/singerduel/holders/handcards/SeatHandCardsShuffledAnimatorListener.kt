/*
 * Restarts sound effect 5 each time the seat shuffle animation begins.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule

/**座位洗牌动画监听器*/
class SeatHandCardsShuffledAnimatorListener : ViewTransitionAnimator.AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: ViewTransitionAnimator) {
        super.onAnimationStart(animator)
        // Same stop-then-play order as the seat deal listener; a null soundPool() skips both calls
        // without error.
        SingerDuelGameModule.soundPool()?.stopEffect(5)
        SingerDuelGameModule.soundPool()?.playEffect(5)
    }
}
