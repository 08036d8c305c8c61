/*
 * Factory object returning a new, empty LinkedBlockingQueue for playId changed subscribers each
 * time it is invoked.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGamePlayIdChangedSubscriber

import java.util.concurrent.LinkedBlockingQueue

/**
 * 一个默认的 playId 变更订阅器队列。
 */

internal object PlayIdChangedSubscribersDefault : () -> LinkedBlockingQueue<SingerDuelGamePlayIdChangedSubscriber> {
    override fun invoke(): LinkedBlockingQueue<SingerDuelGamePlayIdChangedSubscriber> = LinkedBlockingQueue()
}
