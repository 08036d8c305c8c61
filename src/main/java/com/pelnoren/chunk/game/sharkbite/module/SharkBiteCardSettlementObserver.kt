/*
 * Turns settlement-phase countdown ticks into sound and animation changes for the local player. On
 * each tick, onCardSettlementTimeCountdownChanged uses the process code and its parameters to pick
 * a one-shot effect. It also decides whether the looping countdown and the waiting-to-escape state
 * should be on, then passes both states to the refresh helpers. The helpers act only when a state
 * changes, so repeated ticks keep the loops running instead of restarting them. The escape state
 * is stored on the module and shared with it, and onCardSettlementTimeCountdownNotInitialed
 * switches everything off.
 */
package com.pelnoren.chunk.game.sharkbite.module

import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SharkBiteSettlementProcessParam
import com.pelnoren.chunk.game.sharkbite.module.observable.SettlementProcessObservable

class SharkBiteCardSettlementObserver(private val module: SharkBiteGameModule) : SettlementProcessObservable.CardSettlementProcessTimeCountdownObserverWithNotInitialed {

    /**
     * 结算用时倒计时阶段音效是否正在播放
     *
     * true：正在播放
     *
     * false：没有播放
     */
    private var _cardSettlementTimeCountDownAudioPlaying: Boolean = false

    /**
     * 结算阶段参数缓存
     */
    private var _preProcessParams: SharkBiteSettlementProcessParam? = null

    /**
     * Turning both states off through the helpers stops the loops, removes the tooth animation
     * from the previously waiting seat and restarts background music if the escape effect was on.
     * Dropping the cache makes the next tick's parameters count as new.
     */
    override fun onCardSettlementTimeCountdownNotInitialed() {
        refreshWaitingSelfEscape(null, false)
        refreshCardSettlementTimeCountDownAudio(false)
        _preProcessParams = null
    }

