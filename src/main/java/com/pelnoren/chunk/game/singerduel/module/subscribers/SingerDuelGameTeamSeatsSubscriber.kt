/*
 * Delivers the whole current seat array of one team, identified by a SingerDuelConfig.Team
 * constant, whenever those seats change.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

interface SingerDuelGameTeamSeatsSubscriber {
    fun onSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>)
}
