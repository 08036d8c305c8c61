/*
 * Factory object that returns a new, empty LinkedBlockingQueue for member refreshed subscribers
 * each time it is invoked.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameMemberRefreshedSubscriber

import java.util.concurrent.LinkedBlockingQueue

/**
 * 一个默认的成员刷新订阅器队列。
 */

internal object MemberRefreshedSubscribersDefault : () -> LinkedBlockingQueue<SingerDuelGameMemberRefreshedSubscriber> {
    override fun invoke(): LinkedBlockingQueue<SingerDuelGameMemberRefreshedSubscriber> = LinkedBlockingQueue()
}
