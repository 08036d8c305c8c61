/*
 * Takes the group id and type from the launch intent and loads the group detail through the model
 * once the view exists. It caches the returned entity. A toggle request flips the entity's current
 * flag into a 0/1 value for the model. The screen is then updated through attribute subscriptions
 * on the entity, not through the request callbacks. The subscriptions are made when the detail
 * arrives and released when the view is destroyed.
 */
package com.pelnoren.chunk.controller.activity.chat.group.settings.manage

import android.content.Intent
import android.os.Bundle

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributesSubscriber

/**
 * ChatGroupManagePresenter
 *
 * 群聊管理
 *
 */
class ChatGroupManagePresenter : ChatGroupManageContract.IPresenter(), ChatGroupManageContract.IModel.ChatGroupManageModelCallback {

    // 当前群聊 id
    private var groupId: String? = null
    // 群聊类型
    private var groupType: Int = 2
    // 群聊数据
    private var mGroupInfo: AbsChatGroupEntity? = null
    // 全员禁言
    private var muteAllSubscription: DataBindingSubscription? = null
    private var inviteSubscription: DataBindingSubscription? = null
    // 群聊数据变化的监听
    private var groupDataChangedSubscriber: ChatGroupDataChangedSubscriber? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        if (intent == null) {
            return
        }
        groupId = intent.getStringExtra("chat_group_id")
        // Falls back to 2 when the extra is absent, which is also the field's initial value.
        groupType = intent.getIntExtra("type", 2)
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The callback must be registered before the detail request, or its result would be
        // dropped.
        mModel.setCallback(this)
        mModel.getSimpleGroupDetail(groupType, groupId)
    }

    override fun alterGroupInvite() {
        mGroupInfo?.run {
            // The qualified groupId is the presenter's id from the intent, not the entity's own
            // property seen inside run. The flag is inverted: isOnlyOwnerInvite false sends 1 and
            // true sends 0. Nothing is sent while mGroupInfo is null.
            mModel.alterGroupInvite(mView.onProvideViewInstance(), this@ChatGroupManagePresenter.groupId, if (!isOnlyOwnerInvite) {1} else {0})
        }
    }

    override fun alterGroupSpeak() {
        mGroupInfo?.run {
            // Muting uses the same inversion: isMuteAll true sends 0 and false sends 1.
            mModel.alterGroupSpeak(mView.onProvideViewInstance(), this@ChatGroupManagePresenter.groupId, if (!isMuteAll) {1} else {0})
        }
    }

    override fun onGroupDetailSuccess(groupInfo: AbsChatGroupEntity) {
        mGroupInfo = groupInfo
        mView.initGroupData(groupInfo.isFamilyGroup, groupInfo.isMuteAll, groupInfo.isOnlyOwnerInvite)

        // 监听群数据变化
        mGroupInfo?.run {
            groupDataChangedSubscriber = ChatGroupDataChangedSubscriber(object: ChatGroupDataChangedCallBack {
                override fun onGroupMuteAllUpdated(isMuteAll: Boolean) {
                    mView.onSpeakStateChange(isMuteAll)
                }

                override fun onGroupInviteRestrictionUpdated(inviteRestriction: Int) {
                    // Converts the raw value to the switch state: 1 means only the owner may
                    // invite, and any other value turns the switch off.
                    val isOnlyOwner: Boolean = 1 == inviteRestriction
                    mView.onInviteStateChange(isOnlyOwner)
                }
            })
            // Both subscriptions share one subscriber that forwards to the view. They are kept so
            // that onIViewDestroyed can unbind them.
            muteAllSubscription = bind(4, groupDataChangedSubscriber, false)
            inviteSubscription = bind(7, groupDataChangedSubscriber, false)
        }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Unbinding stops attribute updates from calling into the view after it is destroyed.
        muteAllSubscription?.unbind()
        inviteSubscription?.unbind()
        muteAllSubscription = null
        inviteSubscription = null
        groupDataChangedSubscriber = null
    }

    override fun onAlterGroupSpeakSucceed(isMuteAll: Boolean) {
        // 通过属性变更回调更新 isMuteAll
    }

    override fun onAlterGroupSpeakFail(errno: Int, errMsg: String?) {

    }

    override fun onAlterGroupInviteSucceed(isOnlyOwnerInvite: Boolean) {
        // 通过属性变更回调更新 isOnlyOwnerInvite
    }

    override fun onAlterGroupInviteFail(errno: Int, errMsg: String?) {

    }

    /**
     * Adapts the two attribute subscriber interfaces to ChatGroupDataChangedCallBack, so one
     * object can be passed to both bind calls.
     */
    open class ChatGroupDataChangedSubscriber(private val callBack: ChatGroupDataChangedCallBack)
        : ChatGroupAttributesSubscriber.ChatGroupInviteRestrictionSubscriber
        , ChatGroupAttributesSubscriber.ChatGroupMuteAllSubscriber {

        override fun onGroupMuteAllUpdated(isMuteAll: Boolean) {
            callBack.onGroupMuteAllUpdated(isMuteAll)
        }

        override fun onGroupInviteRestrictionUpdated(inviteRestriction: Int) {
            callBack.onGroupInviteRestrictionUpdated(inviteRestriction)
        }
    }

    interface ChatGroupDataChangedCallBack {

        fun onGroupMuteAllUpdated(isMuteAll: Boolean)

        fun onGroupInviteRestrictionUpdated(inviteRestriction: Int)

    }
}
