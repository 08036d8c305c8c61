/*
 * Drives the guess-word game panel inside a voice chat room. Once the view is created it
 * subscribes to five model streams (audio, member, game, room and request results). It turns their
 * callbacks into view instructions and host-listener calls, and it unsubscribes from all of them
 * when the view is destroyed. The user's own state (actor, owner, admin, prepared, speaking,
 * microphone, background and more) lives as bits in mFlags: the subscribers write it, and later
 * decisions read it. Page changes go through updatePageState. While the user is the actor,
 * countdown tasks skip the round if the microphone stays closed or the IM connection stays down,
 * and a self-reposting runnable checks every 5 seconds whether the user is speaking.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.config.AppConfig
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.push.NotificationHelper
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.SystemUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.room.tools.TimeMillisCountDownTask
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.GuessWordGameContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGamePageState
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameStage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.result.GuessWordResultActivity
import com.pelnoren.chunk.controller.fragment.guess.GuessSynopsisDialogFragment
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo
import com.pelnoren.party.R

/**
 * Receives user actions from the view and model events from subscriptions. Game-level changes are
 * reported outward through listener, so the hosting room can react to page, actor and answer
 * events.
 */
class GuessWordGamePresenter(private val listener: GuessWordGameHolderListener) : GuessWordGameContract.IPresenter() {

    /**
     * Each FLAG_ constant is a distinct power of two, so any set of them can be packed into mFlags
     * and tested independently with hasFlag, addFlag and removeFlag.
     */
    private val FLAG_EFFECT_ENABLE = 1
    private val FLAG_IS_ACTOR = 1 shl 1
    private val FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING = 1 shl 2
    private val FLAG_ROUND_WILL_FINISH_EFFECT_LOOPING = 1 shl 3
    private val FLAG_VIEW_STOPPED = 1 shl 4
    /**
     * Mirrors the prepared state reported by the member stream. startOrPrepare sends its negation,
     * so a tap toggles readiness.
     */
    private val FLAG_IS_PREPARED = 1 shl 6
    private val FLAG_IS_OWNER = 1 shl 7
    /**
     * Set while at least 2 members are prepared, as counted in onPreparedMemberNumChanged.
     */
    private val FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME = 1 shl 8
    private val FLAG_SELF_SPEAKING = 1 shl 9
    private val FLAG_IS_PLAYER_IDENTITY = 1 shl 10
    private val FLAG_MICROPHONE_ENABLED = 1 shl 11
    /**
     * Set from the launch intent and consumed by the first real page switch, which then happens
     * without animation.
     */
    private val FLAG_NEVER_DONE_INITIAL_PAGE = 1 shl 12
    private val FLAG_IS_GAME_STARTED = 1 shl 13
    /**
     * While set, onGameFinished stores the result-page opener in
     * mDelayOpenGuessWordGameResultPageTask instead of running it.
     */
    private val FLAG_APP_IS_BACKGROUND = 1 shl 14
    private val FLAG_SHOULD_SHOW_WANT_PLAY_INVITE = 1 shl 15
    private val FLAG_IS_ADMIN = 1 shl 16

    /**
     * Sound pool IDs indexed by effect index (0 to 6), filled in initEffectSoundPool. playEffect
     * and stopEffect reject indices outside this range.
     */
    private val mSoundIds = IntArray(7)
    private var mFlags: Int = 0
    @GuessWordGamePageState
    private var mPageState: Int = 0
    /**
     * True if the user spoke at any moment in the current 5-second check window.
     * onSelfSpeakingStatusChanged sets it, and mActorSpeakingRunnable reads it and reseeds it.
     */
    private var hasActorSpeakingBetweenInterval: Boolean = false
    /**
     * Each countdown task is released before it is replaced, and all three are released and nulled
     * in onIViewDestroyed.
     */
    private var mMicrophoneClosedTask: TimeMillisCountDownTask? = null
    private var mNotSelfActorOfflineTask: TimeMillisCountDownTask? = null
    private var mIMGroupDisconnectedTask: TimeMillisCountDownTask? = null
    /**
     * Becomes true on the first onGamePreparing and is never reset. After that, the invite-create
     * branch of checkShouldShowInviteWantPlayUsers can no longer show the invite.
     */
    private var mIsStartGame: Boolean = false
    private var mEffectSoundPool: WorkerThreadSoundPool? = null
    private var mRequestSubscription: Subscription? = null
    private var mRoomSubscription: Subscription? = null
    private var mGameSubscription: Subscription? = null
    private var mAudioSubscription: Subscription? = null
    private var mMemberSubscription: Subscription? = null
    /**
     * Pending result-page opener, kept when a game finishes while the app is in the background. It
     * runs once on return to the foreground, or is dropped on destroy.
     */
    private var mDelayOpenGuessWordGameResultPageTask: Runnable? = null

    private val mAudioSubscriber = object : IModel.GuessWordGameAudioSubscriber {
        override fun onMicrophoneStatusChanged(enabled: Boolean) {
            // Microphone on while acting cancels the 20-second skip countdown and starts the
            // periodic speaking check.
            if (enabled) {
                addFlag(FLAG_MICROPHONE_ENABLED)
                if (hasFlag(FLAG_IS_ACTOR)) {
                    stopRoundSkipTimeCountdownBecauseMicrophoneClose()
                    // Seeds the first window with the current speaking state, so a user already
                    // talking when the microphone opens counts as speaking.
                    hasActorSpeakingBetweenInterval = hasFlag(FLAG_SELF_SPEAKING)
                    mModel.requestPostDelayTask(mActorSpeakingRunnable, 5000L)
                }
                return
            }
            // Microphone off while acting starts the skip countdown and cancels the speaking
            // check. It also sends true to the view, which clears any not-speaking display, while
            // the close countdown takes over.
            removeFlag(FLAG_MICROPHONE_ENABLED)
            if (hasFlag(FLAG_IS_ACTOR)) {
                startRoundSkipTimeCountdownBecauseMicrophoneClose()
                mModel.requestCancelDelayTask(mActorSpeakingRunnable)
                mView.onReceivedSelfSpeakingCheckResultDuringActing(true)
            }
        }

        // Acts only on real transitions. stopAllEffects leaves
        // FLAG_ROUND_WILL_FINISH_EFFECT_LOOPING set, so re-enabling effects restarts the looping
        // effect 2 if it was looping before.
        override fun onEffectStatusChanged(enabled: Boolean) {
            if (enabled) {
                if (!hasFlag(FLAG_EFFECT_ENABLE)) {
                    addFlag(FLAG_EFFECT_ENABLE)
                    if (hasFlag(FLAG_ROUND_WILL_FINISH_EFFECT_LOOPING)) {
                        playEffect(2, true)
                    }
                }
            } else {
                if (hasFlag(FLAG_EFFECT_ENABLE)) {
                    removeFlag(FLAG_EFFECT_ENABLE)
                    stopAllEffects()
                }
            }
        }
    }

