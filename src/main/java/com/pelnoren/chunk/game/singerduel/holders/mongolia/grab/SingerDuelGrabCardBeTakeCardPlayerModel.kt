/*
 * Runs the countdown for the taken-card panel on the main thread. initData derives the total and
 * remaining time and hands messageSender a pooled two-slot array of start and finish times along
 * with the start and end messages. InnerHandler turns messages into calls on the single subscriber
 * in mTakeCardSubscriber: start reports remaining and total time and queues the first progress
 * message, progress reschedules itself until the finish time has passed and then returns the array
 * to the pool, and end reports the finish.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig

import java.lang.ref.WeakReference
import java.util.Arrays

class SingerDuelGrabCardBeTakeCardPlayerModel : SingerDuelGrabCardBeTakeCardPlayerContract.IModel {

    private val messageSender = MessageSender()
    /**
     * Bound to the main looper and holding this model only weakly, so callbacks run on the main
     * thread and messages handled after the model is gone do nothing.
     */
    private var innerHandler: InnerHandler? = InnerHandler(this)

    init {
        messageSender.initial(innerHandler)
    }

    private val mObjectArrayPool = ObjectArrayRecycleMapPool()

    private fun provideOA(size: Int): Array<Any?> = mObjectArrayPool.provide(size)
    /**
     * Slots are nulled before the array goes back to the pool; null or empty arrays skip the fill.
     */
    private fun recycle(oa: Array<Any?>?) {
        if (oa != null && oa.isNotEmpty()) Arrays.fill(oa, null)
        mObjectArrayPool.recycle(oa)
    }

    internal var mTakeCardSubscriber: SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber? = null

    class TakeCardSubscription(
            observer: SingerDuelGrabCardBeTakeCardPlayerModel,
            subscriber: SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber)
        : SubscriptionImpl<SingerDuelGrabCardBeTakeCardPlayerModel, SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber>(observer, subscriber) {

        /**
         * True once the model holds another subscriber or none, so a subscription replaced by a
         * later subscribe reports itself unsubscribed.
         */
        override fun isUnsubscribed(observer: SingerDuelGrabCardBeTakeCardPlayerModel, subscriber: SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber) = observer.mTakeCardSubscriber != subscriber
        override fun unsubscribe(observer: SingerDuelGrabCardBeTakeCardPlayerModel, subscriber: SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber) {
            observer.mTakeCardSubscriber = null
        }
    }

    override fun subscribe(subscriber: SingerDuelGrabCardBeTakeCardPlayerContract.IModel.TakeCardSubscriber): Subscription {
        mTakeCardSubscriber = subscriber
        return TakeCardSubscription(this@SingerDuelGrabCardBeTakeCardPlayerModel, subscriber)
    }

    /**
     * Example: start 10000, finish 25000 and current time 12000 give duration 15000 and remaining
     * 13000; a current time past the finish clamps remaining to 0, and the end message's delay to
     * 0.
     */
    override fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long) {
        val duration = Math.abs(finishCountDownTimeMillis - startCountDownTimeMillis).toInt()
        val remainingMillis = finishCountDownTimeMillis - provideServerTimeMillis
        val remainingTime = Math.max(remainingMillis.toInt(), 0)
        val oa = provideOA(2)
        oa[0] = startCountDownTimeMillis
        oa[1] = finishCountDownTimeMillis
        // The handler's start case reports arg1 and arg2 as progress and total and reuses obj as
        // the progress array.
        messageSender.s(InnerHandler.MSG_COUNT_DOWN_START, oa, remainingTime, duration)
        messageSender.sd(InnerHandler.MSG_COUNT_DOWN_END, Math.max(remainingMillis.toInt(), 0).toLong())
    }

    override fun requestCancelDelayTask(runnable: Runnable?) {
        if (null != runnable) messageSender.c(runnable)
    }

    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        if (null != runnable) messageSender.p(runnable, delayTimeMillis)
    }

    override fun release() {
        messageSender.release(true)
    }

    class InnerHandler(model: SingerDuelGrabCardBeTakeCardPlayerModel) : Handler(Looper.getMainLooper()) {
        private var modelReference: WeakReference<SingerDuelGrabCardBeTakeCardPlayerModel>? = WeakReference(model)

        val PROGRESS_INTERVAL: Long = 33

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            modelReference?.let { reference ->
                reference.get()?.let { model ->
                    when (msg.what) {
                        MSG_COUNT_DOWN_START -> {
                            model.mTakeCardSubscriber?.onReceivedStartCountDown(msg.arg1.toLong(), msg.arg2.toLong())
                            model.messageSender.s(MSG_COUNT_DOWN_PROGRESS, msg.obj)
                        }

                        MSG_COUNT_DOWN_PROGRESS -> {
                            if (msg.obj is Array<*>) {
                                val oa = msg.obj as Array<Any?>
                                val startCountDownTimeMillis = oa[0] as Long
                                val finishCountDownTimeMillis = oa[1] as Long
                                // Remaining time is read fresh on each tick, so late ticks do not
                                // make it drift.
                                val remainingMillis = finishCountDownTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                                if (remainingMillis >= 0) {
                                    // The next tick waits min(33, remaining): with 20 ms left it
                                    // waits 20, so a tick lands near the finish.
                                    model.messageSender.sd(MSG_COUNT_DOWN_PROGRESS, msg.obj, Math.min(PROGRESS_INTERVAL, remainingMillis))
                                    val progress = Math.max(remainingMillis.toInt(), 0).toLong()
                                    model.mTakeCardSubscriber?.onReceivedCountDownProgress(progress)
                                } else {
                                    // The loop stops only here, once remaining is negative, and
                                    // only here is the array recycled.
                                    model.recycle(oa)
                                }
                            }
                        }

                        MSG_COUNT_DOWN_END -> model.mTakeCardSubscriber?.onReceivedCountDownFinish()
                    }
                }
            }

        }

        companion object {
            const val MSG_COUNT_DOWN_START = 1
            const val MSG_COUNT_DOWN_PROGRESS = 2
            const val MSG_COUNT_DOWN_END = 3
        }

    }

}
