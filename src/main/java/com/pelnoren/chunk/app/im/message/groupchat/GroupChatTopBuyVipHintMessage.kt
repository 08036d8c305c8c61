/*
 * Represents a group chat hint with no content of its own. It has no JSON constructor and is built
 * only through its no-argument Builder.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

class GroupChatTopBuyVipHintMessage : AbsGroupChatMessage {
    private constructor(builder: Builder) : super(builder)

    /**
     * Neither a clone builder nor sub-content JSON is produced; both overrides return null.
     */
    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return null
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatTopBuyVipHintMessage, GroupChatTopBuyVipHintMessage.Builder> {
        constructor() : super(0) {}

        override fun getSubBuilder(): Builder = this

        override fun build(): GroupChatTopBuyVipHintMessage {
            return GroupChatTopBuyVipHintMessage(this)
        }
    }
}
