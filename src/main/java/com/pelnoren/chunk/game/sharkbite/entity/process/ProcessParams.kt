/*
 * Holds the parameter types for the main phases of the game flow: opening, card setup, round
 * start, play and game end. The three setup phases carry only a start and end time. The playing
 * phase carries the seat whose turn it is and a SettlementProcessObservable, and the finishing
 * phase carries room and play ids, the display timing, the players and a prepare timeout.
 */
package com.pelnoren.chunk.game.sharkbite.entity.process

import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteAnimationEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteGameOverUserEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable

/**
 * Declares no members of its own and only groups the nested holders, which have read-only
 * properties and no logic.
 */
interface ProcessParams {
    //游戏开场流程参数
    class StartingProcessParam(val startTime: Long, val endTime: Long)

    //初始化牌流程参数
    class InitCardProcessParam(val startTime: Long, val endTime: Long)

    //回合开始流程参数
    class RoundStartProcessParam(val startTime: Long, val endTime: Long)

    //游戏进行中流程参数
    class PlayingProcessParam (
        val playingSeat:SharkBiteSeatEntity,
        val settlementProcessObservable: SettlementProcessObservable)


    //游戏结束流程参数
    class FinishingProcessParam(val roomId: String?, val playId: String?, val displayTime: SharkBiteAnimationEntity?,
                                val prepareTimeout: Long, val players: Array<SharkBiteGameOverUserEntity>?)
}
