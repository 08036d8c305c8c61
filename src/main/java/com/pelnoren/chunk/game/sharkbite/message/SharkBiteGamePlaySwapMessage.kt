/*
 * Parses the swap-card play message into base game info plus two optional animations, one for the
 * card and one for the swap. The constructor sets the fields once from the "content" object, and
 * they are read-only outside it. Builder.build converts a null payload or any parse exception into
 * a null message.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import org.json.JSONObject

class SharkBiteGamePlaySwapMessage(minIMVersion: Int, contentJson: JSONObject?)
    : AbsRoomMessage(minIMVersion, contentJson) {
    companion object {
        const val ACTION = "SHARKBITE_PLAYED_SWAP_CARD"
        const val VERSION = 1
    }

    override fun getSubContentJson(): JSONObject? = null

    // 游戏基础信息
    var gameBaseEntity: SharkBiteGameBaseEntity? = null
        private set
    // 卡牌动画
    var cardAnimation: SharkBiteAnimationEntity? = null
        private set
    // 交换动画
    var swapAnimation: SharkBiteAnimationEntity? = null
        private set

    init {
        // A null contentJson skips to the reset branch; a missing "content" or "baseInfo" key
        // throws instead.
        val jsonContent = contentJson?.getJSONObject("content")
        if (jsonContent != null) {
            val gameBaseJson = jsonContent.getJSONObject("baseInfo")
            gameBaseEntity = SharkBiteGameBaseEntity(gameBaseJson)

            val cardAnimationJson = jsonContent.optJSONObject("cardAnimation")
            cardAnimation = if (cardAnimationJson != null)
                SharkBiteAnimationEntity(cardAnimationJson) else null

            // Null when absent or not an object, independently of cardAnimation.
            val swapAnimationJson = jsonContent.optJSONObject("swapAnimation")
            swapAnimation = if (swapAnimationJson != null)
                SharkBiteAnimationEntity(swapAnimationJson) else null
        } else {
            gameBaseEntity = null
            cardAnimation = null
            swapAnimation = null
        }
    }

    /**
     * The type arguments tie the base builder to this message class and to this Builder.
     */
    class Builder(
            minVersion: Int,
            jsonObject: JSONObject?
    ) : AbsRoomMessage.Builder<SharkBiteGamePlaySwapMessage, Builder>(minVersion, jsonObject) {
        override fun getSubBuilder(): Builder = this

        /**
         * Constructing the message directly propagates JSON errors; this method is where they
         * become null.
         */
        override fun build(): SharkBiteGamePlaySwapMessage? {
            return if (jsonObject != null) {
                try {
                    SharkBiteGamePlaySwapMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
