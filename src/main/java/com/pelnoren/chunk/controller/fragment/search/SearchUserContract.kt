/*
 * Declares the user-search MVP contract: the actions the presenter takes from the fragment, the
 * callbacks the fragment implements, and the model operations with their result listeners. Search
 * progress comes back through IModelSearchResult, and follow or unfollow outcomes come back
 * through IAttentionStateListener as a user id with its new relationship value.
 */
package com.pelnoren.chunk.controller.fragment.search

import android.content.Context

import androidx.fragment.app.Fragment

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.SearchUserEntity

/**
 * 描述 搜索用户的媒介类
 */
class SearchUserContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 搜索关键字
         */
        abstract fun search(keyWord: String?)

        /**
         * 用户头像点击
         */
        abstract fun userAvatarClick(userEntity: SearchUserEntity)

        /**
         * Called by the fragment when a result row's follow control is clicked.
         */
        abstract fun attention(user: SearchUserEntity)

        /**
         * Called by the fragment only after the user confirms the unfollow hint.
         */
        abstract fun removeAttention(user: SearchUserEntity)
    }

    interface IView : MVPFrameContract.IView<Fragment> {

        /**
         * 收起键盘
         */
        fun onReceivedHideInput()

        fun onReceivedSearchResultSuccess(keyWord: String, list: ArrayList<SearchUserEntity>)

        fun onReceivedSearchResultFail()

        /**
         * 自动根据Page状态来收起键盘
         */
        fun onReceivedAutoHideInput()

        /**
         * UI可见
         */
        fun onIViewResumed()

        /**
         * 显示取消提示
         */
        fun onReceivedShowAttentionCancelHint(user: SearchUserEntity)

        /**
         * 收到成员关注态变更
         * @param userId 被关注成员Id
         * @param relationShip 成员关系Id
         */
        fun onReceivedUserFollowStatusChanged(userId: Int, relationShip: Int)

    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * 搜索关键字
         */
        fun search(context: Context?, keyWord: String?, listener: IModelSearchResult?)

        /**
         * On success the listener receives the user id and the new relationship value; on failure
         * it receives an error code and message.
         */
        fun follow(context: Context?, user: SearchUserEntity, source: String?, listener: IAttentionStateListener?)

        fun removeAttention(context: Context?, user: SearchUserEntity, listener: IAttentionStateListener?)

        interface IAttentionStateListener {

            fun onChangeStateSuccess(userId: Int, relationShip: Int)

            fun onChangeStateFail(errno: Int, errMsg: String?)

        }

    }

    interface IModelSearchResult {

        fun onSearchStart()

        fun onSearchUserSuccess(keyWord: String, list: ArrayList<SearchUserEntity>)

        /**
         * There are two failure overloads: one with no details, and one with an error code and
         * message.
         */
        fun onSearchFailed()

        fun onSearchFailed(errno: Int, errMsg: String?)

    }
}
