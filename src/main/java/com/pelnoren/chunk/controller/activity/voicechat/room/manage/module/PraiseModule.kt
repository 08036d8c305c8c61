/*
 * Plays praise effects for one user one at a time and forwards every praise message to
 * subscribers. A message whose targetUserId equals userId joins a queue. If no chain is running,
 * nextEffect starts one and shows the head of the queue to subscribers. It then asks the sender
 * for code 257 with a 2500 ms argument. InnerHandler runs on the main looper and calls nextEffect
 * again on 257 until the queue is empty. Every message, whatever its target, also goes to
 * onReceivePraiseMessage.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl

import java.lang.ref.WeakReference
import java.util.concurrent.LinkedBlockingQueue

class PraiseModule(val userId:Int) {

    private val mMessageQueueOfNormal = LinkedBlockingQueue<GuessSongPraiseTitleMessage>()
    private val mPraiseSubscriberQueue = LinkedBlockingQueue<PraiseSubscriber>()
    /**
     * True while an effect chain is active, so a new message only queues and does not start a
     * second chain.
     */
    private var isShowEffect = false
    private var mMessageSender:MessageSender? = MessageSender()
    private val mHandler = InnerHandler(this)

    init {
        mMessageSender?.initial(mHandler)
    }

    fun processPraiseMessage(praiseMessage: GuessSongPraiseTitleMessage) {
        // Messages for other users skip the effect queue but still reach onReceivePraiseMessage
        // below.
        if (praiseMessage.targetUserId != userId) {
        } else {
            mMessageQueueOfNormal.offer(praiseMessage)
            if (!isShowEffect) {
                isShowEffect = true
                nextEffect()
            }
        }
        onReceivedNewPraise(praiseMessage)
    }

    /**
     * An empty poll ends the chain by clearing isShowEffect, so the next matching message restarts
     * it.
     */
    private fun nextEffect() {
        val praiseMessage = mMessageQueueOfNormal.poll()
        if (praiseMessage != null) {
            mPraiseSubscriberQueue.forEach { subscriber -> subscriber.onReceivePraiseEffect(praiseMessage) }
            // 257 is the same what value InnerHandler.handleMessage checks before calling
            // nextEffect.
            mMessageSender?.sd(257, 2500L)   // 下一个特效显示
        } else {
            isShowEffect = false
        }
    }

    private fun onReceivedNewPraise(praiseMessage: GuessSongPraiseTitleMessage) {
        mPraiseSubscriberQueue.forEach { subscriber -> subscriber.onReceivePraiseMessage(praiseMessage) }
    }

    fun subscribePraiseMessages(subscriber: PraiseSubscriber?):Subscription {
        mPraiseSubscriberQueue.offer(subscriber)
        return PraiseSubscriptionImpl(this, subscriber)
    }

    private class PraiseSubscriptionImpl(observer:PraiseModule, subscriber:PraiseSubscriber?):SubscriptionImpl<PraiseModule, PraiseSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: PraiseModule, subscriber: PraiseSubscriber): Boolean {
            return !observer.mPraiseSubscriberQueue.contains(subscriber)
        }

        override fun unsubscribe(observer: PraiseModule, subscriber: PraiseSubscriber) {
            observer.mPraiseSubscriberQueue.remove(subscriber)
        }
    }

    /**
     * Only subscribers are dropped. Queued messages and isShowEffect stay as they are, so a
     * running chain keeps polling with no one to show to.
     */
    fun reset() {
        mPraiseSubscriberQueue.clear()
    }

    fun release() {
        mPraiseSubscriberQueue.clear()
    }

    class InnerHandler(model: PraiseModule) : Handler(Looper.getMainLooper()) {

        /**
         * Weak so a pending message does not keep the module reachable. If it has been collected,
         * the message is ignored.
         */
        private val mModelReference:WeakReference<PraiseModule>?

        init {
            mModelReference = WeakReference(model)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val model = mModelReference?.get()
            if (msg.what == 257 && model != null) {
                model.nextEffect()
            }
        }
    }

    interface PraiseSubscriber {

        /**
         * 向当前接收作画的用户显示点赞效果
         */
        fun onReceivePraiseEffect(praiseMessage: GuessSongPraiseTitleMessage)

        /**
         * 当有用户点赞时
         */
        fun onReceivePraiseMessage(praiseMessage: GuessSongPraiseTitleMessage)
    }

}
