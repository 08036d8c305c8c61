/*
 * Declares one single-method callback per group attribute, each receiving the new value and, for
 * name and member count, the group it belongs to. Every callback extends the empty outer
 * interface, which gives them all one common supertype. Each is a fun interface, so a Kotlin
 * lambda can implement it.
 */
package com.pelnoren.chunk.model.chat.group

import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo

interface ChatGroupAttributesSubscriber {
    fun interface ChatGroupCoverSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupCoverUpdated(cover: String)
    }

    fun interface ChatGroupNameSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupNameUpdated(group: AbsChatGroupEntity, name: String)
    }

    fun interface ChatGroupMemberCountSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupMemberCountUpdated(group: AbsChatGroupEntity, memberCount: Int)
    }

    fun interface ChatGroupMuteAllSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupMuteAllUpdated(isMuteAll: Boolean)
    }

    fun interface ChatGroupStatusSubscriber : ChatGroupAttributesSubscriber {
        /**
         * The int is annotated with GroupConfig.GroupStatus, so lint expects a value from that
         * definition.
         */
        fun onGroupStatusUpdated(@GroupConfig.GroupStatus status: Int)
    }

    fun interface ChatGroupBanSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupBanUpdated(isBan: Boolean)
    }

    fun interface ChatGroupInviteRestrictionSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupInviteRestrictionUpdated(inviteRestriction: Int)
    }

    fun interface ChatGroupNoticeSubscriber : ChatGroupAttributesSubscriber {
        fun onGroupNoticeUpdated(notice: ChatGroupNoticeInfo)
    }
}
