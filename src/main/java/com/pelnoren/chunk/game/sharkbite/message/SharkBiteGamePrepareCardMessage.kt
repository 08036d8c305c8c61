/*
 * Turns the content of an incoming prepare-card room message into nullable game entities,
 * animation entities, guide values and a list of card types. The constructor does all the parsing
 * in one pass, and the Builder only wraps that constructor. The message is inbound only, because
 * getSubContentJson yields no content. Parsing fails fast when content lacks baseInfo;
 * Builder.build turns that failure into a null message.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import org.json.JSONObject

class SharkBiteGamePrepareCardMessage(minIMVersion: Int, json: JSONObject?) :
    AbsRoomMessage(minIMVersion, json) {

    companion object {
        const val ACTION = "SHARKBITE_PREPARE_CARD"
        const val VERSION = 1
    }

    var gameBaseEntity: SharkBiteGameBaseEntity?
        private set
    var cardAnimation: SharkBiteAnimationEntity?
        private set
    /**
     * Whenever content exists this is non-null, because optInt gives 0 for a missing key; it is
     * null only when there is no content.
     */
    var neverCardId: Int?
        private set
    var neverCardAnimation: SharkBiteAnimationEntity?
        private set
    var outedPlayer: SharkBiteOutedPlayerEntity? = null
        private set

    var bittenAnimation: SharkBiteAnimationEntity? = null
        private set

    var roundStartAnimation: SharkBiteAnimationEntity?
        private set

    /**
     * The value stays 0 both when the key is absent and when there is no content at all.
     */
    var extractToothNum: Int = 0

        private set


    var guideToothPosition: Int = 0                                 // 鱼口位置
        private set

    var guideLocation: FloatArray? = null                                 // 鲨鱼坐标 [x, y]
        private set

    var playerActionTime: SharkBiteAnimationEntity?
        private set

    var playCardTypes: Array<String>?
        private set

    init {
        // getJSONObject throws when json lacks a content object, so the else branch is reached
        // only for a null json.
        val jsonObject = json?.getJSONObject("content")
        if (jsonObject != null) {
            // baseInfo is mandatory here: a missing baseInfo throws, which aborts the whole
            // message.
            gameBaseEntity = SharkBiteGameBaseEntity(jsonObject.getJSONObject("baseInfo"))
            cardAnimation = if (jsonObject.optJSONObject("cardAnimation") != null)
                SharkBiteAnimationEntity(jsonObject.optJSONObject("cardAnimation")) else null
            neverCardId = jsonObject.optInt("neverCardId")
            neverCardAnimation = if (jsonObject.optJSONObject("neverCardAnimation") != null)
                SharkBiteAnimationEntity(jsonObject.optJSONObject("neverCardAnimation")) else null

            // The key only has to be present. The entity is kept only when its assertSelfNonNull
            // check returns true; otherwise the field stays null.
            outedPlayer = if (jsonObject.has("outedPlayer")) {
                val entity = SharkBiteOutedPlayerEntity(jsonObject.optJSONObject("outedPlayer"))
                if (entity.assertSelfNonNull()) entity else null
            } else null

            // Unlike outedPlayer, this checks that the value is an object before building, and it
            // then applies the same assertSelfNonNull filter.
            bittenAnimation = if (jsonObject.optJSONObject("bittenAnimation") != null) {
                val entity = SharkBiteAnimationEntity(jsonObject.optJSONObject("bittenAnimation"))
                if (entity.assertSelfNonNull()) entity else null
            } else null
            roundStartAnimation = if (jsonObject.optJSONObject("roundStartAnimation") != null)
                SharkBiteAnimationEntity(jsonObject.optJSONObject("roundStartAnimation")) else null
            extractToothNum = jsonObject.optInt("extractToothNum")

            // The guide values come from a nested object, so a missing extractGuide resets both
            // the position and the location.
            val extractGuide = jsonObject.optJSONObject("extractGuide")
            if (extractGuide != null) {
                guideToothPosition = extractGuide.optInt("toothPosition")
                // This builds a two-element [x, y] array, where either coordinate defaults to 0.
                // For example, {"x":1.5} gives [1.5f, 0f]. A missing sharkRotation leaves the
                // location null.
                guideLocation = extractGuide.optJSONObject("sharkRotation")?.let {
                    floatArrayOf(
                        it.optDouble("x", 0.0).toFloat(),
                        it.optDouble("y", 0.0).toFloat()
                    )
                }
            } else {
                guideToothPosition = 0
                guideLocation = null
            }

            playerActionTime = if (jsonObject.optJSONObject("playerActionTime") != null)
                SharkBiteAnimationEntity(jsonObject.optJSONObject("playerActionTime")) else null

            // An empty or missing array yields null rather than an empty array. Each entry is read
            // with optString, so ["a",2] becomes ["a","2"].
            playCardTypes =
                jsonObject.optJSONArray("playCardTypes")?.takeIf { it.length() > 0 }?.let {
                    return@let mutableListOf<String>().apply {
                        for (i in 0 until it.length()) {
                            add(it.optString(i))
                        }
                    }.toTypedArray()
                }
        } else {
            // Properties declared without an initializer must be assigned on every path.
            // outedPlayer and bittenAnimation already default to null, so they are not reset here.
            gameBaseEntity = null
            cardAnimation = null
            neverCardId = null
            neverCardAnimation = null
            roundStartAnimation = null
            extractToothNum = 0
            playerActionTime = null
            playCardTypes = null
            guideToothPosition = 0
            guideLocation = null
        }
    }

    /**
     * No outgoing content is produced, so this message is only ever received.
     */
    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder : AbsRoomMessage.Builder<SharkBiteGamePrepareCardMessage, Builder> {
        constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        /**
         * A missing jsonObject or any parse exception gives null, and the exception is dropped
         * without logging.
         */
        override fun build(): SharkBiteGamePrepareCardMessage? {
            var message: SharkBiteGamePrepareCardMessage? = null
            if (jsonObject != null) {
                try {
                    message = SharkBiteGamePrepareCardMessage(minIMVersion, jsonObject)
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
