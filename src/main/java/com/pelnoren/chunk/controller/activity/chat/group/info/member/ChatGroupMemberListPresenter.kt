/*
 * Keeps the group id, type and family id from the launch intent and uses them for member-list
 * requests and member dialogs. After the view is created it registers itself as the model's
 * callback and asks for the first page. Later pages come from the view's load-more requests.
 * Actions taken in the user panel or the member-management dialog are returned to the view as mute
 * refreshes or member removals.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info.member

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupUserPanelEntity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.room.OperateUserDialogFragment
import com.pelnoren.chunk.model.family.GroupMemberEntity
import com.pelnoren.chunk.model.family.GroupMemberListEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.model.room.SketchyRoomEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

class ChatGroupMemberListPresenter : ChatGroupMemberListContract.IPresenter(), ChatGroupMemberListContract.IModel.IGroupMemberListCallback {
    private var groupId: String? = null
    private var groupType = 0
    private var familyId = 0

    /**
     * The keys match the ones written by ChatGroupMemberListActivity.getStartIntent. A missing int
     * defaults to 0. A missing group id stays null, and every request then fails inside the model.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            groupId = it.getStringExtra("chat_group_id")
            groupType = it.getIntExtra("chat_group_type",0)
            familyId = it.getIntExtra("family_id",0)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback must be registered before the first request. Otherwise the model would have
        // no callback to report the result to.
        mModel.setGroupMemberListCallback(this)
        mModel.requestGroupMemberList(mView.onProvideViewInstance(), groupId, 0)
    }

    override fun requestGroupMemberList(offset: Int) {
        mModel.requestGroupMemberList(mView.onProvideViewInstance(), groupId, offset)
    }

    override fun onEnterRoomClick(currentRoom: SketchyRoomEntity) {
        val enterRoomUtil = EnterRoomUtils(mView.onProvideViewInstance())
        // Builds the enter-room config from the member's current room id and type only. The second
        // enterRoom argument is null.
        val config = EnterRoomConfig.Builder(currentRoom.roomId, currentRoom.typeEnum).build()
        enterRoomUtil.enterRoom(config, null)
    }

    override fun onItemAvatarClick(user: BaseUserEntity) {
        // Passes the group context (group id, type, family id and the member's id) so the panel
        // can act within this group.
        UserPanelDialog.showGroup(mView.onProvideViewInstance(),
                "from_chat_group",
                user.userId,
                user,
                false,
                FollowConfig.FollowSource.VIP_GROUP_CHAT,
                ChatGroupUserPanelEntity(groupId, groupType, familyId, user.userId),
                object : UserPanelDialog.UserPanelListenerAdapter() {
                    override fun onKickOutSucceed(user: BaseUserEntity?) {
                        mView.onReceivedKickOutMember(user)
                    }

                    override fun onForbid(mutedTime: Long) {
                        // This callback gets only the mute time, so the row is found by the
                        // captured user's id.
                        mView.onReceivedRefreshItemMuteTimeByUserId(mutedTime, user.userId)
                    }
                })
    }

    override fun onItemMoreClick(user: GroupMemberEntity, mRole: FamilyConfig.MemberRole) {
        val activity: FragmentActivity = mView.onProvideViewInstance()
        val id: Int? = user.user?.userId
        // Opens the management dialog only while the activity is not finishing and the member
        // entry has a user id.
        if (!activity.isFinishing && id != null) {
            OperateUserDialogFragment.openGroupMemberManagement(
                    activity,
                    user, groupId,
                    object : OperateUserDialogFragment.IOnOperateListener{
                        override fun onForbid(mutedTime: Long) {
                            // Passes the full member entity so the adapter can update that row
                            // directly.
                            mView.onReceivedRefreshItemMuteTime(mutedTime, user)
                        }

                        override fun onKickOutSucceed() {
                            // Passes the member's inner user, which may be null, to the same
                            // removal path as the avatar panel.
                            mView.onReceivedKickOutMember(user.user)
                        }

                    }).show()
        }
    }

    /**
     * Both callbacks pass the model's result to the view unchanged. The view alone decides what to
     * show for first pages, load-more pages and failures.
     */
    override fun onGroupMemberListSuccess(groupMemberList: GroupMemberListEntity, isLoadMore: Boolean) {
        mView.onReceivedGroupMember(groupMemberList, isLoadMore)
    }

    override fun onGroupMemberListFailed(errno: Int, errStr: String?) {
        mView.onReceivedGroupMemberFailed(errno, errStr)
    }

}
