/*
 * Defines the MVP contract for blacklist search. The activity calls the presenter, and the
 * presenter drives the model. The model reports back through RoomBlacklistCallback, and the
 * presenter turns those callbacks into IView calls.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist.search

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.SearchUserEntity

interface RoomBlacklistSearchConsole {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * The activity only passes non-blank, trimmed text.
         */
        abstract fun searchUser(str: String)
        abstract fun addUserToBlacklist(userId: Int)
        abstract fun getRoomId(): String?
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * Unlike the model callback's success method, this one also carries the existing
         * blacklist, so the presenter is the side that has to provide it next to the search
         * results.
         */
        fun onRequestSearchUserSuccess(
            str: String,
            data: List<SearchUserEntity>?,
            blacklist: List<RoomBlackListUserEntity>?
        )

        fun onRequestSearchUserFailed(errno: Int, errMsg: String?)
        fun onAddBlacklistSuccess(userId: IntArray)
        fun onAddBlacklistFailed(errno: Int, errMsg: String?)
    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallback(callback: RoomBlacklistCallback)

        fun requestSearchUser(context: Context, str: String)

        /**
         * userId is variadic and the matching success callback reports an IntArray; the activity
         * reads only its first element.
         */
        fun addUserToBlacklist(context: Context, roomId: String, vararg userId: Int)

        interface RoomBlacklistCallback {
            fun onRequestSearchUserSuccess(str: String, data: List<SearchUserEntity>)
            fun onRequestSearchUserFailed(errno: Int, errMsg: String?)

            fun onAddBlacklistSuccess(userId: IntArray)
            fun onAddBlacklistFailed(errno: Int, errMsg: String?)
        }
    }
}