    private val mMemberSubscriber = object : IModel.GuessWordGameMemberSubscriber {
        // The previous offline countdown is always released first, so repeated status events never
        // leave two tasks running.
        override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, userId: Int, @GuessWordMemberState state: Int) {
            mNotSelfActorOfflineTask?.release()
            mNotSelfActorOfflineTask = null
            // State 3 starts an offline countdown for the other actor. If no skip time is given,
            // or it is already past, the deadline is now plus 30000 ms. Otherwise the server's
            // time is used: a skip time of now + 12000 gives leftTimeWillBeSkip = 12000 and a task
            // ending at that moment.
            if (state == 3) {
                val curServerTimeMillis = TimeFormat.getServerTimeMillisByLocal()
                var leftTimeWillBeSkip: Long = 30000L
                mNotSelfActorOfflineTask = if (actorSkipTimeMillisOrNoTime == 0L || actorSkipTimeMillisOrNoTime <= curServerTimeMillis) TimeMillisCountDownTask(curServerTimeMillis + 30000L) else {
                    leftTimeWillBeSkip = actorSkipTimeMillisOrNoTime - curServerTimeMillis
                    TimeMillisCountDownTask(actorSkipTimeMillisOrNoTime)
                }
                // The view gets the initial remaining time at once, before the task delivers its
                // first tick.
                mView.onReceivedNotSelfActorOnlineStatusChanged(false, leftTimeWillBeSkip)
                mNotSelfActorOfflineTask?.setListener(object : TimeMillisCountDownTask.TimeCountDownListener {
                    override fun onTimeCountDown(remainderTime: Long) {
                        mView.onReceivedNotSelfActorOnlineStatusChanged(false, remainderTime)
                    }

                    override fun onTimeCompleted() {
                        mView.onReceivedNotSelfActorOnlineStatusChanged(false, 0)
                    }
                })
                mNotSelfActorOfflineTask?.start()
            } else {
                mView.onReceivedNotSelfActorOnlineStatusChanged(true, 0)
            }
        }

