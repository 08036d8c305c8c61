/*
 * Declares the view, model and presenter roles for searching voice chat rooms. The presenter calls
 * IModel.search, which reports back through IModelSearchResult, and the presenter then passes the
 * results or the failure to IView.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

class VoiceChatSearchContract {
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onIViewResumed()

        fun onReceivedSearchResultSuccess(keyWord: String?, list: ArrayList<VoiceChatCardEntity>?)

        fun onReceivedSearchResultFail()

        fun onReceivedHideInput()

        fun onReceivedAutoHideInput()
    }

    interface IModelSearchResult {
        /**
         * Has an empty default body, so implementers override it only when they react to a search
         * starting.
         */
        fun onSearchStart() {

        }

        fun onSearchRoomSuccess(keyWord: String?, list: ArrayList<VoiceChatCardEntity>?)

        fun onSearchFailed()

        fun onSearchFailed(errno: Int, errMsg: String?)
    }

    interface IModel : MVPFrameContract.IModel {
        fun search(context: Context?, keyWord: String?, listener: IModelSearchResult?)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun search(keyWord: String?)

        abstract fun onEnterRoom(userEntity: VoiceChatCardEntity?)
    }
}
