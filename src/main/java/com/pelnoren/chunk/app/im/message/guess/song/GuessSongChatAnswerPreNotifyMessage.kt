/*
 * Carries one answer to a song guess: who answered, when they answered, whether it was a pinyin
 * answer, and the text answer array. It is parsed strictly from incoming "content" JSON or built
 * from Builder values. isValid accepts it only with a natural user id, a positive time, and either
 * the pinyin flag or text content. The pinyin flag is kept as the raw int so it serializes back
 * unchanged.
 */
package com.pelnoren.chunk.app.im.message.guess.song

import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GuessSongChatAnswerPreNotifyMessage : AbsRoomMessage {
    val answererId: Int
    /**
     * Only the value 1 counts as pinyin; for example 2 gives isPinyin false.
     */
    private val _isPinyin: Int
    val textAnswerTime: Long
    val textAnswerContent: JSONArray?

    val isPinyin: Boolean
        get() = _isPinyin == 1

    @Throws(JSONException::class)
    private constructor(minIMVersion: Int, json: JSONObject?) : super(minIMVersion, json) {
        if (json == null) {
            throw JSONException("null json")
        }
        // getJSONObject, getInt and getLong throw JSONException on a missing key, and build() does
        // not catch it.
        val contentJson = json.getJSONObject("content")

        answererId = contentJson.getInt("answererId")
        _isPinyin = contentJson.getInt("isPinyin")
        textAnswerTime = contentJson.getLong("textAnswerTime")
        // For pinyin answers any text content is dropped, even if it is present.
        textAnswerContent = if (isPinyin) null else contentJson.optJSONArray("textAnswerContent")
    }

    private constructor(builder: Builder) : super(builder, ACTION, VERSION) {
        answererId = builder.answererId
        textAnswerTime = builder.textAnswerTime
        _isPinyin = builder.isPinyin
        textAnswerContent = builder.textAnswerContent
    }

    /**
     * Example: isPinyin 0 with textAnswerContent null fails the check, while isPinyin 1 passes
     * without content.
     */
    override fun isValid(): Boolean {
        return super.isValid()
                && IMConstant.hasNaturalUserId(answererId)
                && textAnswerTime > 0
                && (isPinyin || textAnswerContent != null)
    }

    @Throws(JSONException::class)
    override fun getSubContentJson(): JSONObject {
        val subJson = JSONObject()
        subJson.put("answererId", answererId)
        subJson.put("textAnswerTime", textAnswerTime)
        subJson.put("isPinyin", _isPinyin)
        if (textAnswerContent != null) {
            subJson.put("textAnswerContent", textAnswerContent)
        }
        return subJson
    }

    class Builder : AbsRoomMessage.Builder<GuessSongChatAnswerPreNotifyMessage, Builder> {
        internal val answererId: Int
        internal val textAnswerTime: Long
        internal val isPinyin: Int
        internal val textAnswerContent: JSONArray?

        internal constructor(minVersion: Int, json: JSONObject?) : super(minVersion, json) {
            // Placeholders only; the JSON path never reads these fields.
            answererId = 0
            textAnswerTime = 0
            isPinyin = 0
            textAnswerContent = null
        }

        constructor(answererId: Int,
                    textAnswerTime: Long,
                    isPinyin: Int,
                    textAnswerContent: JSONArray?) : super(VERSION) {
            this.answererId = answererId
            this.textAnswerTime = textAnswerTime
            this.isPinyin = isPinyin
            this.textAnswerContent = textAnswerContent
        }

        override fun build(): GuessSongChatAnswerPreNotifyMessage {
            // Parse exceptions reach the caller, and build() never returns null.
            return if (jsonObject != null) GuessSongChatAnswerPreNotifyMessage(minIMVersion, jsonObject) else GuessSongChatAnswerPreNotifyMessage(this)
        }

        override fun getSubBuilder(): Builder {
            return this
        }
    }

    companion object {
        const val ACTION = "SONGQUIZ_CHAT_ANSWER_PRE_NOTIFY"
        const val VERSION = 1
    }
}
