/*
 * Holds a player's guess-game profile, filled from a JSON object by initSelf, which the
 * constructor calls. The profile covers HP totals, the HP cap and next recovery time, plus match,
 * MVP and correct-answer counts and the win rate.
 */
package com.pelnoren.chunk.model.guess.history

import com.pelnoren.chunk.model.room.IEntity
import org.json.JSONObject

class GuessUserEntity(jsonObject: JSONObject?) : IEntity {

    /**
     * HP免费总量
     */
    var hpFree: Int? = null
        private set

    /**
     * HP购买总量
     */
    var hpPurchased: Int? = null
        private set

    /**
     * HP免费上限
     */
    var hpFreeMax: Int? = null
        private set

    /**
     * 猜歌完成场次
     */
    var playNum: Int? = null
        private set

    /**
     * MVP场次
     */
    var mvpNum: Int? = null
        private set

    /**
     * 题目答对总数
     */
    var correctNum: Int? = null
        private set

    /**
     * 胜率
     */
    var winRate: Int? = null
        private set

    /**
     * 下次HP回复时间
     */
    var hpRecoverTime: String? = null
        private set

    init {
        initSelf(jsonObject)
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        this.hpFree = jsonObject?.optInt("hpFree")
        this.hpPurchased = jsonObject?.optInt("hpPurchased")
        this.hpFreeMax = jsonObject?.optInt("hpFreeMax")
        this.playNum = jsonObject?.optInt("playNum")
        this.mvpNum = jsonObject?.optInt("mvpNum")
        this.correctNum = jsonObject?.optInt("correctNum")
        this.winRate = jsonObject?.optInt("winRate")
        // optInt and optString supply defaults for missing keys, so every field here is null only
        // when jsonObject is null.
        this.hpRecoverTime = jsonObject?.optString("hpRecoverTime")
    }

    /**
     * Always true, so a profile counts as complete even when it was built from a null object and
     * every field is null.
     */
    override fun assertSelfNonNull(): Boolean = true
}
