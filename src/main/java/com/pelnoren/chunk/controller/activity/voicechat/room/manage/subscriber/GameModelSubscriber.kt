package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameStage

/**
 * Callback for the game's stage changes; stage values are the GuessWordGameStage strings and may
 * be null.
 */
interface GameModelSubscriber {

    /**
     * 游戏阶段变化回调
     * @param isAutoStart 是否自动开始
     * @param stage  新阶段
     */
    fun onGameStage(isAutoStart: Boolean, @GuessWordGameStage stage: String?)

}
