/*
 * Holds a player's guess-and-draw summary totals, which a caller fills through initSelf.
 */
package com.pelnoren.chunk.model.voicechat.guessdraw.history

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class GuessDrawHistoryInfoEntity: IEntity {
    /**
     * 默契次数
     */
    var tacitCount: Int? = 0
        private set

    /**
     * 总得分
     */
    var totalScore: Int? = 0
        private set

    /**
     * 冠军次数
     */
    var championCount: Int? = 0
        private set


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // Each count comes from optInt, so a missing key, or a value that cannot be read as a
            // number, becomes 0.
            tacitCount = jsonObject.optInt("tacitCount", 0)
            totalScore = jsonObject.optInt("totalScore", 0)
            championCount = jsonObject.optInt("championCount", 0)
        } else {
            // Null input clears all three counts, so assertSelfNonNull fails. Before any initSelf
            // call, the 0 defaults make it pass.
            tacitCount = null
            totalScore = null
            championCount = null
        }
    }

    override fun assertSelfNonNull(): Boolean {
        return tacitCount != null && totalScore != null && championCount != null
    }
}
