/*
 * Holds a system tip inside a group chat: a subAction string, localized text and an optional user,
 * exchanged through the message's content object. Unlike its sibling messages, parsing is strict:
 * a null json or a missing content object raises JSONException instead of leaving fields empty.
 * Builder either wraps JSON, in which case build parses it, or takes subAction, text and user
 * directly.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONException
import org.json.JSONObject

class GroupChatTipsMessage : AbsGroupChatMessage {
    val text: MultiLanguageString?
    val subAction: String?
    val user: BaseUserEntity?

    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) {
            throw JSONException("json is null")
        } else {
            // getJSONObject throws when content is missing or not an object, so such a message
            // fails to construct.
            val contentJson = json.getJSONObject("content")
            subAction = contentJson.optString("subAction")
            // text and user are constructed even when their objects are absent, in which case
            // optJSONObject hands their constructors null.
            text = MultiLanguageString(contentJson.optJSONObject("text"))
            user = BaseUserEntity(contentJson.optJSONObject("user"))
        }
    }

    private constructor(builder: GroupChatTipsMessage.Builder) : super(builder) {
        text = builder.text
        subAction = builder.subAction
        user = builder.user
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return Builder(this)
    }

    override fun getSubContentJson(): JSONObject {
        val contentJson = JSONObject()
        // A null text is written as an empty object, so the text key is always present.
        contentJson.put("text", text?.toJsonObject() ?: JSONObject())
        contentJson.put("subAction", subAction)
        if (user != null) {
            contentJson.put("user", user?.toJsonObject())
        }
        return contentJson
    }

    class Builder : AbsGroupChatMessage.Builder<GroupChatTipsMessage, Builder> {
        internal val text: MultiLanguageString?
        internal val subAction: String?
        internal val user: BaseUserEntity?

        constructor(minVersion: Int, json: JSONObject?, type: Int) : super(type, minVersion, json) {
            text = null
            subAction = null
            user = null
        }

        constructor(message: GroupChatTipsMessage) : super(message) {
            text = message.text
            subAction = message.subAction
            user = message.user
        }

        /**
         * The argument order differs from the field order: subAction comes before text.
         */
        constructor(subAction: String?, text: MultiLanguageString?, user: BaseUserEntity?) : super(24) {
            this.subAction = subAction
            this.text = text
            this.user = user
        }

        override fun getSubBuilder(): Builder = this

        override fun build(): GroupChatTipsMessage {
            return if (jsonObject != null) GroupChatTipsMessage(
                minIMVersion,
                jsonObject
            ) else GroupChatTipsMessage(this)
        }
    }

    /**
     * These are plain val properties rather than const, so each is read through the companion's
     * getter instead of being inlined at call sites.
     */
    companion object {
        val create = "create"
        val restricted = "restricted"
        val removeRestricted = "removeRestricted"
        val disbanded = "disbanded"
        val muteAll = "muteAll"
        val unmuteAll = "unmuteAll"
        val muteMember = "muteMember"
        val unmuteMember = "unmuteMember"
        val kicked = "kicked"
        val modifyCover = "modifyCover"
        val modifyName = "modifyName"
    }
}
