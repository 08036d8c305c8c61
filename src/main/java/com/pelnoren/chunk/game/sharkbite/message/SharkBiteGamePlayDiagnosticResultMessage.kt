/*
 * Parses the diagnostic-result room message. The constructor reads "content" once into private-set
 * fields for the base game info, the automate flag, tooth positions, the shark's two rotation
 * angles and a result animation. Builder.build wraps construction so that a null payload or any
 * exception during parsing yields null.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import org.json.JSONObject

class SharkBiteGamePlayDiagnosticResultMessage(minIMVersion: Int, contentJson: JSONObject?)
    : AbsRoomMessage(minIMVersion, contentJson) {
    companion object {
        const val ACTION = "SHARKBITE_DIAGNOSTIC_RESULT"
        const val VERSION = 1
    }

    override fun getSubContentJson(): JSONObject? = null

    // 游戏基础信息
    var gameBaseEntity: SharkBiteGameBaseEntity? = null
        private set
    // 是否自动处理
    @SharkBiteConfig.AutoManage
    var automate: Int = 0
        private set
    // 牙齿排列坐标
    var positions: IntArray? = null
        private set
    // 鲨鱼角度 (x, y)
    var sharkRotation: FloatArray? = null
        private set
    // 结果动画
    var resultAnimation: SharkBiteAnimationEntity? = null
        private set

    init {
        val jsonContent = contentJson?.getJSONObject("content")
        if (jsonContent != null) {
            val gameBaseJson = jsonContent.getJSONObject("baseInfo")
            gameBaseEntity = SharkBiteGameBaseEntity(gameBaseJson)

            // Defaults to 0 when the key is absent.
            automate = jsonContent.optInt("automate")

            // An absent or empty array leaves positions null rather than zero-length, so callers
            // see a single empty state. Each entry goes through optInt, so [3, 5] becomes
            // intArrayOf(3, 5) and an unreadable entry becomes 0.
            val positions = jsonContent.optJSONArray("positions")
            this.positions = if ((positions != null) && (positions.length() > 0)) {
                IntArray(positions.length()) { index -> positions.optInt(index) }
            } else {
                null
            }

            // Index 0 holds x and index 1 holds y, and a missing axis reads as 0.0, so {"x": 12.5}
            // gives [12.5f, 0f]. Without the object the array stays null.
            val sharkRotationJson = jsonContent.optJSONObject("sharkRotation")
            this.sharkRotation = if (sharkRotationJson != null) {
                floatArrayOf(
                        sharkRotationJson.optDouble("x", 0.0).toFloat(),
                        sharkRotationJson.optDouble("y", 0.0).toFloat()
                )
            } else {
                null
            }

            val resultAnimationJson = jsonContent.optJSONObject("resultAnimation")
            this.resultAnimation = if (resultAnimationJson != null)
                SharkBiteAnimationEntity(resultAnimationJson) else null
        } else {
            // This null-payload branch leaves sharkRotation at its initial null.
            gameBaseEntity = null
            this.automate = 0
            positions = null
            resultAnimation = null
        }
    }

    class Builder(
            minVersion: Int,
            jsonObject: JSONObject?
    ) : AbsRoomMessage.Builder<SharkBiteGamePlayDiagnosticResultMessage, Builder>(minVersion, jsonObject) {
        override fun getSubBuilder(): Builder = this

        /**
         * Any exception from the constructor, including a missing "content" or "baseInfo", is
         * swallowed and reported as null.
         */
        override fun build(): SharkBiteGamePlayDiagnosticResultMessage? {
            return if (jsonObject != null) {
                try {
                    SharkBiteGamePlayDiagnosticResultMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
