/*
 * Parses the notice that a player has been put out of a play, giving a play id and an outed-player
 * entity. It is inbound only, because getSubContentJson returns null. The Builder builds from JSON
 * and returns null on any parse exception or when no JSON is held.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import org.json.JSONObject

class SharkBitePlayerOutMessage(minIMVersion: Int, json: JSONObject?) :
    AbsRoomMessage(minIMVersion, json) {

    companion object {
        const val ACTION = "SHARKBITE_PLAYER_OUTED"
        const val VERSION = 1
    }


    var playId: String? = null
        private set
    var outedPlayer: SharkBiteOutedPlayerEntity? = null
        private set


    init {
        with(json?.getJSONObject("content")) {
            if (this != null) {
                // optString gives an empty string, not null, when playId is absent; null is kept
                // only for a null json.
                playId = optString("playId")

                // The entity is built whenever the key exists, but it is kept only if
                // assertSelfNonNull returns true; otherwise outedPlayer is null.
                outedPlayer = if (this.has("outedPlayer")) {
                    val entity = SharkBiteOutedPlayerEntity(optJSONObject("outedPlayer"))
                    if (entity.assertSelfNonNull()) entity else null
                } else null
            } else {
                playId = null
                outedPlayer = null
            }
        }
    }


    override fun getSubContentJson(): JSONObject? {
        return null
    }


    class Builder(minVersion: Int, json: JSONObject?) :
        AbsRoomMessage.Builder<SharkBitePlayerOutMessage, Builder>(minVersion, json) {
        /**
         * A builder without JSON gives null, and parse exceptions are silently dropped.
         */
        override fun build(): SharkBitePlayerOutMessage? {
            var message: SharkBitePlayerOutMessage? = null
            if (jsonObject != null) {
                try {
                    message =
                        SharkBitePlayerOutMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                }
            }
            return message
        }

        override fun getSubBuilder(): Builder {
            return this
        }

    }

}
