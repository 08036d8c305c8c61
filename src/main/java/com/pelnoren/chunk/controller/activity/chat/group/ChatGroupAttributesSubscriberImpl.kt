/*
 * Forwards group attribute and personal-status changes to a GroupChatPresenter held only weakly,
 * so this subscriber alone never keeps the presenter alive. Every handler does nothing once the
 * presenter has been collected. Name and member-count changes both call
 * processChatGroupNameChanged, each reading the missing argument from the group entity. Status,
 * ban, mute-all and role changes all collapse into processChatGroupSomeStatusChanged, which
 * receives none of the new values.
 */
package com.pelnoren.chunk.controller.activity.chat.group

import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributesSubscriber
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalSettingsSubscriber
import com.pelnoren.chunk.model.chat.group.subscriber.ChatGroupPersonalStatusSubscriber
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import java.lang.ref.WeakReference

internal class ChatGroupAttributesSubscriberImpl(presenter: GroupChatPresenter) :
        ChatGroupAttributesSubscriber.ChatGroupNameSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupMemberCountSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupStatusSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupBanSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupMuteAllSubscriber,
        ChatGroupAttributesSubscriber.ChatGroupNoticeSubscriber,
        ChatGroupPersonalSettingsSubscriber.ChatGroupDisturbStatusSubscriber,
        ChatGroupPersonalStatusSubscriber.ChatGroupRoleSubscriber,
        ChatGroupPersonalStatusSubscriber.ChatGroupForbiddenSubscriber{

    /**
     * get() returns null after the presenter is garbage-collected, and each handler's safe call
     * then skips its work.
     */
    private val _presenterRef = WeakReference(presenter)

    override fun onGroupNameUpdated(group: AbsChatGroupEntity, name: String) {
        _presenterRef.get()?.run {
            // The name comes from the event while the member count is read from the entity, so the
            // presenter always receives both values together.
            processChatGroupNameChanged(group.groupId, name, group.getMemberNum())
        }
    }

    override fun onGroupMemberCountUpdated(group: AbsChatGroupEntity, memberCount: Int) {
        _presenterRef.get()?.run {
            // Mirrors the name handler: the new count comes from the event and the name is read
            // from the entity.
            processChatGroupNameChanged(group.groupId, group.getName(), memberCount)
        }
    }

    override fun onGroupStatusUpdated(@GroupConfig.GroupStatus status: Int) {
        _presenterRef.get()?.run {
            // The status value is dropped here; the presenter is only told that something changed.
            processChatGroupSomeStatusChanged()
        }
    }

    override fun onGroupBanUpdated(isBan: Boolean) {
        _presenterRef.get()?.run {
            processChatGroupSomeStatusChanged()
        }
    }

    override fun onGroupNoticeUpdated(notice: ChatGroupNoticeInfo) {
        _presenterRef.get()?.run {
            processChatGroupNoticeUpdated(notice)
        }
    }

    override fun onDisturbStatusUpdated(isDisturb: Boolean) {
        _presenterRef.get()?.run {
            processChatGroupDisturbStateChanged(isDisturb)
        }
    }

    override fun onDisturbUserStatusUpdated(disturb: Int) {
        // Unlike the other handlers, this one passes the raw value straight to a presenter method
        // of the same name.
        _presenterRef.get()?.onDisturbUserStatusUpdated(disturb)
    }

    override fun onGroupMuteAllUpdated(isMuteAll: Boolean) {
        _presenterRef.get()?.run {
            processChatGroupSomeStatusChanged()
        }
    }

    override fun onRoleUpdated(role: String?, title: String?) {
        _presenterRef.get()?.run {
            // Role and title are not forwarded; this is treated like any other status change.
            processChatGroupSomeStatusChanged()
        }
    }

    override fun onForbiddenChatUpdated(forbiddenTime: Long) {
        _presenterRef.get()?.run {
            // forbiddenTime is discarded; updateMuteTime is called without it.
            updateMuteTime()
        }
    }
}
