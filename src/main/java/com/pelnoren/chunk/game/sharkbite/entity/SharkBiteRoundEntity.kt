/*
 * Identifies whose turn it is, as a zero-based seat, together with the current pipeline id.
 */
package com.pelnoren.chunk.game.sharkbite.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SharkBiteRoundEntity(jsonObject: JSONObject?) : IEntity, Cloneable {

    /**
     * 当前轮的玩家座位号
     */
    var seatIndex: Int = -1
        private set
    /**
     * 流程id
     */
    var pipelineId: Int = 0
        private set

    init {
        initSelf(jsonObject)
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // seatNo 4 becomes seatIndex 3; a missing seatNo gives -1.
            this.seatIndex = jsonObject.optInt("seatNo") - 1
            this.pipelineId = jsonObject.optInt("pipelineId")
        } else {
            this.seatIndex = -1
            this.pipelineId = 0
        }
    }

    override fun assertSelfNonNull(): Boolean {
        // Needs a seat and a nonzero pipelineId; a missing pipelineId reads 0 and fails.
        return this.seatIndex > -1 && this.pipelineId != 0
    }

    public override fun clone(): Any = super<IEntity>.clone()
}
