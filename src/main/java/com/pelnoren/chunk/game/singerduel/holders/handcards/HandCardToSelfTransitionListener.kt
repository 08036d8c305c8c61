/*
 * When a hand card's transition back to its own spot finishes, the card is re-attached to the
 * given anchor and made clickable again.
 */
package com.pelnoren.chunk.game.singerduel.holders.handcards

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator
import java.lang.ref.WeakReference

/**
 * 手牌飞回自身位置的动画监听器，动画结束时重新挂载到锚点并恢复点击
 */
internal class HandCardToSelfTransitionListener(handCardHolder: SingerDuelHandCardHolder, private val anchorId: Int) : ViewTransitionAnimator.TransitionListenerAdapter() {
    private val _handCardRef = WeakReference(handCardHolder)
    override fun onTransitionFinished() {
        // Does nothing if the card holder was collected; the card is attached to the anchor before
        // clicks are turned back on.
        _handCardRef.get()?.apply {
            attach(anchorId)
            setClickEnabled(true)
        }
    }
}
