/*
 * Internal listener for the game module, reporting game start, system-automated tooth diagnosis,
 * tooth extraction and card snatching, cleanup of run-away users, seat obsolescence, and outgoing
 * RTC data packs.
 */
package com.pelnoren.chunk.game.sharkbite.module.subscribers

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.model.room.BaseUserEntity

interface SharkBiteGameModuleInnerListener {
    /**
     * 游戏开始
     */
    fun onGameStarted()

    /**
     * Each automated callback takes a SharkBiteConfig.AutoManage value plus nullable users.
     */
    fun onSystemAutomateDiagnosticTooth(
        @SharkBiteConfig.AutoManage automate: Int,
        diagnosticUser: BaseUserEntity?
    )

    fun onSystemAutomateExtractTooth(
        @SharkBiteConfig.AutoManage automate: Int,
        extractedUser: BaseUserEntity?
    )

    fun onSystemAutomateSnatchedCard(
        @SharkBiteConfig.AutoManage automate: Int,
        snatchedUser: BaseUserEntity?,
        beSnatchedUser: BaseUserEntity?
    )

    fun onClearedRunAwayUsers()

    // onSeatObsoleted时，需要做的事
    fun onSeatObsoleted()

    /**
     * The data pack may be null.
     */
    fun onSendRtcMessage(dataPack: ByteArray?)
}
