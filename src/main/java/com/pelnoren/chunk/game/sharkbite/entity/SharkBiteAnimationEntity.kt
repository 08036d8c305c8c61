/*
 * Holds the timestamps of one animation: its start, its end, and when the round owner is expected
 * to act. They are read from JSON at construction and can be re-read through initSelf.
 * getRemainTime returns end minus start, so it does not depend on the current time.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteAnimationEntity(jsonObject: JSONObject?) : IEntity, Cloneable {

    /**
     * 动画开始时间戳
     */
    var startTime: Long = 0L
        private set
    /**
     * 动画结束时间戳
     */
    var endTime: Long = 0L
        private set
    /**
     * 轮到该轮次所属用户操作的预期时间戳
     */
    var roundUserEndTime: Long = 0L
        private set

    /**
     * 获取动画剩余时间
     */
    fun getRemainTime(): Long = this.endTime - this.startTime

    init {
        initSelf(jsonObject)
    }

    /**
     * Missing keys read as 0 through optLong, and null input resets all three timestamps to 0.
     */
    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            this.startTime = jsonObject.optLong("startTime")
            this.endTime = jsonObject.optLong("endTime")
            this.roundUserEndTime = jsonObject.optLong("roundUserEndTime")
        } else {
            this.startTime = 0L
            this.endTime = 0L
            this.roundUserEndTime = 0L
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Passes only when start is at least 1 and not after end. Start 1000 with end 4000 passes;
        // start 0 fails, and start 5000 with end 4000 fails.
        return this.startTime in 1..this.endTime
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
