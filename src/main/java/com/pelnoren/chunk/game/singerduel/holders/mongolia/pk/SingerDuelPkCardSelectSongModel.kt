/*
 * Runs a main-thread countdown for a song-selection phase and sends the chosen snippet to the
 * server, reporting both to one subscriber. initData works out a delay and a duration from the
 * start, finish and server times, and passes them to messageSender along with a pooled two-slot
 * array. InnerHandler then turns start, progress and end messages into subscriber callbacks. The
 * progress branch hands its own message back to messageSender, with an interval capped by the time
 * left, until the finish time passes. At that point it clears the array and returns it to the
 * pool. Only one subscriber field exists, so each subscribe replaces the previous one.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.pk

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
import com.pelnoren.chunk.game.singerduel.holders.mongolia.pk.SingerDuelPkCardSelectSongContract as Contract
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import java.util.Arrays
import kotlin.math.abs
import kotlin.math.max

class SingerDuelPkCardSelectSongModel : Contract.IModel {

    /**
     * Kotlin runs property initializers in the order they are written, so innerHandler must be
     * declared above messageSender, whose initializer reads it.
     */
    private var innerHandler: InnerHandler = InnerHandler(this)
    private val messageSender: MessageSender = MessageSender().apply {
        initial(innerHandler)
    }

    /**
     * This subscription counts as unsubscribed as soon as the model holds a different subscriber,
     * for example after a newer subscribe call. The unsubscribe override sets the field to null
     * without comparing subscribers.
     */
    class SelectSubscription(observer: SingerDuelPkCardSelectSongModel,
                             subscriber: Contract.IModel.SelectSongSubscriber)
        : SubscriptionImpl<SingerDuelPkCardSelectSongModel, Contract.IModel.SelectSongSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelPkCardSelectSongModel, subscriber: Contract.IModel.SelectSongSubscriber): Boolean {
            return observer.mSelectSongSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelPkCardSelectSongModel, subscriber: Contract.IModel.SelectSongSubscriber) {
            observer.mSelectSongSubscriber = null
        }
    }

    private val mObjectArrayPool: ObjectArrayRecycleMapPool = ObjectArrayRecycleMapPool()

    /**
     * This field is internal so that SelectSubscription and InnerHandler can reach it. Callbacks
     * read it when they are delivered, so while it is null, events are dropped.
     */
    internal var mSelectSongSubscriber: Contract.IModel.SelectSongSubscriber? = null

    private fun provideOA(size: Int): Array<Any?> {
        return mObjectArrayPool.provide(size)
    }

    /**
     * Every slot is set to null before the array goes back to the pool, so pooled arrays do not
     * keep the boxed start and finish values. A null array is passed straight to the pool.
     */
    private fun recycle(oa: Array<Any?>?) {
        oa?.run {
            if (oa.isNotEmpty()) {
                Arrays.fill(oa, null)
            }
        }
        mObjectArrayPool.recycle(oa)
    }

    override fun subscribeSelectSong(subscriber: Contract.IModel.SelectSongSubscriber): Subscription {
        mSelectSongSubscriber = subscriber
        return SelectSubscription(this, subscriber)
    }

    override fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long) {
        // Example: start 1000, finish 16000, server 4000 gives duration 15000 and delay 12000. If
        // the server time is already past finish, delay is clamped to 0. Because of abs, the
        // duration stays positive even if finish comes before start.
        val duration = abs(finishCountDownTimeMillis - startCountDownTimeMillis).toInt()
        val delay = max(0, (finishCountDownTimeMillis - provideServerTimeMillis).toInt())

        // Slot 0 must hold the start time and slot 1 the finish time, because the progress branch
        // casts them back to Long in that order.
        val oa = provideOA(2).apply {
            this[0] = startCountDownTimeMillis
            this[1] = finishCountDownTimeMillis
        }
        messageSender.s(InnerHandler.MSG_COUNT_DOWN_START, oa, delay, duration)
        // The end message uses the same finish-minus-server delay as the start message, computed
        // independently of the progress loop.
        messageSender.sd(InnerHandler.MSG_COUNT_DOWN_END, max(0, (finishCountDownTimeMillis - provideServerTimeMillis).toInt()).toLong())
    }

    override fun requestSelectSong(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, snippetId: Int) {
        // With a null context no request is made, so neither the success nor the fail callback
        // fires.
        if (context == null) return
        OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
            override fun onRequestSuccess(o: Any) {
                // Success reports the snippetId that was requested; the response object o is not
                // read.
                mSelectSongSubscriber?.onSelectSongSuccess(snippetId)
            }

            override fun onRequestFailed(errno: Int, errMsg: String?) {
                mSelectSongSubscriber?.onSelectSongFail(errno, errMsg)
            }

        }).interfaceName("/v3/api/singerduel/select/snippet")
                .httpMethodEnum(HttpMethodEnum.POST)
                .param("roomId", roomId ?: "")
                .param("playId", playId ?: "")
                .param("pipelineId", pipelineId?.toString() ?: "")
                .param("snippetId", snippetId.toString())
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .buildOwn().enqueue()
    }

    override fun requestCancelDelayTask(runnable: Runnable?) {
        // A null runnable is ignored; the same applies in requestPostDelayTask.
        runnable?.run { messageSender.c(runnable) }
    }

    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        runnable?.run { messageSender.p(runnable, delayTimeMillis) }
    }

    override fun release() {
        messageSender.release(true)
    }

    class InnerHandler(model: SingerDuelPkCardSelectSongModel) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_COUNT_DOWN_START: Int = 1               //倒计时开始
            const val MSG_COUNT_DOWN_PROGRESS: Int = 2            //倒计时进行中
            const val MSG_COUNT_DOWN_END: Int = 3                 //倒计时结束
        }

        /**
         * Integer division gives 33 ms, which is roughly 30 progress updates per second.
         */
        val PROGRESS_INTERVAL: Long = 1000L / 30L   // 33ms 间隔
        /**
         * The weak reference keeps pending messages from holding the model alive. Once the model
         * has been collected, handleMessage returns without doing anything.
         */
        private var modelReference: WeakReference<SingerDuelPkCardSelectSongModel>? = WeakReference<SingerDuelPkCardSelectSongModel>(model)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val model = modelReference?.get() ?: return
            when (msg.what) {
                MSG_COUNT_DOWN_START -> {
                    // 初始化 倒计时数据
                    model.mSelectSongSubscriber?.onReceivedStartCountDown(msg.arg1.toLong(), msg.arg2.toLong())

                    // The same array object is passed on, so every progress step reads the
                    // original start and finish times.
                    model.messageSender.s(MSG_COUNT_DOWN_PROGRESS, msg.obj)
                }
                MSG_COUNT_DOWN_PROGRESS -> {
                    val oa = msg.obj
                    // If obj is not an array, the message is ignored and nothing is recycled.
                    if (oa is Array<*>) {
                        val array = oa as Array<Any?>

                        val startTimeMillis = array[0] as Long
                        val finishTimeMillis = array[1] as Long

                        val currentTime = SingerDuelConfig.Time.provideCurrentTimeMillis()
                        // max is the number of milliseconds left. Example: finish 16000, now 15980
                        // gives max 20, so the next interval is 20 instead of 33 and the
                        // subscriber receives 20. max equal to 0 still takes another round; only a
                        // negative value recycles the array and stops the loop without a callback.
                        val max = finishTimeMillis - currentTime
                        if (max >= 0) {
                            // progress
                            model.messageSender.sd(MSG_COUNT_DOWN_PROGRESS, msg.obj, PROGRESS_INTERVAL.coerceAtMost(max))

                            model.mSelectSongSubscriber?.onReceivedCountDownProgress(max.toInt().coerceAtLeast(0).toLong())

                        } else {
                            model.recycle(array)
                        }
                    }
                }
                MSG_COUNT_DOWN_END -> {
                    model.mSelectSongSubscriber?.onReceivedCountDownFinish()
                }
            }
        }
    }
}
