/*
 * Holds a group chat message that is built either from a received JSON root object or from a typed
 * Builder, and writes its group fields back into JSON for sending. The JSON constructor and
 * appendMessageRootValue read and write the same keys, so a new field needs both, plus the Builder
 * fields and the Builder copy constructor used by cloneToBuilder. Neither constructor sets mesSeq,
 * mesSeqExt or rowId, yet ordering and identity checks depend on them. A group-member view of the
 * sender is built on first read and cached until updateSender reports a change.
 */
package com.pelnoren.chunk.app.im.message.groupchat

import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.message.AbstractMessage
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.UserExtraEntity
import org.json.JSONException
import org.json.JSONObject

abstract class AbsGroupChatMessage : AbstractMessage {
    @Throws(JSONException::class)
    protected constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        // A null root throws at once. groupId is read with getString, so a missing groupId also
        // throws, while every other key falls back to a default.
        val rootJson = json ?: throw JSONException("root json is empty")
        familyId = rootJson.optInt("familyId")
        groupId = rootJson.getString("groupId")
        run {
            // role stays null when userFamilyInfo is absent, and then senderLikeGroupMember also
            // resolves to null.
            val roleJson = rootJson.optJSONObject("userFamilyInfo")
            if (roleJson != null) {
                role = GroupRoleEntity(roleJson)
            }
        }
        type = rootJson.optInt("type")
        val previewJson = rootJson.optJSONObject("preview")
        preview = if (previewJson != null) MultiLanguageString(previewJson) else null
        // A missing groupType parses as 1, while the builder's chatGroupType starts at 0.
        chatGroupType = rootJson.optInt("groupType", 1)
        link = rootJson.optString("link")
        // Only the integer 1 counts as true, so 2 or -1 parse as false, and a missing key gives
        // false.
        isTips = rootJson.optInt("isTips", 0) == 1
        isPreview = rootJson.optInt("isPreview", 0) == 1
        pendant = rootJson.optString("pendant")
        chatEffectId = rootJson.optString("chatEffectId")
        // userEntity stays null when the userExt key is absent.
        if (rootJson.has("userExt")) {
            userEntity = UserExtraEntity(rootJson.optJSONObject("userExt"))
        }
    }

    /**
     * Builder-made messages always carry ACTION and VERSION.
     */
    protected constructor(builder: Builder<*, *>) : super(builder, ACTION, VERSION) {
        familyId = builder.familyId
        type = builder.type
        preview = builder.preview
        link = builder.link
        isTips = builder.isTips
        isPreview = builder.isPreview
        pendant = builder.pendant
        this.groupId = builder.groupId
        chatEffectId = builder.chatEffectId
        role = builder.userFamilyInfo
        pushDesc = builder.pushDesc
        this.chatGroupType = builder.chatGroupType
        userEntity = builder.ext
        // Locally built messages start at readStatus 2 instead of the field default of 1 that
        // parsed messages keep.
        readStatus = 2
    }

    @Deprecated("这个字段仅保留进行发送兼容老版本，不允许使用")
    internal val familyId: Int
    val groupId: String
    val type: Int
    val preview: MultiLanguageString?
    @GroupConfig.GroupType
    val chatGroupType: Int
    val link: String?
    val isTips: Boolean
    var isPreview: Boolean
    var pendant: String? = null
        private set
    val chatEffectId: String?
    var isDeleted = false

    @Deprecated("这个TIM的msgId发现每端拼接规则都不一直，废弃使用")
    var mesId: String? = null
    /**
     * mesSeq and mesSeqExt together form the ordering key, compared as a pair with mesSeq first.
     */
    var mesSeq: Long = 0
    var mesSeqExt: Long = 0
    /**
     * isSameMessage treats an equal rowId as the same message even when the sequence numbers
     * differ.
     */
    var rowId: Long = 0
    var loginTime: Long = 0
    @FamilyChatMessageConfig.ReadStatus
    var readStatus = 1
    /**
     * Guards the lazy getter below; only updateSender clears it.
     */
    private var hasInitialedFamilySender = false

    // Built lazily from the sender and role; reset by updateSender
    var senderLikeGroupMember: GroupUserEntity? = null
        get() {
            // A null result is cached as well, so assigning role after the first read has no
            // effect here until updateSender resets the flag.
            if (!hasInitialedFamilySender) {
                val sender = sender
                field = if (sender != null && role != null) {
                    GroupUserEntity(sender, pendant, role, sendTime)
                } else null
                hasInitialedFamilySender = true
            }
            return field
        }
        private set
    var status: Int = 0

    /**
     * The default 2 equals TRUST_TYPE_TYPE_TRUSTED.
     */
    var trustType = 2
    var role: GroupRoleEntity? = null

    var userEntity: UserExtraEntity? = null

    var generatedPreviewTextMemoryCache: MultiLanguageString? = null

    var pushDesc: String? = null

    /**
     * type 0, which is what optInt returns for a missing key, always fails validation.
     */
    override fun isValid(): Boolean {
        // A sender without complete data passes; a complete sender also needs a complete role
        return super.isValid()
                && (type != 0)
                && (sender == null || !sender.assertSelfNonNull()
                || sender.assertSelfNonNull()
                && role?.assertSelfNonNull() == true)
    }

    @Throws(JSONException::class)
    override fun appendMessageRootValue(json: JSONObject) {
        json.put("familyId", familyId)
        json.put("groupType", chatGroupType)
        json.put("groupId", groupId)
        json.put("type", type)
        // A null preview leaves no preview key, because org.json's put with a null value removes
        // the mapping.
        json.put("preview", if (preview != null) preview.toJsonObject() else null)
        if (link != null) {
            json.put("link", link)
        }
        if (pendant != null) {
            json.put("pendant", pendant)
        }
        if (chatEffectId != null) {
            json.put("chatEffectId", chatEffectId)
        }
        // Flags are written as 1 or 0 to match how the JSON constructor reads them.
        json.put("isTips", if (isTips) 1 else 0)
        json.put("isPreview", if (isPreview) 1 else 0)
        if (role != null) {
            json.put("userFamilyInfo", role!!.toJson())
        }
        if (userEntity != null) {
            json.put("userExt", userEntity!!.toJSONObject())
        }
    }

    /**
     * Two messages match on an equal rowId, or on an equal mesSeq and mesSeqExt pair. For example,
     * rowIds 5 and 7 that both carry sequence (10, 0) still match.
     */
    fun isSameMessage(another: Any?): Boolean {
        return another is AbsGroupChatMessage && ((another as AbsGroupChatMessage).rowId == rowId
                || another.mesSeq == mesSeq && another.mesSeqExt == mesSeqExt)
    }

    /**
     * With a null argument, both isEarlierThan and isLaterThan return false.
     */
    fun isEarlierThan(another: AbsGroupChatMessage?): Boolean {
        return another != null && isEarlierThan(another.mesSeq, another.mesSeqExt)
    }

    /**
     * For example, (10, 3) is earlier than (10, 5) and later than (9, 99), because mesSeqExt only
     * decides when mesSeq is equal.
     */
    fun isEarlierThan(seq: Long, seqExt: Long): Boolean {
        return mesSeq < seq || mesSeq == seq && mesSeqExt < seqExt
    }

    fun isLaterThan(another: AbsGroupChatMessage?): Boolean {
        return another != null && isLaterThan(another.mesSeq, another.mesSeqExt)
    }

    fun isLaterThan(seq: Long, seqExt: Long): Boolean {
        return mesSeq > seq || mesSeq == seq && mesSeqExt > seqExt
    }

    /**
     * Implementations can reach the protected copy constructor of Builder to prefill the group
     * fields.
     */
    abstract fun cloneToBuilder(): Builder<*, *>?
    open fun showChatDetails(): Boolean {
        return true
    }

    /**
     * The SubBuilder self-type lets every setter return subBuilder, so chained calls keep the
     * concrete builder type.
     */
    abstract class Builder<Message : AbsGroupChatMessage, SubBuilder : Builder<Message, SubBuilder>> :
        AbstractMessage.Builder<Message, SubBuilder> {
        internal val type: Int
        internal var familyId = 0
        internal var preview: MultiLanguageString? = null
        internal var pushDesc: String? = null
        internal var groupId: String = ""
        internal var link: String? = null
        /**
         * These default to true here, while JSON parsing defaults them to false.
         */
        internal var isTips = true
        internal var isPreview = true
        internal var pendant: String? = null
        internal var chatEffectId: String? = null
        internal var userFamilyInfo: GroupRoleEntity? = null

        //消息适用的分组类型
        @GroupConfig.GroupType
        internal var chatGroupType: Int = 0

        //扩展信息
        internal var ext: UserExtraEntity? = null

        /**
         * Starts with a minimum IM version of 1.
         */
        constructor(type: Int) : super(1) {
            this.type = type
        }

        constructor(type: Int, minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            this.type = type
        }

        /**
         * Copies the group fields from an existing message, with an optional type override. isTips
         * and isPreview are not copied, so a clone takes the builder defaults of true.
         */
        protected constructor(
            message: AbsGroupChatMessage,
            type: Int = message.type
        ) : super(message.minIMVersion) {
            this.type = type
            familyId = message.familyId
            preview = message.preview
            pushDesc = message.pushDesc
            groupId = message.groupId
            link = message.link
            pendant = message.pendant
            chatEffectId = message.chatEffectId
            userFamilyInfo = message.role
            chatGroupType = message.chatGroupType
            ext = message.userEntity
        }

        fun setGroupId(groupId: String): SubBuilder {
            this.groupId = groupId
            return subBuilder
        }

        fun setGroupRole(role: GroupRoleEntity?): SubBuilder {
            userFamilyInfo = role
            return subBuilder
        }

        fun setChatGroupType(type: Int): SubBuilder {
            chatGroupType = type
            return subBuilder
        }

        /**
         * Sets familyId, groupId and role in one call.
         */
        fun setFamilyInformation(
            familyId: Int,
            groupId: String,
            userFamilyInfo: GroupRoleEntity?
        ): SubBuilder {
            this.familyId = familyId
            this.groupId = groupId
            this.userFamilyInfo = userFamilyInfo
            return subBuilder
        }

        fun setPreview(preview: MultiLanguageString?): SubBuilder {
            this.preview = preview
            return subBuilder
        }

        fun setPushDesc(pushDesc: String?): SubBuilder {
            this.pushDesc = pushDesc
            return subBuilder
        }

        fun setLink(link: String?): SubBuilder {
            this.link = link
            return subBuilder
        }

        fun setTipsEnabled(enable: Boolean): SubBuilder {
            isTips = enable
            return subBuilder
        }

        fun setPreviewEnabled(enable: Boolean): SubBuilder {
            isPreview = enable
            return subBuilder
        }

        fun setPendant(pendant: String?): SubBuilder {
            this.pendant = pendant
            return subBuilder
        }

        fun setChatEffectId(chatEffectId: String?): SubBuilder {
            this.chatEffectId = chatEffectId
            return subBuilder
        }

        /**
         * Replaces any previous ext with a new UserExtraEntity built from wall, even when wall is
         * null.
         */
        fun setWall(wall: SimpleMedalWallEntity?): SubBuilder {
            ext = UserExtraEntity(wall)
            return subBuilder
        }
    }

    /**
     * Returns true when the sender update reports a change or the pendant differs. Only then is
     * the cached member view reset, so the next read of senderLikeGroupMember rebuilds it with the
     * new pendant.
     */
    fun updateSender(user: BaseUserEntity, pendant: String?): Boolean {
        var modified = sender.update(user)
        if (this.pendant != pendant) {
            this.pendant = pendant
            modified = true
        }
        if (modified) {
            // 重置初始化结果
            hasInitialedFamilySender = false
        }
        return modified
    }

    companion object {
        const val TRUST_TYPE_TYPE_TRUSTED = 2
        const val TRUST_TYPE_TYPE_UPWARD_INTERRUPTED = 3

        /**
         * The builder constructor passes ACTION and VERSION to the superclass.
         */
        const val ACTION = "CHAT_GROUP"
        const val VERSION = 1
    }
}
