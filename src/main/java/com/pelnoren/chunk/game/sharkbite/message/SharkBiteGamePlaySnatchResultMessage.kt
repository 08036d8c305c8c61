/*
 * Parses the snatch-card result message into base game info, an automate flag, a result animation
 * and the snatched card. The constructor is the only writer of these fields and reads them from
 * the nested "content" object. Builder.build returns null when the payload is null or parsing
 * throws.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import org.json.JSONObject

class SharkBiteGamePlaySnatchResultMessage(minIMVersion: Int, contentJson: JSONObject?)
    : AbsRoomMessage(minIMVersion, contentJson) {
    companion object {
        const val ACTION = "SHARKBITE_SNATCH_CARD_RESULT"
        const val VERSION = 1
    }

    override fun getSubContentJson(): JSONObject? = null

    // 游戏基础信息
    var gameBaseEntity: SharkBiteGameBaseEntity? = null
        private set
    // 是否自动处理
    var automate: Int = 0
        private set
    // 结果动画
    var resultAnimation: SharkBiteAnimationEntity? = null
        private set
    // 抢夺的卡牌
    var snatchedCard: SharkBiteCardEntity? = null
        private set

    init {
        val jsonContent = contentJson?.getJSONObject("content")
        if (jsonContent != null) {
            val gameBaseJson = jsonContent.getJSONObject("baseInfo")
            gameBaseEntity = SharkBiteGameBaseEntity(gameBaseJson)

            automate = jsonContent.optInt("automate")

            val resultAnimationJson = jsonContent.optJSONObject("resultAnimation")
            resultAnimation = if (resultAnimationJson != null)
                SharkBiteAnimationEntity(resultAnimationJson) else null

            // The card is optional: it is null when the key is absent or is not an object.
            val snatchedCardJson = jsonContent.optJSONObject("snatchedCard")
            snatchedCard = if (snatchedCardJson != null)
                SharkBiteCardEntity(snatchedCardJson) else null
        } else {
            // This branch is reached when contentJson is null; it resets every field to the
            // default its declaration already gives.
            gameBaseEntity = null
            this.automate = 0
            resultAnimation = null
            snatchedCard = null
        }
    }

    class Builder(
            minVersion: Int,
            jsonObject: JSONObject?
    ) : AbsRoomMessage.Builder<SharkBiteGamePlaySnatchResultMessage, Builder>(minVersion, jsonObject) {
        /**
         * Returns this so the generic base builder can hand back this concrete Builder type.
         */
        override fun getSubBuilder(): Builder = this

        override fun build(): SharkBiteGamePlaySnatchResultMessage? {
            return if (jsonObject != null) {
                try {
                    SharkBiteGamePlaySnatchResultMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
