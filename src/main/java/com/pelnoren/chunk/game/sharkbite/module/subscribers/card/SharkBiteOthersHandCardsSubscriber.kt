/*
 * Listener contract for hand-card changes of players other than the local one. A change arrives as
 * a full sync, a removal, an append, or both together. Each of these carries the game process, the
 * seat and the current cards. The delta callbacks also carry the cards before the change and the
 * delta itself. A snatch is reported by seat indices rather than seat entities.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.card

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams

/**
 * @desc 除本玩家外其他人手牌集合变化时通知接口
 */
interface SharkBiteOthersHandCardsSubscriber {
    /**
     * A sync gives only the current cards, with no earlier state or delta.
     */
    fun onHandCardsSynced(
        @SharkBiteConfig.GameProcess process: Int,
        seat: SharkBiteSeatEntity,
        curCards: Array<SharkBiteCard>
    )

    /**
     * Either settlement parameter may be null.
     */
    fun onHandCardsRemoved(
        @SharkBiteConfig.GameProcess process: Int,
        seat: SharkBiteSeatEntity,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        removedCards: Array<SharkBiteCard>,
        cardPlaying: SettlementProcessParams.CardPlayingParam?,
        swapCardParam: SettlementProcessParams.SwapCardParam?
    )

    /**
     * An append carries only a swap parameter, never a card-playing one.
     */
    fun onHandCardsAppended(
        @SharkBiteConfig.GameProcess process: Int,
        seat: SharkBiteSeatEntity,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        appendedCards: Array<SharkBiteCard>,
        swapCardParam: SettlementProcessParams.SwapCardParam?
    )

    /**
     * Both deltas arrive in one call, with preCards and curCards spanning the whole change.
     */
    fun onHandCardsRemovedAndAppended(
        @SharkBiteConfig.GameProcess process: Int,
        seat: SharkBiteSeatEntity,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        appendedCards: Array<SharkBiteCard>,
        removedCards: Array<SharkBiteCard>,
        cardPlaying: SettlementProcessParams.CardPlayingParam?,
        swapCard: SettlementProcessParams.SwapCardParam?
    )

    /**
     * Seat indices are given instead of seat entities.
     */
    fun onHandCardsSnatched(
        card: SharkBiteCard,
        snatchedSeatIndex: Int,
        beSnatchedSeatIndex: Int
    )
}
