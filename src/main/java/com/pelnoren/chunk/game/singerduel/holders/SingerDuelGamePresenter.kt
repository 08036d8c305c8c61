/*
 * Drives the singer duel game screen by reacting to room, game-process, self-identity and
 * model-init events from the model and turning them into view calls, sound-pool effects, vibration
 * and immersive hints. onIViewCreated registers every subscriber first and then calls mModel.init,
 * and the returned subscriptions are kept in a queue until processIViewDestroyedBeforeAnimation
 * releases them. The current team, seat state and last accepted process params are shared state
 * that the callbacks update and read. Prepare-stage mic tips are rechecked from several events
 * through one delayed runnable, while rejoin mic hints are tracked in a queue so they can be
 * dismissed one at a time or all at once.
 */
package com.pelnoren.chunk.game.singerduel.holders

import android.app.Activity
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.VoiceChatRoomOfflineReconnectHint
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.SingerDuelGameModule
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue
import kotlin.ranges.coerceAtLeast

class SingerDuelGamePresenter(private val _console: VoiceChatRoomConsole) : SingerDuelGameContract.IPresenter() {
    /**
     * Created on first append and emptied by unsubscribeSubscriptions, so every subscription from
     * onIViewCreated is unsubscribed together on destroy.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    /**
     * Zero is treated as having no team by the tip checks below.
     */
    @SingerDuelConfig.Team
    private var _team = 0
    private var _isInSeat = false

    /**
     * Hints shown during a running game, kept so they can be dismissed one by one or all at once.
     */
    private var _gamingProcessDialogHints: LinkedBlockingQueue<ImmersiveHint>? = null
    private var _rejoinRoomMicTipHint: ImmersiveHint? = null

    /**
     * Last accepted process params, used to drop repeated process events and to read the current
     * process in the rejoin check.
     */
    private var _gameProcessParams: SingerDuelGameProcessParams? = null

    /**
     * One shared Runnable instance, so every delayed recheck posts the same object.
     */
    private val _checkoutPrepareStageMicTipsHolderRunnable by lazy {
        Runnable { onCheckPrepareStageMicTipsHolder() }
    }

