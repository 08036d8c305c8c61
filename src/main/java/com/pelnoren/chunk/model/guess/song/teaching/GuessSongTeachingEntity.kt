/*
 * Holds the settings for the guess-song teaching flow: resource URL, mapping strings, teaching
 * subjects, speech-recognition settings and emote ids, all read from JSON. The JSON constructor
 * starts from the all-null defaults and then calls initSelf, which overwrites each field when the
 * JSON is non-null. Because mapping and emotes are arrays, equals and hashCode are written by hand
 * so that instances with equal array contents also compare and hash equal.
 */
package com.pelnoren.chunk.model.guess.song.teaching

import com.pelnoren.chunk.model.guess.VoiceChatRoomAsrConfigEntity
import com.pelnoren.chunk.model.room.IEntity

import java.util.ArrayList

import org.json.JSONObject

data class GuessSongTeachingEntity(var resourceUrl: String? = null,
                                   var mapping: Array<String>? = null,
                                   var subjects: List<GuessSongTeachingSubjectEntity>? = null,
                                   var asr: VoiceChatRoomAsrConfigEntity? = null,
                                   var asrCustomizationId: String? = null,
                                   var emotes: Array<Int>? = null) : IEntity {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        // With null JSON, the current field values are kept unchanged.
        jsonObject ?: return
        resourceUrl = jsonObject.optString("resourceUrl")
        mapping = jsonObject.optJSONArray("mapping")?.run {
            Array(length()) { optString(it) }
        }
        // After parsing, subjects is always a non-null list, which is empty when the "subjects"
        // array is absent.
        subjects = ArrayList<GuessSongTeachingSubjectEntity>().apply {
            jsonObject.optJSONArray("subjects")?.run {
                for (i in 0 until length())
                    add(GuessSongTeachingSubjectEntity(optJSONObject(i)))
            }
        }
        // An asr entity is always created, even when "asr" is missing, in which case null JSON is
        // passed to its constructor.
        asr = VoiceChatRoomAsrConfigEntity(jsonObject.optJSONObject("asr"))
        asrCustomizationId = jsonObject.optString("asrCustomizationId")
        emotes = jsonObject.optJSONArray("emotes")?.run {
            Array(length()) { optInt(it) }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Needs a non-blank URL, at least one subject and a non-empty mapping; asr,
        // asrCustomizationId and emotes are not checked.
        return !resourceUrl.isNullOrBlank() && !subjects.isNullOrEmpty() && mapping != null && mapping?.isNotEmpty() == true
    }

    constructor(jsonObject: JSONObject?) : this() {
        initSelf(jsonObject)
    }

    /**
     * Data class equality would compare arrays by reference; contentEquals compares them element
     * by element, so two separate ["a","b"] mapping arrays count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GuessSongTeachingEntity

        if (resourceUrl != other.resourceUrl) return false
        if (mapping != null) {
            if (other.mapping == null) return false
            if (!mapping.contentEquals(other.mapping)) return false
        } else if (other.mapping != null) return false
        if (subjects != other.subjects) return false
        if (asr != other.asr) return false
        if (asrCustomizationId != other.asrCustomizationId) return false
        if (emotes != null) {
            if (other.emotes == null) return false
            if (!emotes.contentEquals(other.emotes)) return false
        } else if (other.emotes != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = resourceUrl?.hashCode() ?: 0
        // contentHashCode matches the content-based equals, so equal entities land in the same
        // hash bucket.
        result = 31 * result + (mapping?.contentHashCode() ?: 0)
        result = 31 * result + (subjects?.hashCode() ?: 0)
        result = 31 * result + (asr?.hashCode() ?: 0)
        result = 31 * result + (asrCustomizationId?.hashCode() ?: 0)
        result = 31 * result + (emotes?.contentHashCode() ?: 0)
        return result
    }
}
