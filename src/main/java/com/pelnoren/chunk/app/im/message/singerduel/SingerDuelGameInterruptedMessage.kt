/*
 * Represents a receive-only message saying a singer duel game was interrupted, with the play id,
 * message sequence, turn, skipped-card count, prepare timeout and an optional multi-language
 * message. Only the JSON constructor exists, and the Builder has only the JSON path. Parsing is
 * lenient: a missing "content" object or missing keys leave the defaults in place.
 * getSubContentJson returns null because this message is never sent from here.
 */
package com.pelnoren.chunk.app.im.message.singerduel

import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONException
import org.json.JSONObject

//对战游戏中断
class SingerDuelGameInterruptedMessage : AbsRoomMessage {

    var playId: String? = null
        private set
    var msgSeq: Int = 0//当前消息序号
        private set
    var turn: Int = 0//第几轮
        private set
    var skipPlayCardTimes = 0//跳过出牌次数
        private set
    var prepareTimeout: Long = 0//准备超时
        private set
    var message: MultiLanguageString? = null
        private set


    @Throws(JSONException::class)
    constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        var contentJson: JSONObject? = null
        if (json != null) {
            // optJSONObject returns null rather than throwing, so missing content leaves every
            // field at its default.
            contentJson = json.optJSONObject("content")
        }
        if (contentJson != null) {
            // An absent playId becomes an empty string, not null.
            this.playId = contentJson.optString("playId")
            this.msgSeq = contentJson.optInt("msgSeq")
            this.turn = contentJson.optInt("turn")
            this.skipPlayCardTimes = contentJson.optInt("skipPlayCardTimes")
            this.prepareTimeout = contentJson.optLong("prepareTimeout")
            val messageJson = contentJson.optJSONObject("message")
            // message stays null when the key is absent or is not an object.
            if (messageJson != null) {
                this.message = MultiLanguageString(messageJson)
            }
        }
    }

    override fun getSubContentJson(): JSONObject? {
        return null
    }

    class Builder : AbsRoomMessage.Builder<SingerDuelGameInterruptedMessage, Builder> {

        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json)

        override fun build(): SingerDuelGameInterruptedMessage? {
            var message: SingerDuelGameInterruptedMessage? = null
            if (this.jsonObject != null) {
                try {
                    // Errors are swallowed and build() returns null; it also returns null when
                    // there is no jsonObject.
                    message = SingerDuelGameInterruptedMessage(this.minIMVersion, this.jsonObject)
                } catch (e: Exception) {
                }

            }
            return message
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "SINGERDUEL_INTERRUPTED"
        const val VERSION = 1
    }
}
