/*
 * Syncs a snatch action, made of a play id, the snatched card id and an optional current card id,
 * both from and to JSON content. The parse constructor reads incoming content, while the builder
 * constructor copies fields set through Builder(playId, snatchCardId, currentCardId).
 * getSubContentJson writes the same keys back, so a locally built message serializes in the shape
 * the parser reads. Builder.build parses when it holds a jsonObject, otherwise it builds from its
 * own fields.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONObject

class SharkBiteSnatchSyncMessage : AbsRoomMessage {

    companion object {
        const val ACTION = "SHARKBITE_SNATCH_SYNC"
        const val VERSION = 1
    }

    var playId: String? = null
        private set
    var snatchCardId: Int = 0
        private set
    /**
     * Every constructor overwrites this initial 0, so null means the current card is unknown.
     */
    var currentCardId: Int? = 0
        private set

    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        val jsonObject = json?.getJSONObject("content")
        if (jsonObject != null) {
            playId = jsonObject.optString("playId")
            snatchCardId = jsonObject.optInt("snatchCardId")
            // has() separates an absent key (null) from a present one, so the absence survives a
            // round trip through getSubContentJson.
            currentCardId = if (jsonObject.has("currentCardId"))
                jsonObject.optInt("currentCardId") else null
        } else {
            playId = null
            snatchCardId = 0
            currentCardId = null
        }
    }

    constructor(builder: Builder) : super(
        builder,
        ACTION,
        VERSION
    ) {
        playId = builder.playId
        snatchCardId = builder.snatchCardId
        currentCardId = builder.currentCardId
    }


    /**
     * currentCardId is written only when it is non-null. For example, ("p1", 5, null) gives playId
     * and snatchCardId only.
     */
    override fun getSubContentJson(): JSONObject? {
        return JSONObject().apply {
            put("playId", playId)
            put("snatchCardId", snatchCardId)
            currentCardId?.let { put("currentCardId", it) }
        }
    }


    class Builder : AbsRoomMessage.Builder<SharkBiteSnatchSyncMessage, Builder> {
        /**
         * Unlike the other builders, this one takes only a non-null JSON object.
         */
        constructor(minVersion: Int, json: JSONObject) : super(minVersion, json)
        constructor(playId: String, snatchCardId: Int, currentCardId: Int?) : super(VERSION) {
            this.playId = playId
            this.snatchCardId = snatchCardId
            this.currentCardId = currentCardId
        }

        /**
         * These defaults apply only to a JSON builder, and build ignores them there because it
         * parses instead.
         */
        internal var playId: String = ""
        internal var snatchCardId: Int = 0
        internal var currentCardId: Int? = null

        /**
         * Any construction exception is swallowed, and the build returns null.
         */
        override fun build(): SharkBiteSnatchSyncMessage? {
            var message: SharkBiteSnatchSyncMessage? = null
            try {
                message = if (jsonObject != null) SharkBiteSnatchSyncMessage(minIMVersion, jsonObject)
                    else SharkBiteSnatchSyncMessage(this)
            } catch (e: Exception) {
            }
            return message
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }
}
