/*
 * When the Animator moving a hand card into the play area ends, the card holder is given to the
 * area holder for recycling.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.lang.ref.WeakReference

/**
 * 该类主要负责将手牌放入到出牌区域时的容器处理
 */
internal class HandCardToPlayCardAreaAnimationListener(handCardHolder: SingerDuelHandCardHolder, holder: SingerDuelHandCardsAreaHolder) : AnimatorListenerAdapter() {
    private val _holderRef = WeakReference(holder)
    private val _handCardRef = WeakReference(handCardHolder)

    override fun onAnimationEnd(animation: Animator) {
        val holder = _holderRef.get()
        // This also runs after a cancel, because Android calls onAnimationEnd once an Animator is
        // cancelled.
        holder?.recycleCardHolder(_handCardRef.get())
    }
}
