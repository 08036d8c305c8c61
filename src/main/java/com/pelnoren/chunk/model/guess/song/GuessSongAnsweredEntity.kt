/*
 * Parses an answered-song message into the answer text, kept only when it has content, and a
 * pinyin flag that is true only for the raw integer 1.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

import org.json.JSONObject

class GuessSongAnsweredEntity(json: JSONObject): IEntity {

    var answer: MultiLanguageString? = null; private set

    var _isPinyin: Int = 0; private set
    val isPinyin: Boolean
        get() = _isPinyin == 1

    init {
        initSelf(json)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // Answer is cleared first, so a re-parse without usable text leaves it null and
        // assertSelfNonNull returns false.
        answer = null
        if(jsonObject != null){
            _isPinyin = jsonObject.optInt("isPinyin", 0)
            val string = MultiLanguageString(jsonObject.optJSONObject("answer"))
            if(string.hasContent()){
                answer = string
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return answer?.hasContent() ?: false
    }

}