    override fun onIViewCreated() {
        appendSubscription(mModel.subscribeVoiceChatRoom(object : SingerDuelGameContract.IModel.VoiceChatRoomSubscriber {
            override fun onJoinGroupSucceed() {
                // Joining the group schedules a delayed prepare-stage check and runs the rejoin
                // mic check at once.
                mModel.requestWithoutMultiPostDelayTask(_checkoutPrepareStageMicTipsHolderRunnable, SingerDuelConfig.Time.PREPARE_STAGE_MIC_TIPS_WAIT_DURATION)
                onCheckRejoinRoomPlayerMicTips()
            }

            override fun onMemberListChanged() {
                if (_console.member().isMemberAnyIdleNoLockSeat()) onCheckPrepareStageMicTipsHolder()
            }

            override fun onSeatLockStatusChanged() {
                if (_console.member().isMemberAnyIdleNoLockSeat()) onCheckPrepareStageMicTipsHolder()
            }

            override fun onJoinRoomRTCSucceed() {
                // Background music is not started when the card settlement process equals 4.
                if (_console.singerDuelGame().provideCurrentCardSettlementProcess() != 4) SingerDuelGameModule.soundPool()?.playBgm()
            }
        }))

        appendSubscription(mModel.subscribeGameProcess(object : SingerDuelGameContract.IModel.GameProcessSubscriber {
            override fun onGameProcessChanged(processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
                val gameProcess = processParams.gameProcess
                // A repeat of the same process is ignored, so effects, banners and vibration fire
                // once per process change.
                if (_gameProcessParams != null && _gameProcessParams!!.isSameGameProcess(processParams)) return
                _gameProcessParams = processParams
                // 判断对局状态，开始逐步渲染画面
                if (gameProcess == 1) {
                    val params = processParams.startingProcessParams
                    if (params != null) {
                        // Clamped at zero: an animation ending 1500 ms from now pauses music for
                        // 1500 ms, while one already over gives 0.
                        val pauseBgmDuration = 0L.coerceAtLeast(params.animationEndTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis())
                        SingerDuelGameModule.soundPool()?.pauseBgm(pauseBgmDuration)
                        mModel.requestPostDelayTask(Runnable {
                            SingerDuelGameModule.soundPool()?.playBgm()
                        }, pauseBgmDuration)
                    }
                    SingerDuelGameModule.soundPool()?.playEffect(7)

                } else if (gameProcess == 6) {
                    SingerDuelGameModule.soundPool()?.playEffect(11, true)

                } else {
                    SingerDuelGameModule.soundPool()?.stopEffect(11)
                }

                val isSelfSelected = seat != null && seat.user?.userId == SingerDuelConfig.User.provideSelfUserId()

                mView.onReceivedGameProcessChanged(gameProcess, _team, _isInSeat, isSelfSelected, processParams)

                // Leaving process 0 hides the prepare-stage tip, and returning to 0 dismisses the
                // rejoin hint; if that field is null, every tracked hint is dismissed and the
                // queue cleared.
                if (gameProcess != 0) mView.onDismissPrepareStageMicTipsHolder()
                else {
                    dismissGamingProcessDialogHints(_rejoinRoomMicTipHint)
                    _rejoinRoomMicTipHint = null
                }
                when (gameProcess) {
                    4 -> {
                        val playingParams = processParams.playingProcessParams
                        if (playingParams != null) {
                            // Banners and the music pause happen only on the first playing process
                            // and only when a seat is given.
                            if (playingParams.isFirstPlayingProcess && seat != null) {
                                if (isSelfSelected && _isInSeat) {
                                    // 轮到自己出牌：振动并显示玩家横幅
                                    VibratorHelper.vibratorOneshot(mView.provideFragmentAct() as Activity?, SingerDuelConfig.Time.SHORT_VIBRATE_DURATION)
                                    // Seat team 1 picks the red banner, any other team the blue
                                    // one.
                                    val player = if (seat.seatTeam == 1) SingerDuelConfig.BannerPlayer.YOUR_ROUND_RED
                                    else SingerDuelConfig.BannerPlayer.YOUR_ROUND_BLUE
                                    mView.onReceivedShowBannerPlayer(player, playingParams.animationFinishTimeMillis)
                                } else {
                                    val spectator = if (seat.seatTeam == 1) SingerDuelConfig.BannerSpectator.USER_START_PLAY_CARD_RED
                                    else SingerDuelConfig.BannerSpectator.USER_START_PLAY_CARD_BLUE
                                    // seatIndex is zero-based, so the spectator banner gets a
                                    // one-based seat number.
                                    mView.onReceivedShowBannerSpectator(spectator, seat.seatIndex + 1, seat.user?.portrait, playingParams.animationFinishTimeMillis)
                                }
                                // Worked case: finishing 2000 ms from now waits 500 ms, pauses
                                // music for 1500 ms, plays effect 8, and resumes 1500 ms later,
                                // near the finish time; 500 ms or less skips it all.
                                val pauseBgmDuration = playingParams.animationFinishTimeMillis - SingerDuelConfig.Time.provideCurrentTimeMillis()
                                if (pauseBgmDuration > 500L) {
                                    mModel.requestPostDelayTask(Runnable {
                                        SingerDuelGameModule.soundPool()?.pauseBgm(pauseBgmDuration - 500L)
                                        mModel.requestPostDelayTask(Runnable {
                                            SingerDuelGameModule.soundPool()?.playBgm()
                                        }, pauseBgmDuration - 500L)
                                        SingerDuelGameModule.soundPool()?.playEffect(8)
                                    }, 500L)
                                }
                            }
                        } else if (SingerDuelConfig.DEBUG) throw IllegalStateException("playing game process without process params!")
                    }

                    // Vibration and effect 32 only reach a seated player whose own seat was
                    // selected.
                    5 -> if (isSelfSelected && _isInSeat) {
                        VibratorHelper.vibratorOneshot(mView.provideFragmentAct() as Activity?, SingerDuelConfig.Time.SHORT_VIBRATE_DURATION)
                        SingerDuelGameModule.soundPool()?.playEffect(32)
                    }

                    7 -> onCheckPrepareStageMicTipsHolder()
                }
            }
        }))

        appendSubscription(mModel.subscribeSelfIdentity(object : SingerDuelGameContract.IModel.SelfIdentitySubscriber {
            override fun onSelfIdentityChanged(team: Int, isInSeat: Boolean) {
                // The change flag is computed before overwriting the fields, so the reactions
                // below run only on a real change.
                val isSelfIdentityChanged = team != _team || isInSeat != _isInSeat
                _team = team
                _isInSeat = isInSeat

                if (isSelfIdentityChanged) {
                    // Having a team hides the prepare-stage tip; team 0 rechecks whether it should
                    // show.
                    if (_team != 0) mView.onDismissPrepareStageMicTipsHolder()
                    else onCheckPrepareStageMicTipsHolder()

                    // Once seated, the rejoin hint is no longer needed.
                    if (_isInSeat) {
                        _rejoinRoomMicTipHint?.dismiss()
                        _rejoinRoomMicTipHint = null
                    }
                }
            }
        }))

        appendSubscription(mModel.subscribeModel(object : SingerDuelGameContract.IModel.IModelSubscriber {
            override fun onInitComplete() {
                // Unlike the join path, this posts through requestPostDelayTask rather than
                // requestWithoutMultiPostDelayTask.
                mModel.requestPostDelayTask(_checkoutPrepareStageMicTipsHolderRunnable, SingerDuelConfig.Time.PREPARE_STAGE_MIC_TIPS_WAIT_DURATION)
            }
        }))

        // Init runs only after all four subscribers are registered.
        mModel.init(_console)
    }

