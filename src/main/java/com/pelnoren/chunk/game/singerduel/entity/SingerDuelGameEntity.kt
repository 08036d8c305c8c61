/*
 * Parses a full game snapshot: identifiers, turn, whose round it is, the pipeline and the player
 * list, with the pipeline and players built by their own entity classes. A snapshot is valid only
 * with a playId and at least one player. The no-arg constructor leaves every field at its default.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONArray
import org.json.JSONObject

/**
 * 歌手对战游戏Entity
 *  游戏信息(管子里，游戏玩家）
 */
class SingerDuelGameEntity : IEntity {
    constructor()

    constructor(jonsObj: JSONObject?) : this() {
        initSelf(jonsObj)
    }

    /**playId*/
    var playId: String? = null
        private set

    /**msgSeq*/
    var msgSeq: Int = -1
        private set

    /**游戏轮次*/
    var turn = 0
        private set

    /**回合人的座位号*/
    var roundUserSeatIndex: Int = 0
        private set

    /**游戏管子*/
    var pipelineInfo: SingerDuelGamePipelineEntity? = null
        private set

    /**玩家信息*/
    var players: Array<SingerDuelGamePlayerEntity>? = null
        private set

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {
            // optString returns an empty string rather than null for a missing key, so playId
            // stays null only when the JSON is null or initSelf never ran.
            playId = it.optString("playId")
            // A missing msgSeq reads as 0, not as the -1 default.
            msgSeq = it.optInt("msgSeq")
            turn = it.optInt("turn")
            roundUserSeatIndex = it.optInt("roundUserSeatNo") - 1

            // Built even when pipelineInfo is absent, in which case that entity holds no cards.
            pipelineInfo = SingerDuelGamePipelineEntity(it.optJSONObject("pipelineInfo"))

            // Cleared first, so a re-parse without players does not keep the previous list.
            players = null
            // This local name shadows the property. A missing array exits the outer let and leaves
            // players null.
            val players: JSONArray = it.optJSONArray("players") ?: return@let
            players.let { playerJonsArr ->
                val size = playerJonsArr.length()
                // An empty array also leaves players null, which fails assertSelfNonNull.
                if (size <= 0) {
                    return@let
                }
                val temp = ArrayList<SingerDuelGamePlayerEntity>()
                for (i in 0 until size) {
                    val player = SingerDuelGamePlayerEntity(playerJonsArr.optJSONObject(i))
                    temp.add(player)
                }
                // Written through this to reach the property rather than the local JSONArray.
                this.players = temp.toTypedArray()
            }
        }
    }

    override fun assertSelfNonNull(): Boolean {
        if (playId == null) return false
        if (players.isNullOrEmpty()) return false
        return true
    }

}
