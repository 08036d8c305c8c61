/*
 * Holds mutable per-player duel state: the team, whether seated, the seat, the cards being
 * selected, two hand-card type filters, a selected seat and an obsolete flag.
 */
package com.pelnoren.chunk.game.singerduel.module

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

import java.util.concurrent.LinkedBlockingQueue

class SelfStatusRecord(@SingerDuelConfig.Team var team : Int, var isInSeat: Boolean) {
    var seat : SingerDuelSeatEntity? = null
    /**
     * Null until assigned; a LinkedBlockingQueue lets several threads add and take cards at once.
     */
    var selectingCards: LinkedBlockingQueue<SingerDuelCard>? = null
    var selectableHandCardsTypeFilter: IntArray? = null
    var processSelectableHandCardsTypeFilter: IntArray? = null
    var selectingSeat : SingerDuelSeatEntity? = null
    var isObsoleted : Boolean = false
}
