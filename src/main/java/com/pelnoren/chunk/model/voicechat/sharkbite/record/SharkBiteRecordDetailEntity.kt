/*
 * Holds one player's result within a single shark-bite game: the player, winner and runaway flags,
 * and a tooth count. The tooth count also serves as the validity marker.
 */
package com.pelnoren.chunk.model.voicechat.sharkbite.record

import com.pelnoren.chunk.model.room.IEntity
import com.pelnoren.chunk.model.voicechat.sharkbite.SharkBitePlayerEntity
import org.json.JSONObject

/**
 * 游戏详细记录数据
 */
class SharkBiteRecordDetailEntity(jsonObject: JSONObject?) : IEntity {

    var user: SharkBitePlayerEntity? = null
        private set
    /**是否是胜利者。1是，0否。默认0*/
    var isWinner = false
        private set
    /**是否是逃跑者。1是，0否。默认0*/
    var isRunaway = false
        private set
    /**玩家当前轮牙齿个数。
     * toothNum<0,无该玩家当前轮游戏数据*/
    var toothNum = 0
        private set

    init {
        initSelf(jsonObject)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()!!
    }

    override fun initSelf(jsonObject: JSONObject?) {
        if (null != jsonObject) {
            // The player is kept only when SharkBitePlayerEntity's own check passes; otherwise
            // user stays null.
            user = SharkBitePlayerEntity(jsonObject.optJSONObject("user"))
                .takeIf { it.assertSelfNonNull() }
            // Only the exact value 1 counts, so 2 or -1 both give false.
            isWinner = 1 == jsonObject.optInt("isWinner", 0)
            isRunaway = 1 == jsonObject.optInt("isRunaway", 0)
            // A missing key gives 0, which still passes the check; only an explicit negative value
            // such as -2 fails.
            toothNum = jsonObject.optInt("toothNum", 0)
        } else {
            user = null
            isWinner = false
            isRunaway = false
            // With -1, assertSelfNonNull fails, so SharkBiteRecordEntity drops a detail built from
            // null.
            toothNum = -1
        }
    }

    override fun assertSelfNonNull() = toothNum >= 0

}
