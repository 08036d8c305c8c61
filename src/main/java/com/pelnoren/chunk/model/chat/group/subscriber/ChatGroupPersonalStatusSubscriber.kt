/*
 * A marker interface that nests two callbacks: one receives a new role with an optional title, the
 * other a new forbidden-chat time.
 */
package com.pelnoren.chunk.model.chat.group.subscriber

interface ChatGroupPersonalStatusSubscriber {
    interface ChatGroupRoleSubscriber : ChatGroupPersonalStatusSubscriber {
        fun onRoleUpdated(role: String?, title: String?)
    }

    interface ChatGroupForbiddenSubscriber : ChatGroupPersonalStatusSubscriber {
        fun onForbiddenChatUpdated(forbiddenTime: Long)
    }
}
