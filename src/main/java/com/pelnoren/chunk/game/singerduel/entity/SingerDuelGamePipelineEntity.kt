/*
 * Holds one pipeline's id and the details of its first and last card, parsed from JSON. Each card
 * detail is kept only when it validates; otherwise the slot is null. Null JSON clears both cards
 * but keeps the previous pipelineId. assertSelfNonNull always returns true, so emptiness shows
 * only in the null card slots.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

/**
 * 游戏管子Entity
 */
class SingerDuelGamePipelineEntity : IEntity {

    /**
     * Leaves the id at 0 and both cards null.
     */
    constructor()

    constructor(jonsObj: JSONObject?) : this() {
        initSelf(jonsObj)
    }

    /**管子Id*/
    var pipelineId: Int = 0

    /**头管牌信息*/
    var firstCard: SingerDuelGameCardDetailEntity? = null

    /**尾管牌信息*/
    var lastCard: SingerDuelGameCardDetailEntity? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            pipelineId = it.optInt("pipelineId")
            // A detail with no card, a card type of 0 or no seat is dropped to null here rather
            // than kept half-filled.
            firstCard = SingerDuelGameCardDetailEntity(it.optJSONObject("firstCard")).takeIf { entity ->
                entity.assertSelfNonNull()
            }
            lastCard = SingerDuelGameCardDetailEntity(it.optJSONObject("lastCard")).takeIf { entity ->
                entity.assertSelfNonNull()
            }
        } ?: let {
            firstCard = null
            lastCard = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return true
    }

}
