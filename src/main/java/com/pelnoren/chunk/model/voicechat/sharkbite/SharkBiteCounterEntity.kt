/*
 * Reads the play, win and toothNum counts from a JSON object, using -1 for any missing field or
 * for a null object, so assertSelfNonNull passes only when all three were present and
 * non-negative.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteCounterEntity(jsonObject: JSONObject?) : IEntity {

    var play: Int = -1
        private set
    var win: Int = -1
        private set
    var toothNum: Int = -1
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            play = jsonObject.optInt("play", -1)
            win = jsonObject.optInt("win", -1)
            toothNum = jsonObject.optInt("toothNum", -1)
        } else {
            play = -1
            win = -1
            toothNum = -1
        }
    }

    /**
     * A count of 0 passes; only the -1 default or another negative value fails.
     */
    override fun assertSelfNonNull(): Boolean {
        return play >= 0 && win >= 0 && toothNum >= 0
    }
}
