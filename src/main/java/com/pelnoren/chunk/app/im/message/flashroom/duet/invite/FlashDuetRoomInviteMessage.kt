/*
 * Represents a room message that invites someone to a duet; it carries an accompaniment beat, an
 * invite id and an expiry time. The Builder either wraps received JSON, which build() passes to
 * the parsing constructor, or holds the three fields directly, which build() copies into the
 * message. getSubContentJson writes the same keys that the parsing constructor reads from
 * "content".
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet.invite

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import org.json.JSONException
import org.json.JSONObject

class FlashDuetRoomInviteMessage : AbsRoomMessage {

    val beat: FlashDuetAccompanyEntity?
    var inviteId: String?
    var expireTime: Int?

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        // A null json is raised as JSONException, the same exception a missing key causes, so the
        // JSON path fails in only one way.
        if (json == null) throw JSONException("null json")
        // All fields come from the nested "content" object, and getString and getInt throw when a
        // key is absent, so a received invite must carry all three.
        val content = json.getJSONObject("content")

        beat = FlashDuetAccompanyEntity(content.getJSONObject("beat"))
        inviteId = content.getString("inviteId")
        expireTime = content.getInt("expireTime")
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        beat = builder.beat
        inviteId = builder.inviteId
        expireTime = builder.expireTime
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject {
        val jsonObject = JSONObject()
        // A null beat is written as an empty object, so the "beat" key that the parsing
        // constructor requires is always present.
        jsonObject.put("beat", beat?.toJson() ?: JSONObject())
        // In org.json, putting a null value removes the key, so a null inviteId or expireTime is
        // left out of the output.
        jsonObject.put("inviteId", inviteId)
        jsonObject.put("expireTime", expireTime)

        return jsonObject
    }

    override fun isValid(): Boolean {
        // Without a beat, the message is invalid even when the base check passes.
        return super.isValid() && (beat?.assertSelfNonNull() ?: false)
    }

    class Builder : AbsRoomMessage.Builder<FlashDuetRoomInviteMessage, FlashDuetRoomInviteMessage.Builder> {

        internal var beat: FlashDuetAccompanyEntity? = null
        internal var inviteId: String? = null
        internal var expireTime: Int? = null

        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        constructor(beat: FlashDuetAccompanyEntity, inviteId: String?, expireTime: Int?) : super(VERSION) {
            this.beat = beat
            this.inviteId = inviteId
            this.expireTime = expireTime
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomInviteMessage {
            // A builder made from JSON always parses that JSON and ignores any fields that were
            // set on it.
            return if (jsonObject != null) FlashDuetRoomInviteMessage(minIMVersion, jsonObject)
            else FlashDuetRoomInviteMessage(this)
        }

    }

    companion object {
        const val ACTION = "FLASHDUET_ROOM_BEAT_SEND_INVITATION"
        const val VERSION = 1
    }
}
