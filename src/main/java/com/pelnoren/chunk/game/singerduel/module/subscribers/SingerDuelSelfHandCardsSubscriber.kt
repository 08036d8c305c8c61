/*
 * Hand-card updates for the local player. This mirrors the other-seats contract, except that the
 * incremental callbacks add isInSeat and the sync callback carries no seat. The contract also
 * reports the selectable card-type filters and the current card selection. The selection report
 * carries the phase, its parameters, the hand, and the selected cards and target seat, both of
 * which may be null.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

interface SingerDuelSelfHandCardsSubscriber {
    fun onHandCardsSynced(@SingerDuelConfig.GameProcess process: Int, curCards: Array<SingerDuelCard>)
    /**
     * preCards and curCards are whole hands, while appendedCards holds only the cards that were
     * added.
     */
    fun onHandCardsAppended(@SingerDuelConfig.GameProcess process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>)
    fun onHandCardsRemoved(@SingerDuelConfig.GameProcess process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?)
    fun onHandCardsRemovedAndAppended(@SingerDuelConfig.GameProcess process: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?)
    /**
     * The filter array may be null, which implementers must treat separately from an empty array.
     */
    fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: IntArray?)
    /**
     * selectedCards and selectedSeat may each be null independently, so a seat can be chosen
     * before any card is, or the other way round.
     */
    fun onSelfSelectedCardsChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, handCards: Array<SingerDuelCard>, selectedCards: Array<SingerDuelCard>?, selectedSeat: SingerDuelSeatEntity?)
}
