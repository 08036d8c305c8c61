/*
 * Backs the notice editor. It reads the group id and type from the launch intent, asks the model
 * for group detail once the view exists, and keeps the loaded notice in curNotice as the baseline
 * for change checks. When the detail arrives, it also subscribes to the group's status so that
 * sending can be refused. A successful update replaces the baseline, posts a notice message to the
 * group over IM and hands the result to the view. The status subscription is unbound when the view
 * is destroyed.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.notice

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributesSubscriber
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity
import com.pelnoren.chunk.model.chat.settings.AlterChatGroupResultInfo
import com.pelnoren.party.R

class ChatGroupNoticeEditPresenter : ChatGroupNoticeContract.IEditPresenter(), ChatGroupNoticeContract.IModel.ChatGroupNoticeModelCallback {

    private var mGroupType = 2
    private var mGroupId: String? = null

    private var group: AbsChatGroupEntity? = null
    private var groupStatusSubscriber: ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber? = null
    private var statussubscriber: DataBindingSubscription? = null
    private var groupStatus: Int = 1
    private var curNotice: String? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent ?: return
        mGroupId = intent.getStringExtra("chat_group_id")
        mGroupType = intent.getIntExtra("type", 2)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        mModel.setCallback(this)
        mModel.getSimpleGroupDetail(mGroupType, mGroupId)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        statussubscriber?.unbind()
        statussubscriber = null
        groupStatusSubscriber = null
    }

    override fun alterGroupNotice(notice: String?) {
        // A null notice is ignored; to clear the notice, the view sends an empty string instead.
        notice ?: return
        //群状态不允许时不修改公告
        if (hasGroupStatus()) {
            // hasGroupStatus has already shown a toast here. A status of 3 blocks the update, and
            // until the detail loads groupStatus keeps its initial 1, so sending proceeds.
            return
        }

        mModel.alterGroupNotice(mView.onProvideViewInstance(), mGroupId, notice)
    }

    override fun noticeHasChanged(notice: String?): Boolean {
        // Null and empty compare equal; for example, a null loaded notice and an empty input count
        // as unchanged.
        return (this.curNotice ?: "") != (notice ?: "")
    }

    override fun getCurNoticeLength(): Int {
        return curNotice?.length ?: 0
    }

    override fun onGroupDetailSuccess(groupInfo: AbsChatGroupEntity, chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity) {
        group = groupInfo
        this.curNotice = groupInfo.notice.content
        mView.showCurNotice(curNotice)

        groupStatusSubscriber = object : ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber {
            override fun onGroupStatusUpdated(status: Int) {
                groupStatus = status
            }
        }
        // Kept in a field so onIViewDestroyed can unbind it. Status updates from this subscription
        // set groupStatus, which hasGroupStatus reads.
        statussubscriber = group?.bind(5, groupStatusSubscriber!!, true)

    }

    private fun hasGroupStatus(): Boolean {
        if (groupStatus == 3) {
            ToastUtils.showText(R.string.group_vip_tips_message)
            return true
        }
        return false
    }

    override fun onAlterGroupNoticeSuccess(groupInfo: AlterChatGroupResultInfo) {
        val curNotice = groupInfo.noticeInfo
        // Replacing the baseline first makes later noticeHasChanged checks compare against the
        // saved notice.
        this.curNotice = curNotice?.content

        //在群里中发出通知
        fun getFamilyId(group: AbsChatGroupEntity): Int {
            return when (group) {
                is FamilyChatGroupEntity -> {
                    group.family?.familyId ?: 0
                }
                else -> 0//不是家族聊天群的家族id传0
            }
        }
        group?.let { group ->
            val familyId = getFamilyId(group)
            // Runs only if the group detail has loaded. A group that is not a
            // FamilyChatGroupEntity sends a family id of 0.
            IMManagerParty.instance().extChat.groupMessageSender(group).sendNoticeMessage(group.groupId, group.groupType, groupInfo.noticeInfo, familyId)
        }
        mView.onAlterGroupNoticeSuccess(groupInfo)
    }

    override fun onAlterGroupNoticeFailed(errno: Int, errMsg: String?) {
    }
}
