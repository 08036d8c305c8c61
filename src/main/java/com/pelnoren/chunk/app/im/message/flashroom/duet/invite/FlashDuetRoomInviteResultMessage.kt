/*
 * Represents the reply to a duet invitation. It repeats the beat, invite id and expiry time and
 * adds a status code, and isAccept treats only 1 as acceptance. As with the invite, build() parses
 * the builder's JSON when the builder has one and otherwise copies the builder's fields.
 * getSubContentJson writes the keys that the parsing constructor reads from "content".
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet.invite

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import org.json.JSONException
import org.json.JSONObject

class FlashDuetRoomInviteResultMessage : AbsRoomMessage {

    val beat: FlashDuetAccompanyEntity?
    val inviteId: String?
    val expireTime: Int
    val status: Int

    /**
     * Any other status counts as a refusal, including the builder's default of 0.
     */
    fun isAccept(): Boolean = status == 1

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) throw JSONException("null json")
        val content = json.getJSONObject("content")

        // The JSON path never leaves beat null, because getJSONObject throws rather than returning
        // null when "beat" is missing.
        beat = FlashDuetAccompanyEntity(content.getJSONObject("beat"))
        inviteId = content.getString("inviteId")
        expireTime = content.getInt("expireTime")
        // A reply without "status" fails to parse, because getInt throws when the key is absent.
        status = content.getInt("status")
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        beat = builder.beat
        inviteId = builder.inviteId
        expireTime = builder.expireTime
        status = builder.status
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject {
        val jsonObject = JSONObject()
        // An absent beat is serialized as an empty object, so parsing this output finds a "beat"
        // object, but isValid would still have rejected the sender's message.
        jsonObject.put("beat", beat?.toJson() ?: JSONObject())
        // The builder constructor requires a non-null inviteId, so this key is written for built
        // replies; with org.json, a null value would remove the key instead.
        jsonObject.put("inviteId", inviteId)
        jsonObject.put("expireTime", expireTime)
        jsonObject.put("status", status)

        return jsonObject
    }

    override fun isValid(): Boolean {
        return super.isValid() && (beat?.assertSelfNonNull() ?: false)
    }

    class Builder : AbsRoomMessage.Builder<FlashDuetRoomInviteResultMessage, FlashDuetRoomInviteResultMessage.Builder> {

        internal var beat: FlashDuetAccompanyEntity? = null
        internal var inviteId: String? = null
        /**
         * These fields default to 0 rather than null, so the builder-path constructor always has
         * ints to copy, for example a status of 0, which isAccept reads as a refusal.
         */
        internal var expireTime: Int = 0
        internal var status: Int = 0

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        constructor(beat: FlashDuetAccompanyEntity, inviteId: String, expireTime: Int, status: Int) : super(VERSION) {
            this.beat = beat
            this.inviteId = inviteId
            this.expireTime = expireTime
            this.status = status
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomInviteResultMessage {
            // A builder that wraps JSON always parses it, so the field defaults above matter only
            // for builders made from explicit values.
            return if (jsonObject != null) FlashDuetRoomInviteResultMessage(minIMVersion, jsonObject)
            else FlashDuetRoomInviteResultMessage(this)
        }

    }

    companion object {
        const val ACTION = "FLASHDUET_ROOM_BEAT_INVITATION_RESULT"
        const val VERSION = 1
    }
}
