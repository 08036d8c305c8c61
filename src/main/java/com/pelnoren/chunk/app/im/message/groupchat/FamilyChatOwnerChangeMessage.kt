/*
 * Reads an owner or role change event from a group-chat message's "content" object and writes it
 * back with the same keys. The private constructor reads reason, familyMember and operator, and
 * showChatDetails decides from the reason alone. Builder.build is the only way to create an
 * instance, and it passes the builder's raw JSON. cloneToBuilder returns null.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import androidx.annotation.IntDef
import com.pelnoren.chunk.model.family.GroupUserEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * 家族群聊 工会群聊 房主变更消息的数据结构
 *
 */
class FamilyChatOwnerChangeMessage private constructor(
    minIMVersion: Int,
    json: JSONObject?
) : AbsGroupChatMessage(minIMVersion, json) {

    @FamilyChatMemberChangeMessage.MemberChangeReason
    val familyMemberReason: Int
    val operatedMember: GroupUserEntity?
    val operator: GroupUserEntity?

    init {
        // A null json throws before "content" is read. "content", "reason" and "familyMember" are
        // required, and getInt or getJSONObject throws if one is missing or has the wrong type.
        json ?: throw JSONException("json obj is null")
        val content = json.getJSONObject("content")

        familyMemberReason = content.getInt("reason")
        operatedMember = GroupUserEntity(content.getJSONObject("familyMember"), sendTime)
        // "operator" is optional: optJSONObject gives null when it is missing, and that null is
        // passed on to GroupUserEntity.
        operator = GroupUserEntity(content.optJSONObject("operator"), sendTime)
    }

    /**
     * Only REASON_TRANSFERENCE (0) shows details. For example, reason 3 (set title) returns false.
     */
    override fun showChatDetails(): Boolean {
        return FamilyChatOwnerChangeMessage.OwnerChangeReason.REASON_TRANSFERENCE == familyMemberReason
    }

    /**
     * Writes the same three keys init reads, so Builder can parse the output again. No family key
     * is written.
     */
    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            put("reason", familyMemberReason)
            put("familyMember", operatedMember?.toJson() ?: JSONObject())
            put("operator", operator?.toJson() ?: JSONObject())
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return null
    }

    class Builder(minVersion: Int, json: JSONObject?, type: Int) :
        AbsGroupChatMessage.Builder<FamilyChatOwnerChangeMessage, FamilyChatOwnerChangeMessage.Builder>(
            type, minVersion, json
        ) {
        override fun getSubBuilder() = this

        /**
         * The type passed to Builder is not forwarded here. A null jsonObject makes the
         * constructor throw JSONException.
         */
        override fun build(): FamilyChatOwnerChangeMessage {
            return FamilyChatOwnerChangeMessage(minIMVersion, jsonObject)
        }
    }

    /**
     * Lists the four reasons compared against familyMemberReason. Only REASON_TRANSFERENCE is
     * tested in this class.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        OwnerChangeReason.REASON_TRANSFERENCE,
        OwnerChangeReason.REASON_SET_DEPUTY_CHIEF,
        OwnerChangeReason.REASON_CANCEL_DEPUTY_CHIEF,
        OwnerChangeReason.REASON_SET_TITLE
    )
    annotation class OwnerChangeReason {
        companion object {
            /** 转让 */
            const val REASON_TRANSFERENCE = 0
            /** 设置副族长 */
            const val REASON_SET_DEPUTY_CHIEF = 1
            /** 取消副族长 */
            const val REASON_CANCEL_DEPUTY_CHIEF = 2
            /** 设置头衔 */
            const val REASON_SET_TITLE = 3
        }
    }
}
