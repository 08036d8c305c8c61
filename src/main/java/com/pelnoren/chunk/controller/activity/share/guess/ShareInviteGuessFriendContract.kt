/*
 * Declares the view, model and presenter roles for the invite-friend pages in an MVP layout. The
 * model's request methods return nothing, so their friend, search, delete and share outcomes reach
 * the caller only through the ShareInviteGuessFriendCallback given to setCallback. The presenter
 * sits between model and view and also exposes the list adapter and item decoration, and paging
 * and search go through its request and setSearchKey.
 */
package com.pelnoren.chunk.controller.activity.share.guess

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.user.social.FriendsInfo
import java.util.ArrayList

interface ShareInviteGuessFriendContract {
    interface IView: MVPFrameContract.IView<Fragment> {
        fun onInviteGuessFriendSuccess()
        fun onInviteGuessFriendFailure(errno: Int, msg: String?)

        fun onInviteGuessFriendSearchInit()
        /**
         * str defaults to an empty string when only a resource id is given.
         */
        fun onInviteGuessFriendEmpty(resId: Int, str: String? = "")
    }

    interface IModel : MVPFrameContract.IModel {
        fun requestFriend(context: Context, count: Int)
        fun requestGuessInvite(context: Context, type: String)
        /**
         * searchType defaults to "guess" when the caller omits it.
         */
        fun requestGuessInviteSearch(context: Context, count: Int, searchName: String?, searchType: String = "guess")
        fun requestDeleteGuessInvite(context: Context, userId: String, type: String)
        fun requestPartyFriendsNetworkSendGuessShare(
            context: Context,
            roomId: String?,
            mBaseUserEntity: BaseUserEntity,
            family: AbsChatGroupEntity?,
            inviteId: String?,
            styleId: Int,
            currentMode: Int
        )

        /**
         * The request methods have no return value, so their results come back through the
         * callback set here.
         */
        fun setCallback(mCallback: ShareInviteGuessFriendCallback)

        interface ShareInviteGuessFriendCallback {
            // count defaults to 0 when the caller leaves it out.
            fun onInviteGuessFriendSuccess(info: ArrayList<FriendsInfo>?, count: Int = 0)
            fun onInviteGuessFriendFailure(errno: Int, msg: String?)

            fun onDeleteGuessInviteSuccess(userId: String)
            fun onDeleteGuessInviteFailure(errno: Int, msg: String?)
            // Two overloads: this one carries an openAppLink plus the user and group, and the one
            // below carries only the user.
            fun onRequestPartyFriendsNetworkSendGuessShareSuccess(
                openAppLink: String,
                info: BaseUserEntity?,
                family: AbsChatGroupEntity?
            )


            fun onRequestPartyFriendsNetworkSendGuessShareSuccess(info: BaseUserEntity?)
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>
        abstract fun getDecoratorHeight(): RecyclerView.ItemDecoration

        /**
         * count defaults to 0 when omitted.
         */
        abstract fun request(count: Int = 0)
        abstract fun setSearchKey(searchKey: String?)
        abstract fun getCurrentType(): Int
    }
}
