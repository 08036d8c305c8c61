/*
 * Factory object returning a new, empty LinkedBlockingQueue of card settlement result subscribers
 * on every invocation, never a shared instance.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelCardSettlementResultSubscriber

import java.util.concurrent.LinkedBlockingQueue

/**
 * 一个默认的手牌结算结果订阅者队列。
 */

internal object CardSettlementResultSubscribersDefault : () -> LinkedBlockingQueue<SingerDuelCardSettlementResultSubscriber> {
    override fun invoke(): LinkedBlockingQueue<SingerDuelCardSettlementResultSubscriber> = LinkedBlockingQueue()
}
