/*
 * Defines the contract that connects the history-detail screen to its presenter and model. The
 * presenter's requestHistoryDetailData calls the model's requestHistoryData. The model reports
 * through IHistoryCallback, and the presenter passes that result to the view's success or fail
 * method.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryDetailEntity

interface GuessDrawMyHistoryDetailContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {

        /**
         * 结果成功 返回
         */
        fun onReceivedHistorySuccess(entityArray : Array<GuessDrawHistoryDetailEntity>)

        /**
         * 结果失败 返回
         */
        fun onReceivedHistoryFail(errno: Int, errMsg: String?)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>(){
        /**
         * 请求历史详情数据
         */
        abstract fun requestHistoryDetailData()
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * 发起请求 记录数据
         */
        fun requestHistoryData(context : Context,callback: IHistoryCallback)

        /**
         * Stores the play id that the next requestHistoryData sends; call it before the request.
         */
        fun changePlayId(playId : String?)

        /**
         * Exactly one of these methods is called for each request.
         */
        interface IHistoryCallback {

            fun onRequestSuccess(entityArray : Array<GuessDrawHistoryDetailEntity>)
            fun onRequestFail(errno: Int, errMsg: String?)

        }

    }


}
