/*
 * Declares the MVP roles for loading a user's guess-draw play history page by page: the presenter
 * takes an offset, the model fetches it and answers through IHistoryCallback, and the presenter
 * relays the answer to the view.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.guessdraw.history

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryEntity
import com.pelnoren.chunk.model.voicechat.guessdraw.history.GuessDrawHistoryInfoEntity

interface GuessDrawMyHistoryContract {

    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * The offset of the request comes back with each result, so the view can match a reply to
         * the page it asked for.
         */
        fun onReceivedHistorySuccess(offset: Long, infoEntity: GuessDrawHistoryInfoEntity, entityArray: Array<GuessDrawHistoryEntity>)

        fun onReceivedHistoryFail(offset: Long, errno: Int, errMsg: String?)
    }


    interface IModel : MVPFrameContract.IModel {

        interface IHistoryCallback {
            fun onRequestSuccess(offset: Long, infoEntity: GuessDrawHistoryInfoEntity, entityArray: Array<GuessDrawHistoryEntity>)
            fun onRequestFail(offset: Long, errno: Int, errMsg: String?)
        }

        fun requestHistoryData(context: Context, offset: Long, callback: IHistoryCallback)
    }


    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestHistoryData(offset: Long)
    }
}
