/*
 * Parses the game-start room message into the game's base info, a start animation entity and an
 * initial-card-time entity. It is inbound only: getSubContentJson returns null, and the Builder
 * builds only from JSON. A json with no content object, or content with no baseInfo, throws during
 * construction; Builder.build catches that and returns null.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import org.json.JSONObject

class SharkBiteGameStartMessage(minIMVersion: Int, json: JSONObject?) :
    AbsRoomMessage(minIMVersion, json) {

    companion object {
        const val ACTION = "SHARKBITE_GAME_START"
        const val VERSION = 1
    }

    var gameBaseEntity: SharkBiteGameBaseEntity? = null
        private set
    var gameStartAnimation: SharkBiteAnimationEntity? = null
        private set
    var initCardTime: SharkBiteAnimationEntity? = null
        private set


    init {
        // with makes the content object the receiver, so the unqualified opt and get calls below
        // read from content.
        with(json?.getJSONObject("content")) {
            if (this != null) {
                // baseInfo is required, while both animations are optional and stay null when they
                // are not JSON objects.
                gameBaseEntity = SharkBiteGameBaseEntity(getJSONObject("baseInfo"))
                gameStartAnimation = if (optJSONObject("gameStartAnimation") != null)
                    SharkBiteAnimationEntity(optJSONObject("gameStartAnimation")) else null
                initCardTime = if (optJSONObject("initCardTime") != null)
                    SharkBiteAnimationEntity(optJSONObject("initCardTime")) else null
            } else {
                // These assignments match the field defaults, so a null json leaves all three
                // null.
                gameBaseEntity = null
                gameStartAnimation = null
                initCardTime = null
            }
        }
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }


    class Builder(minVersion: Int, json: JSONObject?) :
        AbsRoomMessage.Builder<SharkBiteGameStartMessage, Builder>(minVersion, json) {
        /**
         * Without a jsonObject no message is made, and parse exceptions are swallowed into null.
         */
        override fun build(): SharkBiteGameStartMessage? {
            var message: SharkBiteGameStartMessage? = null
            if (jsonObject != null) {
                try {
                    message =
                        SharkBiteGameStartMessage(minIMVersion, jsonObject)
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
