/*
 * Declares the MVP contract for the blacklist search screen: the presenter actions the activity
 * calls, the model requests with their result callback, and the view's result methods. On the
 * model side, added user ids travel as a `String`, while the view's `addToBlacklistSuccess` takes
 * an `Int`.
 */
package com.pelnoren.chunk.controller.activity.voicechat.blacklist

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.room.SearchUserEntity

interface VoiceChatRoomBlacklistSearchContract {
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * Non-null return; the activity passes it to the user panel and compares it with the
         * target room before entering one.
         */
        abstract fun getRoomId(): String
        abstract fun addToBlacklist(userId: Int)
        abstract fun onSearchUser(keyword: String)
    }

    interface IModel : MVPFrameContract.IModel {
        fun setCallBack(callback: IModelCallback)

        fun requestSearchUser(context: Context, roomId: String, keyword: String)
        /**
         * User ids are passed as one `String`, unlike the `Int` id the presenter's
         * `addToBlacklist` receives.
         */
        fun addToBlacklist(context: Context, roomId: String, userIds: String)

        /**
         * Implemented by whoever the model is given through `setCallBack`. Each request reports
         * through exactly one of its success or failed pair.
         */
        interface IModelCallback {
            fun onRequestSearchUserSuccess(str: String, data: List<SearchUserEntity>?)
            fun onRequestSearchUserFailed(errno: Int, errMsg: String?)
            fun addToBlacklistSuccess(userIds: String)
            fun addToBlacklistFailed(errno: Int, errMsg: String?)
        }
    }

    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onRequestSearchUserSuccess(str: String, data: List<SearchUserEntity>?)
        fun onRequestSearchUserFailed(errno: Int, errMsg: String?)

        fun addToBlacklistSuccess(userIds: Int)
        fun addToBlacklistFailed(errno: Int, errMsg: String?)
    }
}
