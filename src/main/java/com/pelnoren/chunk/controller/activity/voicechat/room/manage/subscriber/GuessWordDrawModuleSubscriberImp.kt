/*
 * Supplies empty bodies for every GuessWordDrawModuleSubscriber callback, including the inherited
 * onGameStage, so listeners can extend it and override only the events they need.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity

/**
 * The class is open, and its overrides stay open in Kotlin, so a subclass such as the nested
 * logging class can replace any single method.
 */
open class GuessWordDrawModuleSubscriberImp : GuessWordDrawModuleSubscriber {

    override fun onGameStage(isAutoStart: Boolean, stage: String?) {
    }


    /**
     * 游戏回合改变
     * @param roundNumber 回合
     * @param totalRoundCount 总回合数
     */
    override fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int) {
    }

    /**
     * 游戏回合主题改变
     */
    override fun onGameRoundSubjectChanged(subject: GuessDrawSubjectsEntity?) {
    }

    override fun onGameStepChanged(process: Int) {
    }

    override fun onGameStepWillChanged(current: Int, next: Int) {

    }

    override fun onGameStepTimeCountdown(process: Int, remainTimeMillis: Long) {
    }


    override fun onAutoStartTimeCountdown(remainTimeMs: Long) {
    }

    override fun onPlayIdMismatched() {
    }

    override fun showInviteRoomOnSeatTips() {
    }

    override fun callbackEnterNextRoundTips(reason: Int) {
    }
}
