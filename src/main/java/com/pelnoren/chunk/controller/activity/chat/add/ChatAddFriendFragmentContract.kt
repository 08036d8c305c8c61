/*
 * Defines the view, model and presenter roles for searching users to add as friends. The presenter
 * passes search input to the model, the model reports back through its Callback, and the presenter
 * relays results and follow-state changes to the view.
 */
package com.pelnoren.chunk.controller.activity.chat.add

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.SearchUserEntity

interface ChatAddFriendFragmentContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedSearchSucceed(searchUserEntities: ArrayList<SearchUserEntity>)

        fun onReceivedSearchFailed()

        /**
         * The presenter calls this instead of onReceivedSearchSucceed when the model returns an
         * empty list.
         */
        fun onReceivedSearchEmp()

        fun onFollowStatusChanged(userId: Int, relationShip: Int)
    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: (Callback))
        fun provideSearch(ac: FragmentActivity?, input: String)

        interface Callback {
            fun onReceivedSearchSucceed(searchUserEntities: ArrayList<SearchUserEntity>)
            // The presenter shown here drops errno and errMsg.
            fun onReceivedSearchFailed(errno: Int, errMsg: String?)
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun provideSearch(input: String)

        abstract fun onAttentionClicked(tag: SearchUserEntity)

        abstract fun onUserAvatarClicked(tag: SearchUserEntity)
    }
}
