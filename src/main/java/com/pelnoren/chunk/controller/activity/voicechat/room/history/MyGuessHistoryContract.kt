/*
 * Declares the MVP contract for the guess history screen. The model takes a page request and
 * answers through one subscribed IGuessHistoryCallback. The view exposes matching receive methods
 * for first-page data, extra pages and their failures. A null playStartTime stands for the first
 * page throughout.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.history

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.history.GuessHistoryEntity
import com.pelnoren.chunk.model.guess.history.GuessUserEntity

class MyGuessHistoryContract : MVPFrameContract{
/*用以处理与 Model 相关的逻辑*/
    interface IModel : MVPFrameContract.IModel{

        /**
         * A null playStartTime asks for the first page; a value is the cursor for a later page and
         * also decides which success callback fires.
         */
        fun requestRecord(context: Context,playStartTime:Long?)

        /**
         * The model keeps only one callback, so subscribing again replaces it, and it must be
         * subscribed before requestRecord for results to be delivered.
         */
        fun subscribeRequestCallback(requestCallback:IGuessHistoryCallback)

        interface IGuessHistoryCallback{
            fun onRequestSuccess(guessUserEntity: GuessUserEntity, playerList: ArrayList<GuessHistoryEntity>?)
            fun onRequestMoreSuccess(playerList: ArrayList<GuessHistoryEntity>?)
            // Failure carries the cursor back, so the receiver can tell a failed first page (null)
            // from a failed later page.
            fun onRequestFail(errno: Int?, errMsg: String?,playStartTime: Long?)
        }
    }

/*用以处理 Presenter 相关的规定*/
    abstract class IPresenter : MVPFrameContract.IPresenter<IView,IModel>(){
        abstract fun requestRecord(playStartTime: Long?)
    }

/*用以处理 View 相关的规定，如 onInitializationViews onCreate 等中间件流程*/
    interface IView : MVPFrameContract.IView<FragmentActivity>{
        fun onReceivedGetData(guessUserEntity: GuessUserEntity, playerList: ArrayList<GuessHistoryEntity>?)
        fun onReceivedAddMoreData(playerList: ArrayList<GuessHistoryEntity>?)
        fun onReceivedAddMoreFail()
        fun onReceivedGetFail()
    }
}