    private fun appendSubscription(subscription: Subscription?) {
        if (subscription != null) {
            // Null subscriptions are skipped; the queue is created on demand.
            if (_needDestroySubscriptions == null) _needDestroySubscriptions = LinkedBlockingQueue<Subscription>()
            _needDestroySubscriptions!!.offer(subscription)
        }
    }

    private fun unsubscribeSubscriptions() {
        if (_needDestroySubscriptions != null)
            _needDestroySubscriptions!!.forEach { it.unsubscribe() }
        // Reset to null so any later append starts a fresh queue.
        _needDestroySubscriptions = null
    }

    private fun appendGamingProcessDialogHint(hint: ImmersiveHint) {
        if (_gamingProcessDialogHints == null) _gamingProcessDialogHints = LinkedBlockingQueue()
        _gamingProcessDialogHints!!.offer(hint)
    }

    /**
     * A non-null hint is dismissed only if it was still tracked; null dismisses every tracked hint
     * and drops the queue.
     */
    private fun dismissGamingProcessDialogHints(removeHint: ImmersiveHint?) {
        if (removeHint != null) {
            if (_gamingProcessDialogHints != null && _gamingProcessDialogHints!!.remove(removeHint)) removeHint.dismiss()
        } else {
            _gamingProcessDialogHints?.forEach { it.dismiss() }
            _gamingProcessDialogHints = null
        }
    }

    private fun onCheckRejoinRoomPlayerMicTips() {
        val currentGameProcess = _gameProcessParams?.gameProcess
        // Shown only to someone with a team but no seat, while the process is neither -2 nor 0; a
        // missing process, before any event arrives, also passes.
        if (!_isInSeat && _team != 0 && (currentGameProcess == null || currentGameProcess != -2)
                && (currentGameProcess == null || currentGameProcess != 0)) {
            val activity = mView.provideFragmentAct()
            if (activity != null) {
                val hint = VoiceChatRoomOfflineReconnectHint { mView.onReceivedRejoinGameClick() }
                hint.setContent(R.string.singer_duel_gaming_rejoin_room_mic_hint)
                // Dismissing the hint by any path also drops it from the tracked queue and clears
                // the field if it still holds this hint, so a later removal does not dismiss it twice.
                var createdHint: ImmersiveHint? = null
                // The dismiss callback needs the hint it belongs to, which only exists after make
                // returns, hence the captured variable filled in afterwards.
                val dialogHint = ImmersiveHint.make(ImmersiveConfig.Type.Hint, activity as Activity?, hint).redefineDismiss {
                    dismissGamingProcessDialogHints(createdHint)
                    if (_rejoinRoomMicTipHint === createdHint) _rejoinRoomMicTipHint = null
                }
                createdHint = dialogHint
                _rejoinRoomMicTipHint = dialogHint
                if (dialogHint != null) {
                    // Shown for a fixed duration and tracked so a later return to process 0 can
                    // dismiss it.
                    dialogHint.show(SingerDuelConfig.Time.GAMING_STAGE_MIC_TIPS_SHOW_DURATION)
                    appendGamingProcessDialogHint(dialogHint)
                }
            }
        }
    }

    /**
     * Shows the prepare-stage tip only for an unseated user in process 0 once the wait after
     * entering the room has passed and any punishment has ended; during punishment it reschedules
     * itself, e.g. now 50000 with punishment ending at 53000 rechecks after 3000 ms.
     */
    override fun onCheckPrepareStageMicTipsHolder() {
        if (_isInSeat || _console.singerDuelGame().provideCurrentGameProcess() != 0) return
        val roomTimestamp = _console.singerDuelGame().provideEnterRoomTimestamp()
        // No enter timestamp yet, so nothing can be timed.
        if (roomTimestamp <= 0) return
        val time = SingerDuelConfig.Time.provideCurrentTimeMillis()
        if (time >= roomTimestamp + SingerDuelConfig.Time.PREPARE_STAGE_MIC_TIPS_WAIT_DURATION) {
            val punishmentTimestamp = _console.singerDuelGame().providePunishmentEndTime()
            if (time >= punishmentTimestamp) {
                // Also needs an idle unlocked seat and a self identity other than 1.
                if (_console.member().isMemberAnyIdleNoLockSeat() && _console.member().provideSelfIdentity() != 1)
                    mView.onShowPrepareStageMicTipsHolder()
            } else mModel.requestWithoutMultiPostDelayTask(_checkoutPrepareStageMicTipsHolderRunnable, punishmentTimestamp - time)
        }
    }

    override fun processInviteClicked(): Boolean {
        // Records the click for event tracking and returns false.
        _console.singerDuelGame().eventTracking().processInviteClicked()
        return false
    }

    override fun processIViewDestroyedBeforeAnimation() {
        // Subscriptions are dropped before the model is released and caches cleared, so no
        // callback reaches a released model.
        unsubscribeSubscriptions()
        mModel.release()
        SingerDuelConfig.releaseCaches()
    }
}
