/*
 * Plays red packet animation ids one at a time through the subscriber. append starts an id at once
 * when idle; otherwise it queues the id, dropping the oldest one once _maxSize ids are waiting.
 * done hands over the next queued id.
 */
package com.pelnoren.chunk.controller.activity.room.observable

import java.util.concurrent.LinkedBlockingQueue

/**
 *红包动画id管理者.
 *         结果队列(当前队列最多缓存maxSize个结果)
 *         当前没有结果在播放时，直接通知播放该结果
 *         当前有结果在播放，则需要将结果加入队列等待
 *         队列达到maxSize时，先丢弃队头最旧的元素再入队
 */
class RedPacketAnimationIdObservable(
    private val _maxSize: Int,
    private val _subscriber: RedPacketSubscriber
) {
    private val mQueue = LinkedBlockingQueue<Int>()

    private var isAnimating: Boolean = false

    /**完成队列添加、空闲时直接启动动画播放*/
    fun append(animationId: Int) {
        if (isAnimating) {
            if (mQueue.size >= _maxSize) {
                mQueue.poll()
            }
            mQueue.offer(animationId)
        } else {
            isAnimating = true
            _subscriber.onNextRedPacketAnimation(animationId)
        }
    }

    /**当前动画完成、启动队列中下一个动画*/
    fun done() {
        // A done while idle is ignored; with nothing queued the player becomes idle, so the next
        // append plays at once.
        if (isAnimating) {
            isAnimating = false
            mQueue.poll()?.let {
                isAnimating = true
                _subscriber.onNextRedPacketAnimation(it)
            }
        }
    }

    /**
     * Leaves isAnimating unchanged, so a playing animation still needs done.
     */
    fun clear() {
        mQueue.clear()
    }
}
