/*
 * Declares the view, presenter and model roles for the step where a player picks a song snippet
 * against a countdown. The model is started from start, finish and server times, sends the
 * selection request with the room, play and pipeline ids, and reports countdown ticks and results
 * through the subscriber registered with subscribeSelectSong. The presenter turns the user's pick
 * into a request and passes events on to the view.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription

/**
 * 抢唱模式-抢选歌曲
 */
interface SingerDuelLimitGrabSnatchingSongContract {

    interface IView: MVPFrameContract.IView<BaseHolder> {
        /** 接收倒计时结束 */
        fun onReceivedCountDownFinish()
        /** 接收倒计时进度 */
        fun onReceivedCountDownProgress(progress: Long)
        /** 接收倒计时开始 */
        fun onReceivedStartCountDown(progress: Long, total: Long)
        /** 接收刷新数据 */
        fun onReceivedRefreshData()
        /** 接收进入选歌倒计时 */
        fun onReceivedSelectSongPrepareCountDown(selectSongCountTime: Int)
        /** 点歌成功 */
        fun onSelectSongSuccess(snippetId: Int)
        /** 接收抢唱开始(抢歌) */
        fun onReceivedGrabStart()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /** 选择歌曲 */
        abstract fun onSelectSong(snippetId: Int): Boolean
        /** 选歌完成 */
        abstract fun onSelectSongFinish()
    }

    interface IModel : MVPFrameContract.IModel {
        /** 初始化数据 */
        fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long)
        /** 请求选择歌曲 */
        fun requestSelectSong(context: Context?, roomId: String?, playId: String?, pipelineId: Int?,
                               snippetId: Int)
        /** 订阅选歌 and 取消订阅 */
        fun subscribeSelectSong(subscriber: SelectSongSubscriber): Subscription
        /** 请求延迟任务 */
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)
        /** 请求取消延迟任务 */
        fun requestCancelDelayTask(runnable: Runnable?)

        fun release()

        /**
         * Unlike the view's progress callback, this one carries a readyTime alongside the
         * progress.
         */
        interface SelectSongSubscriber {
            /** 接收倒计时结束 */
            fun onReceivedCountDownFinish()
            /** 接收倒计时进度 */
            fun onReceivedCountDownProgress(readyTime: Long, progress: Long)
            /** 接收倒计时开始 */
            fun onReceivedStartCountDown(progress: Long, total: Long)

            // Carries the same snippet id as the IView callback of the same name.
            fun onSelectSongSuccess(snippetId: Int)
            /** 选歌失败 */
            fun onSelectSongFail(errno: Int, errMsg: String?)

        }
    }

}
