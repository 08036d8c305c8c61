/*
 * Factory object that returns a new, empty LinkedBlockingQueue for subscribers to other players'
 * hand cards on every invocation.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelOthersHandCardsSubscriber

import java.util.concurrent.LinkedBlockingQueue

/**
 * 一个默认的他人手牌订阅器队列。
 */

internal object OthersHandCardsSubscribersDefault : () -> LinkedBlockingQueue<SingerDuelOthersHandCardsSubscriber> {
    override fun invoke(): LinkedBlockingQueue<SingerDuelOthersHandCardsSubscriber> = LinkedBlockingQueue()
}
