/*
 * Runs the countdown for one timed song-grab round and posts the chosen snippet to the server.
 * initData works out a delay and a span from three timestamps. It hands start and end message
 * codes to messageSender, which was set up with innerHandler, along with a pooled two-slot array
 * holding the start and finish times. InnerHandler runs on the main looper and turns those codes
 * into callbacks on the single stored SelectSongSubscriber. While time remains it hands the
 * progress code and the same array back to messageSender, and once the finish time has passed it
 * returns the array to the pool.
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
import com.pelnoren.chunk.game.singerduel.holders.mongolia.grab.SingerDuelLimitGrabSnatchingSongContract.IModel.SelectSongSubscriber
import com.pelnoren.http.httpenum.HttpMethodEnum
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum
import java.lang.ref.WeakReference
import kotlin.math.abs

class SingerDuelLimitGrabSnatchingSongModel : SingerDuelLimitGrabSnatchingSongContract.IModel {
    private val messageSender: MessageSender = MessageSender()

    /**
     * The handler holds the model only through a WeakReference, so handler messages that are still
     * queued do not keep the model alive.
     */
    private var innerHandler: InnerHandler? = InnerHandler(this)

    /**
     * This is internal so that SelectSubscription and InnerHandler can read and clear it. While it
     * is null, every countdown and request callback is dropped.
     */
    internal var mSelectSongSubscriber: SelectSongSubscriber? = null

    private val mObjectArrayPool: ObjectArrayRecycleMapPool = ObjectArrayRecycleMapPool()

    init {
        messageSender.initial(innerHandler)
    }

    private fun provideOA(size: Int): Array<Any?> {
        return mObjectArrayPool.provide(size)
    }

    /**
     * Slots are nulled before the array goes back to the pool, so a reused array no longer holds
     * the previous round's boxed times. Null or empty arrays are passed to the pool unchanged.
     */
    private fun recycle(oa: Array<Any?>?) {
        if (oa != null && oa.isNotEmpty()) {
            oa.fill(null)
        }
        mObjectArrayPool.recycle(oa)
    }

    override fun subscribeSelectSong(subscriber: SelectSongSubscriber): Subscription {
        // Only one subscriber is kept, and a new call replaces the old one.
        mSelectSongSubscriber = subscriber
        return SelectSubscription(this, subscriber)
    }

    override fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long) {
        // For example, start=10000, finish=25000 and server=12000 give progressTimeMillis=15000
        // and countDownMillis=13000, so delay=13000.
        val progressTimeMillis = abs(finishCountDownTimeMillis - startCountDownTimeMillis).toInt()
        val countDownMillis = (finishCountDownTimeMillis - provideServerTimeMillis).toInt()
        // If the server time is already past finish, countDownMillis is negative. For example,
        // server=26000 gives -1000, which is clamped to a delay of 0.
        val delay = 0.coerceAtLeast(countDownMillis)
        // The order matters: the progress branch casts slot 0 back as the start time and slot 1 as
        // the finish time, both as Long.
        val objArr = provideOA(2)
        objArr[0] = startCountDownTimeMillis// 开始时间
        objArr[1] = finishCountDownTimeMillis// 结束时间
        messageSender.s(InnerHandler.MSG_COUNT_DOWN_START, objArr, delay, progressTimeMillis)
        messageSender.sd(InnerHandler.MSG_COUNT_DOWN_END, delay.toLong())
    }

    override fun requestSelectSong(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, snippetId: Int) {
        // With a null context no request is made, and the subscriber gets neither a success nor a
        // failure callback.
        if (context != null) {
            val requestBuilder = OwnRequest.OwnRequestBuilder(context, object : OwnRequest.SimpleCallback() {
                override fun onRequestSuccess(o: Any) {
                    // The success callback reports the snippetId captured from this call, not a
                    // value taken from the response.
                    mSelectSongSubscriber?.onSelectSongSuccess(snippetId)
                }

                override fun onRequestFailed(errno: Int, errMsg: String?) {
                    mSelectSongSubscriber?.onSelectSongFail(errno, errMsg)
                }
            })
                    .interfaceName("/v3/api/singerduel/select/snippet")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .param("roomId", roomId ?: "")
                    .param("playId", playId ?: "")
                    .param("pipelineId", pipelineId?.toString() ?: "")
                    .param("snippetId", snippetId.toString())
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .buildOwn()
            requestBuilder.enqueue()
        }
    }

    override fun requestCancelDelayTask(runnable: Runnable?) {
        if (runnable != null) {
            messageSender.c(runnable)
        }
    }

    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        if (runnable != null) {
            messageSender.p(runnable, delayTimeMillis)
        }
    }

    override fun release() {
        messageSender.release(true)
    }

    /**
     * 选择歌曲订阅者
     */
    class SelectSubscription(observer: SingerDuelLimitGrabSnatchingSongModel, subscriber: SelectSongSubscriber)
        : SubscriptionImpl<SingerDuelLimitGrabSnatchingSongModel, SelectSongSubscriber>(observer, subscriber) {
        override fun isUnsubscribed(observer: SingerDuelLimitGrabSnatchingSongModel, subscriber: SelectSongSubscriber): Boolean {
            // The subscription counts as ended once the model holds a different subscriber or
            // none. A later subscribeSelectSong therefore makes older Subscription objects report
            // themselves unsubscribed.
            return observer.mSelectSongSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelLimitGrabSnatchingSongModel, subscriber: SelectSongSubscriber) {
            observer.mSelectSongSubscriber = null
        }
    }

    /**
     * 消息
     */
    class InnerHandler(model: SingerDuelLimitGrabSnatchingSongModel) : Handler(Looper.getMainLooper()) {
        companion object {
            const val MSG_COUNT_DOWN_START = 1// 抢歌开始
            const val MSG_COUNT_DOWN_PROGRESS = 2// 抢歌进度
            const val MSG_COUNT_DOWN_END = 3// 抢歌结束
        }

        /**
         * This value caps the gap between progress ticks at 33 ms.
         */
        val PROGRESS_INTERVAL: Long = 33// 进度帧率
        private var modelReference: WeakReference<SingerDuelLimitGrabSnatchingSongModel>? = WeakReference(model)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // If the model has already been collected, the message is ignored.
            val model = modelReference?.get()
            if (model != null) {
                when (msg.what) {
                    MSG_COUNT_DOWN_START -> {
                        // arg1 and arg2 hold Int values, which are widened to Long for the
                        // callback.
                        model.mSelectSongSubscriber?.onReceivedStartCountDown(msg.arg1.toLong(), msg.arg2.toLong())
                        // The same array is forwarded, so the progress loop can read the start and
                        // finish times.
                        model.messageSender.s(MSG_COUNT_DOWN_PROGRESS, msg.obj)
                    }
                    MSG_COUNT_DOWN_PROGRESS -> {
                        val objArr = msg.obj
                        // Any obj that is not an array is ignored, and the progress loop stops
                        // there.
                        if (objArr is Array<*>) {
                            val oa = objArr as Array<Any?>
                            val startCountDownTimeMillis = oa[0] as Long
                            val finishCountDownTimeMillis = oa[1] as Long
                            val provideCurrentTimeMillis = SingerDuelConfig.Time.provideCurrentTimeMillis()
                            // For example, finish=25000 and now=24980 give 20 ms remaining.
                            val readyCountDownTimeMillis = finishCountDownTimeMillis - provideCurrentTimeMillis
                            if (readyCountDownTimeMillis >= 0) {
                                // The gap is the smaller of 33 and the time remaining, so in the
                                // example above the next tick is given 20. The last tick therefore
                                // falls on the finish time.
                                model.messageSender.sd(MSG_COUNT_DOWN_PROGRESS, msg.obj, PROGRESS_INTERVAL.coerceAtMost(readyCountDownTimeMillis))
                                val progressTimeMillis = 0.coerceAtLeast(readyCountDownTimeMillis.toInt()).toLong()
                                // The first argument is start minus now, which is positive before
                                // grabbing opens and zero or negative after it. The second is the
                                // remaining time, clamped at 0.
                                model.mSelectSongSubscriber?.onReceivedCountDownProgress(startCountDownTimeMillis - provideCurrentTimeMillis, progressTimeMillis)
                            } else {
                                // This is the only place the array goes back to the pool: the
                                // first tick after the finish time. That tick sends no progress
                                // callback.
                                model.recycle(oa)
                            }
                        }
                    }
                    MSG_COUNT_DOWN_END -> model.mSelectSongSubscriber?.onReceivedCountDownFinish()
                }
            }
        }
    }
}