        // Identity 1 maps to FLAG_IS_PLAYER_IDENTITY. The view is notified only when the flag
        // actually flips, so repeated identical events are silent.
        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int) {
            var isChanged = false
            if (identity == 1) {
                if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                    addFlag(FLAG_IS_PLAYER_IDENTITY)
                    isChanged = true
                }
            } else {
                if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                    removeFlag(FLAG_IS_PLAYER_IDENTITY)
                    isChanged = true
                }
            }
            if (isChanged) {
                mView.onReceivedSelfIdentityChanged(identity)
                mView.onReceivedSelfStatusChanged(hasFlag(FLAG_IS_OWNER) || hasFlag(FLAG_IS_ADMIN), hasFlag(FLAG_IS_PREPARED), hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME), mModel.provideConsole().member().isAllMemberPrepared)
            }
        }

        // Unlike the identity handler, this always notifies the view, even when neither flag
        // changed. The manager argument uses isSelfOwner directly rather than the just-updated
        // flag, which gives the same result.
        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean) {
            if (isSelfOwner) {
                if (!hasFlag(FLAG_IS_OWNER)) {
                    addFlag(FLAG_IS_OWNER)
                }
            } else {
                if (hasFlag(FLAG_IS_OWNER)) {
                    removeFlag(FLAG_IS_OWNER)
                }
            }
            if (isSelfPrepared) {
                if (!hasFlag(FLAG_IS_PREPARED)) {
                    addFlag(FLAG_IS_PREPARED)
                }
            } else {
                if (hasFlag(FLAG_IS_PREPARED)) {
                    removeFlag(FLAG_IS_PREPARED)
                }
            }
            mView.onReceivedSelfStatusChanged(isSelfOwner || hasFlag(FLAG_IS_ADMIN), isSelfPrepared, hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME), mModel.provideConsole().member().isAllMemberPrepared)
        }

        // Speaking marks the current check window as active, and clears a not-speaking display at
        // once instead of waiting for the next 5-second check. Stopping speech only clears
        // FLAG_SELF_SPEAKING. The window stays marked until mActorSpeakingRunnable reseeds it.
        override fun onSelfSpeakingStatusChanged(speaking: Boolean) {
            if (speaking) {
                addFlag(FLAG_SELF_SPEAKING)
                hasActorSpeakingBetweenInterval = true
                if (hasFlag(FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING)) {
                    removeFlag(FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING)
                    mView.onReceivedSelfSpeakingCheckResultDuringActing(true)
                }
                // Checked on each speaking start, so the join hint can appear the first time a
                // non-miked player talks on a given day.
                checkNeedStartSpeakingOrTextingToJoinGameHint()
                return
            }
            removeFlag(FLAG_SELF_SPEAKING)
        }

        // Owner and prepared flags are updated first, so the view and the invite check read
        // current values.
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, members: Array<VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason seatChangedReason: IntArray?, lockSeats: List<Int>) {
            onSelfOwnerStatusChanged(isSelfOwner, isSelfPrepared)
            mView.onReceivedMemberListChanged(members, seatChangedReason, lockSeats, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess, null)
            checkShouldShowInviteWantPlayUsers(false)
        }

        // Two prepared members is the threshold for the start-enabled flag. A count of 0 or 1
        // clears it.
        override fun onPreparedMemberNumChanged(preparedMemberNum: Int) {
            if (preparedMemberNum >= 2) {
                if (!hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME)) {
                    addFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME)
                }
            } else {
                if (hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME)) {
                    removeFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME)
                }
            }
            mView.onReceivedSelfStatusChanged(hasFlag(FLAG_IS_OWNER) || hasFlag(FLAG_IS_ADMIN), hasFlag(FLAG_IS_PREPARED), hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME), mModel.provideConsole().member().isAllMemberPrepared)
        }
    }

    private val mGameSubscriber = object : IModel.GuessWordGameSubscriber {
        // Animation is requested only for the 0 to 1 transition. Whenever the new state is 1, the
        // view also gets a fresh self-status, including whether all members are prepared.
        override fun onGameStageChanged(@GuessWordGameStage stage: String) {
            val newPageState = VoiceChatRoomConfig.parsePageState(stage)
            updatePageState(newPageState, mPageState == 0 && newPageState == 1)
            if (newPageState == 1) {
                mView.onReceivedSelfStatusChanged(hasFlag(FLAG_IS_OWNER) || hasFlag(FLAG_IS_ADMIN), hasFlag(FLAG_IS_PREPARED), hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME), mModel.provideConsole().member().isAllMemberPrepared)
            }
        }

        // Animates only when coming from state 1. A repeated preparing event while already in 2 is
        // ignored by updatePageState, but it still refreshes the countdown.
        override fun onGamePreparing(countdownTimeMillis: Long) {
            updatePageState(2, mPageState == 1)
            mIsStartGame = true
            mView.onReceivedGamePreparingParams(countdownTimeMillis)
        }

        override fun onGameStartCountdownTimeUpdated(countdownTimeMillis: Long) {
            updatePageState(2, false)
            mView.onReceivedGamePreparingParams(countdownTimeMillis)
        }

        // Clears any actor role left from the previous round. FLAG_IS_GAME_STARTED is set last and
        // stays set until onGameFinished, which enables the join hint check.
        override fun onRoundPreparing(param: GuessWordRoundPreparingParam) {
            updatePageState(3, mPageState == 2)
            removeActorFlags()
            mView.onReceivedRoundPreparingParams(param.actor, param.roundStartCountdownTimeMillis, param.preRoundFinishReason == 1, param.preActor)
            addFlag(FLAG_IS_GAME_STARTED)
        }

        override fun onRoundStartCountdownTimeUpdated(param: GuessWordRoundPreparingParam, countdownTimeMillis: Long) {
            updatePageState(3, false)
            mView.onReceivedRoundPreparingParams(param.actor, countdownTimeMillis, param.preRoundFinishReason == 1, param.preActor)
        }

        override fun onRoundStarted(param: GuessWordRoundStartParam) {
            // If the page was not yet in state 3, the switch happens here without animation. The
            // view then receives false as its first argument; it gets true only when the page was
            // already in state 3.
            val didDoInitialAnim = mPageState != 3
            if (didDoInitialAnim) {
                updatePageState(3, false)
            }
            // appendActorFlags and removeActorFlags are both idempotent, so each round event can
            // call them unconditionally.
            if (param.isSelfActor) {
                appendActorFlags(param.playId)
            } else {
                removeActorFlags()
            }
            mView.onReceivedRoundGamingParams(!didDoInitialAnim, param.actor, param.actorEffect, param.showDressInfo, param.pendantUrl, param.isSelfActor, param.roundFinishCountdownTimeMillis, param.subject, param.subjectFinishCountdownTimeMillis, param.subjectDurationTimeMillis)
            checkNeedStartSpeakingOrTextingToJoinGameHint()
        }

        override fun onRoundFinishCountdownTimeUpdated(param: GuessWordRoundStartParam, countdownTimeMillis: Long) {
            updatePageState(3, false)
            mView.onReceivedRoundGamingParams(false, param.actor, param.actorEffect, param.showDressInfo, param.pendantUrl, param.isSelfActor, countdownTimeMillis, param.subject, param.subjectFinishCountdownTimeMillis, param.subjectDurationTimeMillis)
        }

        // The speaking check is cancelled even when the user was not the actor. After that, any
        // offline countdown for another actor is cleared as well.
        override fun onRoundFinished(param: GuessWordRoundFinishParam) {
            updatePageState(3, false)
            removeActorFlags()
            mModel.requestCancelDelayTask(mActorSpeakingRunnable)
            // The view is told about the finished round only when a last subject exists. It also
            // receives whether the view is currently stopped.
            if (param.lastSubject != null) {
                mView.onReceivedRoundFinished(hasFlag(FLAG_VIEW_STOPPED), param.lastSubject)
            }
            stopNoSelfRoundSkipTimeCountdownBecauseIMDisconnected()
        }

        override fun onSubjectChanged(param: GuessWordGameSubjectChangeParam) {
            updatePageState(3, false)
            mView.onReceivedSubjectChanged(param.isSelfActor, param.subject, param.subjectCountdownTimeMillis, param.subjectDurationTimeMillis, param.preSubject, param.subjectChangeReason)
            if (param.preSubject != null) {
                // Reason 0 reports the answer only when an answerer exists with seatIndex below 6.
                // Reason 2 reports a timeout. Any other reason only updates the subject shown
                // above.
                if (param.subjectChangeReason == 0) {
                    if (param.answerer != null && param.answerer.seatIndex < 6) {
                        mView.onReceivedSubjectAnswered(hasFlag(FLAG_VIEW_STOPPED), hasFlag(FLAG_IS_PLAYER_IDENTITY), param.isSelfActor, param.preSubject, param.answerer, param.answererScoreOffset, param.actorScoreOffset, param.isSelfAnswered, param.isTextInputAnswered)
                    }
                } else if (param.subjectChangeReason == 2) {
                    mView.onReceivedSubjectTimeout(hasFlag(FLAG_VIEW_STOPPED), param.preSubject)
                }
            }
            // Text answers go to the host listener whether or not a previous subject exists, so
            // the room can show the answer text.
            if (param.isTextInputAnswered && param.answerer != null) {
                listener.onGuessWordGameTextAnswered(param.answerer.userId, param.textAnswerTime, param.textAnswerContent, param.isPinyin)
            }
        }

        override fun onSelfSaidKeyword(isWorkerThread: Boolean, roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean) {
            mModel.requestNotifyServerSaidKeyword(mView.onProvideViewInstance().activity, roomId, playId, subjectId, keywordId, isSubjectName)
        }

        override fun onSelfSaidAnswer(isWorkerThread: Boolean, roomId: String?, playId: String?, subjectId: String?, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answerId: Int, isSubjectName: Boolean, isPinyinResult: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?) {
            mModel.requestNotifyServerSaidAnswer(mView.onProvideViewInstance().activity, roomId, playId, subjectId, voiceRecognitionLanguage, answerId, isSubjectName, isPinyinResult, pinyinAnswer)
            // When AppConfig.isOnline() is false, a toast confirms the match. Its text depends on
            // isPinyinResult, and it is posted through onPostToUi rather than shown directly.
            if (!AppConfig.isOnline()) {
                mView.onPostToUi {
                    if (isPinyinResult) {
                        mView.onReceivedToastNotify("回答正确-匹配拼音")
                    } else {
                        mView.onReceivedToastNotify("回答正确-匹配文字")
                    }
                }
            }
        }

        override fun onSelfTextedAnswer(isWorkerThread: Boolean, roomId: String, playId: String, subjectId: String, textAnswerTime: Long, textAnswerContent: String, isPinyin: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?) {
            mModel.requestNotifyServerTextedAnswer(mView.onProvideViewInstance().activity, roomId, playId, subjectId, textAnswerTime, textAnswerContent, isPinyin, pinyinAnswer)
            if (!AppConfig.isOnline()) {
                mView.onPostToUi { mView.onReceivedToastNotify("回答正确-文字答题") }
            }
        }

        // The server's view of who acts overrides local state here. Actor flags are re-derived
        // from the parameter, and the gaming page is refreshed without the initial animation.
        override fun onSubjectChangedWithActorMismatched(param: GuessWordSubjectChangeWithActorMismatchParam) {
            updatePageState(3, false)
            if (param.isSelfActor) {
                appendActorFlags(param.playId)
            } else {
                removeActorFlags()
            }
            mView.onReceivedRoundGamingParams(false, param.actor, param.actorEffect, param.showDressInfo, param.pendantUrl, param.isSelfActor, param.roundCountdownTimeMillis, param.param.subject, param.param.subjectCountdownTimeMillis, param.param.subjectDurationTimeMillis)
        }

        // Dispatches on the runtime type. A round-start parameter carries no previous subject, so
        // null and reason -1 are passed. Any other type updates only the page state.
        override fun onSubjectFinishCountdownTimeUpdated(param: Any?, countdownTimeMillis: Long) {
            updatePageState(3, false)
            if (param is GuessWordRoundStartParam) {
                mView.onReceivedSubjectChanged(param.isSelfActor, param.subject, countdownTimeMillis, param.subjectDurationTimeMillis, null, -1)
            } else if (param is GuessWordGameSubjectChangeParam) {
                mView.onReceivedSubjectChanged(param.isSelfActor, param.subject, countdownTimeMillis, param.subjectDurationTimeMillis, param.preSubject, param.subjectChangeReason)
            }
        }

        override fun onGameFinished(param: GuessWordGameFinishedParam) {
            removeFlag(FLAG_IS_GAME_STARTED)
            // The current effect setting travels to the result page inside the parameter, before
            // the opener runs.
            param.isEffectOn = hasFlag(FLAG_EFFECT_ENABLE)
            removeActorFlags()
            val t = Runnable {
                val activity: FragmentActivity? = mView.onProvideViewInstance().activity
                if (activity != null) {
                    // The result page opens only within 16000 ms of param.sendTime on the server
                    // clock. Example: a game that finished 20 s ago, or a deferred opener run
                    // after 20 s in the background, opens nothing.
                    if (TimeFormat.getServerTimeMillisByLocal() - param.sendTime <= 16000L) {
                        val intent = GuessWordResultActivity.open(activity, param, null)
                        mView.onReceivedOpenActivityInstructions(intent, false)
                        stopNoSelfRoundSkipTimeCountdownBecauseIMDisconnected()
                    }
                }
            }
            // In the background the opener is stored instead of run. A second finish before
            // returning overwrites the first, so only the latest opener runs.
            if (hasFlag(FLAG_APP_IS_BACKGROUND)) {
                mDelayOpenGuessWordGameResultPageTask = t
            } else {
                t.run()
            }
            mView.onReceivedGameFinished()
        }

        override fun onGameProcedureTimeout(isWorkerThread: Boolean) {
            mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
        }

        override fun onPreloadDressInfo(infos: MutableList<MemberPreloadDressInfo>?) {
            mModel.preloadDressInfo(mView.onProvideViewInstance().activity, infos)
        }
    }

    private val mRoomSubscriber = object : IModel.GuessWordGameRoomSubscriber {
        // The invite check runs before the admin flag is updated. It reads the manage permission
        // from the model console, not from FLAG_IS_ADMIN, so the order does not affect it.
        override fun onAdminListChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
            this@GuessWordGamePresenter.checkShouldShowInviteWantPlayUsers(false)
            if (postIsAdmin) {
                addFlag(FLAG_IS_ADMIN)
            } else {
                removeFlag(FLAG_IS_ADMIN)
            }
            mView.onReceivedSelfStatusChanged(hasFlag(FLAG_IS_OWNER) || hasFlag(FLAG_IS_ADMIN), hasFlag(FLAG_IS_PREPARED), hasFlag(FLAG_IS_PREPARED_MEMBER_NUM_CAN_START_GAME), mModel.provideConsole().member().isAllMemberPrepared)
        }

        // Passing true forces the view to re-render the invite even if it is already showing, so
        // it reflects the new want-play data.
        override fun onWantPlayInfoChanged() {
            checkShouldShowInviteWantPlayUsers(true)
        }
    }

    private val mRequestSubscriber = object : IModel.GuessWordGameRequestSubscriber {
        // Only error 443034 triggers a status resync. Every other start failure is ignored here.
        override fun onRequestStartGameFailed(errno: Int, errMsg: String?) {
            when (errno) {
                443034 -> mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
                else -> {
                }
            }
        }

        // Every prepare or unprepare failure resyncs, so FLAG_IS_PREPARED is corrected from the
        // server's state.
        override fun onRequestPrepareFailed(errno: Int, errMsg: String?, isPrepare: Boolean) {
            mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
        }

        // Errors 3 and 4 show a toast. Error 443037 tells the view only if the user is still the
        // actor, 443061 is ignored, and every other code resyncs status.
        override fun onRequestChangeSubjectFailed(errno: Int, errMsg: String?) {
            if (isNetworkError(errno)) {
                processBaseNetError(errno)
            } else {
                when (errno) {
                    443037 -> {
                        if (hasFlag(FLAG_IS_ACTOR)) {
                            mView.onReceivedSelfRoundChangeSubjectChanceNoMore()
                        }
                    }
                    443061 -> {
                    }
                    else -> mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
                }
            }
        }

        private fun isNetworkError(errno: Int): Boolean {
            return errno == 3 || errno == 4
        }

        // Errno 3 selects the no-network string. Any other network error, in practice 4, selects
        // the generic request-failed string.
        private fun processBaseNetError(errno: Int) {
            if (3 == errno) {
                mView.onReceivedToastNotify(R.string.http_network_none)
            } else {
                mView.onReceivedToastNotify(R.string.http_request_fail)
            }
        }

        override fun onRequestChangeSubjectSuccess(remainTimes: Int) {
            mView.onReceivedChangeSubjectSuccess(remainTimes)
        }

        // Errno 5 and the network errors 3 and 4 leave the user in the room. Any other sync
        // failure asks the host to remove the user from it.
        override fun onRequestSyncStatusFailed(errno: Int, errMsg: String?) {
            if (5 == errno) {
                return
            }
            if (errno == 3 || errno == 4) {
            } else {
                listener.onSelfShouldNotInRoom()
            }
        }

        // The keyword and both answer failure handlers resync only on 443039. Other failures of
        // these reports are dropped.
        override fun onRequestSaidKeywordFailed(roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean, errno: Int, errMsg: String?) {
            if (errno == 443039) {
                mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
            }
        }

        override fun onRequestSaidAnswerFailed(roomId: String?, playId: String?, subjectId: String?, answerId: Int, isSubjectName: Boolean, errno: Int, errMsg: String?) {
            if (errno == 443039) {
                mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
            }
        }

        override fun onRequestTextedAnswerFailed(roomId: String, playId: String, subjectId: String, textAnswerTime: Long, errno: Int, errMsg: String?) {
            if (errno == 443039) {
                mModel.requestSyncStatus(mView.onProvideViewInstance().activity)
            }
        }
    }

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        // A missing intent or extra yields null or false, so the flag is set only when the extra
        // is explicitly true.
        val isSplashExecuted = intent?.getBooleanExtra("is", false)
        if (isSplashExecuted == true) {
            addFlag(FLAG_NEVER_DONE_INITIAL_PAGE)
        }
    }

    /**
     * The effect flag and sound pool are set up before subscribing. If the model delivers
     * callbacks during subscription, playEffect already has a pool to use.
     */
    override fun onIViewCreated() {
        ActivityStack.registerAppBroughtToBackgroundListener(mAppBroughtListener)
        addFlag(FLAG_EFFECT_ENABLE)
        initEffectSoundPool()
        mModel.init()
        mAudioSubscription = mModel.subscribeAudio(mAudioSubscriber)
        mMemberSubscription = mModel.subscribeMember(mMemberSubscriber)
        mGameSubscription = mModel.subscribeGame(mGameSubscriber)
        mRoomSubscription = mModel.subscribeRoom(mRoomSubscriber)
        mRequestSubscription = mModel.subscriberRequest(mRequestSubscriber)
    }

    override fun onIViewResumed() {
    }

    override fun onIViewStarted() {
        removeFlag(FLAG_VIEW_STOPPED)
    }

    override fun onIViewStopped() {
        addFlag(FLAG_VIEW_STOPPED)
    }

    /**
     * Subscriptions are cancelled before the tasks and model are released, so no callback can
     * restart a countdown mid-teardown. The deferred result opener is dropped with them.
     */
    override fun onIViewDestroyed() {
        mAudioSubscription?.unsubscribe()
        mAudioSubscription = null
        mGameSubscription?.unsubscribe()
        mGameSubscription = null
        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null
        mRequestSubscription?.unsubscribe()
        mRequestSubscription = null
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mDelayOpenGuessWordGameResultPageTask = null
        mMicrophoneClosedTask?.release()
        mMicrophoneClosedTask = null
        mNotSelfActorOfflineTask?.release()
        mNotSelfActorOfflineTask = null
        mIMGroupDisconnectedTask?.release()
        mIMGroupDisconnectedTask = null
        mModel.release()
        releaseEffectSoundPool()
        ActivityStack.unregisterAppBroughtToBackgroundListener(mAppBroughtListener)
    }

    /**
     * Reconnecting clears both the self and the other-actor countdowns. A disconnect starts the
     * 30-second self skip countdown only when the user is acting.
     */
    override fun processIMConnectStatusChanged(connected: Boolean) {
        if (connected) {
            stopNoSelfRoundSkipTimeCountdownBecauseIMDisconnected()
            stopRoundSkipTimeCountdownBecauseIMDisconnected()
        } else {
            if (hasFlag(FLAG_IS_ACTOR)) {
                startRoundSkipTimeCountdownBecauseIMDisconnected()
            }
        }
    }

    override fun processPageChangedToNone(bottomYInLayout: Int) {
        listener.onGuessWordGameNone(bottomYInLayout)
    }

    override fun processPageChangedToWaiting(bottomYInLayout: Int) {
        listener.onGuessWordGameWaiting(bottomYInLayout)
    }

    override fun processPageChangedToStarting() {
        listener.onGuessWordGameStaring()
    }

    override fun onReceivedGamePreparing() {
        listener.onReceivedGamePreparing()
    }

    override fun processPageChangedToGaming() {
        listener.onGuessWordGameGaming()
    }

    override fun openVideoGuide() {
        listener.onGuessWordOpenVideoGuide()
    }

    override fun openGameExplain() {
        val activity = mView.onProvideViewInstance().activity
        if (activity != null) GuessSynopsisDialogFragment.open(activity)
    }

    override fun onInviteClick() {
        listener.onInviteClick()
    }

    /**
     * An occupied seat opens the member except in state 2. An empty seat is forwarded only in
     * state 1. Clicks in any other combination are ignored.
     */
    override fun processSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
        if (member != null) {
            if (mPageState != 2) {
                listener.onMemberClicked(member)
            }
        } else if (mPageState == 1) {
            listener.onSeatClicked(seatIndex, member, lockSeat)
        }
    }

    /**
     * Works only in state 3. An actor not found among the console's members is ignored.
     */
    override fun processActorAvatarClicked(actor: BaseUserEntity) {
        if (mPageState != 3) return
        val member = mModel.provideConsole().member().queryMemberByUserId(actor.userId)
        if (member != null) {
            listener.onMemberClicked(member)
        }
    }

    /**
     * Available only in state 1. Owners and admins request a game start. Everyone else sends the
     * opposite of their current prepared flag, so one button both prepares and unprepares.
     */
    override fun startOrPrepare() {
        if (mPageState != 1) return
        if (hasFlag(FLAG_IS_OWNER) || hasFlag(FLAG_IS_ADMIN)) {
            mModel.requestStartGame(mView.onProvideViewInstance().activity)
        } else {
            mModel.requestPrepare(mView.onProvideViewInstance().activity, !hasFlag(FLAG_IS_PREPARED))
        }
    }

    /**
     * Only the current actor in state 3 can ask for a new subject. Failures come back through
     * onRequestChangeSubjectFailed.
     */
    override fun changeSubject() {
        if (mPageState != 3) return
        if (hasFlag(FLAG_IS_ACTOR)) {
            mModel.requestChangeSubject(mView.onProvideViewInstance().activity)
        }
    }

    override fun playEffect(@GuessWordGameEffect effectIndex: Int, loop: Boolean) {
        // The loop flag is recorded even when effects are disabled or the pool is missing, so
        // onEffectStatusChanged can resume the loop later.
        if (loop && effectIndex == 2) {
            addFlag(FLAG_ROUND_WILL_FINISH_EFFECT_LOOPING)
        }
        if (hasFlag(FLAG_EFFECT_ENABLE)) {
            val effectSoundPool = mEffectSoundPool ?: return
            if (effectIndex < 0 || effectIndex >= mSoundIds.size) return
            // Stopping the ID first restarts the sound from its start instead of layering it. A
            // loop value of -1 repeats until stopped, and 0 plays once.
            effectSoundPool.stop(mSoundIds[effectIndex])
            effectSoundPool.play(mSoundIds[effectIndex], 1f, 1f, 0, if (loop) -1 else 0, 1f)
        }
    }

    override fun stopEffect(@GuessWordGameEffect index: Int) {
        // Clearing the loop flag comes before the bounds and pool checks, so stopping effect 2
        // always prevents a later resume.
        if (index == 2) {
            removeFlag(FLAG_ROUND_WILL_FINISH_EFFECT_LOOPING)
        }
        if (index < 0 || index >= mSoundIds.size) return
        val effectSoundPool = mEffectSoundPool ?: return
        effectSoundPool.stop(mSoundIds[index])
    }

    override fun showGameGuide() {
        if (mPageState == 2) return
        mView.onReceivedShowGuessWordGuideInstructions()
    }

    /**
     * True if any bit of flag is set in mFlags. It is used only with single-bit flags.
     */
    private fun hasFlag(flag: Int): Boolean {
        return 0 != flag and mFlags
    }

    private fun addFlag(flag: Int) {
        mFlags = flag or mFlags
    }

    private fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }

    /**
     * Does nothing if a pool already exists or the view has no activity. In the latter case the
     * pool stays null, and every playEffect and stopEffect call returns early. At most 5 sounds
     * can play at once.
     */
    private fun initEffectSoundPool() {
        if (mEffectSoundPool != null) return
        val activity = mView.onProvideViewInstance().activity ?: return
        mEffectSoundPool = WorkerThreadSoundPool()
        mEffectSoundPool?.init(SoundPool.Builder().setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()).setMaxStreams(5))
        // Slot order defines the effect indices: 0 round will start, 1 round started, 2 round will
        // finish (the looping one), 3 round finished, 4 answered, 5 no answerer, 6 grabbed.
        mSoundIds[0] = mEffectSoundPool?.load(activity, R.raw.guess_word_round_will_start, 1)!!
        mSoundIds[1] = mEffectSoundPool?.load(activity, R.raw.guess_word_round_started, 1)!!
        mSoundIds[2] = mEffectSoundPool?.load(activity, R.raw.guess_word_round_will_finish, 1)!!
        mSoundIds[3] = mEffectSoundPool?.load(activity, R.raw.guess_word_round_finished, 1)!!
        mSoundIds[4] = mEffectSoundPool?.load(activity, R.raw.guess_word_subject_has_answerer, 1)!!
        mSoundIds[5] = mEffectSoundPool?.load(activity, R.raw.guess_word_subject_no_answerer, 1)!!
        mSoundIds[6] = mEffectSoundPool?.load(activity, R.raw.guess_word_subject_be_grab, 1)!!
    }

    /**
     * Stops playback only. FLAG_ROUND_WILL_FINISH_EFFECT_LOOPING is left untouched.
     */
    private fun stopAllEffects() {
        mEffectSoundPool?.stopAll()
    }

    private fun releaseEffectSoundPool() {
        mEffectSoundPool?.release()
        mEffectSoundPool = null
    }

    private fun appendActorFlags(playId: String) {
        // The guard makes repeated round or subject events cheap: the server is notified and the
        // checks start only once per acting turn.
        if (hasFlag(FLAG_IS_ACTOR)) return
        addFlag(FLAG_IS_ACTOR)
        listener.onSelfActorStatusChanged(true)
        mModel.requestNotifyServerActingStarted(mView.onProvideViewInstance().activity, playId)
        // With the microphone closed, the 20-second skip countdown starts at once. Otherwise the
        // 5-second speaking check starts, seeded with the current speaking state.
        if (!hasFlag(FLAG_MICROPHONE_ENABLED)) {
            startRoundSkipTimeCountdownBecauseMicrophoneClose()
        } else {
            hasActorSpeakingBetweenInterval = hasFlag(FLAG_SELF_SPEAKING)
            mModel.requestPostDelayTask(mActorSpeakingRunnable, 5000L)
        }
        val activity = mView.onProvideViewInstance().activity
        if (activity != null) {
            // If the app is in the background, or another activity is on top, a notification with
            // a clear-top intent back to the room is posted, and the device vibrates for 1000 ms.
            if (SystemUtils.isAppBroughtToBackground() || ActivityStack.getTop() != activity) {
                val intent = VoiceChatRoomActivity.buildClearTopIntent(activity, true, false)
                NotificationHelper.defaultNotify(6, activity, null, activity.resources.getString(R.string.guess_word_room_your_turn_hint),
                        CommonUtils.getPendingIntentActivity(activity, 0, intent))
                VibratorHelper.vibratorOneshot(activity, 1000)
            }
            // Runs only when an activity is available. Becoming the actor ends any offline
            // countdown shown for the previous actor.
            stopNoSelfRoundSkipTimeCountdownBecauseIMDisconnected()
        }
    }

    private fun removeActorFlags() {
        // A no-op when not acting. Otherwise it cancels the speaking check, resets the
        // not-speaking display with true, and stops both self skip countdowns, each of which also
        // updates the view.
        if (!hasFlag(FLAG_IS_ACTOR)) return
        mModel.requestCancelDelayTask(mActorSpeakingRunnable)
        removeFlag(FLAG_IS_ACTOR)
        listener.onSelfActorStatusChanged(false)
        if (hasFlag(FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING)) {
            removeFlag(FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING)
            mView.onReceivedSelfSpeakingCheckResultDuringActing(true)
        }
        stopRoundSkipTimeCountdownBecauseMicrophoneClose()
        stopRoundSkipTimeCountdownBecauseIMDisconnected()
    }

    private fun updatePageState(@GuessWordGamePageState state: Int, doAnim: Boolean) {
        // Repeated requests for the current state do nothing. This is why the round handlers can
        // call it with state 3 on every event.
        if (mPageState == state) return
        // The first real switch after a launch with the intent flag consumes
        // FLAG_NEVER_DONE_INITIAL_PAGE and forces no animation, whatever doAnim says.
        var isDoInitialPage = hasFlag(FLAG_NEVER_DONE_INITIAL_PAGE)
        var isAnim = doAnim
        if (isDoInitialPage) {
            removeFlag(FLAG_NEVER_DONE_INITIAL_PAGE)
            isAnim = false
        }
        mView.onReceivedSwitchPageStateInstructions(mPageState, state, isAnim)
        // Entering state 2 notifies the host, vibrates for 500 ms and hides dialogs below priority
        // 300. Entering state 3 only hides those dialogs.
        when (state) {
            2 -> {
                onReceivedGamePreparing()
                VibratorHelper.vibratorOneshot(mView.onProvideViewInstance().activity, 500)
                DialogHint.hideBelowPriority(mView.onProvideViewInstance().activity, 300)
            }
            3 -> {
                DialogHint.hideBelowPriority(mView.onProvideViewInstance().activity, 300)
            }
        }
        // Assigned last, so the view instruction above still receives the old state as the
        // transition's origin.
        mPageState = state
    }

    /**
     * Any existing task is released before the view is shown 20000 ms remaining, and the new task
     * runs to now + 20000 ms on the server clock.
     */
    private fun startRoundSkipTimeCountdownBecauseMicrophoneClose() {
        mMicrophoneClosedTask?.release()
        mMicrophoneClosedTask = null
        mView.onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(20000L)
        mMicrophoneClosedTask = TimeMillisCountDownTask(TimeFormat.getServerTimeMillisByLocal() + 20000L, 33L)
                .setListener(object : TimeMillisCountDownTask.TimeCountDownListener {
                    override fun onTimeCountDown(remainderTime: Long) {
                        // Each callback rechecks the actor flag, so a tick arriving after the role
                        // ended neither updates the view nor requests a skip.
                        if (hasFlag(FLAG_IS_ACTOR)) {
                            mView.onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(remainderTime)
                        }
                    }

                    override fun onTimeCompleted() {
                        if (hasFlag(FLAG_IS_ACTOR)) {
                            mModel.requestSkipRound(mView.onProvideViewInstance().activity, "microphoneClosed")
                            mView.onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(0)
                        }
                    }
                }).start()
    }

    /**
     * Always tells the view the round will not be skipped, even when no task was running.
     */
    private fun stopRoundSkipTimeCountdownBecauseMicrophoneClose() {
        mView.onReceivedSelfRoundWouldNotSkipBecauseMicrophoneOpened()
        mMicrophoneClosedTask?.release()
        mMicrophoneClosedTask = null
    }

    /**
     * Same scheme as the microphone countdown, with 30000 ms and the skip reason "clientTimeout".
     */
    private fun startRoundSkipTimeCountdownBecauseIMDisconnected() {
        mIMGroupDisconnectedTask?.release()
        mView.onReceivedSelfRoundWillSkipBecauseIMDisconnected(30000L)
        mIMGroupDisconnectedTask = TimeMillisCountDownTask(TimeFormat.getServerTimeMillisByLocal() + 30000L, 33L)
                .setListener(object : TimeMillisCountDownTask.TimeCountDownListener {
                    override fun onTimeCountDown(remainderTime: Long) {
                        if (hasFlag(FLAG_IS_ACTOR)) {
                            mView.onReceivedSelfRoundWillSkipBecauseIMDisconnected(remainderTime)
                        }
                    }

                    override fun onTimeCompleted() {
                        if (hasFlag(FLAG_IS_ACTOR)) {
                            mModel.requestSkipRound(mView.onProvideViewInstance().activity, "clientTimeout")
                            mView.onReceivedSelfRoundWillSkipBecauseIMDisconnected(0)
                        }
                    }
                }).start()
    }

    private fun stopRoundSkipTimeCountdownBecauseIMDisconnected() {
        mView.onReceivedSelfRoundWouldNotSkipBecauseIMReconnected()
        mIMGroupDisconnectedTask?.release()
        mIMGroupDisconnectedTask = null
    }

    /**
     * Resets the other-actor display to online with 0 ms, then drops its countdown.
     */
    private fun stopNoSelfRoundSkipTimeCountdownBecauseIMDisconnected() {
        mView.onReceivedNotSelfActorOnlineStatusChanged(true, 0)
        mNotSelfActorOfflineTask?.release()
        mNotSelfActorOfflineTask = null
    }

    private val mActorSpeakingRunnable = object : Runnable {
        override fun run() {
            // Stops reposting itself once the user is no longer acting or the microphone is off.
            // Both audio and actor handlers restart it when needed.
            if (hasFlag(FLAG_IS_ACTOR) && hasFlag(FLAG_MICROPHONE_ENABLED)) {
                // Example: the window starts with speaking false and the user is silent for 5 s,
                // so isSelfSpeaking is false and the not-speaking flag is set. Any speech in the
                // window, even if it has stopped, counts as speaking.
                val isSelfSpeaking = hasActorSpeakingBetweenInterval || hasFlag(FLAG_SELF_SPEAKING)
                if (!isSelfSpeaking) {
                    addFlag(FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING)
                } else {
                    removeFlag(FLAG_SHOWING_SELF_NOT_SPEAKING_WHILE_ACTING)
                }
                mView.onReceivedSelfSpeakingCheckResultDuringActing(isSelfSpeaking)
                // Reseeds the next window with the current state, then reposts itself for another
                // 5000 ms.
                hasActorSpeakingBetweenInterval = hasFlag(FLAG_SELF_SPEAKING)
                mModel.requestPostDelayTask(this, 5000L)
            }
        }
    }

    private fun checkNeedStartSpeakingOrTextingToJoinGameHint() {
        // Hints only a player who is speaking during a started game without the microphone
        // enabled, and only if no hint was shown on the same server-time day.
        if (hasFlag(FLAG_IS_GAME_STARTED)
                && hasFlag(FLAG_SELF_SPEAKING)
                && hasFlag(FLAG_IS_PLAYER_IDENTITY)
                && !hasFlag(FLAG_MICROPHONE_ENABLED)
                && !TimeFormat.isSameDay(HelperUtils.getHelperAppInstance().guessWordGameHintSpeakOrTextJoinGameHintTimestamp, TimeFormat.getServerTimeMillisByLocal())) {
            // The timestamp is stored before notifying, so the hint appears at most once per day,
            // even if speaking restarts quickly.
            HelperUtils.getHelperAppInstance().guessWordGameHintSpeakOrTextJoinGameHintTimestamp = TimeFormat.getServerTimeMillisByLocal()
            listener.onShouldHintUserJoinGame()
        }
    }

    private fun checkShouldShowInviteWantPlayUsers(isDataChanged: Boolean) {
        val console = mModel.provideConsole()
        val hasAdminRight = console.member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
        val selfRoomSource = console.room().provideEnterRoomSource()
        val hasChangedPlayMode = console.room().hasChangedPlayModel()
        val wantPlayInfo = console.room().provideCurrentPlayModeWantPlayInfo()
        // Nothing happens, not even hiding, unless the want-play info belongs to the Guess play
        // mode.
        if (wantPlayInfo?.playMode != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess.type) return
        // && binds tighter than ||. The invite shows for a user with manage permission when either
        // the room came from "inviteCreate" with no play-mode change and no game started yet, or
        // the want-play total is above 0.
        if (hasAdminRight && (TextUtils.equals(selfRoomSource, "inviteCreate") && !hasChangedPlayMode && !mIsStartGame || (wantPlayInfo != null && wantPlayInfo.total > 0))) {
            // The view is notified on a transition to shown, or on every data change. Hiding
            // notifies only if it was shown before.
            if (isDataChanged || !hasFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE)) {
                addFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE)
                mView.onReceivedShouldShowWantPlayInviteStateChanged(true, wantPlayInfo)
            }
            return
        }
        if (hasFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE)) {
            removeFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE)
            mView.onReceivedShouldShowWantPlayInviteStateChanged(false, null)
        }
    }

    private val mAppBroughtListener = object : ActivityStack.AppBroughtToBackgroundListener {
        override fun onAppToBackground() {
            addFlag(FLAG_APP_IS_BACKGROUND)
        }

        override fun onAppToForeground() {
            // The deferred result page is attempted before the background flag clears. It still
            // obeys the 16-second age check inside the opener.
            mDelayOpenGuessWordGameResultPageTask?.run()
            mDelayOpenGuessWordGameResultPageTask = null
            removeFlag(FLAG_APP_IS_BACKGROUND)
        }
    }
}
