/*
 * Declares the MVP contract for the grab-card panel's countdown and card taking. IModel reports
 * events through TakeCardSubscriber, whose callbacks match IView's countdown and success methods
 * plus onTakeCardFail, which has no IView counterpart. IPresenter binds IView to IModel, taking
 * card picks through takeCard and closing the panel through requestDismissPanel; IModel also
 * offers delayed tasks and release for teardown.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription

/**
 * 描述：“抢牌”模式 抢牌界面 MVP接口
 *
 */
interface SingerDuelGrabCardTakeCardPlayerContract {

    /**
     * 参数 [BaseHolder] View的Holder
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {

        /**
         * 刷新数据
         */
        fun onReceivedRefreshData()

        /**
         * 接收到开始读秒
         * @param progress 开始读秒初始值
         * @param total 开始读秒总值
         */
        fun onReceivedStartCountDown(progress: Long, total: Long)

        /**
         * 接收到倒计时进度
         * @param progress 开始读秒进度（ms）
         */
        fun onReceivedCountDownProgress(progress: Long)

        /**
         * 接收到倒计时结束
         */
        fun onReceivedCountDownFinish()

        /**
         * 拿到服务器的拿牌反馈
         * @param cardId 拿到的牌ID
         */
        fun onTakeCardSuccess(cardId: Int)
    }

    /**
     * An abstract class because it extends MVPFrameContract.IPresenter, typed with this contract's
     * IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun takeCard(cardId: Int)

        abstract fun requestDismissPanel()
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * Gets the countdown's start and finish times together with the server's time, so progress
         * can be reckoned against the server clock rather than the device's.
         */
        fun initData(
            startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long,
            provideServerTimeMillis: Long
        )

        /**
         * Room, play and pipeline ids may be null; only cardId is required.
         */
        fun requestTakeCard(context: Context?, roomId: String?, playId: String?, pipelineId: Int?, cardId: Int)

        interface TakeCardSubscriber {

            fun onReceivedStartCountDown(progress: Long, total: Long)

            fun onReceivedCountDownProgress(progress: Long)

            fun onReceivedCountDownFinish()

            /**
             * 拿到服务器的拿牌反馈
             * @param cardId 拿到的牌ID
             */
            fun onTakeCardSuccess(cardId: Int)

            /**
             * 拿牌失败反馈
             * @param errno 错误码
             * @param errMsg 错误描述信息
             */
            fun onTakeCardFail(errno: Int, errMsg: String?)
        }

        /**
         * The returned Subscription is the handle the caller keeps for this subscriber's
         * registration.
         */
        fun subscribe(subscriber: TakeCardSubscriber): Subscription

        /**
         * A runnable posted here can be withdrawn by passing the same instance to
         * requestCancelDelayTask.
         */
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)

        fun requestCancelDelayTask(runnable: Runnable?)

        fun release()
    }
}
