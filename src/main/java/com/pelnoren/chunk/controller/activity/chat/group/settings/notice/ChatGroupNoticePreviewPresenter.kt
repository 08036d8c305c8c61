/*
 * Loads the group's detail through the model and passes the admin flag and the notice to the view.
 * It then marks the notice as read and subscribes to later notice and status changes on the group
 * entity. The calls come in a fixed order: onIViewReceivedIntent stores the id and type,
 * onIViewCreated registers the callback and requests the detail, onGroupDetailSuccess creates the
 * bindings, and onIViewDestroyed releases them. The latest status is kept in groupStatus, which
 * controls editing: a value of 3 shows a toast instead of opening the editor. The callbacks for
 * changing the notice are empty here.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.notice

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributesSubscriber
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity
import com.pelnoren.chunk.model.chat.settings.AlterChatGroupResultInfo
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

class ChatGroupNoticePreviewPresenter : ChatGroupNoticeContract.IPresenter(), ChatGroupNoticeContract.IModel.ChatGroupNoticeModelCallback {

    /**
     * Each call replaces mGroupInfo and adds two more bindings to the queue.
     */
    override fun onGroupDetailSuccess(groupInfo: AbsChatGroupEntity, chatGroupPersonalAttrs: ChatGroupPersonalAttrsEntity) {
        mGroupInfo = groupInfo
        val role = chatGroupPersonalAttrs.role
        // A null role counts as not admin.
        mView.onGroupDetailSuccess(role != null && role.isAdmin, groupInfo.notice)
        IMManagerParty.instance().getExtChat().updateGroupNoticeHasRead(groupInfo.groupType, groupInfo.groupId)
        // A non-null local copy is taken so the closure below reads the group's type and id from
        // it.
        val group = mGroupInfo ?: return
        noticeSubscriber = ChatGroupDataChangedSubscriber(object : ChatGroupDataChangedCallBack {
            override fun onGroupNoticeUpdated(notice: ChatGroupNoticeInfo) {
                val operator = notice.editorUser
                val optByMySelf = operator != null && BaseUserConfig.ins().getUserIdInt() == operator.userId
                // If the current user is the editor and the content is empty, the view is told to
                // finish. Empty content from another editor goes to onGroupNoticeChanged, which
                // shows state 4. Any other notice is shown and marked read again.
                if (notice.content.isNullOrEmpty() && optByMySelf) {
                    mView.onReceivedFinishInstructions()
                } else {
                    mView.onGroupNoticeChanged(notice)
                    IMManagerParty.instance().getExtChat().updateGroupNoticeHasRead(group.groupType, group.groupId)
                }
            }

            override fun onGroupStatusUpdated(status: Int) {
                groupStatus = status
            }
        })
        // Both subscriptions are queued so that onIViewDestroyed can unbind them.
        mGroupAttrsSubscriptions.offer(group.bind(8, noticeSubscriber, false))
        mGroupAttrsSubscriptions.offer(group.bind(5, noticeSubscriber, true))
    }

    override fun onAlterGroupNoticeFailed(errno: Int, errMsg: String?) {

    }

    override fun onAlterGroupNoticeSuccess(groupInfo: AlterChatGroupResultInfo) {

    }

    /**
     * A missing type extra falls back to 2. With a null intent, mGroupId stays null, so the later
     * detail request returns without doing anything.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent == null) {
            return
        }
        mGroupId = intent.getStringExtra("chat_group_id")
        mGroupType = intent.getIntExtra("type", 2)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback is registered before the request so that its result is not dropped.
        mModel.setCallback(this)
        getSimpleGroupDetail()
    }

    /**
     * Each queued subscription is unbound and removed through the iterator, which leaves the queue
     * empty. The subscriber reference is then cleared.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        val it = mGroupAttrsSubscriptions.iterator()
        while (it.hasNext()) {
            val subscription = it.next()
            subscription?.unbind()
            it.remove()
        }
        noticeSubscriber = null
    }

    override fun getSimpleGroupDetail() {
        mModel.getSimpleGroupDetail(mGroupType, mGroupId)
    }

    /**
     * Nothing happens without a group id. A groupStatus of 3 shows a toast instead of opening the
     * editor.
     */
    override fun openEditActivity() {
        val groupId = mGroupId ?: return
        if (hasGroupStatus()) return
        val intent = ChatGroupNoticeEditActivity.getIntent(mView.onProvideViewInstance(), groupId, mGroupType)
        mView.onReceivedOpenActivityInstructions(intent, false)
    }

    /**
     * The editor comes from the group info stored at the last detail success. Nothing is shown if
     * no detail has loaded yet or the notice has no editor.
     */
    override fun showUserPanel() {
        mGroupInfo?.let {
            val user = it.notice.editorUser ?: return
            UserPanelDialog.show(mView.onProvideViewInstance(), "from_chat_group", user.userId, user, false, FollowConfig.FollowSource.VIP_GROUP_CHAT, null)
        }
    }

    private var mGroupId: String? = null
    private var mGroupType = 2
    private var noticeSubscriber: ChatGroupDataChangedSubscriber? = null
    private var mGroupInfo: AbsChatGroupEntity? = null
    private val mGroupAttrsSubscriptions: LinkedBlockingQueue<DataBindingSubscription> by lazy {
        LinkedBlockingQueue<DataBindingSubscription>()
    }
    /**
     * This starts at 1 and changes only through the status subscription.
     */
    private var groupStatus: Int = 1

    /**
     * Forwards both notice and status updates to one callback, so a single object can be bound for
     * both kinds.
     */
    open class ChatGroupDataChangedSubscriber(private val callBack: ChatGroupDataChangedCallBack) : ChatGroupAttributesSubscriber.ChatGroupNoticeSubscriber, ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber {

        override fun onGroupNoticeUpdated(notice: ChatGroupNoticeInfo) {
            callBack.onGroupNoticeUpdated(notice)
        }

        override fun onGroupStatusUpdated(status: Int) {
            callBack.onGroupStatusUpdated(status)
        }
    }

    private fun hasGroupStatus(): Boolean {
        if (groupStatus == 3) {
            ToastUtils.showText(R.string.group_vip_tips_message)
            return true
        } else {
            return false
        }
    }

    interface ChatGroupDataChangedCallBack {
        fun onGroupNoticeUpdated(notice: ChatGroupNoticeInfo)
        fun onGroupStatusUpdated(status: Int)
    }
}
