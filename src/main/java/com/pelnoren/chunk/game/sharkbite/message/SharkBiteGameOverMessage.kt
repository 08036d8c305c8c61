/*
 * Parses a game-over room message from its content object into playId, msgSeq, an optional
 * display-time entity, prepareTimeout, a player array and an optional bitten animation. Players
 * stay null unless the array has entries. players and bittenAnimation are mutable, so callers can
 * replace them after parsing. Null JSON gives null and zero defaults; Builder turns parse failures
 * into null.
 */
package com.pelnoren.chunk.game.sharkbite.message

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import org.json.JSONException
import org.json.JSONObject

class SharkBiteGameOverMessage
@kotlin.jvm.Throws(JSONException::class)
constructor(minIMVersion: Int, json: JSONObject?) : AbsRoomMessage(minIMVersion, json) {


    val playId: String?
    val msgSeq: Int
    val displayTime: SharkBiteAnimationEntity?
    val prepareTimeout: Long
    var players: Array<SharkBiteGameOverUserEntity>?
    // 沙滩中央鲨鱼吃人动画信息
    var bittenAnimation: SharkBiteAnimationEntity?


    init {
        // Throws when JSON is given but content is missing, so the else branch covers only null
        // JSON.
        val contentJson = json?.getJSONObject("content")
        if (null != contentJson) {
            // Missing playId becomes an empty string rather than null.
            playId = contentJson.optString("playId")
            msgSeq = contentJson.optInt("msgSeq")

            val jsonDisplayTime = contentJson.optJSONObject("displayTime")
            displayTime = if (jsonDisplayTime != null) SharkBiteAnimationEntity(jsonDisplayTime) else null

            prepareTimeout = contentJson.optLong("prepareTimeout")

            val jsonPlayers = contentJson.optJSONArray("players")
            // An empty or missing players array gives null, so a non-null array always has at
            // least one entry.
            players = if (null != jsonPlayers && jsonPlayers.length() > 0) {
                val list = ArrayList<SharkBiteGameOverUserEntity>()
                val length = jsonPlayers.length()
                for (i in 0 until length) {
                    list.add(SharkBiteGameOverUserEntity(jsonPlayers.optJSONObject(i)))
                }
                list.toTypedArray()
            } else {
                null
            }

            // 沙滩中央鲨鱼吃人动画信息
            bittenAnimation = if (contentJson.has("bittenAnimation")) {
                // Chosen by presence of the key, unlike displayTime, which is chosen by whether
                // optJSONObject returns an object.
                SharkBiteAnimationEntity(contentJson.optJSONObject("bittenAnimation"))
            } else {
                null
            }
        } else {
            playId = null
            msgSeq = 0
            displayTime = null
            prepareTimeout = 0
            players = null
            bittenAnimation = null
        }
    }


    override fun getSubContentJson(): JSONObject? = null


    class Builder(minVersion: Int, json: JSONObject?)
        : AbsRoomMessage.Builder<SharkBiteGameOverMessage, Builder>(minVersion, json) {

        /**
         * Returns null for missing JSON and for any exception thrown while parsing.
         */
        override fun build(): SharkBiteGameOverMessage? {
            return if (null != jsonObject) {
                try {
                    SharkBiteGameOverMessage(minIMVersion, jsonObject)
                } catch (e: Exception) {
                    null
                }
            } else null
        }

        override fun getSubBuilder(): Builder = this
    }


    companion object {

        const val ACTION = "SHARKBITE_GAME_OVER"

        const val VERSION = 1
    }
}
