/*
 * Recycles the shared outgoing card holder through the area holder once its transition finishes.
 * It reads the Ref's element at that moment, not when the listener is built.
 */
package com.pelnoren.chunk.game.sharkbite.holder.handcard

import com.pelnoren.chunk.app.animator.ViewTransitionAnimator

import kotlin.jvm.internal.Ref

/**
 * 自己座位置换人座类型时，被置换出去的手牌飞往目标座位的过渡结束监听器
 */
class SwapCardTransitionListener(private val areaHolder:SharkBiteHandCardsAreaHolder,private val lastCardHolder : Ref.ObjectRef<SharkBiteHandCardHolder>) : ViewTransitionAnimator.TransitionListenerAdapter(){
    override fun onTransitionFinished() {
        //回收被置换出去的手牌持有者
        areaHolder.recycleCardHolder(lastCardHolder.element)
    }
}
