/*
 * Parses a game-interrupted room message, reading playId, msgSeq and prepareTimeout from its
 * content object, with opt defaults for missing keys. Null JSON gives null and zero fields;
 * Builder returns null instead of throwing.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONException
import org.json.JSONObject

class SharkBiteGameInterruptedMessage
@kotlin.jvm.Throws(JSONException::class)
constructor(minIMVersion: Int, json: JSONObject?) : AbsRoomMessage(minIMVersion, json) {


    val playId: String?
    val msgSeq: Int
    val prepareTimeout: Long


    init {
        // Throws when JSON is given but content is missing; the else branch covers only null JSON.
        val contentJson = json?.getJSONObject("content")
        if (null != contentJson) {
            // optString returns an empty string for a missing key, so playId is null only when
            // JSON was null.
            playId = contentJson.optString("playId")
            msgSeq = contentJson.optInt("msgSeq")
            // optLong gives 0 when the key is missing, the same value as the null-JSON default.
            prepareTimeout = contentJson.optLong("prepareTimeout")

        } else {
            playId = null
            msgSeq = 0
            prepareTimeout = 0
        }
    }


    override fun getSubContentJson(): JSONObject? = null


    class Builder(minVersion: Int, json: JSONObject?)
        : AbsRoomMessage.Builder<SharkBiteGameInterruptedMessage, Builder>(minVersion, json) {

        /**
         * A missing content object surfaces here as null instead of an exception.
         */
        override fun build(): SharkBiteGameInterruptedMessage? {
            return if (null != jsonObject) {
                try {
                    SharkBiteGameInterruptedMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else null
        }

        override fun getSubBuilder(): Builder = this
    }


    companion object {

        const val ACTION = "SHARKBITE_INTERRUPTED"

        const val VERSION = 1
    }
}
