/*
 * Declares the view, model and presenter roles for the group @-member screen. The presenter takes
 * "load all members" and "search" requests. The view gets back either a member list or an empty
 * notice, both for the full member set and for search results.
 */
package com.pelnoren.chunk.controller.activity.chat.group.at

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.family.GroupUserEntity

class ChatFamilyGroupAtContract {
    interface IView<T> : MVPFrameContract.IView<T> {
        /**
         * Called with the group's members; its counterpart on the next line is called when the
         * group has none.
         */
        fun onReceivedGroupMembersUpdated(members: ArrayList<GroupUserEntity>)
        fun onReceivedGroupMembersEmpty()
        fun onRevertQueryFriendsForAllEmpty()
        fun onRevertQueryFriendsForAll(user: ArrayList<GroupUserEntity>)
    }

    interface IModel : MVPFrameContract.IModel {
        /**
         * Callers keep the returned Subscription so they can cancel the request later.
         */
        fun subscribeRequest(subscriber: RequestSubscriber?): Subscription?

        interface RequestSubscriber {}
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView<out Any>, IModel>() {
        /**
         * 查询所有的
         */
        abstract fun onRequestQueryAllLocalUsers()

        /**
         * 模糊搜索关键字
         */
        abstract fun search(inputText: String?)
    }
}
