/*
 * Hand-card updates for seats other than the local player's. A full sync passes only the seat's
 * current cards. Incremental updates pass the hand before and after the change, plus the cards
 * appended, removed, or both. The removal variants also carry an optional CardPlaying entry, and a
 * snatch is reported by the card and the two seat indexes involved.
 */
package com.pelnoren.chunk.game.singerduel.module.subscribers

import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.CardProcessParams

interface SingerDuelOthersHandCardsSubscriber {
    fun onHandCardsSynced(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, curCards: Array<SingerDuelCard>)
    fun onHandCardsAppended(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>)
    /**
     * cardPlaying may be null, so implementers must handle removals that carry no CardPlaying
     * entry.
     */
    fun onHandCardsRemoved(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?)
    fun onHandCardsRemovedAndAppended(@SingerDuelConfig.GameProcess process: Int, seat: SingerDuelSeatEntity, preCards: Array<SingerDuelCard>, curCards: Array<SingerDuelCard>, appendedCards: Array<SingerDuelCard>, removedCards: Array<SingerDuelCard>, cardPlaying: CardProcessParams.CardPlaying?)
    /**
     * Identifies seats by index rather than by SingerDuelSeatEntity, unlike the other callbacks
     * here.
     */
    fun onHandCardsSnatched(card: SingerDuelCard, snatchedSeatIndex: Int, beSnatchedSeatIndex: Int)
}
