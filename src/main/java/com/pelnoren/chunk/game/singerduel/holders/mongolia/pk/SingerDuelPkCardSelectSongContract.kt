package com.pelnoren.chunk.game.singerduel.holders.mongolia.pk

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription

/**
 * SingerDuel-选歌
 */
interface SingerDuelPkCardSelectSongContract {
    /**
     * View side of the select-song panel; every callback here is pushed by the presenter, and
     * countdown values are in milliseconds.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {
        /**
         * 接收 - 刷新整个页面
         * @param team 队伍
         * @param seatNo 座位号
         */
        fun onReceivedRefreshData(team: Int, seatNo: Int)

        /**
         * 接收 - 开始倒计时
         * @param progress 当前进度 毫秒
         * @param total 总共时间 毫秒
         *
         */
        fun onReceivedStartCountDown(progress: Long, total: Long)

        /**
         * 接收 - 倒计时进度，需要刷新当前倒计时时间
         * @param progress 当前进度 毫秒
         */
        fun onReceivedCountDownProgress(progress: Long)

        /**
         * 接收 - 倒计时 结束
         */
        fun onReceivedCountDownFinish()

        /**
         * 选歌成功
         */
        fun onSelectSongSuccess(snippetId: Int)
    }

    /**
     * 数据处理
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Called with the chosen snippet id; the holder passes 0 when the clicked entry is null.
         */
        abstract fun onSelectSong(snippetId: Int)

        /**
         * Forwarded from the adapter when its selection flow finishes.
         */
        abstract fun onSelectSongFinish()
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * Countdown start and finish times plus the server's current time, in milliseconds, so
         * progress can be derived against the server clock.
         */
        fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long)
        fun release()
        /**
         * Delayed tasks go through the model so the same runnable can later be cancelled with
         * requestCancelDelayTask.
         */
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)
        fun requestCancelDelayTask(runnable: Runnable?)

        /**
         * 请求 - 选歌
         * @param roomId 房间号
         * @param playId 玩法id
         * @param snippetId 选择的歌曲id
         */
        fun requestSelectSong(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, snippetId: Int)

        /**
         * 广播 - 开始选歌，开始倒计时功能，需要每隔一段时间广播更新当前进度时间
         * @param subscriber 订阅者
         */
        fun subscribeSelectSong(subscriber: SelectSongSubscriber): Subscription

        /**
         * 对应 [subscribeSelectSong] 的订阅者
         */
        interface SelectSongSubscriber {
            /**
             * @param errno 错误码
             * @param errMsg 错误信息
             */
            fun onSelectSongFail(errno: Int, errMsg: String?)

            /**
             * 选歌成功
             */
            fun onSelectSongSuccess(snippetId: Int)

            /**
             * 接收 - 开始倒计时
             * @param progress 当前进度 毫秒
             * @param total 总共时间 毫秒
             */
            fun onReceivedStartCountDown(progress: Long, total: Long)

            /**
             * 接收 - 选歌倒计时进度
             */
            fun onReceivedCountDownProgress(progress: Long)

            /**
             * 接收 - 选歌倒计时 结束
             */
            fun onReceivedCountDownFinish()
        }
    }
}
