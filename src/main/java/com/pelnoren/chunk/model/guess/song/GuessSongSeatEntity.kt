/*
 * Parses a seat assignment, a user id and a seat number, from JSON; null input or missing keys
 * leave both at zero.
 */
package com.pelnoren.chunk.model.guess.song

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * @Description 猜唱歌游戏座位数目实体对象
 */
class GuessSongSeatEntity(jsonObject: JSONObject?) : IEntity {

    private var userId = 0

    private var seatNo = 0

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        userId = jsonObject?.optInt("userId", 0) ?: 0
        seatNo = jsonObject?.optInt("seatNo", 0) ?: 0
    }

    /**
     * Valid only with a non-zero userId and a seat number of at least one, so an entity built from
     * null JSON fails this check.
     */
    override fun assertSelfNonNull(): Boolean {
        return !(userId == 0 || seatNo <= 0)
    }

    fun userId(): Int {
        return userId
    }

    fun seatNo(): Int {
        return seatNo
    }
}
