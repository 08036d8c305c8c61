/*
 * Holds one guess-draw word as a numeric id plus multi-language text, built either from given
 * values or from a JSON object. Parsing keeps the text only when it has content, so missing JSON
 * or empty text leaves text null and makes assertSelfNonNull fail.
 */
package com.pelnoren.chunk.model.guess.game.guessdraw

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import org.json.JSONObject

class GuessDrawWordEntity : IEntity, Cloneable {
    var wordId: Int = 0
        private set
    var text: MultiLanguageString? = null
        private set

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    constructor(wordId: Int, text: MultiLanguageString?) {
        this.wordId = wordId
        this.text = text
    }

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            this.wordId = jsonObject.optInt("wordId", 0)
            // The text object is always built, even when "text" is absent, and is kept only if
            // hasContent() reports content.
            MultiLanguageString(jsonObject.optJSONObject("text")).let {
                if (it.hasContent()) {
                    this.text = it
                } else {
                    this.text = null
                }
            }
        } else {
            this.wordId = 0
            this.text = null
        }
    }

    /**
     * Valid only when the id is positive and the text exists with content. For example, id 0 or an
     * empty text fails.
     */
    override fun assertSelfNonNull() = wordId > 0 && text != null && text?.hasContent() ?: false

    /**
     * 比较 wordId, text
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GuessDrawWordEntity
        if (wordId != other.wordId) return false
        // Two distinct instances with null text are never equal, even with the same wordId.
        // Hashing by wordId alone stays consistent because equal entities share it.
        return text != null && text == other.text
    }

    override fun hashCode(): Int {
        return wordId
    }
}
