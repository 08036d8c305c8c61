/*
 * Holds the state of one settlement step in a shark bite play, identified by playId and
 * pipelineId. The settlementProcess code picks which of the nullable param fields is current, and
 * the currentPlayingSeat getter reads the seat from that param alone. Callers set
 * settlementProcess and fill the matching param, then read the acting seat back through
 * currentPlayingSeat.
 */
package com.pelnoren.chunk.game.sharkbite.entity.process.settlement

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

/**
 * desc: 正在结算的信息实体类
 */
class SharkBiteSettlementProcessParam(
        val playId: String? = SharkBiteConfig.Game.NO_PLAY_ID,
        val pipelineId: Int = SharkBiteConfig.Game.NO_PIPELINE_ID,
        @SharkBiteConfig.SettlementProcess var settlementProcess: Int = SharkBiteConfig.SettlementProcess.NOT_INITIAL,
        @SharkBiteConfig.Direction var direction: Int = 0
) {

    /**
     * Each param field belongs to one settlement step. Only the field that matches
     * settlementProcess is read for the seat, so a leftover value in another field does not change
     * the result.
     */
    var playingCardParam: SettlementProcessParams.CardPlayingParam? = null
    var waitingPlayOrExtractToothParam: SettlementProcessParams.WaitingPlayOrExtractToothParam? = null
    var diagnosticToothParam: SettlementProcessParams.DiagnosticToothParam? = null
    var snatchCardParam: SettlementProcessParams.SnatchCardParam? = null

    var diagnosticResultParam: SettlementProcessParams.DiagnosticResultParam? = null
    var snatchResultParam: SettlementProcessParams.SnatchResultParam? = null
    var extractToothResultParam: SettlementProcessParams.ExtractToothResultParam? = null
    var waitingEscapeParam: SettlementProcessParams.WaitingEscapeParam? = null

    var sharkBittenParam: SettlementProcessParams.SharkBittenParam? = null

    var swapCardParam: SettlementProcessParams.SwapCardParam? = null

    // The stored value is not read back; the seat is derived from the current settlement process.
    var currentPlayingSeat: SharkBiteSeatEntity? = null
        get() {
            // Example: with settlementProcess 5 the seat comes from snatchCardParam.snatchSeat. If
            // that param is null, the result is null. Any code outside 1 to 10 also gives null.
            return when (settlementProcess) {
                1 -> waitingPlayOrExtractToothParam?.processSeat
                2 -> playingCardParam?.playedSeat
                3 -> diagnosticToothParam?.diagnosticToothSeat
                4 -> diagnosticResultParam?.diagnosticSeat
                5 -> snatchCardParam?.snatchSeat
                6 -> snatchResultParam?.snatchedSeat
                7 -> swapCardParam?.swapSeat
                9 -> waitingEscapeParam?.extractedSeat
                8 -> extractToothResultParam?.extractToothSeat
                10 -> sharkBittenParam?.obsoletedSeat
                else -> null
            }
        }

    /**
     * Only some param fields are printed. swapCardParam, diagnosticToothParam, waitingEscapeParam
     * and sharkBittenParam are left out of this text.
     */
    override fun toString(): String {
        return "SharkBiteSettlementProcessParam[playId:$playId,pipelineId:$pipelineId,roundSeatNo:roundSeatNo, settlementProcess:$settlementProcess, direction:$direction,leftBittenNum:leftBittenNum_playingCardParam:$playingCardParam, _preparePlayParam:$waitingPlayOrExtractToothParam, _prepareSnatchCardParam:$snatchCardParam, _diagnosticResultParam:$diagnosticResultParam,_snatchResultParam:$snatchResultParam, _toothResultParam:$extractToothResultParam]"
    }
}
