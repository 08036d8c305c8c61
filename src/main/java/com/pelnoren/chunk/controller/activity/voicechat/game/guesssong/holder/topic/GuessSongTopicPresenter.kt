/*
 * Drives the guess-song game panel of a voice chat room by turning member, room, audio-switch and
 * game events from the model into view calls, local key-point chat messages, vibration and sound
 * effects. Four subscriber objects are registered with the model in onIViewCreated and
 * unsubscribed in onIViewDestroyed. Their callbacks share one integer of bit flags (ready, scenes
 * and gaming holder, owner, player, prepared, pending countdowns) along with the shown subject
 * index, play id and role. Timed work goes through the model's delayed-task calls: the
 * will-prepare countdown, a 15 s seat-leave countdown, the into-seat hint and staged score
 * animations. Effects load into a worker-thread sound pool at creation, and plays requested before
 * a sample finishes loading wait until its load completes.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.mvp.tools.RunnableWithDelayTimeMilliseconds
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.push.VibratorHelper
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.CollectionUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.annotation.GuessSongGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.accompany.AccompanyCollectData
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStartParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSyncParam
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectDetailEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity
import com.pelnoren.party.R
import kotlin.math.ceil

class GuessSongTopicPresenter : GuessSongTopicContract.IPresenter() {
    /**
     * Single-bit masks kept in mFlags through addFlag, removeFlag and hasFlag. Each one must keep
     * its own bit, because masks are or-ed together to clear several states in one call, as
     * onReceivedShowGuessSongReadyState does with the scenes and gaming holders.
     */
    private val FLAG_IS_OWNER = 0x0000_0001
    private val FLAG_IS_PLAYER_IDENTITY = 0x0000_0004
    private val FLAG_IS_READY_HOLDER = 0x0000_0008
    private val FLAG_IS_SCENES_HOLDER = 0x0000_0010
    private val FLAG_IS_GAMING_HOLDER = 0x0000_0020
    private val FLAG_IS_SELF_PREPARED = 0x0000_0040
    private val FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT = 0x0000_0080
    private val FLAG_IS_FLAG_EFFECT_ENABLE = 0x0000_0100
    private val FLAG_IS_IN_GUESS_SONG_RESULT = 0x0000_0200
    private val FLAG_IS_IN_STYLE_STATE = 0x0000_0400
    private val FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT = 0x0000_0800
    private val FLAG_HAS_DONE_FADEIN_ANIM = 0x0000_1000
    private val FLAG_HAS_VIEW_RESUMED = 0x0000_2000
    private val FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_INREADY = 0x0000_4000
    private val FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_GAMING = 0x0000_8000
    private val FLAG_IS_SHOWN_ANSWER_PROMPT = 0x0001_0000
    private val FLAG_IS_ACTOR_USER = 0x0002_0000
    private val FLAG_GUESS_SONG_ANSWER_STAGE = 0x0004_0000
    /**
     * Read once when the presenter is built, then used for actor checks and for role lookups. Some
     * methods read BaseUserConfig again instead of using this value.
     */
    private val myUserId = BaseUserConfig.ins().userIdInt
    /**
     * Index of the subject last shown. A value of -1 means none, so the next subject start or
     * change is shown whatever its index. It is reset on a category warning, at the end of a round
     * and at game over.
     */
    private var mIndex = -1
    /**
     * Value of mIndex when a topic tip was last shown. onReceivedSubjectChange hides the tip only
     * when the tip belongs to a different index than the new subject.
     */
    private var mTipIndex = -1
    private var mEmptySeatDialogHint: DialogHint? = null

    /**
     * Local flags
     */
    private var mFlags = 0

    /**
     * Whether the entry animation should be shown
     */
    private var isInitialPage = false

    /**
     * Timestamp of no prepare leave mic (server time)
     */
    private var mNoPrepareLeaveSeatTime = 0L

    /**
     * Count down seconds of no prepare leave mic
     */
    private var mNoPrepareLeaveSeatTimeCountDownSeconds = -1

    /**
     * Round subject id
     */
    private var mSubjectId: Int? = null

    /**
     * Round playId
     */
    private var mPlayId: String? = null

    /**
     * Start sound effects timestamp
     */
    private var mStartGameSoundPlatStartTime = 0L

    /**
     * Member role of the current user
     */
    private var mRole = 0

    /**
     * Whether the blue / red team is in the burning state
     */
    private var mBlueStateBurning = false
    private var mRedStateBurning = false

    /**
     * Subscription of observable
     */
    private var mMemberSubscription: Subscription? = null
    private var mGuessSongSubscription: Subscription? = null
    private var mAudioSubscription: Subscription? = null
    private var mRoomSubscription: Subscription? = null

    /**
     * Is start game
     */
    private var mIsStartGame = false

    /**
     * Countdown task that posts itself again for an unprepared player. While
     * mNoPrepareLeaveSeatTime is set, it reposts itself. Once that server-time deadline passes, it
     * asks the model to move the user to watcher with reason "noPrepare". When the deadline is
     * cleared to 0, the next run only resets the view and stops reposting.
     */
    private val mNoPrepareLeaveSeatTask: Runnable by lazy {
        Runnable {
            if (mNoPrepareLeaveSeatTime > 0) {
                val now = VoiceChatRoomConfig.provideServerTimeMillis()
                val timeDiff = mNoPrepareLeaveSeatTime - now
                if (timeDiff <= 0) {
                    // Time is up (local)
                    mNoPrepareLeaveSeatTimeCountDownSeconds = -1
                    mView.onReceivedNoPrepareLeaveMicCountDownSeconds(mNoPrepareLeaveSeatTimeCountDownSeconds)
                    val activity = mView.onProvideViewInstance().activity
                    if (activity != null) {
                        // Move self to watcher
                        mModel.silenceRequestChangeIdentityToWatcher(activity, "noPrepare")
                    }
                } else {
                    // Whole seconds left, rounded up so the display shows 1, not 0, just before
                    // the deadline. For example, 14020 ms left shows 15 and 20 ms left shows 1.
                    // The view is called only when this number changes.
                    val nextCountDownSeconds = ceil(timeDiff / 1000.0).toInt()
                    if (nextCountDownSeconds != mNoPrepareLeaveSeatTimeCountDownSeconds) {
                        // If the value has changed, update the value to View
                        mNoPrepareLeaveSeatTimeCountDownSeconds = nextCountDownSeconds
                        mView.onReceivedNoPrepareLeaveMicCountDownSeconds(mNoPrepareLeaveSeatTimeCountDownSeconds)
                    }
                    // The next run is at most 33 ms away, or sooner when less time remains. For
                    // example, with 20 ms left the final run is posted in 20 ms, and that run then
                    // takes the time-up branch.
                    val nextTaskDelay = timeDiff.coerceAtMost(33) // Tick at most every 33ms
                    mModel.requestPostDelayTask(mNoPrepareLeaveSeatTask, nextTaskDelay)
                }
            } else {
                // Reset view state
                mView.onReceivedNoPrepareLeaveMicCountDownSeconds(-1)
            }
        }
    }

    /**
     * Member status change observer
     */
    private val mMemberSubscriber = object : GuessSongTopicContract.IModel.VoiceChatMemberSubscriber {
        // Leader seat numbers from the last member update
        private var preSeatNo: IntArray? = null
        // Runs on each member update. It re-checks the into-seat hint and the invite state,
        // announces leader changes in manual-start games, and greets beginners who just took a
        // seat while playing. It also hides the new-topic hint for identities 0, 2 and 3.
        override fun onMemberListChanged(members: Array<out VoiceChatRoomMemberEntity?>, seatChangeReason: IntArray?) {
            // Check whether to popup go mic prompt box
            checkNeedShowIntoSeatHint()

            // Check whether need to show invite want play users
            checkShouldShowInviteWantPlayUsers(false)

            val console = mModel.provideConsole()
            if (!console.guessSongGame().isAutoStartGame) {
                // Leader changes are only announced when the game is started manually
                val currentNo = console.guessSongGame().provideLeadersSeatNo()
                // preSeatNo starts as null, so the first update that has both leaders set also
                // sends the announcement. Later updates send it only when the leader seat array
                // differs from the stored one.
                if (preSeatNo == null || !preSeatNo!!.contentEquals(currentNo)) {
                    val activity = mView.provideFragmentAct()
                    if (activity != null && !activity.isFinishing) {
                        val blueLeaderSeatNo = currentNo?.getOrNull(0)
                        val redLeaderSeatNo = currentNo?.getOrNull(1)
                        // Both leaders must be present and not -1 before the message is built.
                        // preSeatNo is stored either way, so a pair that is half filled now is
                        // announced later, once it fills, because the array then differs.
                        if (blueLeaderSeatNo != null && blueLeaderSeatNo > -1 && redLeaderSeatNo != null && redLeaderSeatNo > -1) {
                            val roomId = console.room().provideRoomId()
                            // The team leaders changed (blueLeaderSeatNo, redLeaderSeatNo)
                            val content = activity.resources.getString(R.string.guess_song_leader_change_hint, blueLeaderSeatNo, redLeaderSeatNo)
                            console.message().sendRoomLocalKeyPointMessage(roomId, content, TimeFormat.getServerTimeMillisByLocal())
                        }
                    }
                }
                preSeatNo = currentNo
            }

            val config = console.config().provideVoiceChatRoomConfig()
            val gameConfig = config?.guessSongGameConfig
            val isShowNewbieNotice = gameConfig != null && gameConfig.isShowNewbieNotice

            // Beginner greetings while the stage is "playing" cover only seats whose change reason
            // is 2. seatChangeReason is read at the same index as members, so the two arrays must
            // line up seat by seat.
            if (isShowNewbieNotice && mModel.provideConsole().guessSongGame().provideGameStage() == "playing") {
                val toMicUsers = arrayListOf<VoiceChatRoomMemberEntity>()
                if (seatChangeReason != null) {
                    val count = seatChangeReason.size
                    for (index in 0 until count) {
                        if (seatChangeReason[index] == 2) {
                            // Seat got on mic
                            val entity = members[index]
                            if (entity != null && entity.isGuessSongBeginner) {
                                toMicUsers.add(entity)
                            }
                        }
                    }
                }
                if (toMicUsers.isNotEmpty()) {
                    sendSproutKeyPointMessage(toMicUsers.toTypedArray())
                }
            }

            val selfIdentity = console.member().provideSelfIdentity()
            if (selfIdentity == 0
                || selfIdentity == 2
                || selfIdentity == 3) {
                // Not a player: hide the new topic hint
                mView.onReceivedNewTopicHide()
            }
        }

        // Identity 1 is treated as the player identity here. Any other identity clears the player,
        // prepared and countdown flags, cancels a pending will-prepare task, refreshes the role
        // and stops the seat-leave countdown. As a result, none of these fire for a user who has
        // left the seat.
        override fun onSelfIdentityChanged(identity: Int) {
            if (identity == 1) {
                if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                    addFlag(FLAG_IS_PLAYER_IDENTITY)
                }
                mView.onReceivedDismissIntoMicHint()
            } else {
                if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                    removeFlag(FLAG_IS_PLAYER_IDENTITY)
                }
                // Other than microphone identity
                if (hasFlag(FLAG_IS_SELF_PREPARED)) {
                    removeFlag(FLAG_IS_SELF_PREPARED)
                }
                if (hasFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT)) {
                    removeFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT)
                }
                if (hasFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)) {
                    removeFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)
                    mModel.requestWillPreparedCancelDelayedTask()
                }

                // Update role
                val role = mModel.provideMemberRole(myUserId)
                // The role is only refreshed on this branch. When it changes, an open style panel
                // is redrawn without animation for the new role.
                if (role != mRole) {
                    mRole = role
                    // The seat changes between red and blue, update the switching logic
                    if (hasFlag(FLAG_IS_READY_HOLDER) && hasFlag(FLAG_IS_IN_STYLE_STATE)) {
                        mView.onReceivedUpdateStyleState(mModel.provideConsole().guessSongGame().isAutoStartGame, mModel.provideGuessSongStyleChooseEntity(), role, false)
                    }
                }
                mView.onReceivedSkipCurrentCategoryBtnAsh(false)
                startOrStopNoPrepareLeaveMicTask(false)
            }
        }

        // Only the "noPrepare" reason, which the seat-leave countdown passes, shows the
        // confirmation dialog. Other reasons do nothing here.
        override fun onSilenceChangeIdentityToWatcherSucceed(reason: String) {
            if (reason == "noPrepare") {
                // Moved off the seat for not preparing, confirmation dialog
                mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.guess_song_no_prepare_leave_seat_hint, R.string.confirm, null)
            }
        }

        // Keeps FLAG_IS_OWNER and FLAG_IS_SELF_PREPARED in step with the model and drives the
        // will-prepare countdown for seated non-owners. A player who becomes prepared has any
        // pending countdown cancelled and the seat-leave countdown stopped. A player who drops
        // from prepared waits 10 s, and one who was not prepared before waits 3 s.
        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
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
                if (!hasFlag(FLAG_IS_SELF_PREPARED)) {
                    addFlag(FLAG_IS_SELF_PREPARED)
                }
                if (hasFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)) {
                    removeFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)
                    mModel.requestWillPreparedCancelDelayedTask()
                }
                if (hasFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT) && hasFlag(FLAG_IS_PLAYER_IDENTITY) && !hasFlag(FLAG_IS_OWNER)) {
                    // Prepared: clear the not-prepared countdown state
                    removeFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT)
                }
                // Reset no prepare leave seat time
                startOrStopNoPrepareLeaveMicTask(false)
            } else {
                if (hasFlag(FLAG_IS_SELF_PREPARED)) {
                    removeFlag(FLAG_IS_SELF_PREPARED)
                    // FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT stops repeated not-prepared
                    // updates from scheduling again. It is cleared when the player prepares or
                    // leaves the seat identity.
                    if (!hasFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT) && hasFlag(FLAG_IS_PLAYER_IDENTITY) && !hasFlag(FLAG_IS_OWNER)) {
                        // Not prepared: start the will-prepare countdown
                        addFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT)
                        startWillPrepared(delayTimeMillis = 10000L)
                    }
                } else {
                    if (!hasFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT) && hasFlag(FLAG_IS_PLAYER_IDENTITY) && !hasFlag(FLAG_IS_OWNER)) {
                        addFlag(FLAG_IS_SELF_COUNTDOWN_PREPARED_SOUND_EFFECT)
                        startWillPrepared(delayTimeMillis = 3000L)
                    }
                }
            }
            // Refresh the style selection if the role changed
            if (hasFlag(FLAG_IS_READY_HOLDER) && hasFlag(FLAG_IS_IN_STYLE_STATE)) {
                // This check runs on every owner or prepared update, not only on leaving the seat,
                // so a role change reported here also redraws an open style panel.
                val role = mModel.provideMemberRole(myUserId)
                if (mRole != role) {
                    mRole = role
                    mView.onReceivedUpdateStyleState(mModel.provideConsole().guessSongGame().isAutoStartGame, mModel.provideGuessSongStyleChooseEntity(), mRole, false)
                }
            }
        }

        override fun onReceivedGuessSongSubjectAnswerCorrect(user: VoiceChatRoomMemberEntity) {}
    }

    /**
     * Listen for audio effect switching events
     */
    private val mAudioSubscriber = object : GuessSongTopicContract.IModel.VoiceChatGuessSongAudioSubscriber {
        // Disabling also stops streams that are already playing. playEffect checks
        // FLAG_IS_FLAG_EFFECT_ENABLE, so no new effect starts until effects are enabled again.
        override fun onEffectStatusChanged(enabled: Boolean) {
            if (enabled) {
                if (!hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) {
                    addFlag(FLAG_IS_FLAG_EFFECT_ENABLE)
                }
            } else {
                if (hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) {
                    removeFlag(FLAG_IS_FLAG_EFFECT_ENABLE)
                }
                stopAllEffects()
            }
        }
    }

    /**
     * Room configuration change
     */
    private val mRoomSubscriber = object : GuessSongTopicContract.IModel.VoiceChatGuessSongRoomSubscriber {
        override fun onMicPermissionChanged(permission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) {
            mView.onReceivedMicPermissionChanged(permission)

            // Check whether to popup go mic prompt box
            checkNeedShowIntoSeatHint()
        }

        // The into-seat hint needs the first-sync time to be above 0 before it can schedule, so
        // the check is repeated once sync finishes.
        override fun onFirstSyncFinished() {
            checkNeedShowIntoSeatHint()
        }

        override fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // Check whether need to show invite want play users
            checkShouldShowInviteWantPlayUsers(false)
        }

        // Passing true makes the view receive the new want-play info even when the invite is
        // already shown.
        override fun onWantPlayInfoChanged() {
            // Check whether need to show invite want play users
            checkShouldShowInviteWantPlayUsers(true)
        }

        // Together with FLAG_IS_ACTOR_USER, this flag lets onReceivedSelfSpeakingStatusChanged
        // drive the mic-off prompt. It is cleared on an answer result, when the robot tip hides
        // and at the end of a round.
        override fun onGuessSongAnswerStage() {
            addFlag(FLAG_GUESS_SONG_ANSWER_STAGE)
        }
    }

    /**
     * Guess song game event observer
     */
    private val mGuessSongSubscriber = object : GuessSongTopicContract.IModel.VoiceChatGuessSongSubscriber {
        // Acts only on entering the ready state. The combined mask clears both the scenes and the
        // gaming holder flags, and effects left over from the previous state are stopped.
        override fun onReceivedShowGuessSongReadyState() {
            if (!hasFlag(FLAG_IS_READY_HOLDER)) {
                addFlag(FLAG_IS_READY_HOLDER)
                removeFlag(FLAG_IS_SCENES_HOLDER or FLAG_IS_GAMING_HOLDER)

                val console = mModel.provideConsole()
                val isAutoStartGame = console.guessSongGame().isAutoStartGame
                mView.onReceivedShowGuessSongReadyState(isAutoStartGame)
                stopAllEffects()
                mView.onReceivedSkipCurrentCategoryBtnVisibility(false)
            }
        }

        // Leaving the style state here stops later role changes from redrawing the style panel.
        // Coming from a result, FLAG_IS_IN_GUESS_SONG_RESULT blocks startWillPrepared until a call
        // with isFromResult clears it. Otherwise the 3 s countdown is requested, subject to
        // startWillPrepared's own checks.
        override fun onReceivedShowDefaultState(isFromResult: Boolean) {
            val isAutoStartGame = mModel.provideConsole().guessSongGame().isAutoStartGame
            mView.onReceivedShowDefaultState(isAutoStartGame)
            mView.onReceivedStopProgressAllAnima()
            mView.onReceivedResetProgress()
            if (hasFlag(FLAG_IS_IN_STYLE_STATE)) {
                removeFlag(FLAG_IS_IN_STYLE_STATE)
            }
            if (isFromResult) {
                if (!hasFlag(FLAG_IS_IN_GUESS_SONG_RESULT)) {
                    // Enter the result state once
                    addFlag(FLAG_IS_IN_GUESS_SONG_RESULT)
                    mView.onReceivedInGuessSongResult()
                }
            } else {
                startWillPrepared(delayTimeMillis = 3000L)
            }
        }

        // The scene prompts and chat messages run once per entry into the scenes state, and only
        // with at least 1000 ms left before alertTime. Vibration, hiding the robot tip and opening
        // the PK progress run on every call.
        override fun onReceivedShowGuessSongScenesState(alertTime: Long, style: GuessSongStyleChooseEntity?) {
            if (!hasFlag(FLAG_IS_SCENES_HOLDER)) {
                mIsStartGame = true
                removeFlag(FLAG_IS_READY_HOLDER)
                addFlag(FLAG_IS_SCENES_HOLDER)
                removeFlag(FLAG_IS_GAMING_HOLDER)
                stopAllEffects()

                if (alertTime - VoiceChatRoomConfig.provideServerTimeMillis() >= 1000) {
                    // Enough time left to show the scene prompts
                    if (style != null && style.red != null && style.blue != null) {
                        val redName = LangManager.instance().findValidText("", style.red!!.name)
                        val blueName = LangManager.instance().findValidText("", style.blue!!.name)
                        mView.onReceivedShowGuessSongScenesState(redName, blueName)

                        val console = mModel.provideConsole()
                        val context = mView.provideFragmentAct()
                        val roomId = console.room().provideRoomId()
                        if (context != null && !context.isFinishing && !roomId.isNullOrBlank()) {
                            val content: String = if (console.guessSongGame().isAutoStartGame) {
                                context.resources.getString(R.string.guess_song_auto_start_key_point_hint, blueName)
                            } else {
                                context.resources.getString(R.string.guess_song_start_key_point_hint, blueName, redName)
                            }
                            console.message().sendRoomLocalKeyPointMessage(roomId, content, TimeFormat.getServerTimeMillisByLocal())
                        }
                    }
                    sendSproutKeyPointMessage()
                }
            }

            // Vibrator Feedback
            VibratorHelper.vibratorOneshot(mView.provideFragmentAct(), 500L)

            // Hide the robot tip
            mView.onReceivedShowSongHideRobotTip(false)

            // Open the PK progress in step with the alert time
            val eta = alertTime - 383 - VoiceChatRoomConfig.provideServerTimeMillis()
            // eta is measured to 383 ms before alertTime. For example, alertTime 1000 ms ahead
            // gives eta 617 and the animated path. At 300 ms ahead, eta is negative and the
            // progress opens at once.
            if (eta > 0) {
                // Play special effects animation
                mView.onReceivedOpenPkProgressAnimation(eta)
            } else {
                // Skip animation
                mView.onReceivedOpenPkProgressNoAnimation()
            }
        }

        // Entering the style state lets later role changes redraw the panel. When needAnima is
        // true, the countdown is not started here.
        override fun onReceivedUpdateStyleState(entity: GuessSongStyleChooseEntity?, needAnima: Boolean) {
            if (!hasFlag(FLAG_IS_IN_STYLE_STATE)) {
                addFlag(FLAG_IS_IN_STYLE_STATE)
            }
            val isAutoStartGame = mModel.provideConsole().guessSongGame().isAutoStartGame
            mView.onReceivedUpdateStyleState(isAutoStartGame, entity, mModel.provideMemberRole(myUserId), needAnima)

            // Without animation, start the prepare countdown right away
            if (!needAnima) startWillPrepared(delayTimeMillis = 3000L)
        }

        // Sound plays only with more than 500 ms of warning left. "lyric" and "mv" show the
        // warning without sound, and an unlisted category plays nothing. mIndex is reset so the
        // next subject is shown even if it reuses an index.
        override fun onReceivedCategoryWarning(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String, index: Int, total: Int, alamShowLeftTimeMs: Long) {
            mView.onReceivedNewTopicHide()
            mView.onReceivedStopSoundEffects()
            mView.onReceivedShowTopicsProgress(index, total)
            mView.onReceivedSkipCurrentCategoryBtnVisibility(false)
            if (alamShowLeftTimeMs > 500) {
                mView.onReceivedCategoryWarning(categoryReason)
                when (categoryReason) {
                    "prelude" -> playEffect(14, false)
                    "lyric" -> {}
                    "lyricAudio" -> playEffect(15, false)
                    "mv" -> {}
                    "emoji" -> playEffect(19, false)
                    "acapella" -> playEffect(18, false)
                    "guide" -> playEffect(18, false)
                    "ai" -> playEffect(16, false)
                    "overlapped" -> playEffect(17, false)
                }
            }
            mIndex = -1
        }

        // The progress is always updated, but a repeat event for the index already shown returns
        // before the content and ids are replaced. "lyric" and "mv" show only the first content
        // entry, or an empty string when the list is empty. Other categories get only the page
        // instructions and, for "emoji", the full list.
        override fun onReceivedSubjectStart(param: GuessSongRoundStartParam?) {
            mView.onReceivedStopSoundEffects()
            mView.onReceivedShowSongHideRobotTip(false)
            if (param != null) {
                mView.onReceivedShowTopicsProgress(param.index, param.total)
                if (mIndex == param.index) return
                mIndex = param.index
                mView.onReceivedSkipCurrentCategoryBtnVisibility(true)
                mView.onReceivedSkipCurrentCategoryBtnAsh(false)
                mView.onReceivedPageStateInstructions(param.subject.category)
                when (param.subject.category) {
                    "emoji" -> {
                        mView.onReceivedShowEmoji(param.subject.contents?.toMutableList())
                    }
                    "lyric" -> {
                        val contents = param.subject.contents
                        val content = if (CollectionUtils.isEmpty(contents)) "" else contents!![0]
                        mView.onReceivedShowLyrics(LangManager.instance().convertString(content))
                    }
                    "mv" -> {
                        val contents = param.subject.contents
                        val content = if (CollectionUtils.isEmpty(contents)) "" else contents!![0]
                        mView.onReceivedShowMVShot(content)
                    }
                }
                mPlayId = param.playId
                mSubjectId = param.subject.subjectId
                showNewTopic(param.subject)
            }
        }

        // Follows the same flow as onReceivedSubjectStart. It also hides the answer result, and
        // hides a topic tip that was shown for a different index.
        override fun onReceivedSubjectChange(param: GuessSongSubjectChangedParam?) {
            mView.onReceivedShowSongHideRobotTip(false)
            mView.onReceivedAnswerResultHide()
            if (param != null) {
                mView.onReceivedShowTopicsProgress(param.index, param.total)
                if (mIndex == param.index) return
                mIndex = param.index
                if (mTipIndex != mIndex) {
                    mView.onReceivedHideTopicTip()
                }
                mView.onReceivedSkipCurrentCategoryBtnVisibility(true)
                mView.onReceivedSkipCurrentCategoryBtnAsh(false)
                mView.onReceivedPageStateInstructions(param.subject.category)
                when (param.subject.category) {
                    "emoji" -> {
                        mView.onReceivedShowEmoji(param.subject.contents?.toMutableList())
                    }
                    "lyric" -> {
                        val contents = param.subject.contents
                        val content = if (CollectionUtils.isEmpty(contents)) "" else contents!![0]
                        mView.onReceivedShowLyrics(LangManager.instance().convertString(content))
                    }
                    "mv" -> {
                        val contents = param.subject.contents
                        val content = if (CollectionUtils.isEmpty(contents)) "" else contents!![0]
                        mView.onReceivedShowMVShot(content)
                    }
                }
                mPlayId = param.playId
                mSubjectId = param.subject.subjectId
                showNewTopic(param.subject)
            }
        }

        // The new-topic hint is shown only to an identity-1 player with a nonzero notAnswered
        // entry and a medal level of at least 5. A missing medal counts as level 0.
        private fun showNewTopic(ss: GuessSongSubjectDetailEntity) {
            val identity = mModel.provideConsole().member().provideSelfIdentity()
            val currentUserId = BaseUserConfig.ins().userIdInt
            val isAnswer = ss.notAnswered.get(currentUserId) != 0 && identity == 1
            if (isAnswer) {
                val medal = mModel.provideMemberMedal(currentUserId)
                if ((medal?.level ?: 0) >= 5) {
                    mView.onReceivedNewTopic()
                } else {
                    mView.onReceivedNewTopicHide()
                }
            } else {
                mView.onReceivedNewTopicHide()
            }
        }

        // FLAG_IS_ACTOR_USER is cleared first and set again only when this user is the actor, so
        // it always refers to the current answer. The chat prompt is sent once per round, because
        // FLAG_IS_SHOWN_ANSWER_PROMPT is cleared only in onReceivedEndOfRound.
        override fun onReceivedAnswerStart(param: GuessSongSubjectAnswerParam?) {
            removeFlag(FLAG_IS_ACTOR_USER)
            if (param != null) {
                val activity = mView.provideFragmentAct()
                if (activity != null && !activity.isFinishing && !hasFlag(FLAG_IS_SHOWN_ANSWER_PROMPT)) {
                    addFlag(FLAG_IS_SHOWN_ANSWER_PROMPT)
                    val roomId = mModel.provideConsole().room().provideRoomId()
                    val content = activity.resources.getString(R.string.guess_song_answer_hint)
                    mModel.provideConsole().message().sendRoomLocalKeyPointMessage(roomId, content, TimeFormat.getServerTimeMillisByLocal())
                }
                mView.onReceivedShowTopicsProgress(param.index, param.total)
                val isBlueTeam = VoiceChatRoomConfig.isBlueTeam(param.actorSeatNo)
                if (VoiceChatRoomConfig.provideServerTimeMillis() - param.answerStartTimeMs < 500) {
                    // Only animate if the answer started less than 500ms ago
                    if (isBlueTeam) {
                        mView.onReceiveBlueAnswerState(false)
                    } else {
                        mView.onReceiveRedAnswerState(false)
                    }
                }
                val isAutoStartGame = mModel.provideConsole().guessSongGame().isAutoStartGame
                // In manual-start games, the grab tip goes to members of the actor's team: roles 1
                // or 3 with a blue actor, or 2 or 4 otherwise. It shows only while the helper
                // reports it may, and setCanShowRobotAnswerTip is called before the tip is shown.
                if (!isAutoStartGame) {
                    val isCanShowRobotAnswerTip = HelperUtils.getHelperAppInstance().isCanShowRobotAnswerTip
                    val role = mModel.provideMemberRole(myUserId)
                    if (isBlueTeam) {
                        if ((role == 1 || role == 3) && isCanShowRobotAnswerTip) {
                            HelperUtils.getHelperAppInstance().setCanShowRobotAnswerTip()
                            mView.onReceivedShowGrabTip(true)
                        }
                    } else {
                        if ((role == 2 || role == 4) && isCanShowRobotAnswerTip) {
                            HelperUtils.getHelperAppInstance().setCanShowRobotAnswerTip()
                            mView.onReceivedShowGrabTip(false)
                        }
                    }
                }

                if (param.actorUserId == myUserId) {
                    VibratorHelper.vibratorOneshot(activity, 200L)
                    addFlag(FLAG_IS_ACTOR_USER)
                }
            }
        }

        // The team comes from the first changeScores entry, and with no entry isBlueTeam is false,
        // so the red variants are used. diff is how far the last subject's answerStartTime lies
        // ahead of now. Each reason derives resultDelay from it, and an unlisted reason leaves
        // resultDelay at 0.
        override fun onReceivedAnswerResultInstructions(param: GuessSongSubjectResultParam?) {
            removeFlag(FLAG_IS_ACTOR_USER)
            removeFlag(FLAG_GUESS_SONG_ANSWER_STAGE)
            if (param != null) {
                mView.onReceivedShowTopicsProgress(param.index, param.total)
                val isBlueTeam = param.changeScores != null
                        && param.changeScores.isNotEmpty()
                        && param.changeScores[0] != null
                        && VoiceChatRoomConfig.isBlueTeam(param.changeScores[0]!!.seatNo)

                if (param.isTextAnswer == true) {
                    mView.onReceivedShowTextAnswer()
                } else {
                    mView.onReceivedHideTextAnswer()
                }

                val nowTime = VoiceChatRoomConfig.provideServerTimeMillis()
                val answerStartTimeMs = param.lastSubject?.answerStartTime ?: 0L
                val diff = answerStartTimeMs - nowTime
                val reason = param.reason
                var resultDelay = 0L
                when (reason) {
                    1 -> {
                        if (param.leftShowTimeMs > 500) {
                            if (isBlueTeam) {
                                mView.onReceiveBlueAnswerState()
                            } else {
                                mView.onReceiveRedAnswerState()
                            }
                        }
                    }
                    4 -> {
                        val answerDelay: Long
                        // When diff is more than 1500 ms, the answering team is shown now, and
                        // both the answer card and the score runnable wait until 1000 ms before
                        // answerStartTime. For example, 2000 ms ahead gives 1000 ms for each.
                        // Otherwise the card runs with no delay, and a negative resultDelay is
                        // clamped to 0 below.
                        if (diff > 1500) {
                            answerDelay = answerStartTimeMs - 1000 - VoiceChatRoomConfig.provideServerTimeMillis()
                            if (isBlueTeam) {
                                mView.onReceiveBlueAnswerState()
                            } else {
                                mView.onReceiveRedAnswerState()
                            }
                            resultDelay = answerDelay
                        } else {
                            resultDelay = answerStartTimeMs - 1000 - VoiceChatRoomConfig.provideServerTimeMillis()
                            answerDelay = 0L
                        }
                        // With 1000 ms or less of show time left, the card is skipped and the song
                        // name, tip and skip button are hidden right away.
                        if (param.leftShowTimeMs > 1000) {
                            mModel.requestRunDelayedTask(answerDelay, Runnable {
                                mView.onReceivedAnswerResultInstructions(mModel.provideWinningTeam(isBlueTeam),
                                        false,
                                        param.lastSubject?.answers,
                                        null,
                                        param.lastSubject?.questionerEntity,
                                        param.lastSubject?.beatIdsForCollect,
                                        mModel.provideIsCollect(param.lastSubject?.beatIdsForCollect))
                                mView.onReceivedHideSongNameAndCountdown()
                                mView.onReceivedHideTopicTip()
                                mView.onReceivedSkipCurrentCategoryBtnVisibility(false)
                            })
                        } else {
                            mView.onReceivedHideSongNameAndCountdown()
                            mView.onReceivedHideTopicTip()
                            mView.onReceivedSkipCurrentCategoryBtnVisibility(false)
                        }
                        mView.onReceivedNewTopicHide()
                    }
                    2 -> {
                        if (param.leftShowTimeMs > 1000) {
                            mView.onReceivedAnswerResultInstructions(mModel.provideWinningTeam(isBlueTeam),
                                    true,
                                    param.lastSubject?.answers,
                                    param.lastSubject?.styleEntity?.name,
                                    param.lastSubject?.questionerEntity,
                                    param.lastSubject?.beatIdsForCollect,
                                    mModel.provideIsCollect(param.lastSubject?.beatIdsForCollect))
                        }
                        mView.onReceivedHideSongNameAndCountdown()
                        mView.onReceivedHideTopicTip()
                        mView.onReceivedShowSongHideRobotTip()
                        mView.onReceivedSkipCurrentCategoryBtnVisibility(false)

                        // resultDelay is the smaller of 2460 ms and the time left until
                        // answerStartTime. For example, 3000 ms ahead gives 2460 and 1000 ms ahead
                        // gives 1000.
                        val total = 2300 + 160
                        resultDelay = total.toLong().coerceAtMost(answerStartTimeMs - VoiceChatRoomConfig.provideServerTimeMillis())

                        val currentUserId = BaseUserConfig.ins().userIdInt
                        // Roles 1, 3 and 6 map to 1 and roles 2, 4 and 5 map to 2. These are then
                        // paired with isBlueTeam below, with 1 going with a blue team. Any other
                        // role gets the hint hidden.
                        val role = when (mModel.provideMemberRole(currentUserId)) {
                            1, 3, 6 -> 1
                            2, 4, 5 -> 2
                            else -> 0
                        }
                        // The answer-success hint needs the answering team to match the user's
                        // mapped role, a nonzero notAnswered entry for the user and a medal level
                        // of at least 5.
                        if (role > 0) {
                            val notAnswered = param.notAnswered
                            if (notAnswered != null && notAnswered.get(currentUserId) != 0) {
                                val level = mModel.provideMemberMedal(BaseUserConfig.ins().userIdInt)?.level ?: 0
                                if (level >= 5) {
                                    if (isBlueTeam && role == 1
                                            || !isBlueTeam && role == 2) {
                                        mView.onReceivedNewTopicAnswerSuccess()
                                    } else {
                                        mView.onReceivedNewTopicHide()
                                    }
                                } else {
                                    mView.onReceivedNewTopicHide()
                                }
                            } else {
                                mView.onReceivedNewTopicHide()
                            }
                        } else {
                            mView.onReceivedNewTopicHide()
                        }
                    }
                    3, 6, 7 -> {
                        if (param.leftShowTimeMs > 1000) {
                            mView.onReceivedAnswerResultInstructions(mModel.provideWinningTeam(isBlueTeam),
                                    false,
                                    param.lastSubject?.answers,
                                    param.lastSubject?.styleEntity?.name,
                                    param.lastSubject?.questionerEntity,
                                    param.lastSubject?.beatIdsForCollect,
                                    mModel.provideIsCollect(param.lastSubject?.beatIdsForCollect))
                        }
                        mView.onReceivedHideSongNameAndCountdown()
                        mView.onReceivedHideTopicTip()
                        mView.onReceivedSkipCurrentCategoryBtnVisibility(false)

                        // Reasons 3, 6 and 7 wait the full time until answerStartTime before
                        // running the score runnable.
                        resultDelay = answerStartTimeMs - VoiceChatRoomConfig.provideServerTimeMillis()
                        mView.onReceivedNewTopicHide()
                    }
                }

                // Only the exact strings "blue" and "red" set these flags, and a null or empty
                // value sets none.
                val blueCombo = !TextUtils.isEmpty(param.stateCombustion) && param.stateCombustion == "blue"
                val blueOver5 = !TextUtils.isEmpty(param.overtake) && param.overtake == "blue"
                val redCombo = !TextUtils.isEmpty(param.stateCombustion) && param.stateCombustion == "red"
                val redOver5 = !TextUtils.isEmpty(param.overtake) && param.overtake == "red"

                var blueContinuousEntity: GuessSongContinuousEntity? = null
                var redContinuousEntity: GuessSongContinuousEntity? = null
                // A continuous entry goes to the side named by its team, and any other team value
                // leaves both sides null.
                if (param.continuous != null) {
                    if (param.continuous.team == VoiceChatRoomConfig.GuessSong.Team.Blue) {
                        blueContinuousEntity = param.continuous
                    } else if (param.continuous.team == VoiceChatRoomConfig.GuessSong.Team.Red) {
                        redContinuousEntity = param.continuous
                    }
                }

                // Overwritten on every result, so a team not named in stateCombustion drops out of
                // the burning state.
                mBlueStateBurning = blueCombo
                mRedStateBurning = redCombo

                // More than 1000 ms of show time marks this as a guessed result, the same
                // threshold the answer card uses.
                val isGuessResult = param.leftShowTimeMs > 1000

                if (resultDelay < 0) resultDelay = 0
                // Scores first, then the streak, burning and lead states, each queued with its
                // own delay; the score change is animated for a guessed result.
                val r = AnswerResultInstructionRunnable(this@GuessSongTopicPresenter, param, isGuessResult,
                        blueContinuousEntity, redContinuousEntity, blueCombo, redCombo, blueOver5, redOver5)
                // Delays of 50 ms or less run the staged result at once on the calling thread
                // instead of through the model.
                if (resultDelay > 50) {
                    mModel.requestRunDelayedTask(resultDelay, r)
                } else {
                    r.run()
                }
            }
        }

        override fun onReceivedAnswerResultHide() {
            mView.onReceivedAnswerResultHide()
            mView.onReceivedSkipCurrentCategoryBtnVisibility(false)
            mView.onReceivedNewTopicHide()
        }

        // Clears the per-round flags so the next round sends the answer prompt again. It also
        // resets mIndex so the first subject of the next round is shown.
        override fun onReceivedEndOfRound(param: GuessSongRoundStopParam?) {
            removeFlag(FLAG_IS_SHOWN_ANSWER_PROMPT)
            removeFlag(FLAG_GUESS_SONG_ANSWER_STAGE)
            removeFlag(FLAG_IS_ACTOR_USER)
            mIndex = -1
            if (param != null) {
                mView.onReceivedShowTopicsProgress(param.index, param.total)
            }
            mView.onReceivedHideTopicsProgress()
            mView.onReceivedAnswerResultHide()
            mView.onReceivedEndOfRound()
            mView.onReceivedSkipCurrentCategoryBtnVisibility(false)
            mView.onReceivedNewTopicHide()
        }

        // Acts only on entering the gaming state, and clears FLAG_IS_ACTOR_USER along with the
        // other holder flags.
        override fun onReceivedShowGuessSongGamingState() {
            if (!hasFlag(FLAG_IS_GAMING_HOLDER)) {
                removeFlag(FLAG_IS_READY_HOLDER)
                removeFlag(FLAG_IS_SCENES_HOLDER)
                removeFlag(FLAG_IS_ACTOR_USER)
                addFlag(FLAG_IS_GAMING_HOLDER)
                mView.onReceivedShowGuessSongGamingState()
            }
        }

        override fun onReceivedShowChooseStyleTip(seatNo1: Int, seatNo2: Int) {
            // Only in manual start mode
            if (!mModel.provideConsole().guessSongGame().isAutoStartGame) {
                mView.onReceivedShowChooseStyleTip(seatNo1, seatNo2)
            }
        }

        override fun onReceivedShowWaitingStart() {
            if (!mModel.provideConsole().guessSongGame().isAutoStartGame) {
                mView.onReceivedShowWaitingStart()
            }
        }

        // Recording mIndex lets a later subject change keep the tip when it stays on the same
        // index.
        override fun onReceivedShowTopicTip(msg: Array<GuessSongSubjectTipEntity>?) {
            mView.onReceivedShowTopicTip(msg)
            mTipIndex = mIndex
        }

        override fun onReceivedShowSongNameAndCountdown(countDown: Long) {
            mView.onReceivedShowSongNameAndCountdown(countDown)
        }

        override fun onReceivedHideSongNameAndCountdown() {
            mView.onReceivedHideSongNameAndCountdown()
        }

        // Clearing the answer stage stops the mic-off prompt from following the speaking state.
        override fun onReceivedHideRobotTip() {
            removeFlag(FLAG_GUESS_SONG_ANSWER_STAGE)
            mView.onReceivedShowSongHideRobotTip()
        }

        // The delayed will-prepare task ends here. The pending flag is cleared first so that a new
        // countdown can be scheduled. The sound and the auto-start seat-leave countdown happen
        // only if the user is still an unprepared, non-owner player in the ready state.
        override fun onReceivedPlayWillPreparedSoundEffects() {
            if (hasFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)) {
                removeFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)
            }
            // Check the player conditions again
            if (hasFlag(FLAG_IS_READY_HOLDER) && !hasFlag(FLAG_IS_SELF_PREPARED) && !hasFlag(FLAG_IS_OWNER) && hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
                mView.onReceivedPlayWillPreparedSoundEffects()
                val isAutoStartGame = mModel.provideConsole().guessSongGame().isAutoStartGame
                if (isAutoStartGame) startOrStopNoPrepareLeaveMicTask(true)
            }
        }

        // Scores update at once, while the streak, burning and lead runnables are queued one after
        // another. With burning and a streak, the streak waits 900 ms. When a lead is shown, the
        // streak waits 1230 ms and burning 300 ms, and the lead keeps its runnable's own delay.
        // The burning runnable is queued even when neither team burns.
        override fun onReceivedPkScoreSituation(param: GuessSongSyncParam?) {
            param?.let {
                val isBlueCombo = !TextUtils.isEmpty(param.stateCombustion) && param.stateCombustion == "blue"
                val isBlueOver5 = !TextUtils.isEmpty(param.overtake) && param.overtake == "blue"
                val isRedCombo = !TextUtils.isEmpty(param.stateCombustion) && param.stateCombustion == "red"
                val isRedOver5 = !TextUtils.isEmpty(param.overtake) && param.overtake == "red"

                var blueContinuousEntity: GuessSongContinuousEntity? = null
                var redContinuousEntity: GuessSongContinuousEntity? = null
                if (param.continuous != null) {
                    if (param.continuous.team == VoiceChatRoomConfig.GuessSong.Team.Blue) {
                        blueContinuousEntity = param.continuous
                    } else if (param.continuous.team == VoiceChatRoomConfig.GuessSong.Team.Red) {
                        redContinuousEntity = param.continuous
                    }
                }
                // Game synchronization call, update scores
                mView.onReceivedTeamScoreUpdated(param.blueScore, param.redScore, false)
                val countdownRunnable: RunnableWithDelayTimeMilliseconds? = if (blueContinuousEntity != null || redContinuousEntity != null) {
                    // +X countdown
                    PkScoreContinuouslyAnsweredRunnable(this@GuessSongTopicPresenter, blueContinuousEntity, redContinuousEntity)
                } else {
                    null
                }
                val showCombo = isBlueCombo || isRedCombo
                val comboRunnable = PkScoreBurningStateRunnable(this@GuessSongTopicPresenter, isBlueCombo, isRedCombo)
                if (showCombo && countdownRunnable != null) {
                    countdownRunnable.delayTimeMilliseconds = 900L
                }
                val showLead = isBlueOver5 || isRedOver5
                val leadRunnable: RunnableWithDelayTimeMilliseconds? = if (showLead) {
                    countdownRunnable?.delayTimeMilliseconds = 1230L
                    comboRunnable.delayTimeMilliseconds = 300L
                    PkScoreAheadStateRunnable(this@GuessSongTopicPresenter, isBlueOver5, isRedOver5)
                } else {
                    null
                }
                if (countdownRunnable != null) {
                    mModel.requestRunDelayedTask(countdownRunnable.delayTimeMilliseconds, countdownRunnable)
                }
                mModel.requestRunDelayedTask(comboRunnable.delayTimeMilliseconds, comboRunnable)
                if (leadRunnable != null) {
                    mModel.requestRunDelayedTask(leadRunnable.delayTimeMilliseconds, leadRunnable)
                }
            }
        }

        // Whether the will-prepare step can be skipped follows queryUserHasManagePermission for
        // the current user.
        override fun onReceivedShowAllReadyEffect() {
            val canSkipWillPrepare = mModel.provideConsole().member()
                    .queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
            mView.onReceivedShowAllReadyEffect(canSkipWillPrepare)
        }

        // Dialogs are skipped once the activity is destroyed or finishing.
        override fun onReceivedShowSingleDialog(msg: Int, button: Int) {
            val activity = mView.onProvideViewInstance().activity
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                DialogHint.make(DialogConfig.Type.Cancelable, 1,
                        activity as Activity, msg, button, null).show()
            }
        }

        // Leaving the result state here lets startWillPrepared run again for the next game.
        override fun onReceivedGameOver() {
            if (hasFlag(FLAG_IS_IN_GUESS_SONG_RESULT)) {
                removeFlag(FLAG_IS_IN_GUESS_SONG_RESULT)
            }
            mView.onReceivedHideTopicsProgress()
            mView.onReceivedAnswerResultHide()
            mView.onReceivedRemoveGamingHolder()
            mView.onReceivedNewTopicHide()
            mIndex = -1
        }

        override fun onReceivedSkipCurrentCategorySuccess() {
            mView.onReceivedSkipCurrentCategoryBtnAsh(true)
        }

        override fun onReceivedSkipCurrentCategoryProgress(index: Int, total: Int) {
            mView.onReceivedSkipCurrentCategoryProgress(index, total)
        }

        override fun onReceivedCollectedSuccess() {
            mView.onReceivedCollectedSuccess()
        }

        // Only 350005 builds a dialog: the first title string, then the VIP limit coloured by a
        // span over exactly its characters, then the second string. The confirm action opens
        // VipShopActivity with Origin 20 and no transition. 350002 and any other code show a
        // toast.
        override fun onReceivedCollectedFailed(errno: Int, errMsg: String?) {
            val activity = mView.provideFragmentAct()
            if (activity != null && !activity.isFinishing) {
                when (errno) {
                    350002 -> mView.onReceivedToastNotify(R.string.golden_melody_collect_failed_by_fulled)
                    350005 -> {
                        val maxContent = activity.getString(R.string.accompany_collect_vip_max_limit_title_1)
                        val title = SpannableStringBuilder(maxContent)
                        val maxString = HelperUtils.getHelperAppInstance().getAccompanyCollectVipMax().toString()
                        var startIndex = title.length
                        title.append(maxString)
                        var endIndex = title.length
                        title.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity as Context, R.color.color_ff583c)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        title.append(activity.getString(R.string.accompany_collect_vip_max_limit_title_2))

                        DialogHint.make(DialogConfig.Type.Cancelable,
                                4, activity as Activity,
                                title, R.string.accompany_collect_open_vip, {
                            // Open the VIP shop
                            val bundle = Bundle()
                            bundle.putInt("Origin", 20)
                            val toVipShop = Intent(activity, VipShopActivity::class.java)
                            toVipShop.putExtras(bundle)
                            activity.startActivity(toVipShop)
                            activity.overridePendingTransition(0, 0)
                        }, R.string.accompany_collect_not_open_vip, null).show()
                    }
                    else -> mView.onReceivedToastNotify(R.string.golden_melody_collect_failed)
                }
            }
        }
    }

    /**
     * A missing or false "is" extra marks this as the initial page, so the entry animation runs. A
     * null intent leaves it off, and hideShowAnime turns it off after use.
     */
    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.let {
            if (!it.getBooleanExtra("is", false)) {
                this.isInitialPage = true
            }
        }
    }

    /**
     * The pool is built before effects are enabled, and the model is initialised before any
     * subscriber is registered. The collected accompaniment ids are requested without a callback.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        initEffectSoundPool()
        addFlag(FLAG_IS_FLAG_EFFECT_ENABLE)

        mModel.init()
        mMemberSubscription = mModel.subscribe(mMemberSubscriber)
        mGuessSongSubscription = mModel.subscribe(mGuessSongSubscriber)
        mAudioSubscription = mModel.subscribe(mAudioSubscriber)
        mRoomSubscription = mModel.subscribe(mRoomSubscriber)

        val context = mView.provideFragmentAct()
        if (context != null && !context.isFinishing) {
            // Load the collected accompaniment ids
            AccompanyCollectData().requestCollectedAccompanyIds(context, null)
        }
    }

    /**
     * The into-seat hint needs FLAG_HAS_VIEW_RESUMED, so the flag is set before the check is
     * posted through the model.
     */
    override fun onIViewResumed() {
        addFlag(FLAG_HAS_VIEW_RESUMED)
        mModel.requestPostDelayTask({ checkNeedShowIntoSeatHint() }, 0L)
    }

    override fun onIViewPaused() {
        removeFlag(FLAG_HAS_VIEW_RESUMED)
    }

    /**
     * Subscriptions are dropped before the pool is released and the model is torn down, so model
     * callbacks stop before the resources they use go away.
     */
    override fun onIViewDestroyed() {
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null

        mGuessSongSubscription?.unsubscribe()
        mGuessSongSubscription = null

        mAudioSubscription?.unsubscribe()
        mAudioSubscription = null

        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null

        stopAllEffects()
        releaseEffectSoundPool()

        mModel.release()
    }

    /**
     * Pushes the current mic permission to the newly created member area. Nothing is sent when the
     * console or the permission is null.
     */
    override fun onMemberAreaCreated() {
        val console = mModel.provideConsole()
        val permission = console?.room()?.provideRoomRoomMicPermission()
        if (permission != null) {
            mView.onReceivedMicPermissionChanged(permission)
        }
    }

    /**
     * The toast names the blue leader seat only when exactly two leader seats are known and the
     * first one is above 0. The red version checks the second entry.
     */
    override fun nonCaptainBlueClickToast() {
        val leadersSeatNo = mModel.provideLeadersSeatNo()
        if (!CollectionUtils.isEmpty(leadersSeatNo) && leadersSeatNo != null && leadersSeatNo.size == 2 && leadersSeatNo[0] > 0) {
            val context = mView.provideFragmentAct()
            if (context != null) {
                val content = context.getString(R.string.guess_song_topic_select_topic_style_other_team_tip, leadersSeatNo[0])
                mView.onReceivedToastNotify(content)
            }
        }
    }

    override fun nonCaptainRedClickToast() {
        val leadersSeatNo = mModel.provideLeadersSeatNo()
        if (!CollectionUtils.isEmpty(leadersSeatNo) && leadersSeatNo != null && leadersSeatNo.size == 2 && leadersSeatNo[1] > 0) {
            val context = mView.provideFragmentAct()
            if (context != null) {
                val content = context.getString(R.string.guess_song_topic_select_topic_style_other_team_tip, leadersSeatNo[1])
                mView.onReceivedToastNotify(content)
            }
        }
    }

    override fun showAutoStartGameCanNotSelectStyleHint() {
        mView.onReceivedToastNotify(R.string.auto_start_guess_song_game_can_not_select_style)
    }

    override fun myRoleReason(): Int {
        return mModel.provideMemberRole(myUserId)
    }

    /**
     * Role 0 is refused with a toast. Otherwise the model gets the play id and subject id stored
     * by the last shown subject, which are null before any subject has been shown.
     */
    override fun skipCurrentCategory() {
        if (mModel.provideMemberRole(myUserId) == 0) {
            // Not in a team, cannot skip the subject
            mView.onReceivedToastNotify(R.string.guess_song_joining_game_can_skip)
            return
        }
        mModel?.requestSkipCurrentCategory(mView.provideFragmentAct(), mPlayId, mSubjectId)
    }

    override fun isShowAnime(): Boolean {
        return isInitialPage
    }

    override fun hideShowAnime() {
        isInitialPage = false
    }

    override fun detach() {
        // Dismiss the empty seat dialog
        mEmptySeatDialogHint?.dismiss()
    }

    /**
     * The finished fade-in is one of the conditions for the into-seat hint, so its end re-runs the
     * check.
     */
    override fun processFadeInAnimationFinished() {
        addFlag(FLAG_HAS_DONE_FADEIN_ANIM)
        checkNeedShowIntoSeatHint()
    }

    /**
     * Holds the scheduled into-seat hint task. While it is non-null, checkNeedShowIntoSeatHint
     * schedules nothing new, and the task clears it after running.
     */
    private var mIntoRoomHintRunnable: Runnable? = null

    /**
     * The mic-off prompt follows the speaking state only for the current answerer during the
     * answer stage, and only when isAnswerByAsrEnabled is false or the config is missing.
     */
    override fun onReceivedSelfSpeakingStatusChanged(speaking: Boolean) {
        if (hasFlag(FLAG_IS_ACTOR_USER) && hasFlag(FLAG_GUESS_SONG_ANSWER_STAGE)) {
            val config = mModel.provideConsole().config().provideGuessSongGameConfig()
            if (config == null || !config.isAnswerByAsrEnabled) {
                mView.onReceivedMicOffPromptStatusChanged(speaking)
            }
        }
    }

    override fun onCollectClick(beatIds: IntArray?) {
        mModel.requestCollectBeats(mView.provideFragmentAct(), beatIds)
    }

    /**
     * A pending delayed task is cancelled before the new one is posted, so each new request
     * replaces the previous one. FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT marks the task as pending
     * until onReceivedPlayWillPreparedSoundEffects, preparing or leaving the seat clears it.
     */
    override fun startWillPrepared(isFromResult: Boolean, delayTimeMillis: Long) {
        if (isFromResult && hasFlag(FLAG_IS_IN_GUESS_SONG_RESULT)) removeFlag(FLAG_IS_IN_GUESS_SONG_RESULT)
        if (hasFlag(FLAG_IS_SELF_PREPARED)) return
        val console = mModel.provideConsole()
        if (console.guessSongGame().provideGameStage() == "waiting" // Only in the waiting stage
                && !hasFlag(FLAG_IS_OWNER) // Non-owner identity
                && hasFlag(FLAG_IS_PLAYER_IDENTITY) // In the identity of microphone
                && !hasFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT) // No countdown to play
                && !hasFlag(FLAG_IS_IN_GUESS_SONG_RESULT)) { // Not in the result state
            addFlag(FLAG_IS_COUNTDOWN_NO_READY_SOUND_EFFECT)
            mModel.requestWillPreparedCancelDelayedTask()
            mModel.requestWillPreparedRunDelayedTask(delayTimeMillis)
        }
    }

    /**
     * Schedules the hint once the fade-in has finished, the page is resumed, the hint has not been
     * shown, the on-mic prompt is enabled and the first sync time is known. Without a sync time
     * above 0, nothing is scheduled until a later call.
     */
    private fun checkNeedShowIntoSeatHint() {
        if (mIntoRoomHintRunnable != null) return
        val console = mModel.provideConsole()
        // 1. Fade-in animation done 2. Page resumed 3. Into-mic hint not shown yet 4. On-mic prompt enabled
        if (hasFlag(FLAG_HAS_DONE_FADEIN_ANIM)
                && hasFlag(FLAG_HAS_VIEW_RESUMED)
                && !console.guessSongGame().hasShownIntoMicHint()
                && console.guessSongGame().isShowOnMic) {
            val serverTimeMillis = console.room().provideFirstSyncFinishedTimeMillis()
            if (serverTimeMillis > 0) {
                // Show the hint 3s after the first sync finished
                val delay = serverTimeMillis + 3000 - System.currentTimeMillis()
                // Acts only if it is still the registered task. It re-checks the conditions and
                // the play mode when it runs, because they may have changed during the delay.
                val runnable = object : Runnable {
                    override fun run() {
                        if (mIntoRoomHintRunnable != this) return
                        val current = mModel.provideConsole()
                        if (hasFlag(FLAG_HAS_DONE_FADEIN_ANIM)
                                && hasFlag(FLAG_HAS_VIEW_RESUMED)
                                && !current.guessSongGame().hasShownIntoMicHint()
                                && console.guessSongGame().isShowOnMic
                                && current.room().provideRoomPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) {
                            showIntoSeatHint()
                        }
                        mIntoRoomHintRunnable = null
                    }
                }
                mIntoRoomHintRunnable = runnable
                // For example, with sync finished at 10000 and now at 11000, the delay is 2000 and
                // the task is posted. With now at 12960, the delay is 40 and the task runs at
                // once.
                if (delay > 50) {
                    mModel.requestPostDelayTask(runnable, delay)
                } else {
                    runnable.run()
                }
            }
        }
    }

    /**
     * Counts empty seats per team and keeps each team's lowest zero-based seat index. The free
     * mode also skips locked seats, and other permissions count no seats. The team with more empty
     * seats wins, so red 2 and blue 3 picks blue. A tie is decided by the parity of the current
     * time, and the hint is marked shown only after a seat is sent.
     */
    private fun showIntoSeatHint() {
        val console = mModel.provideConsole()
        if (console.room().provideRoomPlayMode() != VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong) return
        if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) return // Already a player
        val permission = console.room().provideRoomRoomMicPermission()
        val members = console.member().provideMembers()
        var redTeamExists = 0 // Red team
        var blueTeamExists = 0 // Blue team
        var redTeamNo = -1
        var blueTeamNo = -1
        if (permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.FreeWheat) {
            // Free turn
            val isLocks = console.member().provideSeatLockStatus()
            // Seats are matched by their position in members, which must line up with the lock
            // status array.
            for ((seatNoZeroBased, entity) in members.withIndex()) {
                if (entity == null && !isLocks[seatNoZeroBased]) {
                    // isRedTeam takes a one-based seat number, while the view hint receives the
                    // zero-based index.
                    if (VoiceChatRoomConfig.isRedTeam(seatNoZeroBased + 1)) {
                        redTeamExists++
                        if (redTeamNo == -1 || redTeamNo > seatNoZeroBased) redTeamNo = seatNoZeroBased
                    } else {
                        blueTeamExists++
                        if (blueTeamNo == -1 || blueTeamNo > seatNoZeroBased) blueTeamNo = seatNoZeroBased
                    }
                }
            }
        } else if (permission == VoiceChatRoomConfig.VoiceRoomMicPermissionEnum.ApplyWheat) {
            // Request to mic
            for ((seatNoZeroBased, entity) in members.withIndex()) {
                if (entity == null) {
                    if (VoiceChatRoomConfig.isRedTeam(seatNoZeroBased + 1)) {
                        redTeamExists++
                        if (redTeamNo == -1 || redTeamNo > seatNoZeroBased) redTeamNo = seatNoZeroBased
                    } else {
                        blueTeamExists++
                        if (blueTeamNo == -1 || blueTeamNo > seatNoZeroBased) blueTeamNo = seatNoZeroBased
                    }
                }
            }
        }
        if (redTeamExists > 0 || blueTeamExists > 0) {
            val pickBlue = if (redTeamExists == blueTeamExists) {
                System.currentTimeMillis() % 2 != 0L // Random 50%
            } else {  // Prefer the team with more empty seats
                redTeamExists < blueTeamExists
            }
            val no = if (pickBlue) blueTeamNo else redTeamNo
            if (no != -1) {
                mView.onReceivedShowIntoMicHint(no)
                console.guessSongGame().markHasShownIntoMicHint()
            }
        }
    }

    /**
     * Returns early unless the want-play info is for the guess-song mode, and a null info also
     * returns. Because && binds tighter than ||, the ready test reads as isAdmin and either an
     * "inviteCreate" first entry with no game started or want-play users present. The flags stop
     * the view being told the same state twice unless the info itself changed.
     */
    private fun checkShouldShowInviteWantPlayUsers(isWantPlayInfoChanged: Boolean) {
        val console = mModel.provideConsole()
        val isAdmin = console.member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
        val isAnySpaceSeats = console.member().isMemberAnyIdleSeat
        val room = console.room()
        val enterRoomSource = room.provideEnterRoomSource()
        val isFirstEnterRoom = !room.hasChangedPlayModel()
        val wantPlayInfo = room.provideCurrentPlayModeWantPlayInfo()
        if (VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type != wantPlayInfo?.playMode) {
            return
        }
        val shouldShowInGaming = isAdmin && isAnySpaceSeats && wantPlayInfo != null && wantPlayInfo.total > 0
        val shouldShowInReady = isAdmin && (TextUtils.equals(enterRoomSource, "inviteCreate")
                && isFirstEnterRoom && !mIsStartGame
                || wantPlayInfo != null && wantPlayInfo.total > 0)
        if (shouldShowInGaming) {
            if (isWantPlayInfoChanged || !hasFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_GAMING)) {
                addFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_GAMING)
                mView.onReceivedShouldShowWantPlayInviteStateChangedForGaming(true, wantPlayInfo)
            }
        } else {
            if (hasFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_GAMING)) {
                removeFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_GAMING)
                mView.onReceivedShouldShowWantPlayInviteStateChangedForGaming(false, null)
            }
        }
        if (shouldShowInReady) {
            if (isWantPlayInfoChanged || !hasFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_INREADY)) {
                addFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_INREADY)
                mView.onReceivedShouldShowWantPlayInviteStateChangedForReady(true, wantPlayInfo)
            }
        } else {
            if (hasFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_INREADY)) {
                removeFlag(FLAG_SHOULD_SHOW_WANT_PLAY_INVITE_INREADY)
                mView.onReceivedShouldShowWantPlayInviteStateChangedForReady(false, null)
            }
        }
    }

    /**
     * Start sets a deadline 15 s of server time ahead and posts the first tick after 33 ms. Stop
     * only clears the deadline and the cached seconds. A tick that is already posted then resets
     * the view and ends without reposting.
     */
    private fun startOrStopNoPrepareLeaveMicTask(isStart: Boolean) {
        if (isStart) {
            mNoPrepareLeaveSeatTime = VoiceChatRoomConfig.provideServerTimeMillis() + 15000L
            mModel.requestPostDelayTask(mNoPrepareLeaveSeatTask, 33L)
        } else {
            mNoPrepareLeaveSeatTime = 0
            mNoPrepareLeaveSeatTimeCountDownSeconds = -1
        }
    }

    /**
     * Greets beginners among all seated members, and only when the room config enables the newbie
     * notice.
     */
    private fun sendSproutKeyPointMessage() {
        val console = mModel.provideConsole()
        val config = console.config().provideVoiceChatRoomConfig()
        val guessSongGameConfig = config?.guessSongGameConfig
        if (config == null || guessSongGameConfig == null || !guessSongGameConfig.isShowNewbieNotice)
            return

        val members = console.member().provideMembers()
        if (members != null) {
            sendSproutKeyPointMessage(members)
        }
    }

    /**
     * Builds the beginner names, formats them into the sprout hint, colours the names and puts the
     * seedling icon over a "~", then sends a local key-point message. Nothing is sent without an
     * activity, without a beginner or without the drawable.
     */
    private fun sendSproutKeyPointMessage(newbieMembers: Array<VoiceChatRoomMemberEntity?>?) {
        val content = SpannableStringBuilder()
        val activity = mView.provideFragmentAct() as Activity?
        if (newbieMembers == null || activity == null) return

        val newbieNames = StringBuilder()
        val at = activity.resources.getString(R.string.at)
        val space = activity.resources.getString(R.string.space)
        // fold stays true once any beginner is found, and appends a name for every beginner, not
        // only the first.
        val isHasNewbie = newbieMembers.fold(false) { accumulator, member ->
            if (member != null && member.isGuessSongBeginner) {
                newbieNames.append(at)
                newbieNames.append(member.name)
                newbieNames.append(space)
                true
            } else {
                accumulator
            }
        }
        if (!isHasNewbie) return

        val isEn = LangTypeEnum.EN == LangManager.instance().currentLangType
        // The names are coloured starting at this offset into the formatted hint: 8 in English and
        // 0 otherwise, over newbieNames.length characters. For example, with "@" and a
        // one-character space, "@A @B " in another language colours characters 0 to 6.
        val fixedPrefixCount = if (isEn) 8 else 0
        val hint = activity.resources
                .getString(R.string.guess_song_sprout_hint, newbieNames)
        content.append(hint)

        val startIndex = fixedPrefixCount
        val endIndex = startIndex + newbieNames.length
        val iconDrawable = ContextCompat.getDrawable(activity as Context, R.drawable.public_icn_tiro_seedling)
        if (iconDrawable != null) {
            val iconSize = DipPxConversion.dip2px(16f)
            iconDrawable.setBounds(0, 0, iconSize, iconSize)
            val iconSpan = ImageSpan(iconDrawable)

            // Put the icon on the last "~" of the newbie tip
            val splitIndex = hint.lastIndexOf("~")

            // Customize text style
            val color = ContextCompat.getColor(activity, R.color.color_71f2f2)
            content.setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            // The icon covers the single character at the last "~" of the formatted hint, so the
            // hint text needs to contain one.
            content.setSpan(iconSpan, splitIndex, splitIndex + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

            // Send the local key point message
            val console = mModel.provideConsole()
            console.message().sendRoomLocalKeyPointMessage(console.room().provideRoomId(), content, TimeFormat.getServerTimeMillisByLocal())
        }
    }

    /***************************************************** Internal Controller *****************************************************/
    /**
     * Check state
     * @param flag Status ID
     */
    private fun hasFlag(flag: Int): Boolean {
        // With a mask of several bits, returns true when any of them is set. The infix and is
        // applied before != .
        return mFlags and flag != 0
    }

    /**
     * Add state
     * @param flag Status ID
     */
    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    /**
     * Remove state
     * @param flag Status ID
     */
    private fun removeFlag(flag: Int) {
        // Clears every bit of the mask. Clearing a bit that is not set changes nothing, so the
        // hasFlag checks before removeFlag matter only where they guard other work.
        mFlags = mFlags and flag.inv()
    }

    /***************************************************** Sound Effect Play *****************************************************/
    /**
     * SoundPool
     */
    private var mEffectSoundPool: WorkerThreadSoundPool? = null
    /**
     * Sample ids by effect index, with 0 where nothing is loaded. mSoundState marks which samples
     * have finished loading, and mSoundPoolDelayMap holds at most one pending play per index.
     */
    private val mSoundIds = IntArray(20) { 0 }
    private val mSoundState = BooleanArray(20) { false }
    private val mSoundPoolDelayMap = SparseArray<Runnable>()

    /**
     * Builds the pool only once and needs an activity. Load states are reset before loading so
     * that no earlier sample counts as ready.
     */
    private fun initEffectSoundPool() {
        if (mEffectSoundPool == null) {
            val activity = mView.onProvideViewInstance().activity
            if (activity != null) {
                val pool = WorkerThreadSoundPool()
                val builder = SoundPool.Builder()
                        .setMaxStreams(10)
                        .setAudioAttributes(AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                .build())
                pool.init(builder)
                pool.setOnLoadCompleteListener(mSoundPoolLoadCompleteListener)
                mSoundState.fill(false)
                mSoundIds[0] = pool.load(activity, R.raw.guess_song_all_ready, 1)
                mSoundIds[1] = pool.load(activity, R.raw.guess_song_snatch, 1)
                mSoundIds[2] = pool.load(activity, R.raw.guess_song_no_answer, 1)
                mSoundIds[3] = pool.load(activity, R.raw.guess_song_ahead_score, 1)
                mSoundIds[4] = pool.load(activity, R.raw.guess_song_will_start, 1)
                mSoundIds[5] = pool.load(activity, R.raw.guess_song_state_burning, 1)
                mSoundIds[7] = pool.load(activity, R.raw.guess_song_correct_answer, 1)
                mSoundIds[8] = pool.load(activity, R.raw.guess_song_answer_timeout, 1)
                mSoundIds[9] = pool.load(activity, R.raw.guess_song_transition, 1)
                mSoundIds[10] = pool.load(activity, R.raw.guess_song_early_warning, 1)
                mSoundIds[11] = pool.load(activity, R.raw.guess_song_round_over, 1)
                mSoundIds[12] = pool.load(activity, R.raw.guess_song_click, 1)
                mSoundIds[13] = pool.load(activity, R.raw.guess_song_continuously_answered, 1)
                mSoundIds[14] = pool.load(activity, R.raw.guess_song_type_listen_intro, 1)
                mSoundIds[15] = pool.load(activity, R.raw.guess_song_type_listen_lyric, 1)
                mSoundIds[16] = pool.load(activity, R.raw.guess_song_type_listen_melody, 1)
                mSoundIds[17] = pool.load(activity, R.raw.guess_song_type_listen_overlapped_songs, 1)
                mSoundIds[18] = pool.load(activity, R.raw.guess_song_type_listen_song, 1)
                mSoundIds[19] = pool.load(activity, R.raw.guess_song_type_look_emoji, 1)
                mEffectSoundPool = pool
            }
        }
    }

    /**
     * Index 0 plays only when more than SOUND_EFFECT_CLICK_ALL_READY ms of server time have passed
     * since it last played. A loaded sample is stopped and played again. A sample still loading
     * gets a pending play, which replaces any earlier one for that index and runs from the load
     * listener.
     */
    override fun playEffect(@GuessSongGameEffect index: Int, loop: Boolean) {
        if (!hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) return
        if (index == 0) {
            // Throttle the all-ready sound effect
            val diffTimestampMs = VoiceChatRoomConfig.provideServerTimeMillis() - mStartGameSoundPlatStartTime
            if (diffTimestampMs <= VoiceChatRoomConfig.GuessSong.SOUND_EFFECT_CLICK_ALL_READY) return
            mStartGameSoundPlatStartTime = VoiceChatRoomConfig.provideServerTimeMillis()
        }
        val effectPool = mEffectSoundPool
        if (effectPool != null) {
            if (mSoundState[index]) {
                effectPool.stop(mSoundIds[index])
                effectPool.play(mSoundIds[index], 1f, 1f, 0, if (loop) -1 else 0, 1f)
            } else {
                mSoundPoolDelayMap.put(index, Runnable {
                    effectPool.play(mSoundIds[index], 1f, 1f, 0, if (loop) -1 else 0, 1f)
                })
            }
        }
    }

    private fun stopAllEffects() {
        mEffectSoundPool?.stopAll()
    }

    override fun stopEffect(@GuessSongGameEffect index: Int) {
        mEffectSoundPool?.stop(mSoundIds[index])
    }

    /**
     * The listener is removed before release and the field is set to null. A late load callback
     * then neither matches this pool nor runs a queued play.
     */
    private fun releaseEffectSoundPool() {
        val pool = mEffectSoundPool
        if (pool != null) {
            pool.setOnLoadCompleteListener(null)
            pool.release()
        }
        mEffectSoundPool = null
        mSoundPoolDelayMap.clear()
        mSoundState.fill(false)
        mSoundIds.fill(0)
    }

    /**
     * SoundPool load complete observer.
     */
    private val mSoundPoolLoadCompleteListener = object : WorkerThreadSoundPool.OnLoadCompleteListener { // Invoke by worker thread.
        // Called on a worker thread, so a queued play starts there. The pool check ignores
        // callbacks from a pool that is no longer current.
        override fun onLoadComplete(soundPool: WorkerThreadSoundPool, sampleId: Int, status: Int) {
            if (soundPool == mEffectSoundPool) {
                for ((index, id) in mSoundIds.withIndex()) {
                    if (id == sampleId) {
                        // Change state
                        mSoundState[index] = true

                        // Play sound.
                        mSoundPoolDelayMap[index]?.run()
                        mSoundPoolDelayMap.remove(index)
                        break
                    }
                }
            }
        }
    }
}
