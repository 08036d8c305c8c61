/*
 * Parses a diagnostic-play room message from a JSON payload into read-only game fields: the
 * constructor reads the nested "content" object once, and the fields can only be set there.
 * Builder.build turns a null payload or any parsing exception into a null message instead of a
 * thrown error.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import org.json.JSONObject

class SharkBiteGamePlayDiagnosticMessage(minIMVersion: Int, contentJson: JSONObject?)
    : AbsRoomMessage(minIMVersion, contentJson) {
    companion object {
        /**
         * Action and version constants that identify this message type; nothing inside this class
         * reads them.
         */
        const val ACTION = "SHARKBITE_PLAYED_DIAGNOSTIC"
        const val VERSION = 1
    }

    override fun getSubContentJson(): JSONObject? = null

    // 游戏基础信息
    var gameBaseEntity: SharkBiteGameBaseEntity? = null
        private set
    // 选择了几颗牙齿
    var selectToothNum: Int = 0
        private set
    // 卡牌动画
    var cardAnimation: SharkBiteAnimationEntity? = null
        private set
    // 选择牙齿总时间
    var selectToothTime: SharkBiteAnimationEntity? = null
        private set

    init {
        // A null payload skips parsing, but a payload without a "content" object throws here, as
        // does one without "baseInfo" below; only Builder.build turns that into null.
        val jsonContent = contentJson?.getJSONObject("content")
        if (jsonContent != null) {
            val gameBaseJson = jsonContent.getJSONObject("baseInfo")
            gameBaseEntity = SharkBiteGameBaseEntity(gameBaseJson)

            // A missing or non-numeric count falls back to 0.
            selectToothNum = jsonContent.optInt("selectToothNum")

            // Both animation fields stay null when their key is absent or is not a JSON object.
            val cardAnimationJson = jsonContent.optJSONObject("cardAnimation")
            cardAnimation = if (cardAnimationJson != null)
                SharkBiteAnimationEntity(cardAnimationJson) else null

            val selectToothTimeJson = jsonContent.optJSONObject("selectToothTime")
            selectToothTime = if (selectToothTimeJson != null)
                SharkBiteAnimationEntity(selectToothTimeJson) else null
        } else {
            gameBaseEntity = null
            selectToothNum = 0
            cardAnimation = null
            selectToothTime = null
        }
    }

    class Builder(
            minVersion: Int,
            jsonObject: JSONObject?
    ) : AbsRoomMessage.Builder<SharkBiteGamePlayDiagnosticMessage, Builder>(minVersion, jsonObject) {
        override fun getSubBuilder(): Builder = this

        override fun build(): SharkBiteGamePlayDiagnosticMessage? {
            return if (jsonObject != null) {
                try {
                    SharkBiteGamePlayDiagnosticMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
