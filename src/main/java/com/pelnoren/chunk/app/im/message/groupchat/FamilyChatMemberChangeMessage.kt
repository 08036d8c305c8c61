/*
 * Reads a group-chat member-change event from the "content" object of a message JSON and writes it
 * back out with the same keys. The private constructor reads reason, family, familyMember and
 * operator. isValid, showChatDetails, isAdded and isRemoved then decide from reason and family.
 * Builder.build is the only way to create an instance, and it passes the builder's raw JSON.
 * cloneToBuilder returns null, so an instance is never turned back into a builder.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import androidx.annotation.IntDef
import com.pelnoren.chunk.model.family.FamilyEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * 家族群聊 成员变化 成员状态相关的消息数据结构
 *
 */
class FamilyChatMemberChangeMessage private constructor(minIMVersion: Int, json: JSONObject?) : AbsGroupChatMessage(minIMVersion, json) {
    // 成员状态变化消息类型 {@link MemberChangeReason}
    @MemberChangeReason
    val reason: Int
    // 当前成员的处理
    val operatedMember: GroupUserEntity?
    // 操作人
    val operator: GroupUserEntity?
    // 家族信息 包含群信息
    val family: FamilyEntity

    init {
        // A null json fails here before any field is read. "content", "reason" and "familyMember"
        // are required and throw if missing, while "family" and "operator" use optJSONObject and
        // can pass null to the entity constructors.
        json ?: throw JSONException("json obj is null")
        val content = json.getJSONObject("content")
        reason = content.getInt("reason")
        family = FamilyEntity(content.optJSONObject("family"))
        // sendTime belongs to the base class, which Kotlin initializes before this init block
        // runs, so it is already set here.
        operatedMember = GroupUserEntity(content.getJSONObject("familyMember"), sendTime)
        operator = GroupUserEntity(content.optJSONObject("operator"), sendTime)
    }

    override fun isValid(): Boolean {
        // Adds a check on family on top of the base validity, so a message whose family entity
        // fails assertSelfNonNull is invalid.
        return super.isValid() && family.assertSelfNonNull()
    }

    /**
     * True for JOIN, AGREE_JOIN, CREATE and PROPOSE. For example, reason 3 is not an add, but it
     * equals REASON_PROPOSE, so the result is true. Reason 2 (OUT) or any unlisted value gives
     * false.
     */
    override fun showChatDetails(): Boolean {
        if (isAdded()) return true
        return MemberChangeReason.REASON_PROPOSE == reason
    }

    fun isAdded() = reason == MemberChangeReason.REASON_JOIN || reason == MemberChangeReason.REASON_AGREE_JOIN || reason == MemberChangeReason.REASON_CREATE

    /**
     * PROPOSE counts as a removal here, and showChatDetails also shows its details.
     */
    fun isRemoved() = reason == MemberChangeReason.REASON_OUT || reason == MemberChangeReason.REASON_PROPOSE

    /**
     * Uses the same key names that init reads, so the output can be parsed again by this class.
     */
    override fun getSubContentJson(): JSONObject {
        return JSONObject().apply {
            put("reason", reason)
            put("familyMember", operatedMember?.toJson() ?: JSONObject())
            put("operator", operator?.toJson() ?: JSONObject())
            put("family", family.toJsonObject())
        }
    }

    override fun cloneToBuilder(): AbsGroupChatMessage.Builder<*, *>? {
        return null
    }

    class Builder(minVersion: Int, json: JSONObject?, type: Int) : AbsGroupChatMessage.Builder<FamilyChatMemberChangeMessage, FamilyChatMemberChangeMessage.Builder>(type, minVersion, json) {

        override fun getSubBuilder() = this

        /**
         * The type given to Builder does not reach this class. A null jsonObject makes the
         * constructor throw.
         */
        override fun build(): FamilyChatMemberChangeMessage {
            return FamilyChatMemberChangeMessage(minIMVersion, jsonObject)
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(MemberChangeReason.REASON_JOIN, MemberChangeReason.REASON_AGREE_JOIN, MemberChangeReason.REASON_OUT, MemberChangeReason.REASON_PROPOSE, MemberChangeReason.REASON_CREATE)
    annotation class MemberChangeReason {
        companion object {
            /** 加入群组  */
            const val REASON_JOIN = 0
            /** 同意了待处理的群组  */
            const val REASON_AGREE_JOIN = 1
            /** 成员退群 、自己退  */
            const val REASON_OUT = 2
            /** 提出群组  */
            const val REASON_PROPOSE = 3
            /** 创建房间  */
            const val REASON_CREATE = 4
        }
    }
}
