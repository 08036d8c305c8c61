/*
 * Declares the view, presenter and model contracts for party search with offset-based paging and
 * for joining a party. The model reports search progress through IModelSearchResult and join
 * outcomes through IModel.IJoinParty. The view receives results, separate failures for the first
 * page and for later pages, and requests to hide input.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity

import java.util.ArrayList

class SearchPartyContract {
    interface IView : MVPFrameContract.IView<Fragment> {
        fun onReceivedSearchResultSuccess(keyWord: String, list: ArrayList<SearchUserEntity>, offset: Int)
        fun onReceivedSearchResultFail()

        fun onReceivedSearchMoreResultFail()

        fun onJoinPartySuccess(position: Int, info: PartyInfo)

        fun onReceivedPartyJoinFail(entity: PartyInfo, errno: Int, errMsg: String?)

        fun onIViewResumed()

        fun onReceivedHideInput()

        fun onReceivedAutoHideInput()
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * The default offset of 0 applies to calls made through this type. Kotlin overrides
         * inherit the default and cannot declare their own.
         */
        abstract fun search(keyWord: String?, offset: Int = 0)
        abstract fun partyJoin(entity: PartyInfo?, position: Int)
    }

    interface IModel : MVPFrameContract.IModel {
        fun search(context: Context?, keyWord: String?, offset: Int = 0, listener: IModelSearchResult?)
        fun requestJoinParty(context: Context?, entity: PartyInfo?, position: Int, listener: IJoinParty?)
        interface IJoinParty {
            // Only info is passed back, so the position given to requestJoinParty is not returned
            // through this callback. The caller must keep the position itself to call the view's
            // onJoinPartySuccess.
            fun onJoinPartySuccess(info: PartyInfo)
            fun onJoinPartyFail(errno: Int, errMsg: String?)
        }
    }

    interface IModelSearchResult {
        fun onSearchStart()
        fun onSearchPartySuccess(keyWord: String, list: ArrayList<SearchUserEntity>)
        /**
         * The overloads let the model report a failure either with or without an error code and
         * message.
         */
        fun onSearchFailed()
        fun onSearchFailed(errno: Int, errMsg: String?)
    }
}
