/*
 * Declares the three parts of the voice-room admin screen. The view displays results. The
 * presenter answers the view's clicks and role questions. The model performs requests and reports
 * outcomes through an IRequestListener set with setCallback. The listener's list results mirror
 * IView's success and failure methods, and removal carries the row position through to the view.
 */
package com.pelnoren.chunk.controller.activity.roomsub.manage.voice

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.roomsub.manage.SortTag
import com.pelnoren.chunk.model.room.BaseUserEntity

interface VoiceChatRoomManagerContract {
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        /**
         * admin may be null; the activity treats null the same as an empty list.
         */
        fun onRequestAdminSucceed(canAdd: Boolean, admin: List<BaseUserEntity>?)
        fun onRequestAdminFailed(errno: Int, errMsg: String?)
        fun onReceivedRemoveAdministrator(position: Int)
        fun provideLastTopFiveAdminList(): List<BaseUserEntity>
    }
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun requestAdmin()
        abstract fun onAddAminClick()
        abstract fun onSortListClick()
        abstract fun onLogClick()
        /**
         * Takes the row position along with the user id so the position can be handed back when
         * removal succeeds.
         */
        abstract fun removeAdmin(userId: String, position: Int)
        abstract fun openUserPanelDialog(user: BaseUserEntity)
        abstract fun provideIsAdmin(): Boolean
        abstract fun provideIsOwner(): Boolean
        abstract fun handleBackPressed()
    }

    interface IModel : MVPFrameContract.IModel {
        fun provideRoomRole(): RoomConfig.RoleEnum
        fun provideAllAdminList(): java.util.ArrayList<BaseUserEntity>
        fun provideCurrentSortTag(): SortTag
        fun provideRoomId(): String?
        fun requestAdmin(context: Context, shortTag: SortTag? = null)
        fun addAdmin(context: Context, userId: String)
        /**
         * The position passed here is the same one onRemoveAdminSucceed reports back.
         */
        fun removeAdmin(context: Context, userId: String, position: Int)
        fun setCallback(callback: IRequestListener?)

        /**
         * The model reports results through this callback, registered via setCallback.
         */
        interface IRequestListener{
            fun onRequestAdminSucceed(canAdd: Boolean, admins: List<BaseUserEntity>?)
            fun onRequestAdminFailed(errno: Int, errMsg: String?)
            // Sort, add and remove each have their own success callback, but their failures all
            // share onOperationAdminFailed.
            fun onSortSucceed()
            fun onAddAdminSucceed(userId: String)
            fun onRemoveAdminSucceed(position: Int)
            fun onOperationAdminFailed(errno: Int, errMsg: String?)
        }
    }
}
