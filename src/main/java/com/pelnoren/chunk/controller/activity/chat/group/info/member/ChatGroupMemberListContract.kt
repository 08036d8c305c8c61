/*
 * Sets the three-way contract between the member-list screen, its presenter and its network model.
 * Requests go from the view to the presenter to the model. Results come back through
 * IGroupMemberListCallback, which the presenter implements, and are passed on to the IView
 * methods.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info.member

import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.family.GroupMemberEntity
import com.pelnoren.chunk.model.family.GroupMemberListEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import android.content.Context

class ChatGroupMemberListContract {
    /**
     * An abstract class, not an interface, because it extends the MVP framework's presenter base.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>(){
        abstract fun onItemAvatarClick(user: BaseUserEntity)
        abstract fun onItemMoreClick(user: GroupMemberEntity, mRole: FamilyConfig.MemberRole)
        abstract fun onEnterRoomClick(currentRoom: SketchyRoomEntity)
        /**
         * The default offset of 0 means the first page. A larger offset makes the model report the
         * result as a load-more.
         */
        abstract fun requestGroupMemberList(offset: Int = 0)

    }

    interface IModel : MVPFrameContract.IModel {
        fun setGroupMemberListCallback(callback: IGroupMemberListCallback)
        /**
         * The callback must be registered first. Results are sent only to the registered callback.
         */
        fun requestGroupMemberList(context: Context?, groupId: String?, offset: Int = 0)

        interface IGroupMemberListCallback {
            fun onGroupMemberListSuccess(groupMemberList: GroupMemberListEntity, isLoadMore: Boolean)
            fun onGroupMemberListFailed(errno: Int, errStr: String?)
        }
    }

    /**
     * The view gives a FragmentActivity through the framework. The presenter uses it as the
     * context for requests and dialogs.
     */
    interface IView : MVPFrameContract.IView<FragmentActivity> {
        fun onReceivedGroupMember(entity: GroupMemberListEntity, isLoadMore: Boolean)
        fun onReceivedGroupMemberFailed(errno: Int, errStr: String?)
        fun onReceivedRefreshItemMuteTime(muteTime: Long, user: GroupMemberEntity)
        fun onReceivedRefreshItemMuteTimeByUserId(muteTime: Long, userId: Int)
        fun onReceivedKickOutMember(user: BaseUserEntity?)
    }
}
