/*
 * Factory object that returns a new, empty LinkedBlockingQueue for auto-start game subscribers
 * every time it is invoked.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelAutoStartGameSubscriber

import java.util.concurrent.LinkedBlockingQueue

/**
 * 一个默认的自动开始订阅队列。
 */

internal object AutoStartGameSubscribersDefault : () -> LinkedBlockingQueue<SingerDuelAutoStartGameSubscriber> {
    /**
     * A fresh queue per call means separate callers never share subscriber lists.
     */
    override fun invoke(): LinkedBlockingQueue<SingerDuelAutoStartGameSubscriber> = LinkedBlockingQueue()
}
