/*
 * Groups three mutable state holders: the current game process (active seat, last card,
 * parameters, start time), the local player's status, and the sync state of a snatch-card action.
 * All fields are plain vars with no locking, and the nullable ones start as null.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteLatestCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import java.util.concurrent.LinkedBlockingQueue

internal interface SharkBiteGameModuleRecords {

    class GameProcessRecord {
        var curProcessSeat: SharkBiteSeatEntity? = null
        var lastCard: SharkBiteLatestCardEntity? = null
        /**
         * Non-null from construction, built with the string "none" and several -1 arguments, so
         * readers never need a null check on processParams.
         */
        var processParams: SharkBiteProcessParam = SharkBiteProcessParam(null, "none", -1, 0, 0,
                -1, -1, -1, null)
        /**
         * Holds -1 until a start time is assigned.
         */
        var gameStartedTimeMillis: Long = -1
    }

    class SelfStatusRecord constructor(var isInSeat: Boolean) {
        var seat: SharkBiteSeatEntity? = null
        var selectingSeat: SharkBiteSeatEntity? = null
        var selectableHandCardsTypeFilter: Array<String>? = null
        var processSelectableHandCardsTypeFilter: Array<String>? = null
        var selectingCards: LinkedBlockingQueue<SharkBiteCard>? = null
        var isObsoleted: Boolean = false
        var userOutedPlayerEntity: SharkBiteOutedPlayerEntity? = null
    }

    class SnatchCardSynRecord {
        var playId: String? = null
        var snatchCardId: Int? = null
        var selectedCardId: Int? = null
        var lastUpdateTime: Long? = null

        /**
         * Resets all four fields to null so the same instance can be reused instead of replaced.
         */
        fun clear() {
            playId = null
            snatchCardId = null
            selectedCardId = null
            lastUpdateTime = null
        }
    }

}
