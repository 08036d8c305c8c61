/*
 * Plays a transition animator only once the hand-card container has a positive width, and then
 * only once.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.ViewTreeObserver

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import com.pelnoren.chunk.game.sharkbite.view.SharkBiteHandCardsContainer

/**
 * 手牌区容器视图可用（发牌动画之前，手牌区容器具备宽高的UI状态）监听器
 */
class CardsContainerLayoutListener(private val cardsContainer: SharkBiteHandCardsContainer, private val areaHolder: SharkBiteHandCardsAreaHolder, private val animator: ViewTransitionAnimator): ViewTreeObserver.OnGlobalLayoutListener{

    override fun onGlobalLayout() {
        // Layout passes that run before measurement report a width of 0. Returning here keeps the
        // listener registered for a later pass.
        if (cardsContainer.width <= 0) {
            return
        }

        // The listener is removed before playing, so later layout passes cannot start the animator
        // a second time.
        cardsContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
        areaHolder.playViewTransitionAnimator(animator)
    }

}
