/*
 * Declares a group chat message with no fields of its own: getSubContentJson returns null and
 * cloneToBuilder returns null. Its Builder can take received JSON, no arguments, or an existing
 * message, and the last two pass 5 to the base Builder.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import org.json.JSONObject

/**
 * 防诈骗提示
 */
class FamilyChatFraudPreventionTipsMessage : AbsGroupChatMessage {

    private constructor(builder: Builder) : super(builder)

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json)

    class Builder : AbsGroupChatMessage.Builder<FamilyChatFraudPreventionTipsMessage, Builder> {

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json)

        constructor() : super(5)

        constructor(msg: AbsGroupChatMessage) : super(msg, 5)

        // The JSON constructor is used whenever jsonObject is non-null; both private constructors
        // only pass their arguments on to the base class.
        override fun build(): FamilyChatFraudPreventionTipsMessage =
            if (null != jsonObject) FamilyChatFraudPreventionTipsMessage(
                minIMVersion,
                jsonObject
            ) else FamilyChatFraudPreventionTipsMessage(this)

        override fun getSubBuilder(): Builder = this
    }

    override fun getSubContentJson(): JSONObject? = null

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? = null
}
