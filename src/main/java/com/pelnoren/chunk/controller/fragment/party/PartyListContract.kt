/*
 * Defines the MVP contract for the party list: an abstract presenter, a view and a model. The
 * presenter pages the list by offset, can hand out the list adapter, starts party creation and
 * opens search. The model runs requests and reports back through nested listener interfaces. List
 * callbacks carry an isRefresh flag, and join callbacks carry the row position, so the presenter
 * can tell a first page from a later one and update the right row. The view gets outcome callbacks
 * for success, empty, error and finish, and also acts as a swipe-refresh host.
 */
package com.pelnoren.chunk.controller.fragment.party

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.adapter.party.PartyListAdapter
import com.pelnoren.chunk.controller.fragment.homepage.IHomeSwipeRefreshListener
import com.pelnoren.chunk.model.home.PartyInfo
import com.pelnoren.chunk.model.home.SearchUserEntity
import com.pelnoren.chunk.model.party.PartyData

class PartyListContract  : MVPFrameContract {

    abstract class IPresenter: MVPFrameContract.IPresenter<IView,IModel>() {

        /**
         * showLoading lets the caller choose per request whether loading is shown, separately from
         * the offset.
         */
        abstract fun requestPartyList(offset:Int,showLoading:Boolean)

        /**
         * Nullable, so callers must cope with no adapter being available.
         */
        abstract fun offerAdapter():PartyListAdapter?

        abstract fun createParty()

        abstract fun  toSearch()
    }

    interface IView:MVPFrameContract.IView<Fragment>, IHomeSwipeRefreshListener, IHomeSwipeRefreshListener.SwipeRefresh {
        fun checkPageLoadingState()

        fun onPartyListRequestFinish()

        fun onReceivedPartySuccess()

        fun onReceivedPartyEmpty()

        fun onReceivedErrorStatus()
    }



    interface IModel:MVPFrameContract.IModel{
        fun requestPartyList(context: Context,offset:Int, listener: IRequestPartyListListener)
        interface IRequestPartyListListener{
            fun onPartyListSuccess(isRefresh: Boolean,partyList:List<SearchUserEntity>?)
            fun onPartyListFailure(isRefresh: Boolean,errorCode:Int,errorMsg:String?)
        }


        fun requestSearchParty(context: Context,offset:Int,key: String, listener: IRequestSearchPartyListListener)
        interface IRequestSearchPartyListListener{
            fun onSearchPartyListSuccess(isRefresh: Boolean,key: String,partyList:List<SearchUserEntity>)
            fun onSearchPartyListFailure(isRefresh: Boolean,key: String,errorCode:Int,errorMsg:String?)
        }

        fun  requestPartyCreateConfig(context: Context,listener: PartyData.IPartyConfigListener)


        fun requestJoinParty(
            context: Context,
            entity: PartyInfo?,
            position: Int,
            listener: IJoinParty?
        )
        interface IJoinParty{
            fun onJoinPartySuccess(info: PartyInfo, position: Int)
            fun onJoinPartyFail(errno: Int, errMsg: String?)
        }
    }
}
