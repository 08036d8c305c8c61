/*
 * Callbacks that report how a card being settled plays out for one or more seats. The outcomes are
 * a seat made obsolete, a skipped play, a PK sing starting, a finished sing with its result and
 * score, a seat dying, and a snippet selection timing out. Most of them carry start and end times
 * in milliseconds that bound that settlement step. The finished-sing callback also carries room,
 * play and pipeline identifiers, and the snippet it carries may be null.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

interface SingerDuelCardSettlementResultSubscriber {
    fun onSeatObsoleted(settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long)

    fun onSkipPlayCard(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long)
    fun onPKCardSingStarted(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long)
    /**
     * settlementSeats is an array, so one finished sing can settle several seats at once.
     * singResult takes SingerDuelConfig.SingResult constants.
     */
    fun onSingFinished(
        roomId: String?,
        playId: String?,
        pipelineId: Int,
        inSettlementCard: SingerDuelCard,
        settlementSeats: Array<SingerDuelSeatEntity>,
        snippet: SingerDuelGameSelectSongPartEntity?,
        @SingerDuelConfig.SingResult singResult: Int,
        singScore: Int,
        pkFinished: Int,
        startTimeMillis: Long,
        endTimeMillis: Long)

    /**
     * Unlike its siblings, this callback carries neither the settled card nor any timestamps.
     */
    fun onSeatDying(
        settlementSeat: SingerDuelSeatEntity
    )

    fun onSelectSnippedTimeout(inSettlementCard: SingerDuelCard, settlementSeats: Array<SingerDuelSeatEntity>, startTimeMillis: Long, endTimeMillis: Long)
}
