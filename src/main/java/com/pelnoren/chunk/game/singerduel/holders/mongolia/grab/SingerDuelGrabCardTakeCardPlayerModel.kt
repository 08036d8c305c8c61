/*
 * Runs a take-card countdown and the take-card network request, and reports both to one
 * subscriber. initData works out the total and remaining time and gives messageSender, which was
 * set up with InnerHandler, a two-slot pooled array holding the start and finish times.
 * InnerHandler tells the subscriber when the countdown starts. While the finish time lies ahead it
 * hands the array back with a delay of at most PROGRESS_INTERVAL, and once that time has passed it
 * recycles the array. requestTakeCard posts to the server and forwards success or failure to the
 * same subscriber. Clearing the subscriber through TakeCardSubscription silences every callback.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.app.tools.network.OwnRequest
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import java.util.Arrays

class SingerDuelGrabCardTakeCardPlayerModel: SingerDuelGrabCardTakeCardPlayerContract.IModel {
    private val messageSender: MessageSender = MessageSender()
    private var innerHandler: InnerHandler? = InnerHandler(this)
    init {
        messageSender.initial(innerHandler)
    }

    private val mObjectArrayPool: ObjectArrayRecycleMapPool = ObjectArrayRecycleMapPool()
    /**
     * Takes a spare array of the given length from the pool instead of allocating one; the
     * countdown array goes back through recycle once its time runs out.
     */
    private fun provideOA(size: Int): Array<Any?> {
        return mObjectArrayPool.provide(size)
    }

    private fun recycle(oa: Array<Any?>?) {
        // Entries are nulled before the array returns to the pool, so the pool does not keep the
        // boxed times reachable; a null array skips the fill and is still passed on.
        if (null != oa && oa.isNotEmpty()) Arrays.fill(oa, null)
        mObjectArrayPool.recycle(oa)
    }

    override fun subscribe(subscriber: SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber): Subscription {
        // Only one subscriber is held, so a second call replaces the first, whose subscription
        // then reports itself unsubscribed.
        mTakeCardSubscriber = subscriber
        return TakeCardSubscription(this, subscriber)
    }

    override fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long) {
        // The span is taken as an absolute value, so swapped start and finish still give a
        // positive length; start 1000 and finish 11000 give 10000.
        val total: Int = Math.abs(finishCountDownTimeMillis - startCountDownTimeMillis).toInt()
        // Measured against the server time passed in, not the device clock: finish 11000 at server
        // time 4000 gives 7000, and a time past finish gives a negative value that is clamped to 0
        // below.
        val remaining: Int = (finishCountDownTimeMillis - provideServerTimeMillis).toInt()
        val progress: Int = 0 .coerceAtLeast(remaining)
        // Slot 0 holds the start and slot 1 the finish; the progress branch of InnerHandler casts
        // them back to Long in this order.
        val os: Array<Any?> = provideOA(2)
        os.apply {
            this[0] = startCountDownTimeMillis
            this[1] = finishCountDownTimeMillis
        }
        // The START case in InnerHandler reads progress from arg1 and total from arg2, so with the
        // numbers above the subscriber gets (7000, 10000).
        messageSender.s(
            InnerHandler.MSG_COUNT_DOWN_START,
            os,
            progress,
            total
        )
        // The end message uses the clamped remaining time as its delay, so a countdown that has
        // already expired gets 0.
        messageSender.sd(
            InnerHandler.MSG_COUNT_DOWN_END,
            0 .coerceAtLeast(remaining).toLong()
        )
    }

    override fun requestTakeCard(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, cardId: Int) {
        // A null context sends nothing, and no subscriber callback fires.
        context?.let {
            // A missing roomId or playId is sent as an empty string and a missing pipelineId as 0.
            OwnRequest.OwnRequestBuilder(it, object : OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(result: Any) {
                    // Success reports the card id that was asked for; the response body is not
                    // read.
                    mTakeCardSubscriber?.onTakeCardSuccess(cardId)
                }

                override fun onRequestFailed(errno: Int, msg: String?) {
                    mTakeCardSubscriber?.onTakeCardFail(errno, msg)
                }
            }).interfaceName("/v3/api/singerduel/grab/card")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId ?: "")
                .param("playId", playId ?: "")
                .param("pipelineId", (pipelineId ?: 0).toString())
                .param("cardId", cardId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn().enqueue()
        }
    }

    override fun requestCancelDelayTask(runnable: Runnable?) {
        // Null runnables are ignored here and in requestPostDelayTask.
        runnable?.let {
            messageSender.c(runnable)
        }
    }

    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        runnable?.let {
            messageSender.p(runnable, delayTimeMillis)
        }
    }

    override fun release() {
        messageSender.release(true)
    }

    class TakeCardSubscription(
        observer: SingerDuelGrabCardTakeCardPlayerModel,
        subscriber: SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber,
    ) : SubscriptionImpl<SingerDuelGrabCardTakeCardPlayerModel, SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber>(
        observer,
        subscriber
    ) {
        /**
         * A subscription counts as finished once the model holds no subscriber or holds a
         * different one, such as after a later subscribe call.
         */
        override fun isUnsubscribed(
            observer: SingerDuelGrabCardTakeCardPlayerModel,
            subscriber: SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber
        ): Boolean =
            null == observer.mTakeCardSubscriber || observer.mTakeCardSubscriber != subscriber

        override fun unsubscribe(
            observer: SingerDuelGrabCardTakeCardPlayerModel,
            subscriber: SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber
        ) {
            // Every callback reaches the subscriber through a null-safe call, so clearing it here
            // silences the handler and the request callbacks alike.
            observer.mTakeCardSubscriber = null
        }
    }

    /**
     * Internal so that the nested subscription and handler can read and clear it; each event reads
     * it when it fires, so the current subscriber is the one that hears it.
     */
    internal var mTakeCardSubscriber: SingerDuelGrabCardTakeCardPlayerContract.IModel.TakeCardSubscriber? = null

    internal class InnerHandler(
        model: SingerDuelGrabCardTakeCardPlayerModel
    ) : Handler(Looper.getMainLooper()) {

        /**
         * Upper bound, in milliseconds, on the delay between progress ticks, which gives about 30
         * ticks a second.
         */
        val PROGRESS_INTERVAL: Long = 33
        /**
         * Held weakly so that queued messages do not keep the model alive; once the model is
         * collected, handleMessage does nothing.
         */
        private var modelReference: WeakReference<SingerDuelGrabCardTakeCardPlayerModel>? = null

        init {
            modelReference = WeakReference<SingerDuelGrabCardTakeCardPlayerModel>(model)
        }

        companion object {
            /** 开始滚动进度 */
            const val MSG_COUNT_DOWN_START = 1
            /** 滚动进度 */
            const val MSG_COUNT_DOWN_PROGRESS = 2
            /** 结束滚动进度 */
            const val MSG_COUNT_DOWN_END = 3
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            modelReference?.let {
                val model: SingerDuelGrabCardTakeCardPlayerModel? = it.get()
                model?.let { model ->
                    when (msg.what) {
                        MSG_COUNT_DOWN_START -> {
                            model.mTakeCardSubscriber?.onReceivedStartCountDown(
                                msg.arg1.toLong(),
                                msg.arg2.toLong()
                            )
                            // Hands the same array, not a copy, to the progress branch below; it
                            // stays in use until that branch recycles it.
                            model.messageSender.s(
                                MSG_COUNT_DOWN_PROGRESS,
                                msg.obj
                            )
                        }
                        MSG_COUNT_DOWN_PROGRESS -> {
                            (msg.obj as? Array<Any?>)?.let { os ->
                                val startMillis: Long = os[0] as Long
                                val finishMillis: Long = os[1] as Long
                                // The remaining time is recomputed from the configured clock on
                                // each tick rather than counted down, so late ticks do not add up
                                // to drift.
                                val value = finishMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                                // Once the finish time has passed, the loop stops and the array
                                // goes back to the pool, so nothing may touch it after that.
                                if (value >= 0) {
                                    // The delay is the smaller of PROGRESS_INTERVAL and the time
                                    // left: with 20 ms left the delay is 20 ms, so the last tick
                                    // falls on the finish time with value 0.
                                    model.messageSender.sd(
                                        MSG_COUNT_DOWN_PROGRESS,
                                        msg.obj,
                                        PROGRESS_INTERVAL.coerceAtMost(value)
                                    )
                                    model.mTakeCardSubscriber?.onReceivedCountDownProgress(
                                        0.coerceAtLeast(value.toInt()).toLong())
                                } else model.recycle(os)
                            }
                        }
                        MSG_COUNT_DOWN_END -> {
                            // The finish callback comes only from the delayed end message, not
                            // from the progress loop running out.
                            model.mTakeCardSubscriber?.onReceivedCountDownFinish()
                        }
                    }
                }
            }
        }
    }
}
