/*
 * Parses one score-change message for a seated user: score, text-answer time and content, and
 * text-answer and pinyin flags. The flags are stored as raw integers and read through the boolean
 * properties.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONArray
import org.json.JSONObject

class GuessSongScoreChangeEntity(jsonObject: JSONObject?) : IEntity {

    var userId: Int = 0; private set
    var seatNo: Int = 0; private set
    var score: Int = 0; private set
    var textAnswerTime: Long = 0; private set
    private var textAnswerFlag: Int = 0
    val isTextAnswer: Boolean
        get() = textAnswerFlag == 1
    var textAnswerContent: JSONArray? = null; private set
    private var pinyinFlag: Int = 0
    val isPinyin: Boolean
        get() = pinyinFlag == 1

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            userId = jsonObject.optInt("userId", 0)
            // A missing seatNo becomes -1, and assertSelfNonNull needs it to be 0 or more together
            // with a non-zero userId.
            seatNo = jsonObject.optInt("seatNo", -1)
            score = jsonObject.optInt("score", -1)
            textAnswerTime = jsonObject.optLong("textAnswerTime", -1)
            // The text-answer flag is read only for a positive score and is otherwise 0. A missing
            // key gives -1, so isTextAnswer is false in both cases.
            textAnswerFlag = if (score > 0) jsonObject.optInt("isTextAnswer", -1) else 0
            pinyinFlag = jsonObject.optInt("isPinyin", 0)
            // optString also returns an array value as its text. Unparseable text throws, which is
            // caught and leaves textAnswerContent unchanged.
            try {
                val string = jsonObject.optString("textAnswerContent")
                if(string.isNotEmpty()){
                    textAnswerContent = JSONArray(string)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return userId != 0 && seatNo >= 0
    }
}
