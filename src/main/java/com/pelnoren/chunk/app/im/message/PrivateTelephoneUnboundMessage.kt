/*
 * Represents a system private message telling the user that the account has no bound phone number;
 * both constructors mark it as a received, unread TEL_UNBOUND message. When parsed from JSON it
 * may read a user, level info and kdNum from the content object. buildFromLevelUpgradeMessage
 * instead copies those three values and the common fields from a LevelUpgradeMessage. Its content
 * JSON is always empty, its push text comes from ChatMessageTextUtil, and the minimum IM version
 * is fixed at VERSION.
 */
package com.pelnoren.chunk.app.im.message

import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.ChatBaseUserEntity
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * - 账号未绑定手机
 */
class PrivateTelephoneUnboundMessage : PrivateAbstractMessage {

    /**
     * Set from the content JSON or copied from a level-upgrade message; it stays null when the
     * content object is absent.
     */
    @Volatile
    private var user: BaseUserEntity? = null
    @Volatile
    private var levelInfo: LevelUpNotificationEntity? = null
    /**
     * Stays 0 when there is no content object; becomes -1 when content exists but has no kdNum
     * key.
     */
    @Volatile
    private var kdNum: Long = 0L

    @Throws(JSONException::class)
    constructor(minVersion: Int, json: JSONObject) : super(minVersion, json, ContentType.TEL_UNBOUND) {
        mIconType = IconType.TEL_UNBOUND_RECEIVE
        mContentType = ContentType.TEL_UNBOUND
        mStatus = 53
        mReadStatus = ReadStatus.UNREAD
        mSysTag = SysTag.SYSTEM
        val contentObject = json.optJSONObject("content")
        if (null != contentObject) {
            user = BaseUserEntity(contentObject.optJSONObject("user"))
            levelInfo = LevelUpNotificationEntity(contentObject.optJSONObject("levelInfo"))
            kdNum = contentObject.optLong("kdNum", -1L)
        }
        // Overrides the minVersion argument, so a parsed message always reports version 9.
        minIMVersion = VERSION
    }

    /**
     * Unlike the JSON constructor, this leaves user, levelInfo and kdNum at their defaults.
     */
    constructor(sender: BaseUserEntity, sendTime: Long, extJson: String) : super(sender, "CHAT_PRIVATE", sendTime, VERSION) {
        mIconType = IconType.TEL_UNBOUND_RECEIVE
        mContentType = ContentType.TEL_UNBOUND
        mStatus = 53
        mReadStatus = ReadStatus.UNREAD
        mSysTag = SysTag.SYSTEM
    }

    override fun getSubContentJson(): JSONObject? {
        return JSONObject()
    }

    override fun getPushDes(): String {
        return ChatMessageTextUtil.createIMTelUnboundPrivateMsgText()
    }

    companion object {
        private const val VERSION = 9

        @JvmStatic
        fun buildFromLevelUpgradeMessage(levelMessage: LevelUpgradeMessage, sender: ChatBaseUserEntity): PrivateTelephoneUnboundMessage {
            // The JSON holds only an official sender and no content key, so the constructor leaves
            // the payload at its defaults; the lines below then fill it.
            val json = JSONObject()
            json.put("sender", IMConstant.UserID.Utils.getOfficialEntity())
            val telMsg = PrivateTelephoneUnboundMessage(
                    VERSION,
                    json
            )
            // cloneTo runs first, so the sender and payload assignments below replace anything it
            // set in those fields.
            levelMessage.cloneTo(telMsg)
            telMsg.sender = sender
            telMsg.user = levelMessage.user
            telMsg.levelInfo = levelMessage.levelInfo
            telMsg.kdNum = levelMessage.kdNum
            return telMsg
        }
    }

    /**
     * Being an inner class, this builder can only be created from an existing message instance.
     */
    inner class Builder : PrivateAbstractMessage.Builder<PrivateTelephoneUnboundMessage, Builder> {
        constructor(minVersion: Int, msgId: String, json: JSONObject, content: JSONObject) : super(minVersion, msgId, json, content)

        override fun build(): PrivateTelephoneUnboundMessage? {
            if (null != jsonObject) {
                try {
                    // Passes VERSION rather than the builder's minVersion; on a JSON error the
                    // stack trace is printed and build returns null.
                    return PrivateTelephoneUnboundMessage(VERSION, jsonObject)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return null
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
