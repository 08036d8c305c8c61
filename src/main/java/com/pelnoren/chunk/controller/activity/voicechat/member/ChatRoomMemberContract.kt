/*
 * Defines the three roles of the member screen and how they talk to each other. The view asks the
 * `IPresenter` for pages and user actions, the presenter calls the `IModel`, and the model answers
 * through a `ChatRoomMemberCallback`. The presenter then turns those answers into `IView` calls.
 * The model only reports results once `setCallback` has been called, so the callback must be set
 * before the first request.
 */
package com.pelnoren.chunk.controller.activity.voicechat.member

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.ChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.ChatRoomNumEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity

interface ChatRoomMemberContract {

    interface IView : MVPFrameContract.IView<FragmentActivity> {

        fun onChatRoomMemberSuccess()

        /**
         * Loading, success, failure and empty are separate signals, so the view can set its frame
         * state for each one on its own.
         */
        fun onChatRoomMemberLoading()

        fun onChatRoomMemberFailure(errno: Int, msg: String?)

        fun onChatRoomMemberEmpty();

        /**
         * The flag is passed straight to the adapter's load-more control.
         */
        fun onChatRoomMemberNoMoreData(hasMore: Boolean);
        /**
         * Set replaces the whole list and add appends one page. Both carry the same count entity
         * that the model builds for each page.
         */
        fun onChatRoomMemberSetData(list: List<ChatRoomMemberEntity>?, entity: ChatRoomNumEntity);

        fun onChatRoomMemberAddData(list: List<ChatRoomMemberEntity>?, entity: ChatRoomNumEntity);

        fun onChatRoomMemberAttention(userId: String?, relationShip: Int);

        /**
         * Lets the presenter read the rows the view currently holds.
         */
        fun onChatRoomMemberDatas(): List<ChatRoomMemberEntity>

        fun onReceivedRoomPlayModeChanged(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?)
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * A `lastJoinTime` of 0 means the first page. Any other value is sent to the server as the
         * cursor for the next page.
         */
        abstract fun request(lastJoinTime: Long, isShowLoading: Boolean = false)

        abstract fun attention(user: BaseUserEntity)
        abstract fun noticeUser(user: BaseUserEntity);
        abstract fun showUserPanel(user: BaseUserEntity);
        /**
         * The activity uses this value for both the adapter and the title, where 0 selects the
         * member-list title.
         */
        abstract fun getType(): Int

        abstract fun provideSeatNoDisplayText(seatNo: Int): String?
    }

    interface IModel : MVPFrameContract.IModel {

        /**
         * The model keeps only one callback; a second call replaces the first, and with none set
         * every result is dropped.
         */
        fun setCallback(callback: ChatRoomMemberCallback)

        fun request(context: Context, roomId: String?, lastJoinTime: Long)

        fun requestAddAttention(context: Context, user: BaseUserEntity)

        interface ChatRoomMemberCallback {
            fun onChatRoomMemberFailure(errno: Int, msg: String?)

            // `isRefresh` is true only when the request was made with `lastJoinTime` 0, so the
            // presenter can choose between replacing and appending.
            fun onChatRoomMemberSuccess(
                isRefresh: Boolean,
                list: List<ChatRoomMemberEntity>?,
                entity: ChatRoomNumEntity,
            )

            // `userId` is the id string of the user that was followed. The failure callback
            // carries no user at all.
            fun onChatRoomMemberAttentionSuccess(userId: String?, t: FollowResponseOfPostEntity?)

            fun onChatRoomMemberAttentionFailure(errno: Int, msg: String?)
        }
    }
}
