/*
 * Defines the MVP contract for the seat-invite member list. The model makes the network calls and
 * reports through its own listener interfaces. The presenter sits between model and view, and the
 * view renders what comes back. Both member-list callbacks give back the lastJoinTime and key of
 * the request that produced them, so the view can tell a first page (0) from an appended one.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.member

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.guess.ChatRoomMemberForInviteEntity

/**
 * 描述:电台成员相关
 */
interface RoomMemberContract {

    interface IView : MVPFrameContract.IView<FragmentActivity>{

        /**
         * pageCount is the value parsed from the response, and the activity compares the list size
         * against it. lastJoinTime and key are the values the request was sent with.
         */
        fun onReceivedMemberList(
            pageCount : Int,
            userList: List<ChatRoomMemberForInviteEntity>,
            lastJoinTime: Long,
            key: String
        )

        /**
         * Carries the same lastJoinTime and key as the failed request, so the view knows which
         * load failed.
         */
        fun onReceivedRequestRoomNumberFailed(
            errCode: Int,
            errMsg: String?,
            lastJoinTime: Long,
            key: String
        )

        fun onReceivedInviteSuccess(userId : Int)

        fun onReceivedLoading()

        fun onReceivedRefreshInvite(inviteUserList : ArrayList<Int>)

    }

    /**
     * Context and roomId are passed on each call rather than kept in the model.
     */
    interface IModel : MVPFrameContract.IModel{

        fun requestRoomNumber(
            context: Context,
            isFromSearch: Boolean,
            roomId: String,
            lastJoinTime: Long,
            key: String,
            listener: IRequestRoomNumberListener
        )

        /**
         * userId is handed back unchanged to IInviteUserListener on success.
         */
        fun inviteUser(context: Context, userId : Int, roomId: String, seatNo: Int, listener: IInviteUserListener)

        interface IRequestRoomNumberListener {
            fun onRequestRoomNumberSuccess(
                pageCount : Int,
                userList: List<ChatRoomMemberForInviteEntity>,
                lastJoinTime: Long,
                key: String
            )

            fun onRequestRoomNumberFailed(
                errCode: Int,
                errMsg: String?,
                lastJoinTime: Long,
                key: String
            )
        }

        interface IInviteUserListener {
            fun onInviteUserSuccess(userId : Int)

            fun onInviteUserFailed(errCode: Int, errMsg : String?)
        }

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun inviteUser(member : ChatRoomMemberForInviteEntity)

        abstract fun enterUserSearch()

        abstract fun offerInviteUserList() : ArrayList<Int>

        /**
         * Takes only paging and search arguments, while the model's version also needs a Context
         * and a room id.
         */
        abstract fun requestRoomNumber(
            isFromSearch: Boolean,
            lastJoinTime: Long,
            key: String
        )
    }

}
