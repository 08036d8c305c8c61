/*
 * Sends a hand card holder back to its area holder once the jump animation ends. It reaches both
 * holders only through weak references, so an unfinished animation keeps neither of them alive.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import java.lang.ref.WeakReference

/**
 * 手牌跳跃至打牌区动画监听器，负责循环利用手牌view
 */
internal class HandCardToPlayCardAreaAnimationListener(
    handCardHolder: SharkBiteHandCardHolder,
    holder: SharkBiteHandCardsAreaHolder
) : AnimatorListenerAdapter() {

    /**
     * This reference is weak, so the listener attached to an animator never keeps the area holder
     * alive. If the area holder has been collected, onAnimationEnd does nothing.
     */
    private val _holderRef = WeakReference(holder)
    /**
     * This may be cleared before the end. In that case get() returns null, and the null is passed
     * to recycleCardHolder unchanged.
     */
    private val _handCardRef = WeakReference(handCardHolder)

    override fun onAnimationEnd(animation: Animator) {
        _holderRef.get()?.recycleCardHolder(_handCardRef.get())
    }
}
