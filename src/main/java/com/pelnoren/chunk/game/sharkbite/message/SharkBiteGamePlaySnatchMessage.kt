/*
 * Parses the snatch-card play message, exposing base game info, a card animation, a card selection
 * timer and the cards offered for selection. Only the constructor fills these fields, from the
 * payload's "content" object. Use Builder.build to get null instead of an exception when that
 * payload is missing or malformed.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import org.json.JSONObject

class SharkBiteGamePlaySnatchMessage(minIMVersion: Int, contentJson: JSONObject?)
    : AbsRoomMessage(minIMVersion, contentJson) {
    companion object {
        const val ACTION = "SHARKBITE_PLAYED_SNATCH_CARD"
        const val VERSION = 1
    }

    override fun getSubContentJson(): JSONObject? = null

    // 游戏基础信息
    var gameBaseEntity: SharkBiteGameBaseEntity? = null
        private set
    // 卡牌动画
    var cardAnimation: SharkBiteAnimationEntity? = null
        private set
    // 选择卡牌时间
    var selectCardTime: SharkBiteAnimationEntity? = null
        private set
    // 可选择的卡牌
    var preparedCards: Array<SharkBiteCardEntity>? = null
        private set

    init {
        val jsonContent = contentJson?.getJSONObject("content")
        if (jsonContent != null) {
            // Required: a content object without "baseInfo" throws, unlike the optional keys that
            // follow.
            val gameBaseJson = jsonContent.getJSONObject("baseInfo")
            gameBaseEntity = SharkBiteGameBaseEntity(gameBaseJson)

            val cardAnimationJson = jsonContent.optJSONObject("cardAnimation")
            cardAnimation = if (cardAnimationJson != null)
                SharkBiteAnimationEntity(cardAnimationJson) else null

            // Parsed as an animation entity like cardAnimation, and null when absent.
            val selectCardTimeJson = jsonContent.optJSONObject("selectCardTime")
            selectCardTime = if (selectCardTimeJson != null)
                SharkBiteAnimationEntity(selectCardTimeJson) else null

            // An absent or empty array gives null, never a zero-length array. Otherwise each index
            // maps to one card, so three entries yield three SharkBiteCardEntity objects in array
            // order.
            val preparedCards = jsonContent.optJSONArray("preparedCards")
            this.preparedCards = if ((preparedCards != null) && (preparedCards.length() > 0)) {
                // optJSONObject returns null for an entry that is not an object, and that null is
                // passed straight to the card constructor.
                Array(preparedCards.length()) { index ->
                    SharkBiteCardEntity(preparedCards.optJSONObject(index))
                }
            } else {
                null
            }
        } else {
            gameBaseEntity = null
            cardAnimation = null
            selectCardTime = null
            preparedCards = null
        }
    }

    class Builder(
            minVersion: Int,
            jsonObject: JSONObject?
    ) : AbsRoomMessage.Builder<SharkBiteGamePlaySnatchMessage, Builder>(minVersion, jsonObject) {
        override fun getSubBuilder(): Builder = this

        override fun build(): SharkBiteGamePlaySnatchMessage? {
            return if (jsonObject != null) {
                try {
                    SharkBiteGamePlaySnatchMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
