/*
 * Parses a tooth-extraction result room message from its content JSON into read-only fields. When
 * JSON is given, content and its baseInfo are required and throw if missing; every other section
 * is optional. Object sections become entities or null, arrays are kept only when non-empty, and
 * numbers default to 0. Builder wraps the constructor and returns null instead of throwing.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameBaseEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity
import org.json.JSONException
import org.json.JSONObject

class SharkBiteGameExtractToothResultMessage
@kotlin.jvm.Throws(JSONException::class)
constructor(minIMVersion: Int, json: JSONObject?) : AbsRoomMessage(minIMVersion, json) {


    val gameBaseEntity: SharkBiteGameBaseEntity?
    val cardAnimation: SharkBiteAnimationEntity?
    val sharkRotation: FloatArray?
    val teeth: Array<SharkBiteTeethResultEntity>?
    val automate: Int
    val isSendAutomateMsg: Boolean
    val escapeTime: SharkBiteAnimationEntity?
    private val playCardTypesValue: Array<String>?
    val playCardTypes: Array<String>
        get() = playCardTypesValue ?: emptyArray()
    /**
     * 被拔的牙齿位置
     * 若不存在，则为null
     * 若存在，一定不为空数组
     */
    val extractPositions: IntArray?


    init {
        // getJSONObject throws when content is missing or not an object, so the else branch runs
        // only when json itself is null.
        val contentJson = json?.getJSONObject("content")
        if (null != contentJson) {
            // baseInfo is required in the same way; the JSONException propagates as declared by
            // the constructor's Throws annotation.
            val jsonBaseInfo = contentJson.getJSONObject("baseInfo")
            gameBaseEntity = SharkBiteGameBaseEntity(jsonBaseInfo)

            val jsonCardAnimation = contentJson.optJSONObject("cardAnimation")
            cardAnimation = if (jsonCardAnimation != null) SharkBiteAnimationEntity(jsonCardAnimation) else null


            // Stored as two floats, x at index 0 and y at index 1, each defaulting to 0.0:
            // {"x":1.5} gives [1.5, 0.0].
            val jsonSharkRotation: JSONObject? = contentJson.optJSONObject("sharkRotation")
            if (null != jsonSharkRotation) {
                sharkRotation = FloatArray(2)
                sharkRotation[0] = jsonSharkRotation.optDouble("x", 0.0).toFloat()
                sharkRotation[1] = jsonSharkRotation.optDouble("y", 0.0).toFloat()
            } else {
                sharkRotation = null
            }

            val jsonTeeth = contentJson.optJSONArray("teeth")
            // An empty array gives null, so teeth is either null or non-empty.
            teeth = if (null != jsonTeeth && jsonTeeth.length() > 0) {
                val list = ArrayList<SharkBiteTeethResultEntity>()
                val length = jsonTeeth.length()
                for (i in 0 until length) {
                    list.add(SharkBiteTeethResultEntity(jsonTeeth.optJSONObject(i)))
                }
                list.toTypedArray()
            } else {
                null
            }

            // optInt yields 0 when the key is missing or not a number.
            automate = contentJson.optInt("automate")
            // Only exactly 1 counts as true; 0, 2 or a missing key give false.
            isSendAutomateMsg = contentJson.optInt("isSendAutomateMsg") == 1


            val jsonEscapeTime = contentJson.optJSONObject("escapeTime")
            escapeTime = if (jsonEscapeTime != null) SharkBiteAnimationEntity(jsonEscapeTime) else null

            val jsonPlayCardTypes = contentJson.optJSONArray("playCardTypes")
            // Kept null when missing or empty; the playCardTypes getter turns that into an empty
            // array, so callers never see null.
            playCardTypesValue = if (jsonPlayCardTypes != null && jsonPlayCardTypes.length() > 0) {
                val list = ArrayList<String>()
                val length = jsonPlayCardTypes.length()
                for (i in 0 until length) list.add(jsonPlayCardTypes.optString(i))
                list.toTypedArray()
            } else null

            val jsonExtractPositions = contentJson.optJSONArray("extractPositions")
            // Non-numeric elements become 0 through optInt; an empty array gives null, matching
            // the rule stated on the field.
            extractPositions = if (jsonExtractPositions != null && jsonExtractPositions.length() > 0) {
                val length = jsonExtractPositions.length()
                val array = IntArray(length)
                for (i in 0 until length) array[i] = jsonExtractPositions.optInt(i)
                array
            } else {
                null
            }

        } else {
            gameBaseEntity = null
            cardAnimation = null
            sharkRotation = null
            teeth = null
            automate = 0
            isSendAutomateMsg = false
            escapeTime = null
            playCardTypesValue = null
            extractPositions = null
        }
    }


    override fun getSubContentJson(): JSONObject? = null


    class Builder(minVersion: Int, json: JSONObject?)
        : AbsRoomMessage.Builder<SharkBiteGameExtractToothResultMessage, Builder>(minVersion, json) {

        /**
         * Any exception from parsing, including a missing content or baseInfo, makes build return
         * null.
         */
        override fun build(): SharkBiteGameExtractToothResultMessage? {
            return if (null != jsonObject) {
                try {
                    SharkBiteGameExtractToothResultMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else null
        }

        override fun getSubBuilder(): Builder = this
    }


    companion object {


        const val ACTION = "SHARKBITE_EXTRACT_TOOTH_RESULT"

        const val VERSION = 1
    }
}