    override fun onCardSettlementTimeCountdownChanged(process: Int, processParams: SharkBiteSettlementProcessParam, playingSeat: SharkBiteSeatEntity, remainTimeMillis: Long, maxTimeMillis: Long) {
        // The comparison uses equals, so one-shot effects fire only on the first tick that brings
        // different parameters. Later ticks with equal parameters skip those effects and only
        // re-evaluate the loops.
        val updateParams = _preProcessParams != processParams
        if (updateParams) {
            _preProcessParams = processParams
        }
        var waitingEscapeSeat: SharkBiteSeatEntity? = null// 正在等待逃生的玩家座位 / 正在等待逃生玩家，else null
        var waitingSelfEscape = false// 正在等待自己逃生
        // While a card is being played, this flag first means "the generic play sound is still
        // needed" and is then forced off.
        var isCardSettlementTimeCountDownAudioNeedPlaying = true// 结算阶段用时倒计时音效(除人物逃生外)
        when (process) {
            2 -> {
                // 出牌
                // 播放出牌音效
                if (updateParams) {
                    // A card play produces at most one effect. It is the never or trap sound when
                    // the card concerns the local seat, and the generic play sound otherwise.
                    processParams.playingCardParam?.let { param ->
                        when {
                            param.curCard.type() == "never" -> {
                                if (module._selfRecord.isInSeat && (param.playedSeat.seatIndex == module._selfRecord.seat?.seatIndex
                                                || param.targetSeat?.seatIndex == module._selfRecord.seat?.seatIndex)) {
                                    // 我出的牌或目标是我
                                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.NEVER_CARD, false)
                                    isCardSettlementTimeCountDownAudioNeedPlaying = false
                                }
                            }
                            param.curCard.type() == "trap" -> {
                                if (module._selfRecord.isInSeat && param.targetSeat != null && param.targetSeat?.seatIndex == module._selfRecord.seat?.seatIndex) {
                                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.BE_PAN, false)
                                    isCardSettlementTimeCountDownAudioNeedPlaying = false
                                }
                            }
                        }
                        if (isCardSettlementTimeCountDownAudioNeedPlaying) {
                            SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.PLAY_CARD, false)
                            isCardSettlementTimeCountDownAudioNeedPlaying = false
                        }
                    }
                }
                // The countdown loop is always off while a card is being played, whatever sound
                // was chosen above.
                isCardSettlementTimeCountDownAudioNeedPlaying = false
            }
            // Cases 3, 1 and 5 share one rule: the loop is on only when the acting seat's user is
            // the local user and remainTimeMillis is above 0 and below
            // TIME_COUNTDOWN_AUDIO_HINT_RANGE. For example, with 2500 ms left on the local user's
            // turn and the range above 2500, the loop plays. At 0 ms it stops.
            3 -> {
                // 诊断牙齿
                // 轮到自己且剩余时间不足6秒时播放结算阶段时间倒计时音效
                isCardSettlementTimeCountDownAudioNeedPlaying =
                        processParams.diagnosticToothParam?.diagnosticToothSeat?.user?.userId == module._selfUserId
                                && remainTimeMillis > 0L && remainTimeMillis < SharkBiteConfig.Time.TIME_COUNTDOWN_AUDIO_HINT_RANGE
            }
            1 -> {
                // 等待出牌或拔牙
                // 轮到自己且剩余时间不足6秒时播放结算阶段时间倒计时音效
                isCardSettlementTimeCountDownAudioNeedPlaying =
                        processParams.waitingPlayOrExtractToothParam?.processSeat?.user?.userId == module._selfUserId
                                && remainTimeMillis > 0L && remainTimeMillis < SharkBiteConfig.Time.TIME_COUNTDOWN_AUDIO_HINT_RANGE
            }
            // The extract sound plays once per new set of parameters, and only for the seated
            // local player who pulled the tooth.
            8 -> {
                // 拔牙结果
                // 播放拔牙技能音效
                if (updateParams && module._selfRecord.isInSeat && processParams.extractToothResultParam?.extractToothSeat?.seatIndex == module._selfRecord.seat?.seatIndex) {
                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.OWNED_CARD, false)
                }
                isCardSettlementTimeCountDownAudioNeedPlaying = false
            }
            5 -> {
                // 抢夺
                // 轮到自己且剩余时间不足6秒时播放结算阶段时间倒计时音效
                isCardSettlementTimeCountDownAudioNeedPlaying =
                        processParams.snatchCardParam?.snatchSeat?.user?.userId == module._selfUserId
                                && remainTimeMillis > 0L && remainTimeMillis < SharkBiteConfig.Time.TIME_COUNTDOWN_AUDIO_HINT_RANGE
            }
            // The sound fires when the local seat is on either side of the snatch. Case 7 applies
            // the same rule to a swap.
            6 -> {
                // 抢夺结果
                // 播放抢夺牌/换牌音效
                if (updateParams && module._selfRecord.isInSeat &&
                        (processParams.snatchResultParam?.snatchedSeat?.seatIndex == module._selfRecord.seat?.seatIndex
                                || processParams.snatchResultParam?.beSnatchedSeat?.seatIndex == module._selfRecord.seat?.seatIndex)) {
                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.SNATCH_SWAP_CARD, false)
                }
                isCardSettlementTimeCountDownAudioNeedPlaying = false
            }
            7 -> {
                // 换牌结果
                // 播放抢夺牌/换牌音效
                if (updateParams && module._selfRecord.isInSeat &&
                        (processParams.swapCardParam?.swapSeat?.seatIndex == module._selfRecord.seat?.seatIndex
                                || processParams.swapCardParam?.beSwapSeat?.seatIndex == module._selfRecord.seat?.seatIndex)) {
                    SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.SNATCH_SWAP_CARD, false)
                }
                isCardSettlementTimeCountDownAudioNeedPlaying = false
            }
            // This is the only branch that reports a waiting seat. Every other process passes null
            // and false, which ends any escape state at the refresh below.
            9 -> {
                // 等待逃生
                waitingEscapeSeat = processParams.waitingEscapeParam?.extractedSeat
                waitingSelfEscape = processParams.waitingEscapeParam?.extractedSeat?.seatIndex == module._selfRecord.seat?.seatIndex
                isCardSettlementTimeCountDownAudioNeedPlaying = false
            }
            // On new parameters, background music is paused only when effects are enabled. The
            // flag set here is overwritten afterwards, so the countdown loop ends up off in this
            // phase.
            10 -> {
                // 人物逃生
                // 音效开启时暂停背景音乐
                if (updateParams) {
                    isCardSettlementTimeCountDownAudioNeedPlaying = false
                    if (SharkBiteConfig.audioConsole?.isEffectEnabled() == true) {
                        isCardSettlementTimeCountDownAudioNeedPlaying = true
                        SharkBiteConfig.audioConsole?.pauseBGM(39L)
                    }
                }
                isCardSettlementTimeCountDownAudioNeedPlaying = false
            }
            else -> isCardSettlementTimeCountDownAudioNeedPlaying = false
        }
        // The escape state is refreshed before the countdown loop on every tick.
        refreshWaitingSelfEscape(waitingEscapeSeat, waitingSelfEscape)
        refreshCardSettlementTimeCountDownAudio(isCardSettlementTimeCountDownAudioNeedPlaying)
    }

    /**
     * 刷新结算阶段结算阶段时间倒计时音效状态
     */
    private fun refreshCardSettlementTimeCountDownAudio(play: Boolean) {
        // The looping effect starts or stops only when the requested state differs from the cached
        // one, so calling this on every tick never restarts it.
        if (_cardSettlementTimeCountDownAudioPlaying != play) {
            _cardSettlementTimeCountDownAudioPlaying = play
            if (play) {
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.TIME_COUNTDOWN, true)
            } else {
                SharkBiteConfig.Resources.stopEffect(SharkBiteConfig.Resources.Audio.TIME_COUNTDOWN)
            }
        }
    }

    /**
     * 刷新等待逃生相关状态部分
     *
     * @param isWaitingEscape 正在等待逃生的玩家
     * @param isWaitingSelfEscape 是否正在等待我逃生
     */
    private fun refreshWaitingSelfEscape(isWaitingEscape: SharkBiteSeatEntity?, isWaitingSelfEscape: Boolean) {
        // The danger loop and the background music switch only when the local-escape flag changes.
        // While the flag is on, music is stopped if effects are enabled. When it clears, the loop
        // stops and the background track starts again.
        if (module._isWaitingEscapeEffectPlaying != isWaitingSelfEscape) {
            module._isWaitingEscapeEffectPlaying = isWaitingSelfEscape
            if (isWaitingSelfEscape) {
                SharkBiteConfig.Resources.playEffect(SharkBiteConfig.Resources.Audio.DANGER_TOOTH, true)
                if (SharkBiteConfig.audioConsole?.isEffectEnabled() == true) {
                    SharkBiteConfig.audioConsole?.stopBGM()
                }
            } else {
                SharkBiteConfig.Resources.stopEffect(SharkBiteConfig.Resources.Audio.DANGER_TOOTH)// 我逃生等待
                SharkBiteConfig.audioConsole?.startBGM(SharkBiteConfig.Resources.generateAudioResourcePath("shark_bite_bgm.m4a"))
            }
        }
        // Seats are compared with equals. On a change, the old seat's animation is turned off
        // before the new seat's is turned on. Subscribers are told whether any seat is waiting,
        // including when the wait moves from one seat to another.
        if (module._isWaitingEscape != isWaitingEscape) {
            // 有人正在等待逃生
            module._isWaitingEscape?.updateSharkToothAnim(false)
            module._isWaitingEscape = isWaitingEscape
            module._isWaitingEscape?.updateSharkToothAnim(true)
            module._otherProcessSubscribers.forEach { it.onWaitingEscapeStateChanged(module._isWaitingEscape != null) }
        }
    }

}
