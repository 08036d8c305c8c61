/*
 * Declares the contract between the blacklist screen, its presenter and its model. The presenter
 * reacts to the view's remove, search and retry actions. The model runs the list and delete
 * requests and reports their results through its callback, whose four methods are repeated on the
 * view so the results can be passed on to it.
 */
package com.pelnoren.chunk.controller.activity.room.blacklist

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.RoomBlackListUserEntity
import com.pelnoren.chunk.model.room.RoomBlacklistEntity

/**
 * 黑名单列表
 */
interface RoomBlacklistConsole {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun removeUser(list: List<RoomBlackListUserEntity>)
        abstract fun openSearch(list: ArrayList<RoomBlackListUserEntity>)
        abstract fun retry()
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestBlacklist(context: Context, roomId: String)
        /**
         * Users are sent as one string, so the caller decides how several ids are joined into it.
         */
        fun requestDeleteUserFormBlacklist(context: Context, roomId: String, users: String)
        fun setCallback(callback: RoomBlacklistCallback)

        /**
         * The model holds a single callback, set through setCallback, and every result goes only
         * to it.
         */
        interface RoomBlacklistCallback {
            fun onRequestBlacklistSuccess(data: RoomBlacklistEntity?)
            fun onRequestBlacklistFailed(errno: Int, errMsg: String?)
            fun onRequestDeleteUserSuccess()
            fun onRequestDeleteUserFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onRequestBlacklistSuccess(data: RoomBlacklistEntity?)
        fun onRequestBlacklistFailed(errno: Int, errMsg: String?)
        fun onRequestDeleteUserSuccess()
        fun onRequestDeleteUserFailed(errno: Int, errMsg: String?)
        fun showLoadingUI()
        fun showNetErrorUI()
    }
}
