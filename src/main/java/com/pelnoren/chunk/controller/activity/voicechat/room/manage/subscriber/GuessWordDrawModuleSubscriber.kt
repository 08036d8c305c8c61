/*
 * Defines the callbacks a guess-draw game module pushes to its listeners. These cover round and
 * subject changes, step changes announced both before (current and next) and after, step and
 * auto-start countdowns in milliseconds, a play-id mismatch signal and two tip prompts. It extends
 * GameModelSubscriber, so every implementer also receives onGameStage. A nested logging subclass
 * builds on the empty base class, so it overrides only the callbacks it wants to trace.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber

import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity

interface GuessWordDrawModuleSubscriber : GameModelSubscriber {

    /**
     * 游戏回合改变
     * @param roundNumber 回合
     * @param totalRoundCount 总回合数
     */
    fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int)

    /**
     * 游戏回合主题改变
     */
    fun onGameRoundSubjectChanged(subject: GuessDrawSubjectsEntity?)

    /**
     * 游戏流程变化回调
     * @param process 新阶段
     */
    fun onGameStepChanged(@GuessDrawGameStep.GuessDrawGameStepDef process: Int)

    /**
     * 游戏流程将要变化回调
     * @param current 当前流程阶段
     * @param next 新流程阶段
     */
    fun onGameStepWillChanged(@GuessDrawGameStep.GuessDrawGameStepDef current: Int, @GuessDrawGameStep.GuessDrawGameStepDef next: Int)

    /**
     * 游戏阶段倒计时回调
     * @param process 新阶段
     * @param remainTimeMillis 剩余时间  毫秒 ms
     */
    fun onGameStepTimeCountdown(@GuessDrawGameStep.GuessDrawGameStepDef process: Int, remainTimeMillis: Long)

    /**
     * 自动开始计时通知
     * @param remainTimeMs 剩余时间 ms
     */
    fun onAutoStartTimeCountdown(remainTimeMs: Long)


    /**
     * 播放和游戏流程不同步校验---
     */
    fun onPlayIdMismatched()

    /**
     * 开始游戏后邀请任意上麦
     */
    fun showInviteRoomOnSeatTips()

    fun callbackEnterNextRoundTips(reason: Int)


    /**
     * Inherits empty bodies from GuessWordDrawModuleSubscriberImp. onGameStepTimeCountdown is not
     * overridden, so this class never logs step countdown ticks.
     */
    class GuessWordDrawModuleSubscriberLog : GuessWordDrawModuleSubscriberImp() {

        // Starts false and can be changed only inside this class; while it is false, every
        // override here returns without logging.
        var debug = false
            private set

        override fun onGameStage(isAutoStart: Boolean, stage: String?) {
            if (debug) LogUtil.e("onGameStage ${isAutoStart} --  ${stage}")
        }


        /**
         * 游戏回合改变
         * @param roundNumber 回合
         * @param totalRoundCount 总回合数
         */
        override fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int) {
            if (debug) LogUtil.e("onGameRoundChanged   ${roundNumber }   -- ${totalRoundCount} ")
        }

        /**
         * 游戏回合主题改变
         */
        override fun onGameRoundSubjectChanged(subject: GuessDrawSubjectsEntity?) {
            // Logs only subjectId; a null subject prints as null through the safe call.
            if (debug) LogUtil.e("onGameRoundSubjectChanged   ${subject?.subjectId}")
        }

        override fun onGameStepChanged(process: Int) {
            // The message text says onGameProcessChanged, so search the logs for that name rather
            // than the method name.
            if (debug) LogUtil.e("onGameProcessChanged   ${process}")
        }

        override fun onGameStepWillChanged(current: Int, next: Int) {
            if (debug) LogUtil.e("onGameStepWillChanged   ${current} --- ${next} ")
        }

        override fun onAutoStartTimeCountdown(remainTimeMs: Long) {
            if (debug) LogUtil.e("onAutoStartTimeCountdown   ${remainTimeMs} ")
        }

        override fun onPlayIdMismatched() {
            if (debug) LogUtil.e("onPlayIdMismatched ")
        }

        override fun showInviteRoomOnSeatTips() {
            if (debug) LogUtil.e("showInviteRoomOnSeatTips ")
        }

        override fun callbackEnterNextRoundTips(reason: Int) {
            // The reason argument is not included in the message.
            if (debug) LogUtil.e("callbackEnterNextRoundTips ")
        }


    }
}
