/*
 * Tracks how often a subject was skipped and when the last skip happened, parsed from JSON. The
 * playId is never read from JSON, so callers must set it themselves before assertSelfNonNull can
 * pass. copy then carries all four values, including playId, into another instance.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessSongSubjectSkipEntity(jsonObject : JSONObject?) : IEntity {
    var playId = ""
    private var subjectId = 0
    private var skipNum = 0
    private var lastSkipTime = 0L

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        this.subjectId = jsonObject?.optInt("subjectId", 0) ?: 0
        this.skipNum = jsonObject?.optInt("skipNum", 0) ?: 0
        this.lastSkipTime = jsonObject?.optLong("lastSkipTime", 0) ?: 0
    }

    override fun assertSelfNonNull(): Boolean {
        // Requires a set playId, a non-zero subject, a non-negative skip count and a positive
        // timestamp, so a skipNum of zero still passes.
        return !(playId.isEmpty() || subjectId == 0 || skipNum < 0 || lastSkipTime <= 0)
    }

    fun subjectId(): Int {
        return subjectId
    }

    fun skipNum(): Int {
        return skipNum
    }

    fun lastSkipTime() : Long{
        return lastSkipTime
    }

    /**
     * Copies this entity's values into [sourceEntity], or into a new entity when it is null.
     */
    fun copy(sourceEntity : GuessSongSubjectSkipEntity?) : GuessSongSubjectSkipEntity {
        // A non-null argument is changed in place and returned as the same instance; with null, a
        // fresh entity built from null JSON is filled instead.
        return (sourceEntity ?: GuessSongSubjectSkipEntity(null)).apply {
            playId = this@GuessSongSubjectSkipEntity.playId
            subjectId = this@GuessSongSubjectSkipEntity.subjectId
            skipNum = this@GuessSongSubjectSkipEntity.skipNum
            lastSkipTime = this@GuessSongSubjectSkipEntity.lastSkipTime
        }
    }
}
