/*
 * Receives snatch-card sync info; the update time and both card ids are nullable.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers.card

interface SharkBiteSnatchCardSynSubscriber {
    fun onReceivedSnatchCardSynInfo(
        updateTime: Long?,
        snatchCardId: Int?,
        currentSelectedCardId: Int?
    )
}
