/*
 * Defines a group chat message with no payload of its own, so its content JSON is always an empty
 * object. It is created only through the no-argument Builder, which passes 0 to the base Builder,
 * and cloneToBuilder returns null.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

/**
 * 群内购买VIP提示
 */
class FamilyChatCenterBuyVipHintMessage : AbsGroupChatMessage {

    private constructor(builder: Builder) : super(builder)

    override fun getSubContentJson(): JSONObject = JSONObject()

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return null
    }

    class Builder : AbsGroupChatMessage.Builder<FamilyChatCenterBuyVipHintMessage, Builder> {

        constructor() : super(0)

        override fun build(): FamilyChatCenterBuyVipHintMessage =
            FamilyChatCenterBuyVipHintMessage(this)

        override fun getSubBuilder(): Builder = this

    }

}
