/*
 * When a hand card's jump-in transition finishes, this listener makes the card visible and then
 * enables clicks on it. The card holder is held weakly, so a card that has been collected is
 * skipped.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import java.lang.ref.WeakReference

/**
 * 手牌跳入自己界面的跳动动画监听器，当跳动结束后，设置手牌可见并设置为可点击
 */
internal class HandCardToSelfTransitionListener(
    handCardHolder: SharkBiteHandCardHolder
) : ViewTransitionAnimator.TransitionListenerAdapter() {
    /**
     * This reference is weak, so a running transition never keeps the card holder alive. If the
     * holder has been collected, the finish callback does nothing.
     */
    private val _handCardRef = WeakReference(handCardHolder)

    override fun onTransitionFinished() {
        _handCardRef.get()?.apply {
            setShowVisible(true)
            setClickEnabled(true)
        }
    }
}
