/*
 * Carries the next song for a duet: an audio task id, the accompaniment entity and which side
 * sings the first part. Received messages are parsed from content after the base class reads tag.
 * Outgoing ones come from the public Builder constructor. build picks the path by whether the
 * builder holds JSON, and appendSelfValues writes back the same three keys the JSON constructor
 * reads.
 */
package com.pelnoren.chunk.app.im.message.flashroom.duet

import com.pelnoren.chunk.model.flashroom.duet.accompany.FlashDuetAccompanyEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * @brief 准备下一首点唱，Duet专用消息
 */
class FlashDuetRoomNextSongMessage : AbsFlashDuetRoomMessage {

    companion object {
        const val VERSION = 1
        const val ACTION = "FLASH_DUET_NEXT_SONG"
    }

    val audioTaskId: Int
    val beat: FlashDuetAccompanyEntity?
    private val _anchorSingFirstPart: Int

    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (null == json) throw JSONException("null json")
        val contentJson = json.getJSONObject("content")
        audioTaskId = contentJson.getInt("audioTaskId")
        beat = FlashDuetAccompanyEntity(contentJson.getJSONObject("beat"))
        // getInt throws if anchorSingFirstPart is missing, so every parsed message must carry this
        // int flag.
        _anchorSingFirstPart = contentJson.getInt("anchorSingFirstPart");
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        audioTaskId = builder.audioTaskId;
        beat = builder.beat
        _anchorSingFirstPart = builder.anchorSingFirstPart;
    }

    /**
     * Only the value 1 means the anchor sings the first part; 0 or any other value reads as false.
     */
    val isAnchorSingFirstPart: Boolean get() = _anchorSingFirstPart == 1

    @Throws(JSONException::class)
    override fun appendSelfValues(jsonObject: JSONObject) {
        jsonObject.put("audioTaskId", audioTaskId)
        // A null beat is written as an empty object, so the beat key is always present in the
        // output.
        jsonObject.put("beat", beat?.toJson() ?: JSONObject());
        jsonObject.put("anchorSingFirstPart", _anchorSingFirstPart)
    }

    override fun isValid(): Boolean {
        // Valid needs a non-empty tag from the base check, a task id above 0, and a beat that is
        // present and passes its own assertSelfNonNull.
        return super.isValid()
                && (audioTaskId > 0)
                && (beat != null && beat.assertSelfNonNull())
    }

    class Builder : AbsFlashDuetRoomMessage.Builder<FlashDuetRoomNextSongMessage, Builder> {

        internal var audioTaskId: Int = 0
        internal var beat: FlashDuetAccompanyEntity?
        internal var anchorSingFirstPart: Int = 0

        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            beat = null
        }

        constructor(tag: String, audioTaskId: Int, beat: FlashDuetAccompanyEntity, anchorSingFirstPart: Int) : super(tag, VERSION) {
            this.audioTaskId = audioTaskId
            this.beat = beat;
            this.anchorSingFirstPart = anchorSingFirstPart;
        }

        override fun getSubBuilder(): Builder {
            return this
        }

        override fun build(): FlashDuetRoomNextSongMessage {
            return if (null != jsonObject) {
                FlashDuetRoomNextSongMessage(minIMVersion, jsonObject)
            } else {
                FlashDuetRoomNextSongMessage(this)
            }
        }

    }

}
