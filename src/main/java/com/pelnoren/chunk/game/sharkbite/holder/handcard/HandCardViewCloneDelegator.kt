/*
 * Supplies the clone view for a transition animator. It ignores the original view passed in and
 * returns whatever the bound hand-card holder's root() gives.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import android.view.View

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

/**
 * 手牌视图克隆的代理类
 */
class HandCardViewCloneDelegator(private val handCardHolder: SharkBiteHandCardHolder) : ViewTransitionAnimator.ViewCloneDelegator{
    override fun onCloneOriginalView(originalView: View): View? {
        return handCardHolder.root()
    }

}
