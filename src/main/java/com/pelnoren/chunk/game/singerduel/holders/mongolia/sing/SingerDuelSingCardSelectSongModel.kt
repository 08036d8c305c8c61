/*
 * Runs the song-selection countdown and the select-snippet request for the sing card, and reports
 * results to one subscriber. initData turns the start, finish and server times into three messages
 * for a main-looper InnerHandler: a start notice, a progress loop that reposts itself until the
 * finish time passes, and an end notice. One pooled two-slot array carries the times through every
 * progress tick and goes back to the pool once the loop stops. The presenter below subscribes
 * before calling initData and calls release when its view is destroyed.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.sing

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
import kotlin.math.abs

class SingerDuelSingCardSelectSongModel : SingerDuelSingCardSelectSongContract.IModel {

    /**
     * Single subscriber slot; a new subscribeSelectSong replaces it, and every callback reads
     * whoever holds it when the message or response arrives, so a null slot drops the result.
     */
    internal var mSelectSongSubscriber: SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber? = null

    private val messageSender = MessageSender()
    /**
     * Built with this model so handled messages can reach it; messageSender is bound to it in
     * init, before any message is sent.
     */
    private var innerHandler = InnerHandler(this)
    private val mObjectArrayPool = ObjectArrayRecycleMapPool()

    init {
        messageSender.initial(innerHandler)
    }

    private fun provideOA(size: Int): Array<Any?> {
        return mObjectArrayPool.provide(size)
    }

    /**
     * Clears both slots before handing the array back, so the pool keeps no Long values from the
     * last countdown; a null or empty array skips the clearing but is still passed to the pool.
     */
    private fun recycle(oa: Array<Any?>?) {
        if(null != oa && oa.isNotEmpty()) {
            oa.fill(null)
        }
        mObjectArrayPool.recycle(oa)
    }

    /**
     * The returned SelectSubscription counts as unsubscribed once another subscriber takes the
     * slot.
     */
    override fun subscribeSelectSong(subscriber: SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber): Subscription {
        mSelectSongSubscriber = subscriber
        return SelectSubscription(this, subscriber)
    }

    override fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long) {
        // Example: start 10000, finish 25000 and server now 12000 give progress 15000 and arg
        // 13000, so the end message gets 13000 ms; with now at 30000, arg is -5000 and delay
        // clamps to 0.
        val progress = abs(finishCountDownTimeMillis - startCountDownTimeMillis).toInt()
        val arg = (finishCountDownTimeMillis - provideServerTimeMillis).toInt()
        val delay = 0.coerceAtLeast(arg)
        val oa = provideOA(2)
        oa[0] = startCountDownTimeMillis
        oa[1] = finishCountDownTimeMillis
        // The array goes with the start message so the START handler can pass the same array on to
        // the progress loop; delay and progress are the two int values that handler reports.
        messageSender.s(InnerHandler.MSG_COUNT_DOWN_START, oa, delay, progress)
        messageSender.sd(InnerHandler.MSG_COUNT_DOWN_END, 0.coerceAtLeast(arg).toLong())
    }

    /**
     * A null context sends nothing and triggers no callback; null ids go out as empty strings, and
     * success reports the snippetId passed in, not anything read from the response.
     */
    override fun requestSelectSong(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, snippetId: Int) {
        if(null != context) {
            OwnRequest.OwnRequestBuilder(context, object: OwnRequest.SimpleCallback(){

                override fun onRequestSuccess(o: Any) {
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
                    .enqueue()

        }
    }

    /**
     * Both task methods ignore a null runnable; the presenter uses them to cancel and repost its
     * dismiss runnable.
     */
    override fun requestCancelDelayTask(runnable: Runnable?) {
        if(null != runnable) {
            messageSender.c(runnable)
        }
    }

    override fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long) {
        if(null != runnable) {
            messageSender.p(runnable, delayTimeMillis)
        }
    }

    override fun release() {
        messageSender.release(true)
    }

    /**
     * isUnsubscribed compares against the model's current slot, so a subscription reports
     * unsubscribed after it is replaced; unsubscribe sets the slot to null.
     */
    class SelectSubscription(observer: SingerDuelSingCardSelectSongModel, subscriber: SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber) : SubscriptionImpl<SingerDuelSingCardSelectSongModel, SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber>(observer, subscriber) {

        override fun isUnsubscribed(observer: SingerDuelSingCardSelectSongModel, subscriber: SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber): Boolean {
            return observer.mSelectSongSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelSingCardSelectSongModel, subscriber: SingerDuelSingCardSelectSongContract.IModel.SelectSongSubscriber) {
            observer.mSelectSongSubscriber = null
        }

    }

    class InnerHandler(model: SingerDuelSingCardSelectSongModel) : Handler(Looper.getMainLooper()) {

        /**
         * Held weakly so queued messages do not keep the model alive; once it is collected, every
         * message is dropped at the top of handleMessage.
         */
        private var modelReference: WeakReference<SingerDuelSingCardSelectSongModel>? = WeakReference<SingerDuelSingCardSelectSongModel>(model)
        /**
         * Longest wait between progress ticks, about 30 updates a second.
         */
        val PROGRESS_INTERVAL = 33L

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val model = modelReference?.get() ?: return
            when(msg.what) {
                MSG_COUNT_DOWN_START -> {
                    //回调倒计时开始
                    model.mSelectSongSubscriber?.onReceivedStartCountDown(msg.arg1.toLong(), msg.arg2.toLong())
                    //发送开始循环的指令
                    model.messageSender.s(MSG_COUNT_DOWN_PROGRESS, msg.obj)
                }
                // Remaining time is recomputed from the clock on each tick instead of counted
                // down, so late ticks do not drift. Example: 100 ms left reposts in 33 ms, 20 ms
                // left reposts in 20 ms, 0 reposts at once and reports 0, and the next tick sees a
                // negative value, stops, and recycles the array.
                MSG_COUNT_DOWN_PROGRESS -> {
                    if (msg.obj is Array<*>) {
                        val oa = msg.obj as Array<Any?>
                        val startTimeMillis = oa[0] as Long
                        val finishTimeMillis = oa[1]
                        val progress = finishTimeMillis as Long - SingerDuelConfig.Time.provideCurrentTimeMillis()
                        if (progress >= 0L) {
                            model.messageSender.sd(MSG_COUNT_DOWN_PROGRESS, msg.obj, PROGRESS_INTERVAL.coerceAtMost(progress))
                            model.mSelectSongSubscriber?.onReceivedCountDownProgress(0.coerceAtLeast(progress.toInt()).toLong())
                        } else {
                            model.recycle(oa)
                        }
                    }
                }
                // Sent by initData apart from the progress loop, so the finish callback does not
                // depend on the loop reaching zero.
                MSG_COUNT_DOWN_END -> {
                    //回调倒计时结束
                    model.mSelectSongSubscriber?.onReceivedCountDownFinish()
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
