/*
 * Listener contract for the local player's hand cards. It offers the same sync, removal, append
 * and combined callbacks as for other players. In addition, every delta states whether the player
 * holds a seat. Two further callbacks report the current card selection and the card-type filters
 * that limit which cards can be selected.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.card

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams

/**
 * @desc 本玩家手牌集合变化时通知接口
 */
interface SharkBiteSelfHandCardsSubscriber {
    /**
     * Unlike the delta callbacks, a sync carries no seat and no in-seat flag.
     */
    fun onHandCardsSynced(
        @SharkBiteConfig.GameProcess process: Int,
        curCards: Array<SharkBiteCard>
    )

    /**
     * The isInSeat flag says whether this player currently holds a seat.
     */
    fun onHandCardsRemoved(
        @SharkBiteConfig.GameProcess process: Int,
        isInSeat: Boolean,
        seat: SharkBiteSeatEntity,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        removedCards: Array<SharkBiteCard>,
        cardPlaying: SettlementProcessParams.CardPlayingParam?,
        swapCardParam: SettlementProcessParams.SwapCardParam?
    )

    /**
     * An append takes only a swap parameter, which may be null.
     */
    fun onHandCardsAppended(
        @SharkBiteConfig.GameProcess process: Int,
        isInSeat: Boolean,
        seat: SharkBiteSeatEntity,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        appendedCards: Array<SharkBiteCard>,
        swapCardParam: SettlementProcessParams.SwapCardParam?
    )

    /**
     * Both appended and removed cards come in one call, and both settlement parameters may be
     * null.
     */
    fun onHandCardsRemovedAndAppended(
        @SharkBiteConfig.GameProcess process: Int,
        isInSeat: Boolean,
        seat: SharkBiteSeatEntity,
        preCards: Array<SharkBiteCard>,
        curCards: Array<SharkBiteCard>,
        appendedCards: Array<SharkBiteCard>,
        removedCards: Array<SharkBiteCard>,
        cardPlaying: SettlementProcessParams.CardPlayingParam?,
        swapCardParam: SettlementProcessParams.SwapCardParam?
    )

    /**
     * The selected cards and the selected seat may each be null, while the full hand is passed
     * alongside as a non-null array.
     */
    fun onSelfSelectedCardsChanged(
        @SharkBiteConfig.GameProcess process: Int,
        processParams: SharkBiteProcessParam,
        handCards: Array<SharkBiteCard>,
        selectedCards: Array<SharkBiteCard>?,
        selectedSeat: SharkBiteSeatEntity?
    )

    /**
     * The filters are card type names; a null array is allowed.
     */
    fun onHandCardsSelectableTypeFiltersChanged(selectableCardTypeFilters: Array<String>?)
}
