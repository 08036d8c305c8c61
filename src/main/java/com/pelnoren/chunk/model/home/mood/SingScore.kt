/*
 * Holds one singing score parsed from JSON and passed between Android components as a Parcelable.
 * Every constructor runs the JSON constructor first, so the field defaults and initSelf apply
 * before anything else. The score/level and Parcel constructors then overwrite fields. initSelf
 * builds the skills list from SkillsEntity objects and resets any sub-score text that
 * CommonUtils.isDoubleOrFloat rejects to "0". writeToParcel and the Parcel constructor must keep
 * one field order.
 */
package com.pelnoren.chunk.model.home.mood

import android.os.Parcel
import android.os.Parcelable
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

/**
 * 演唱评分
 */
class SingScore : IEntity, Parcelable {

    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Stays null unless it is set. initSelf stores optInt, which gives 0 for a missing key, so
     * assertSelfNonNull then reports false.
     */
    var score: Int? = null
    //评分等级
    var level: String? = null
    //用户音准评分
    var intonation: String? = "0"
    //用户气息评分
    var breath: String? = "0"
    //用户节奏评分
    var rhythm: String? = "0"
    //是否领唱
    var leading: Int? = 0
    //歌曲持有的技巧
    var skills: ArrayList<SkillsEntity>? = null

    /**
     * Recomputed from level on every read, so it follows any later change to level.
     */
    val scoreDrawable: Int
        get() = ScoreLevel.toScoreLevel(level).drawable

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    /**
     * Passing null to the JSON constructor skips parsing, so intonation, breath and rhythm keep
     * "0" and skills stays null.
     */
    constructor(score: Int?, level: String?) : this(null as JSONObject?) {
        this.score = score
        this.level = level
    }

    constructor(parcel: Parcel) : this(null as JSONObject?) {
        score = parcel.readValue(Int::class.java.classLoader) as? Int
        level = parcel.readString()
        intonation = parcel.readString()
        breath = parcel.readString()
        rhythm = parcel.readString()
        skills = parcel.createTypedArrayList(SkillsEntity.CREATOR)
        leading = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            this.score = jsonObject.optInt("score")
            this.level = jsonObject.optString("level")
            this.intonation = jsonObject.optString("intonation", "0")
            this.breath = jsonObject.optString("breath", "0")
            this.rhythm = jsonObject.optString("rhythm", "0")
            this.leading = jsonObject.optInt("leading", 0)

            // skills is replaced only when the key holds an array; otherwise any earlier list is
            // kept. Array entries that are not objects are skipped.
            val array = jsonObject.optJSONArray("skills")
            if (array != null) {
                val skillsList = ArrayList<SkillsEntity>()
                skills = skillsList

                val len = array.length()
                for (i in 0 until len) {
                    val obj = array.optJSONObject(i)
                    if (obj != null) {
                        skillsList.add(SkillsEntity(obj))
                    }
                }
            }

            // Runs after parsing, so a sub-score text the check rejects becomes "0" before any
            // caller reads it.
            if (!CommonUtils.isDoubleOrFloat(intonation)) {
                intonation = "0"
            }
            if (!CommonUtils.isDoubleOrFloat(breath)) {
                breath = "0"
            }
            if (!CommonUtils.isDoubleOrFloat(rhythm)) {
                rhythm = "0"
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        val score = this.score
        return score != null && score > 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written in the same order the Parcel constructor reads the fields.
        dest.writeValue(score)
        dest.writeString(level)
        dest.writeString(intonation)
        dest.writeString(breath)
        dest.writeString(rhythm)
        // A null skills list comes back as null through writeTypedList and createTypedArrayList.
        dest.writeTypedList(skills)
        dest.writeValue(leading)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SingScore> = object : Parcelable.Creator<SingScore> {
            // Reads every field through the Parcel constructor, in the same order writeToParcel writes them.
            override fun createFromParcel(source: Parcel): SingScore = SingScore(source)

            override fun newArray(size: Int): Array<SingScore?> = arrayOfNulls(size)
        }
    }
}
