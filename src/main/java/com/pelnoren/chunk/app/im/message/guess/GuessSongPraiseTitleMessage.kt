/*
 * Represents a room message, sent under action VOICE_PRAISE_USER, that praises a target user with
 * a title during a guess-song play. Builder.build() picks one of two paths: with a JSON object
 * set, the JSON constructor reads the "content" object; otherwise the values from the Builder's
 * setters are copied. The praise-title fields share one flat content object with the target-user
 * fields, so BasePraiseTitleEntity(contentJson) reads from that same level and
 * praiseTitle.toJsonObject() becomes the base of the output. isValid and getSubContentJson apply
 * the same target-user and title checks, and getSubContentJson returns null when they fail instead
 * of producing partial content.
 */
package com.pelnoren.chunk.app.im.message.guess

import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity
import com.pelnoren.chunk.model.family.GroupRoleEntity
import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.user.UserExtraEntity

import org.json.JSONObject

class GuessSongPraiseTitleMessage: AbsRoomMessage {
    companion object {
        /**
         * Passed with ACTION to the base class only by the Builder constructor; the JSON
         * constructor hands the base class minIMVersion instead.
         */
        const val VERSION = 1
        const val ACTION = "VOICE_PRAISE_USER"
    }

    /**
     * Set to 0 when parsed without "content" or without the key. isValid and getSubContentJson
     * both pass it through IMConstant.hasValidUserId.
     */
    val targetUserId: Int
    val targetUserNickname: String?
    val chatEffectId: String?
    val pendantUrl: String?
    val familyNameplate: FamilyNameplateGroupEntity?
    val userFamilyRole: GroupRoleEntity?
    val praiseTitleEntity: BasePraiseTitleEntity?
    val playId: String?
    val userExtra: UserExtraEntity?

