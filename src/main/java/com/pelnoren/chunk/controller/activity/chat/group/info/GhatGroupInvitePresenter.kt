/*
 * Drives the group-invite screen. It reads the group id, type and invite code from the launching
 * intent, asks the model for the group's details and the caller's role, and forwards the results
 * to the view. Fetched data is cached in the public fields, which later actions read: the member
 * list takes its family id from them and the join action takes the role from them. The member list
 * opens through a result launcher, and a RESULT_OK return triggers a silent reload.
 */
package com.pelnoren.chunk.controller.activity.chat.group.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity
import com.pelnoren.chunk.controller.activity.chat.group.info.member.ChatGroupMemberListActivity
import com.pelnoren.chunk.controller.activity.family.FamilyConfig
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupPreviewMemberResponseEntity
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.family.GroupMemberSimpleEntity

class GhatGroupInvitePresenter : ChatGroupInviteContract.IPresenter() {
    /**
     * Null when the intent lacked "chat_group_id"; loadData then reports failure instead of
     * sending a request.
     */
    private var mGroupId: String? = null
    /**
     * Read from the intent with a default of 0. It is only passed to the member list; opening the
     * chat uses the loaded group's groupType instead.
     */
    private var mGroupType: Int = 0
    private var mInviteCode: String? = null
    /**
     * Stays null until the first successful load, so onGroupInfoFailed reads null as nothing shown
     * yet.
     */
    var mGroupDetailIfo: AbsChatGroupEntity? = null
    var mGroupPersonalAttrs: ChatGroupPersonalAttrsEntity? = null
    var mMembers: ArrayList<GroupMemberSimpleEntity>? = null
    private var mMemberActivityLauncher: ActivityResultLauncher<Intent>? = null

    override fun onIViewReceivedIntent(
        intent: Intent?,
        isRestored: Boolean,
        savedState: Bundle?
    ) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            mGroupId = it.getStringExtra("chat_group_id")
            mGroupType = it.getIntExtra("chat_group_type", 0)
            mInviteCode = it.getStringExtra("chat_group_invite_code")
        }

        val viewInstance = mView.onProvideViewInstance()
        mMemberActivityLauncher =
            (viewInstance as FragmentActivity).registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Reloads without a loading indicator, so the current content stays visible.
                    reLoad(false)
                }
            }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        loadData(mGroupId, true)
    }

    override fun reLoad(viewShowLoading: Boolean) {
        loadData(mGroupId, viewShowLoading)
    }

    private fun loadData(groupId: String?, viewShowLoading: Boolean) {
        if (viewShowLoading) {
            mView.onReceivedLoading()
        }
        if (groupId != null) {
            val inviteCode = mInviteCode
            // With a group id but no invite code, no request is sent and no view callback fires.
            if (inviteCode != null) {
                mModel.requestGroupInfoForInvite(
                    (mView.onProvideViewInstance() as Context),
                    groupId,
                    inviteCode,
                    groupInfoCallback
                )
            }
        } else {
            mView.onReceivedGroupFailed()
        }
    }

    /**
     * Lazy, so a single callback instance serves the first load and every reload.
     */
    private val groupInfoCallback: ChatGroupInviteContract.IModel.IGroupInfoCallback by lazy {
        object : ChatGroupInviteContract.IModel.IGroupInfoCallback {
            override fun onGroupInfoSuccess(
                chatGroup: AbsChatGroupEntity,
                personalAttrs: ChatGroupPersonalAttrsEntity,
                members: ChatGroupPreviewMemberResponseEntity
            ) {
                // These are cached before the dissolution check, so allMember and requestJoinGroup
                // can still use them when the group is reported as not existing.
                mGroupDetailIfo = chatGroup
                mGroupPersonalAttrs = personalAttrs
                mMembers = members.members
                if (chatGroup.statusDissolution()) {
                    mView.onReceivedGroupNotExit()
                } else {
                    // A null member list is shown as empty. The last argument is true only when
                    // the role looks up to visitor.
                    mView.onReceivedGroupInfoSuccess(
                        chatGroup.getCover(),
                        chatGroup.getName(),
                        members.members ?: ArrayList(),
                        chatGroup.getMemberNum(),
                        members.maxMemberNumber,
                        FamilyConfig.MemberRole.look(mGroupPersonalAttrs?.role?.role) == FamilyConfig.MemberRole.visitor
                    )
                }
            }

            override fun onGroupInfoFailed(errno: Int, errStr: String?) {
                // Errors 460061 and 460067 show as not existing, and 460066 shows as an expired
                // invite. Any other code, such as -1 from the model, shows the failure state only
                // if no group has loaded yet, so a failed reload keeps the existing screen.
                when (errno) {
                    460061, 460067 -> mView.onReceivedGroupNotExit()
                    460066 -> mView.onReceivedGroupInviteOvertime()
                    else -> if (mGroupDetailIfo == null) {
                        mView.onReceivedGroupFailed()
                    }
                }
            }
        }
    }

    override fun groupCoverClick(v: View?) {

    }

    override fun allMember() {
        // Family groups pass their family id; any other group, or none loaded yet, passes -1.
        val groupDetail = mGroupDetailIfo
        val familyId =
            if (groupDetail is FamilyChatGroupEntity) groupDetail.getFamilyId() else -1
        val intent = ChatGroupMemberListActivity.getStartIntent(
            mView.onProvideViewInstance(),
            mGroupId,
            familyId,
            mGroupType
        )
        // Nothing happens if the start intent is null or the launcher was never registered.
        if (intent != null && mMemberActivityLauncher != null) {
            mMemberActivityLauncher!!.launch(intent)
        }
    }


    override fun requestJoinGroup() {
        val memberRole = FamilyConfig.MemberRole.look(mGroupPersonalAttrs?.role?.role)
        // 未知角色或访客需先申请加入
        if (memberRole == null || memberRole === FamilyConfig.MemberRole.visitor) {
            // A null role from look() is handled like visitor and goes through the join request.
            val groupId = mGroupId
            val inviteCode = mInviteCode
            if (groupId != null && inviteCode != null) {
                mModel.requestJoinGroup(
                    (mView.onProvideViewInstance() as Context),
                    groupId,
                    inviteCode, object : ChatGroupInviteContract.IModel.IJoinGroupCallback {
                        override fun onJoinGroupSuccess() {
                            val personalAttrs = mGroupPersonalAttrs
                            // The cached role is changed in place to Member, so a later call here
                            // takes the direct-open branch.
                            personalAttrs?.role?.updateRole(FamilyConfig.MemberRole.Member)
                            val groupType = mGroupDetailIfo?.groupType
                            if (groupType != null) {
                                GroupChatActivity.openGroupActivity(
                                    mView.onProvideViewInstance(), groupId, groupType, 0, null
                                )
                            }
                            mView.onReceivedFinishInstructions()
                        }

                        override fun onJoinGroupFailed(errno: Int, errStr: String?) {
                        }

                    })
            }
        } else {
            // Any other role skips the join request. The chat opens when the id and the loaded
            // type are known, and then the view finishes.
            val groupId = mGroupId
            val groupType = mGroupDetailIfo?.groupType
            if (groupType != null && groupId != null) {
                GroupChatActivity.openGroupActivity(
                    mView.onProvideViewInstance(),
                    groupId,
                    groupType,
                    0,
                    null
                )
            }
            mView.onReceivedFinishInstructions()
        }
    }

    override fun isVipGroup(): Boolean {
        val mGroupDetailIfo = mGroupDetailIfo
        // Returns false while no group has been loaded.
        return mGroupDetailIfo?.isVipGroup() ?: false
    }
}
