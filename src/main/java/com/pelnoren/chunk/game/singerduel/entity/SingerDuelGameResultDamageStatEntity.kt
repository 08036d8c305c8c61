/*
 * Splits end-of-game damage entries into red and blue lists and tags each entry with its team.
 * getAllPlayerList then merges the two lists into one fixed seat order.
 */
package com.pelnoren.chunk.game.singerduel.entity

import com.pelnoren.chunk.model.room.IEntity

import org.json.JSONObject

class SingerDuelGameResultDamageStatEntity : IEntity {

    var redPlayers: MutableList<SingerDuelGameTeamResultDamagePlayerEntity>? = null
    var bluePlayers: MutableList<SingerDuelGameTeamResultDamagePlayerEntity>? = null

    constructor()

    constructor(jsonObject: JSONObject?) {
        initSelf(jsonObject)
    }

    override fun clone(): Any {
        return super.clone() 
    }

    override fun initSelf(jsonObject: JSONObject?) {
        jsonObject?.let {

            it.optJSONArray("redPlayers")?.let { redArr ->
                if (redArr.length() > 0) {
                    // Each list is created only for a non-empty array, so a missing or empty array
                    // leaves the field null.
                    this.redPlayers = mutableListOf()
                    for (i in 0 until redArr.length()) {
                        this.redPlayers?.add(SingerDuelGameTeamResultDamagePlayerEntity(redArr.optJSONObject(i)).apply {
                            // Entries from the red array get team 1 and entries from the blue
                            // array get team 2.
                            this.team = 1
                        })
                    }
                }

            }

            it.optJSONArray("bluePlayers")?.let { blueArr ->
                if (blueArr.length() > 0) {
                    this.bluePlayers = mutableListOf()
                    for (i in 0 until blueArr.length()) {
                        this.bluePlayers?.add(SingerDuelGameTeamResultDamagePlayerEntity(blueArr.optJSONObject(i)).apply {
                            this.team = 2
                        })
                    }
                }

            }
        }
    }

    /**
     * Always true, so even an empty stat is accepted.
     */
    override fun assertSelfNonNull(): Boolean {
        return true
    }

    /**
     * Red entries are added before blue entries. The stable sort then orders them by the seat
     * order below.
     */
    fun getAllPlayerList(): List<SingerDuelGameTeamResultDamagePlayerEntity> {
        val all = mutableListOf<SingerDuelGameTeamResultDamagePlayerEntity>()
        redPlayers?.let { all.addAll(it) }
        bluePlayers?.let { all.addAll(it) }
        // Maps seatNo 1→0, 3→1, 2→2 and 4→3. For example, players with seats 2, 1, 4, 3 come out
        // as 1, 3, 2, 4.
        val seatOrder = listOf(1, 3, 2, 4).withIndex().associate { it.value to it.index }
        return all.sortedWith(compareBy {
            // Any other seatNo, including null, ranks last, and those entries keep their
            // red-then-blue order.
            seatOrder[it.seatNo] ?: Int.MAX_VALUE
        })
    }
}
