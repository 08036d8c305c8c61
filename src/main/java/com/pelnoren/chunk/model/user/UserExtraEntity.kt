/*
 * Holds a user's extra profile data: a bitmask of beginner flags and an optional medal wall
 * entity. An instance is filled from JSON through initSelf, from the Builder, or from a wall
 * alone. toJSONObject writes a shape that initSelf can read back. Both beginner queries test bits
 * of the same private flag field, and assertSelfNonNull reports only whether JSON or the Builder
 * filled the object.
 */
package com.pelnoren.chunk.model.user

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.model.room.IEntity

import kotlin.jvm.JvmStatic

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UserExtraEntity : IEntity, Cloneable {

    companion object {
        const val FLAG_IS_SONG_QUIZ_BEGINNER = 1 shl 0
        const val FLAG_IS_SINGER_DUEL_BEGINNER = 1 shl 1
        /**
         * Packs the two booleans into a mask; the song quiz bit is written as the literal 1, which
         * equals its flag, so both true gives 1 or 2 = 3.
         */
        @JvmStatic fun buildBeginnerFlags(isSongquizBeginner: Boolean, isSingerDuelBeginner: Boolean): Int {
            return (if (isSongquizBeginner) 1 else 0) or (if (isSingerDuelBeginner) FLAG_IS_SINGER_DUEL_BEGINNER else 0)
        }

    }

    public override fun clone(): Any {
        return super<IEntity>.clone()
    }

    var simpleMedalWallEntity: SimpleMedalWallEntity? = null
    private var _beginnerFlags = 0

    val isSongquizBeginner: Boolean
        get() {
            return hasFlag(FLAG_IS_SONG_QUIZ_BEGINNER)
        }

    val isSingerDuelBeginner: Boolean
        get() {
            return hasFlag(FLAG_IS_SINGER_DUEL_BEGINNER)
        }


    /**
     * Takes the Builder's flags as given and marks the entity initialised, so assertSelfNonNull
     * returns true even with no wall.
     */
    private constructor(builder: Builder) {
        simpleMedalWallEntity = builder.simpleMedalWallEntity
        _beginnerFlags = builder.holderBeginnerFlags
        _isInitialed = true
    }

    constructor(simple: SimpleMedalWallEntity?) {
        this.simpleMedalWallEntity = simple
    }

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    private var _isInitialed: Boolean = false
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            _isInitialed = true

            // The data may be nested under "userExt"; otherwise the object itself is used
            var extJsonObject: JSONObject? = if (jsonObject.has("userExt")) jsonObject.optJSONObject("userExt") else null
            val userExtJsonObj = extJsonObject ?: jsonObject

            _beginnerFlags = userExtJsonObj.optInt("beginnerFlags", 0)

            // A separate isSongquizBeginner value of 1 ORs bit 1 into beginnerFlags, so
            // beginnerFlags 2 with isSongquizBeginner 1 gives 3.
            if (userExtJsonObj.optInt("isSongquizBeginner", 0) == 1) {
                addFlag(FLAG_IS_SONG_QUIZ_BEGINNER)
            }

            val wallJsonObject = userExtJsonObj.optJSONObject("wall")
            if (wallJsonObject != null) {
                simpleMedalWallEntity = SimpleMedalWallEntity(wallJsonObject)
            }
            // A non-empty chatArea array overrides any wall parsed above, taking only its first
            // element.
            val chatAreaJsonObjArray = userExtJsonObj.optJSONArray("chatArea")
            if (chatAreaJsonObjArray != null && chatAreaJsonObjArray.length() != 0) {
                val wallItem = chatAreaJsonObjArray.optJSONObject(0)
                simpleMedalWallEntity = SimpleMedalWallEntity(wallItem)
            }
        } else {
            // A null object clears the flags and initialised state but keeps the current wall.
            _isInitialed = false
            _beginnerFlags = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return _isInitialed
    }

    @Throws(JSONException::class)
    fun toJSONObject(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("beginnerFlags", _beginnerFlags)
        jsonObject.put("isSongquizBeginner", if (isSongquizBeginner) 1 else 0)
        val wall = simpleMedalWallEntity

        if (wall != null) {
            val chatArr = JSONArray()
            // The wall is stored as a one-element chatArea array, never under wall, which matches
            // the chatArea branch of initSelf.
            chatArr.put(wall.toJson())
            jsonObject.put("chatArea", chatArr)
        }
        return jsonObject
    }

    private fun hasFlag(flag: Int): Boolean {
        // Parsed as (flag and _beginnerFlags) != 0 because infix and binds tighter than !=; flags
        // 3 with flag 2 gives 2, so true.
        return flag and _beginnerFlags != 0
    }

    private fun addFlag(flag: Int) {
        _beginnerFlags = _beginnerFlags or flag
    }

    class Builder {
        internal var simpleMedalWallEntity: SimpleMedalWallEntity? = null
        internal var holderBeginnerFlags: Int = 0

        fun setBeginnerFlags(flag: Int): Builder {
            holderBeginnerFlags = flag
            return this@Builder
        }

        fun setWall(simpleMedalWallEntity: SimpleMedalWallEntity?): Builder {
            this.simpleMedalWallEntity = simpleMedalWallEntity
            return this@Builder
        }

        fun build(): UserExtraEntity {
            return UserExtraEntity(this@Builder)
        }
    }

}
