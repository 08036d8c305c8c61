/*
 * Holds the parameter types for the sub-steps of settlement during play: a card being played,
 * waiting to play or pull a tooth, diagnostic cards and their results, snatching and swapping
 * cards, tooth pulling results, waiting to escape, and the shark biting. Each holder carries a
 * start and end time plus the seats involved. Several also carry an AutoManage automate value or a
 * sharkRotation float array. Only ExtractToothResultParam.isLastTooth and
 * WaitingEscapeParam.extractToothResult are vars and can be changed after construction; every
 * other property is read-only.
 */
package com.pelnoren.chunk.game.sharkbite.entity.process.settlement

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteCardEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteDiagnosticEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteTeethResultEntity

/**
 * Serves only as a namespace with no members of its own. Nullable fields such as targetSeat,
 * beSwapSeat, card, guideLocation, diagnostic, obsoletedSeat and outedPlayer may be absent for a
 * given step, so readers must handle null.
 */
interface SettlementProcessParams {
    //卡牌出牌中流程参数
    class CardPlayingParam(val startTime: Long, val endTime: Long, val curCard: SharkBiteCard, val playedSeat: SharkBiteSeatEntity, val targetSeat: SharkBiteSeatEntity?)

    //等待出牌或者是拔牙流程参数
    class WaitingPlayOrExtractToothParam(val startTime: Long, val endTime: Long, val processSeat: SharkBiteSeatEntity, val extractToothNum: Int, val extractGuidePosition: Int, val guideLocation: FloatArray?, val diagnostic: Array<SharkBiteDiagnosticEntity>?)

    //透视卡流程参数
    class DiagnosticToothParam(val startTime: Long, val endTime: Long, val diagnosticToothSeat: SharkBiteSeatEntity, val diagnosticToothCount: Int)

    //诊断结果流程参数
    class DiagnosticResultParam(val startTime: Long,
            val endTime: Long, val diagnosticSeat: SharkBiteSeatEntity,
            val diagnosticResults: Array<SharkBiteDiagnosticEntity>, @SharkBiteConfig.AutoManage val automate: Int,
            val sharkRotation: FloatArray?)

    //抢牌流程参数
    class SnatchCardParam(val startTime: Long, val endTime: Long, val snatchCardId: Int, val snatchSeat: SharkBiteSeatEntity, val beSnatchSeat: SharkBiteSeatEntity, val preparedCards: Array<SharkBiteCard>)

    //牌抢夺结果流程参数
    class SnatchResultParam(val startTime: Long, val endTime: Long, val snatchedSeat: SharkBiteSeatEntity, val beSnatchedSeat: SharkBiteSeatEntity, val snatchedCard: SharkBiteCard, @SharkBiteConfig.AutoManage val automate: Int, val card: SharkBiteCardEntity?)

    //牌交换流程参数
    class SwapCardParam(val startTime: Long, val endTime: Long, val swapSeat: SharkBiteSeatEntity, val beSwapSeat: SharkBiteSeatEntity?)

    //拔牙结果流程参数
    class ExtractToothResultParam(
            val startTime: Long, val endTime: Long,
            val extractToothSeat: SharkBiteSeatEntity,
            val extractToothResult: SharkBiteTeethResultEntity,
            var isLastTooth: Boolean, @SharkBiteConfig.AutoManage val automate: Int, val sharkRotation: FloatArray?)


    //等待逃跑流程参数
    class WaitingEscapeParam(val startTime: Long, val endTime: Long, val extractedSeat: SharkBiteSeatEntity, var extractToothResult: SharkBiteTeethResultEntity, @SharkBiteConfig.AutoManage val automate: Int, val sharkRotation: FloatArray?)

    //鲨鱼咬人流程参数
    class SharkBittenParam(val startTime: Long, val endTime: Long, val obsoletedSeat: SharkBiteSeatEntity?, val outedPlayer: SharkBiteOutedPlayerEntity?)

}
