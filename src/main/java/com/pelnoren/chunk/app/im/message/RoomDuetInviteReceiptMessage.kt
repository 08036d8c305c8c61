/*
 * Represents a room reply to a duet invite, carrying task and invite ids, a status code, a
 * pre-invite flag and the inviter's user id. For incoming replies, the JSON constructor parses
 * strictly with get* and throws when content, taskId, inviteId or statusCode is missing. For
 * outgoing replies, the five-value Builder sets VERSION and the builder constructor copies its
 * fields. getSubContentJson writes the same keys back, with isPreInvite encoded as 1 or 0.
 */
package com.pelnoren.chunk.app.im.message

import org.json.JSONException
import org.json.JSONObject

/**
 * 唱唱接受/拒绝
 */
class RoomDuetInviteReceiptMessage : AbsRoomMessage {

    val taskId: String?
    val inviteId: String?
    val statusCode: Int
    val isPreInvite: Boolean
    val inviterUserId: Int

    @Throws(JSONException::class)
    constructor(minVersion: Int, json: JSONObject) : super(minVersion, json) {
        // These get* calls throw JSONException, and Builder.build does not catch it, so the
        // exception reaches whoever called build.
        val contentObject = json.getJSONObject("content")
        taskId = contentObject.getString("taskId")
        inviteId = contentObject.getString("inviteId")
        statusCode = contentObject.getInt("statusCode")
        // Only the value 1 counts as true; 0, 2 or a missing key give false.
        isPreInvite = contentObject.optInt("isPreInvite", 0) == 1
        inviterUserId = contentObject.optInt("inviterUserId", 0)   // 邀请人 userId
    }

    /**
     * Uses ACTION and the builder's minIMVersion, which the five-value builder sets to VERSION
     * (25).
     */
    constructor(builder: Builder) : super(builder, ACTION, builder.minIMVersion) {
        taskId = builder.taskId
        inviteId = builder.inviteId
        statusCode = builder.statusCode
        isPreInvite = builder.isPreInvite
        inviterUserId = builder.inviterUserId
    }

    /**
     * A status code of -1 (STATUS_CODE_UNKNOWN), which the JSON builder's placeholder carries,
     * fails validation, as does an empty or null id.
     */
    override fun isValid(): Boolean {
        return (super.isValid() && !taskId.isNullOrEmpty()
                && !inviteId.isNullOrEmpty() && statusCode != STATUS_CODE_UNKNOWN)
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject {
        val obj = JSONObject()
        // Null ids are written as empty strings so the keys are always present; a reply parsed
        // from this would then fail isValid.
        obj.put("taskId", taskId ?: "")
        obj.put("inviteId", inviteId ?: "")
        obj.put("statusCode", statusCode)
        obj.put("isPreInvite", if (isPreInvite) 1 else 0)
        obj.put("inviterUserId", inviterUserId)
        return obj
    }

    /** 是否是被拒绝，麦克风权限问题 */
    fun isRefusedByMicrophonePermission(): Boolean {
        // Only code 2 counts here; code 1 is a plain refusal.
        return statusCode == STATUS_CODE_MICROPHONE
    }

    companion object {
        const val ACTION = "MIC_DUET_INVITE_RECEIPT"
        const val VERSION = 25

        const val STATUS_CODE_AGREE = 0
        const val STATUS_CODE_REFUSED = 1
        const val STATUS_CODE_MICROPHONE = 2
        const val STATUS_CODE_UNKNOWN = -1
    }

    class Builder : AbsRoomMessage.Builder<RoomDuetInviteReceiptMessage, Builder> {
        internal val taskId: String?
        internal val inviteId: String?
        internal val statusCode: Int
        internal val isPreInvite: Boolean
        internal val inviterUserId: Int

        /**
         * The placeholders are ignored when the JSON is non-null; with null JSON, build makes a
         * message from them, and isValid rejects it.
         */
        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            taskId = null
            inviteId = null
            statusCode = STATUS_CODE_UNKNOWN
            isPreInvite = false
            inviterUserId = 0
        }

        constructor(taskId: String?, inviteId: String?, statusCode: Int, isPreInvite: Boolean, inviterUserId: Int) : super(VERSION) {
            this.taskId = taskId
            this.inviteId = inviteId
            this.statusCode = statusCode
            this.isPreInvite = isPreInvite
            this.inviterUserId = inviterUserId
        }

        /**
         * The return type is non-null: a JSON path either yields a message or throws, and a
         * builder without JSON always uses the builder constructor.
         */
        override fun build(): RoomDuetInviteReceiptMessage {
            return if (jsonObject != null) {
                RoomDuetInviteReceiptMessage(minIMVersion, jsonObject)
            } else RoomDuetInviteReceiptMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
