/*
 * Defines the parts of the taken-card player panel in the MVP frame: the model times a countdown
 * and reports it to a single TakeCardSubscriber, the presenter forwards those reports to IView,
 * and IPresenter adds a request to close the panel. The model also posts and cancels delayed
 * Runnables and is released when the view goes away.
 */
package com.pelnoren.chunk.game.singerduel.holders.mongolia.grab

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription

interface SingerDuelGrabCardBeTakeCardPlayerContract {

    interface IView : MVPFrameContract.IView<BaseHolder> {

        /** 接收到可以刷新数据的消息 */
        fun onReceivedRefreshData()

        /** 接收到开始倒计时消息 */
        fun onReceivedStartCountDown(progress: Long, total: Long)

        /** 接收到倒计时进度 */
        fun onReceivedCountDownProgress(progress: Long)

        /** 接收到倒计时结束消息 */
        fun onReceivedCountDownFinish()

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /** 请求关闭当前面板 */
        abstract fun requestDismissPanel()

    }


    interface IModel : MVPFrameContract.IModel {

        /** 订阅回调数据 */
        fun subscribe(subscriber: TakeCardSubscriber): Subscription

        /** 初始化数据 */
        fun initData(startCountDownTimeMillis: Long, finishCountDownTimeMillis: Long, provideServerTimeMillis: Long)


        interface TakeCardSubscriber {

            /** 接收到开始倒计时消息 */
            fun onReceivedStartCountDown(progress: Long, total: Long)

            /** 接收到倒计时进度 */
            fun onReceivedCountDownProgress(progress: Long)

            /** 接收到倒计时结束消息 */
            fun onReceivedCountDownFinish()

        }

        /** 请求发送延迟的Runnable任务 */
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)

        /** 请求取消延迟的Runnable任务 */
        fun requestCancelDelayTask(runnable: Runnable?)

        /** 释放资源 */
        fun release()

    }


}
