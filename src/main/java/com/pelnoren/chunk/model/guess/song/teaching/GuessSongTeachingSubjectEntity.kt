/*
 * Holds one teaching question read from a JSON object, with id, category, answer text, answer
 * length, nested pinyin answers, subject, answer audio and a type tip. The JSON constructor fills
 * the fields through initSelf, and assertSelfNonNull reports whether id, subject and answer audio
 * are usable. equals and hashCode are written by hand so that the nested pinyin array is compared
 * and hashed by content rather than by reference.
 */
package com.pelnoren.chunk.model.guess.song.teaching

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every parameter has a default, which gives the no-argument constructor that the JSON constructor
 * delegates to.
 */
data class GuessSongTeachingSubjectEntity(
        var id: String?=null,
        var category: String?=null,
        var answer: MultiLanguageString?=null,
        var answerLens: Int = 0,
        var pinyinAnswers: Array<Array<Array<String?>?>?>? = null,
        var subject: String?=null,
        var answerAudio: String?=null,
        var subjectTypeTip: String?=null
) : IEntity {
    /**
     * A null object leaves every field at its default.
     */
    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // org.json optString returns an empty string for a missing key, so after a non-null
            // object these fields hold "" rather than null.
            id = jsonObject.optString("id")
            category = jsonObject.optString("category")
            // optJSONObject yields null when "answer" is missing or is not an object, and a
            // MultiLanguageString is built either way.
            answer = MultiLanguageString(jsonObject.optJSONObject("answer"))
            answerLens = jsonObject.optInt("answerLens")
            answerAudio = jsonObject.optString("answerAudio")
            subject = jsonObject.optString("subject")
            subjectTypeTip = jsonObject.optString("subjectTypeTip")
            // Each level keeps only non-empty arrays, for example [[["a","b"],["c"]],[]] gives
            // result[0] = [["a","b"],["c"]] and leaves result[1] null.
            val jsonArray = jsonObject.optJSONArray("pinyinAnswer")
            if (jsonArray != null) {
                val len = jsonArray.length()
                if (len > 0) {
                    val result = arrayOfNulls<Array<Array<String?>?>>(len)
                    for (i in 0 until len) {
                        val jsonArray2 = jsonArray.optJSONArray(i)
                        if (jsonArray2 != null && jsonArray2.length() > 0) {
                            result[i] = arrayOfNulls<Array<String?>>(jsonArray2.length())
                            for (j in 0 until jsonArray2.length()) {
                                val jsonArray3 = jsonArray2.optJSONArray(j)
                                if (jsonArray3 != null && jsonArray3.length() > 0) {
                                    // The non-null assertions hold because result[i] was assigned
                                    // a few lines above.
                                    result[i]!![j] = arrayOfNulls(jsonArray3.length())
                                    for (k in 0 until jsonArray3.length()) {
                                        result[i]!![j]!![k] = jsonArray3.optString(k)
                                    }
                                }
                            }

                        }
                    }
                    // The field is only replaced when the top-level array is non-empty, so
                    // otherwise it keeps its earlier value.
                    pinyinAnswers = result
                }
            }
        }

    }

    /**
     * category, answer and the pinyin arrays are not checked here.
     */
    override fun assertSelfNonNull(): Boolean {
        return !this.id.isNullOrBlank() && !this.subject.isNullOrBlank() && !answerAudio.isNullOrBlank()
    }

    /**
     * A data class would compare the array field by reference, so this override compares it with
     * contentDeepEquals instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as GuessSongTeachingSubjectEntity

        if (id != other.id) return false
        if (category != other.category) return false
        if (answer != other.answer) return false
        if (answerLens != other.answerLens) return false
        if (pinyinAnswers != null) {
            if (other.pinyinAnswers == null) return false
            if (!pinyinAnswers.contentDeepEquals(other.pinyinAnswers)) return false
        } else if (other.pinyinAnswers != null) return false
        if (subject != other.subject) return false
        if (answerAudio != other.answerAudio) return false
        if (subjectTypeTip != other.subjectTypeTip) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + category.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + answerLens
        // contentDeepHashCode keeps the hash consistent with the deep comparison in equals, and a
        // null array adds 0.
        result = 31 * result + (pinyinAnswers?.contentDeepHashCode() ?: 0)
        result = 31 * result + subject.hashCode()
        result = 31 * result + answerAudio.hashCode()
        result = 31 * result + subjectTypeTip.hashCode()
        return result
    }


}
