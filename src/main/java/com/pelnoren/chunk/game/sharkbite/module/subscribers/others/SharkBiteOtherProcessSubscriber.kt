/*
 * Collects miscellaneous game events: a card played outside process time, mismatched players, a
 * change in the waiting-escape state, and round start.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.others

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

/**
 * @desc 其他行为接口
 */
interface SharkBiteOtherProcessSubscriber {
    fun onCardPlayedOutOfGameProcessTime(playedCard: SharkBiteCard)

    fun onPlayersMismatched()

    fun onWaitingEscapeStateChanged(isWaitingEscape: Boolean)

    /**
     * Round start gives the acting seat plus the process start and end times in milliseconds.
     */
    fun onRoundStart(
        roundSeat: SharkBiteSeatEntity,
        processStartTimeMillis: Long,
        processEndTimeMillis: Long
    )
}
