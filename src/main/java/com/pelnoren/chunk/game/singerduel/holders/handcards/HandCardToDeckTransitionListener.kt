/*
 * When the transition that flies a hand card back to the deck finishes, the card holder is given
 * to the area holder for recycling.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import java.lang.ref.WeakReference

/**
 * 手牌飞回牌桌的飞行动画监听器，动画结束时做回收操作
 */
internal class HandCardToDeckTransitionListener(handCardHolder: SingerDuelHandCardHolder, holder: SingerDuelHandCardsAreaHolder) : ViewTransitionAnimator.TransitionListenerAdapter() {
    private val _holderRef = WeakReference(holder)
    private val _handCardRef = WeakReference(handCardHolder)

    override fun onTransitionFinished() {
        val holder = _holderRef.get()
        // Skipped if the area holder was collected; a collected card holder is passed on as null.
        holder?.recycleCardHolder(_handCardRef.get())
    }
}
