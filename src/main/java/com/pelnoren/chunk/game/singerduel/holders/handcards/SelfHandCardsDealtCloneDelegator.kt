/*
 * Hands the animator the hand card holder's root view instead of building a clone of the dealt
 * view.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.view.View
import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

/**派发手牌克隆委托器*/
class SelfHandCardsDealtCloneDelegator(private val handCardHolder: SingerDuelHandCardHolder) : ViewTransitionAnimator.ViewCloneDelegator {
    /**
     * The argument is unused, so every animation run moves the same holder root.
     */
    override fun onCloneOriginalView(originalView: View): View {
        return handCardHolder.root()
    }
}
