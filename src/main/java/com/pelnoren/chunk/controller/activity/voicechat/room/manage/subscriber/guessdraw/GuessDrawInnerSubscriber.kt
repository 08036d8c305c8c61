package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw

import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameStage

/**
 * Callbacks inside the guess-draw module about rounds, table state and palette capacity.
 */
interface GuessDrawInnerSubscriber {

    /**
     * 回合改变
     * @param playId 对局标识
     * @param roundNo 回合
     */
    fun onRoundChanged(playId: String?, roundNo: Int)

    /**
     * 更新桌面状态
     * @param stage 桌态
     */
    fun onGameStateUpdated(@GuessWordGameStage stage: String?)

    /**
     * 自己麦的 最大容量更新
     */
    fun onMaxPalettePackageUpdated(playId: String?, roundNo: Int, seatNo: Int, maxPalettePackage: Int, isInitial: Boolean)

    /**
     * Asks whether the member has any idle seat that is not locked.
     */
    fun provideMemberAnyIdleNoLockSeat(): Boolean
}