    private constructor(builder: Builder): super(builder, ACTION, VERSION) {
        targetUserId = builder.targetUserId
        targetUserNickname = builder.targetUserNickname
        praiseTitleEntity = builder.praiseTitleEntity
        chatEffectId = builder.chatEffectId
        pendantUrl = builder.pendantUrl
        familyNameplate = builder.familyNameplate
        userFamilyRole = builder.userFamilyRole
        playId = builder.playId
        userExtra = builder.userExtra
    }

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        // A missing json or content object yields an all-default message (id 0, every other field
        // null) rather than an exception. isValid then returns false, at the latest on the null
        // nickname.
        val contentJson = json?.optJSONObject("content")
        if (contentJson == null) {
            targetUserId = 0
            targetUserNickname = null
            chatEffectId = null
            pendantUrl = null
            familyNameplate = null
            userFamilyRole = null
            praiseTitleEntity = null
            playId = null
            userExtra = null
        } else {
            targetUserId = contentJson.optInt("targetUserId")
            // optString returns an empty string, not null, for a missing key, so these string
            // fields are non-null on this path; an empty nickname is still rejected by the
            // isNullOrBlank checks.
            targetUserNickname = contentJson.optString("targetUserNickname")
            chatEffectId = contentJson.optString("chatEffectId")
            // An absent pendantUrl becomes "", which getSubContentJson writes back because it only
            // tests for null.
            pendantUrl = contentJson.optString("pendantUrl")
            val familyNameplateJson = contentJson.optJSONObject("familyNameplate")
            familyNameplate = if (familyNameplateJson != null) {
                FamilyNameplateGroupEntity(familyNameplateJson)
            } else {
                null
            }
            val userFamilyJson = contentJson.optJSONObject("userFamilyInfo")
            userFamilyRole = if (userFamilyJson != null) {
                GroupRoleEntity(userFamilyJson)
            } else {
                null
            }
            // The praise-title entity is parsed from the whole content object, not from a nested
            // key, and is kept only if assertSelfNonNull accepts it.
            val praiseTitle = BasePraiseTitleEntity(contentJson)
            praiseTitleEntity = if (praiseTitle.assertSelfNonNull()) {
                praiseTitle
            } else {
                null
            }
            playId = contentJson.optString("playId")
            // has() only checks that the key is present; the parsed entity is kept only when
            // assertSelfNonNull accepts it.
            userExtra = if (contentJson.has("userExt")) {
                val userExt = UserExtraEntity(contentJson.optJSONObject("userExt"))
                if (userExt.assertSelfNonNull()) {
                    userExt
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    override fun getSubContentJson(): JSONObject? {
        val userId = targetUserId
        val userName = targetUserNickname
        val praiseTitle = praiseTitleEntity
        // Returns null when the target id fails hasValidUserId, the praise title is missing or
        // fails assertSelfNonNull, or the nickname is null or blank; these are the same checks
        // isValid makes, minus the sender.
        if (!IMConstant.hasValidUserId(userId) || praiseTitle == null || !praiseTitle.assertSelfNonNull() || userName.isNullOrBlank()) {
            return null
        }

        // Starts from the title's own JSON and adds the user fields to that same object, matching
        // the flat layout the JSON constructor reads.
        return praiseTitle.toJsonObject().apply {
            put("targetUserId", userId)
            put("targetUserNickname", userName)
            // A blank chatEffectId is left out, whereas an empty pendantUrl or playId is still
            // written.
            if (!chatEffectId.isNullOrBlank()) {
                put("chatEffectId", chatEffectId)
            }
            if (pendantUrl != null) {
                put("pendantUrl", pendantUrl)
            }
            familyNameplate?.let { nameplate ->
                put("familyNameplate", JSONObject().apply {
                    put("familyId", nameplate.familyId)
                    put("level", nameplate.level)
                    put("nameplateId", nameplate.nameplateId)
                    put("nameplateName", nameplate.nameplateName)
                })
            }
            userFamilyRole?.let { role ->
                put("userFamilyInfo", JSONObject().apply {
                    put("role", role.role)
                    put("title", role.title)
                })
            }
            if (userExtra != null) {
                put("userExt", userExtra.toJSONObject())
            }
            if (playId != null) {
                put("playId", playId)
            }
        }
    }

    fun getPraiseTitleId(): Int? {
        return praiseTitleEntity?.praiseTitleId
    }

    fun getPraiseTemplateId(): Int? {
        return praiseTitleEntity?.praiseTemplateId
    }

    fun getTitle(): MultiLanguageString? {
        return praiseTitleEntity?.title
    }

    /**
     * The praising user is the message sender, not the target user.
     */
    fun getPraiseUser(): BaseUserEntity {
        return sender
    }

    override fun isValid(): Boolean {
        val isBaseValid = super.isValid()

        val userId = targetUserId
        if (!isBaseValid || !IMConstant.hasValidUserId(userId)) {
            return false
        }

        val praiseTitle = praiseTitleEntity
        val name = targetUserNickname
        val send = sender
        // Also requires a non-null sender that passes assertSelfNonNull, a check getSubContentJson
        // does not make.
        return !(name.isNullOrBlank() || praiseTitle == null || !praiseTitle.assertSelfNonNull() || send == null || !send.assertSelfNonNull())
    }

    /**
     * A null argument never matches, even when this message's playId is also null.
     */
    fun isSamePlay(playId: String?): Boolean{
        return playId != null && this.playId == playId
    }

    class Builder : AbsRoomMessage.Builder<GuessSongPraiseTitleMessage, Builder> {
        /**
         * Other code can read these fields but only the setters below can change them; build()
         * copies them into the message once.
         */
        internal var targetUserId: Int = 0
            private set
        internal var targetUserNickname: String? = null
            private set
        internal var praiseTitleEntity: BasePraiseTitleEntity? = null
            private set
        internal var chatEffectId: String? = null
            private set
        internal var pendantUrl: String? = null
            private set
        internal var familyNameplate: FamilyNameplateGroupEntity? = null
            private set
        internal var userFamilyRole: GroupRoleEntity? = null
            private set
        internal var playId: String? = null
            private set
        internal var userExtra: UserExtraEntity? = null
            private set

        constructor() : super(VERSION)
        /**
         * JSON path: any setter values are ignored because build() checks jsonObject first.
         */
        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        fun setTargetUserId(targetUserId: Int): Builder {
            this.targetUserId = targetUserId
            return this
        }

        fun setTargetUserNickname(name: String?): Builder {
            this.targetUserNickname = name
            return this
        }

        fun setPraiseTitle(praiseTitleEntity: BasePraiseTitleEntity): Builder {
            this.praiseTitleEntity = praiseTitleEntity
            return this
        }

        fun setChatEffectId(chatEffectId: String?): Builder {
            this.chatEffectId = chatEffectId
            return this
        }

        fun setPendantUrl(pendantUrl: String?): Builder {
            this.pendantUrl = pendantUrl
            return this
        }

        fun setFamilyNameplate(familyNameplate: FamilyNameplateGroupEntity?): Builder {
            this.familyNameplate = familyNameplate
            return this
        }

        fun setUserExtra(userExtra: UserExtraEntity?): Builder {
            this.userExtra = userExtra
            return this
        }

        fun setUserFamilyRole(userFamilyRole: GroupRoleEntity?): Builder {
            this.userFamilyRole = userFamilyRole
            return this
        }

        fun setPlayId(playId: String?): Builder {
            this.playId = playId
            return this
        }

        override fun build(): GuessSongPraiseTitleMessage {
            // A set jsonObject wins over the setters, and nothing here catches exceptions thrown
            // while parsing.
            return jsonObject?.let { GuessSongPraiseTitleMessage(minIMVersion, it) }
                    ?: GuessSongPraiseTitleMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
