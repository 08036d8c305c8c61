/*
 * Tells listeners the local player's team, whether that player is seated, and the seat, which may
 * be null. It also separately reports whether the player's seat has been eliminated.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

interface SingerDuelSelfIdentitySubscriber {
    fun onSelfIdentityChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?)
    fun onSelfSeatEliminatedStatusChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, isEliminated: Boolean)
}
