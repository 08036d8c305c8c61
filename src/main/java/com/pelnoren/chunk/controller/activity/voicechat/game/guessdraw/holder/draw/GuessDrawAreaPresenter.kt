/*
 * Runs the guess-draw game area of a voice chat room. It listens to the model's member, audio,
 * room-admin, game and painting streams and turns each callback into view updates, sound effects
 * and dialogs. It also sends the user's clicks (start, prepare, vote, submit, subject choice,
 * publish) back to the model as requests. onIViewCreated must run first, because it enables
 * effects, sets up the model and sound pool and subscribes, and onIViewDestroyed undoes that
 * setup. The mFlags bit set records which stage panel is shown. Dialogs opened during a step sit
 * as weak references in per-step queues, which are emptied when the step moves on.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.util.SparseArray
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawVoteDialogFragment
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity
import java.util.concurrent.LinkedBlockingQueue
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.SystemUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.model.log.XLogHelper
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlin.math.ceil
import kotlin.math.floor
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.annotation.GuessDrawGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaContract.IModel.IRequestVoteListener
import com.pelnoren.chunk.model.room.MultiLanguageString
import kotlin.Lazy
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.history.detail.GuessDrawMyHistoryDetailActivity
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawUserEntity
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage
import com.pelnoren.chunk.app.utils.HelperUtils
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.result.GuessDrawResultActivity
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import java.util.Arrays

/**
 * The base presenter supplies mModel and mView. The subscriber objects below cast them to the
 * contract's IModel and IView before each call, while the presenter's own overrides call them
 * directly.
 */
class GuessDrawAreaPresenter : GuessDrawAreaContract.IPresenter() {

    /**
     * EFFECT_GUIDE_VOTE_TIME is in seconds. checkCnaShowGuideVote multiplies it by 1000 and shows
     * the vote guide only while at least 30000 ms of voting remain.
     */
    companion object {
        /** 加入游戏的动作类型 **/
        const val ACTION_JOIN_GAME = "joinGame"

        // 引导投票的表行时间（秒）
        private const val EFFECT_GUIDE_VOTE_TIME = 30
    }

    /**
     * Single int used as a bit set. Bits 0 to 15 are defined below and are read or changed only
     * through hasFlag, addFlag and removeFlag. When a stage bit (bits 2 to 9) is entered, it
     * clears the other stage bits, so the matching view transition runs once per stage entry and
     * repeated callbacks only refresh timers and backgrounds.
     */
    private var mFlags = 0
    /**
     * Set when onSelfIdentityChanged receives identity 1 and cleared for any other identity. It is
     * read by currentIsPlayer, notifyReadyHolderMemberState and both guide checks.
     */
    private val FLAG_IS_PLAYER_IDENTITY = 0x01 shl 0
    /** 自己是房主 **/
    private val FLAG_IS_OWNER = 0x1 shl 1
    /** 是否展示等待开始图片进入房间字样展现 **/
    private val FLAG_IS_SHOW_DRAW_READY_STATE = 0x1 shl 2
    /** 是否展示等待主持人出题字样 **/
    private val FLAG_IS_SHOW_DRAW_TOP_TIP_STATE = 0x1 shl 3
    /** 是否展示画手身份 **/
    private val FLAG_IS_SHOW_ARTIST_STATE = 0x1 shl 4
    /** 是否展示他人选题界面 **/
    private val FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE = 0x1 shl 5
    /** 是否展示画手选题界面 **/
    private val FLAG_IS_SHOW_ARTIST_CHOOSE_STATE = 0x1 shl 6
    /** 是否展示画手作画界面 **/
    private val FLAG_IS_SHOW_DRAW_GAMING_STATE = 0x1 shl 7
    /** 是否展示在作品作画 **/
    private val FLAG_IS_SHOW_ARTIST_PAINTING_STATE = 0x1 shl 8
    /**
     * Every flag is an instance value of the form 1 shl n; for example 0x1 shl 9 is 512. No two
     * flags share a bit, so masks can be OR-ed together and passed to removeFlag in one call.
     */
    private val FLAG_IS_SHOW_SUBJECT_DESC_STATE = 0x1 shl 9
    // 游戏音效相关
    private val FLAG_IS_FLAG_EFFECT_ENABLE = 0x01 shl 10 // 音效可用标志
    /**  自己已经准备了 **/
    private val FLAG_IS_FLAG_IS_SELF_PREPARED = 0x1 shl 11
    /** 是否播放过主题 **/
    private val FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND = 0x1 shl 12
    /** 是否接收过发布作品的消息 **/
    private val FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD = 0x1 shl 13
    /** 是否接收过投票的消息 **/
    private val FLAG_IS_FLAG_IS_TRANSFER_VOTE = 0x1 shl 14
    /** 是否展示过绘画新手引导 **/
    private val FLAG_IS_FLAG_IS_DRAW_GUIDE = 0x1 shl 15

    /**
     * Created in onReceivedShowChatRoomTips. While it is non-null, isInAutoInvitePlayer reports
     * true. Callers that want to hide the tips at once cancel its delayed post and then call run()
     * directly. run() nulls the field and hides the tips.
     */
    private var mAutoInviteTipsRunnable: Runnable? = null
    /**
     * Built lazily in showInviteRoomOnSeatTips and scheduled to run after 10000 ms. Running it
     * early (on becoming a player, on clear, hide or destroy) ends the seat-invitation tip before
     * the timer fires.
     */
    internal var mInviteRoomOnSeatTipsRunnable: Runnable? = null
    /**
     * Holds the arguments of a settlement that arrived while the app was in the background.
     * onIViewRestarted replays them through openSettlementPage and then drops them.
     */
    private var mDelayOpenSettlementPage: DelayOpenSettlementPage? = null

    /*###################         CONFIG        ###########################*/
    private val mEffectSoundPool: WorkerThreadSoundPool by lazy(EffectSoundPoolFactory)
    // 游戏开始前对应的一个dialog
    private val mProcessPrepareDialogs by lazy { LinkedBlockingQueue<WeakReference<DialogHint>>() }
    // 出题环节对应的一个dialog
    private val mProcessDrawDialogs by lazy { LinkedBlockingQueue<WeakReference<DialogHint>>() }
    // 投票环节对应的一个dialog
    private val mProcessVoteDialogs by lazy { LinkedBlockingQueue<WeakReference<DialogHint>>() }
    // 回忆环节对应的一个dialog
    private val mProcessReplayDialogs by lazy { LinkedBlockingQueue<WeakReference<DialogHint>>() }
    /**
     * Reused across load-state callbacks. A new loading dialog is made only when none exists or
     * the previous one is no longer showing, so repeated show requests do not stack dialogs.
     */
    private var mLoadingDialog: DialogHint? = null
    // 出题环节画作对应的一个dialog
    private var mSubmitDialog: DialogHint? = null
    /**
     * The current brush size, colour and eraser size. The view sets them through
     * onGuessDrawPaint*, and they are sent back to the view each time the painting state is
     * entered. They return to these defaults on losing player identity, on the game-over tip and
     * on settlement.
     */
    private var paintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
    private var paintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
    private var eraserSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
    /*###################         VARIABLE        ###########################*/
    // 动画展示相关
    private var mWorkEvaluateAnimationArray = Array(6) { LinkedBlockingQueue<AbsRoomMessage>() }
    /**
     * Per-seat busy markers, indexed by seatNo - 1 for six seats. The marker is true while a like
     * or egg animation plays on that seat. Messages that arrive meanwhile wait in
     * mWorkEvaluateAnimationArray and are replayed one at a time from onWorkEvaluateAnimationEnd.
     */
    private var mWorkEvaluateAnimationStatusArray = Array(6) { false }
    // 举报与互动相关
    internal var mSelfLikedWork = Array<Boolean?>(6) { null }
    /**
     * Per-seat marks of the user's own like and egg, indexed by seatNo - 1. Null means unset. Both
     * arrays are cleared at the start of each round, and readers compare with == true, so null
     * counts as false.
     */
    internal var mSelfEggWork = Array<Boolean?>(6) { null }
    /*###################         MODULE        ###########################*/

    /***
     * 房间成员订阅者
     */
    private val mMemberSubscriber = object : GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber {
        // The prepared count is not used directly; the whole ready-holder state is recomputed from
        // the member list instead.
        override fun onMemberPreparedChanged(preparedNum: Int) {
            notifyReadyHolderMemberState()
        }

        // Refreshes the ready holder, ends the invite tips when suitable, and recounts skips when
        // the game is at step 7.
        override fun onMemberListChanged() {
            // A null model counts as not gaming.
            val isGaming = (mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() ?: false
            val seatCount = (mModel as GuessDrawAreaContract.IModel).provideCurrentSeatCount()
            // Outside a game, the ready holder is refreshed and any invite-tips timer is ended at
            // once: its pending post is cancelled and then it runs, which clears it and hides the
            // tips.
            if (!isGaming) {
                notifyReadyHolderMemberState()
                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mAutoInviteTipsRunnable)
                mAutoInviteTipsRunnable?.run()
            } else {// 已在游戏中
                // During a game, the invite tips end only once at least four seats are counted.
                if (seatCount >= 4) {
                    (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mAutoInviteTipsRunnable)
                    mAutoInviteTipsRunnable?.run()
                }
            }
            val console = (mModel as GuessDrawAreaContract.IModel).provideConsole()
            // At step 7 the skip button is updated from a fresh count, because members may have
            // joined or left.
            if (console.guessDrawGame().gameStep() == 7) {// 已结算状态，检测当前观众观看状态，更新跳过按钮提示
                val memberEntityArray = console.member().provideMembers()
                val guessDrawPlayersArray = console.guessDrawGame().players
                var skippedCount = 0
                var memberCount = 0
                var selfPlayStatus: GuessDrawPlayersEntity? = null
                // The member index and the player index both stand for the same seat. For example,
                // members [A, null, B] with players[0] skipped and players[2] not skipped give
                // memberCount 2 and skippedCount 1.
                memberEntityArray.forEachIndexed { index, voiceChatRoomMemberEntity ->
                    if (voiceChatRoomMemberEntity != null) {
                        memberCount++
                        val guessDrawPlayersEntity = guessDrawPlayersArray.getOrNull(index)

                        // The first occupied seat whose user is the logged-in user supplies
                        // selfPlayStatus. If that seat has no player entry, selfPlayStatus stays
                        // null and the view is told the user is not taking part.
                        if (selfPlayStatus == null && BaseUserConfig.ins().isLogin(voiceChatRoomMemberEntity.userId)) {
                            selfPlayStatus = guessDrawPlayersEntity
                        }

                        // Only occupied seats with a player entry marked skipped add to the count.
                        if (guessDrawPlayersEntity != null && guessDrawPlayersEntity.isSkipped) {
                            skippedCount++
                        }
                    }
                }

                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSkipReview(skippedCount, selfPlayStatus?.isSkipped ?: false, selfPlayStatus != null)
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSkipReviewTotal(memberCount)
            }
        }


        // Copies the prepared state into the flag bit; isSelfOwner is not read. The ready holder
        // is refreshed only outside a game, and a null model counts as not gaming.
        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean) {
            if (isSelfPrepared) {// 准备需要更新holder状态
                if (!hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)) addFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)
            } else {
                if (hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)) removeFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)
            }

            if ((mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() != true) {
                notifyReadyHolderMemberState()
            }
        }

        // Identity 1 is treated as player. Any other value drops the player bit and resets the
        // drawing tools.
        override fun onSelfIdentityChanged(identity: Int, reason: Int) {
            val isGaming = (mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() ?: false

            if (identity == 1) {
                // Becoming a player ends the seat invitation tip: its pending post is cancelled
                // and it runs at once.
                if (mInviteRoomOnSeatTipsRunnable != null) {
                    (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable)
                    mInviteRoomOnSeatTipsRunnable?.run()
                }
                if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) addFlag(FLAG_IS_PLAYER_IDENTITY)
                // The vote guide is checked first. The replay exposure tip is tried only when the
                // publish guide was not shown, so at most one of those two appears per call.
                checkCnaShowGuideVote()
                if (!checkCnaShowPublishWord()) checkReplayExpose()
            } else {
                if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) removeFlag(FLAG_IS_PLAYER_IDENTITY)

                // 更新工具配置
                paintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
                paintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
                eraserSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
            }

            // isGaming was read before the flags changed, so this refresh uses the game state from
            // the start of the callback.
            if (!isGaming) {
                notifyReadyHolderMemberState()
            }
        }

        // Offers to reconnect only when every check passes: same room, same play id (both empty
        // also counts as a match), same round, the old seat still empty and unlocked, and the user
        // not already seated anywhere.
        override fun onSelfOfflineReconnectAllowed(roomId: String?, offlineSeatNo: Int, playId: String?, roundNo: Int) {
            val console = (mModel as GuessDrawAreaContract.IModel).provideConsole()

            if (console.room().provideRoomId() != roomId) return

            // A null or empty play id on both sides is treated as a match, so reconnect still
            // works before a play id exists.
            if ((console.guessDrawGame().providePlayId().isNullOrEmpty() && playId.isNullOrEmpty()) ||
                console.guessDrawGame().providePlayId() == playId) {

                if (console.guessDrawGame().provideRoundNo() == roundNo) {

                    // offlineSeatNo is 1-based and the member queries take a 0-based index, so
                    // seat 3 is looked up at index 2.
                    if (console.member().queryMemberBySeatIndex(offlineSeatNo - 1) == null &&
                        console.member().queryMemberByUserId(BaseUserConfig.ins().getUserIdInt()) == null &&
                        !console.member().isSeatLocked(offlineSeatNo - 1)) {

                        (mView as GuessDrawAreaContract.IView).onReceivedSelfOfflineReconnectAllowed {
                            (mModel as GuessDrawAreaContract.IModel).requestOfflineReconnect((mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity, offlineSeatNo)
                        }
                    }
                }
            }
        }

        // Only one error code with a non-empty message leads to a dialog. Every other failure is
        // ignored here.
        override fun onSelfOfflineReconnectFailed(errno: Int, errMsg: String?) {
            if (errno == 443150 &&
                    !errMsg.isNullOrEmpty()) {
                val activity: FragmentActivity? = (mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity

                // No dialog is shown on a missing, finishing or destroyed activity.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    DialogHint.make(
                            DialogConfig.Type.Cancelable, 4, activity, errMsg,
                            R.string.confirm, null
                    ).show()
                }
            }
        }
    }

    /***
     * 音频订阅者
     */
    private val mAudioSubscriber = object : GuessDrawAreaContract.IModel.VoiceChatAudioSubscriber {
        // Disabling effects also stops every stream that is playing. Enabling only sets the bit,
        // so effects resume with the next playEffect call and nothing is replayed.
        override fun onEffectStatusChanged(enabled: Boolean) {
            // 判断是否禁用音效
            // true 为可用
            // false 为禁用
            if (enabled) {
                if (!hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) addFlag(FLAG_IS_FLAG_EFFECT_ENABLE)
            } else {
                if (hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) removeFlag(FLAG_IS_FLAG_EFFECT_ENABLE)
                stopAllEffects()
            }
        }

        // Only the disabled case is handled. Background music starts again through onIViewCreated
        // or onAppToForeground, not here.
        override fun onBgmStatusChanged(enabled: Boolean) {
            // 判断是否禁用背景音乐
            // true 为可用
            // false 为禁用
            if (!enabled) {
                GuessDrawManager.init().stop(this@GuessDrawAreaPresenter)
            }
        }
    }


    /***
     * 实时游戏订阅者
     */
    private val mVoiceChatGameBoxRoomSubscriber = object : GuessDrawAreaContract.IModel.VoiceChatGameBoxRoomSubscriber {
        // An admin change alters isOwnerOrManager, which decides which ready-holder buttons
        // appear, so the holder is redrawn outside a game.
        override fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
            if ((mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() != true) {
                notifyReadyHolderMemberState()
            }
        }
    }

    /**
     * Main sink for game-stage callbacks. Each stage handler moves the stage flags, asks the view
     * to redraw and plays the stage's sound effect.
     */
    private val mGuessDrawSubscriber = object : GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber {
        // The last step seen by onGameStepChanged, starting at 1. It is used to detect leaving
        // step 7, which sends the share image.
        private var currentStep = 1

        override fun onGameSeatPlayStatusChanged(seatPlayStatus: Array<GuessDrawPlayersEntity>) {
            (mView as GuessDrawAreaContract.IView).onReceivedGameSeatPlayStatusChanged(seatPlayStatus)
        }

        // Left empty: the ready panel is entered from onReceivedGuessDrawStage instead.
        override fun onReceivedShowGuessDrawReadyState() {

        }

        // Only raises the top-tip bit. Every stage handler clears it again after its own
        // transition.
        override fun onReceivedShowGuessDrawTipState() {
            if (!hasFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)) {
                addFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)
            }
        }

        // Stage handler pattern: the view transition and the clearing of other stage bits happen
        // only on first entry. Clearing the top-tip bit and setting the background happen on every
        // call.
        override fun onReceivedShowGuessDrawArtistNoticeState() {
            if (!hasFlag(FLAG_IS_SHOW_ARTIST_STATE)) {
                addFlag(FLAG_IS_SHOW_ARTIST_STATE)

                removeFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE)
                removeFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)

                (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawArtistNoticeState()
            }
            // Cleared on every call, including repeats, so a tip raised earlier never outlives a
            // stage change.
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)
        }

        // Same pattern for watching another player choose a subject.
        override fun onReceivedShowGuessDrawChooseSubjectOtherState() {
            if (!hasFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)) {
                addFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)

                removeFlag(FLAG_IS_SHOW_ARTIST_STATE)
                removeFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)

                (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawChooseSubjectOtherState()
            }
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)
        }

        // Same pattern for the painter choosing a subject. It is entered from
        // onGameSelectSubjectStep and from each countdown tick, and only the first call redraws.
        override fun onReceivedShowGuessDrawChooseSubjectOwnerState() {
            if (!hasFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)) {
                addFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)

                removeFlag(FLAG_IS_SHOW_ARTIST_STATE)
                removeFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE)
                removeFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)

                (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawChooseSubjectOwnerState()
            }
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)
        }

        // Same pattern for showing the subject and word; it also clears the painting bit.
        override fun onReceivedShowGuessDrawSubjectState() {
            if (!hasFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)) {
                addFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)

                removeFlag(FLAG_IS_SHOW_ARTIST_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE)
                removeFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)

                (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawSubjectState()
            }
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)
        }

        // Unlike the other stage handlers, this one leaves the painting bit alone, so the painting
        // and gaming bits can both be set while the user draws. onReceivedGuessDrawGaming is sent
        // on every call, and the background is turned off.
        private fun onReceivedShowGuessDrawGamingState() {
            if (!hasFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)) {
                addFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)

                removeFlag(FLAG_IS_SHOW_ARTIST_STATE)
                removeFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE)
                removeFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)

                (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawGamingState()
            }
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawGaming()
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(false)
        }

        // seatNo selects which seat's canvas the view draws on. The stored tool settings are sent
        // again so the view matches the user's last choice.
        private fun onReceivedShowGuessDrawPaintingState(seatNo: Int) {
            if (!hasFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)) {
                addFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)

                removeFlag(FLAG_IS_SHOW_ARTIST_STATE)
                removeFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE)
                removeFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)
                removeFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)

                (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawPaintingState((mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().provideCanvas(seatNo))
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawPaintConfig(paintSizeEnum, paintColorEnum, eraserSizeEnum)

                // The trick-tips guide appears once until removeGuideFlag clears the bit at step 1
                // or at the next round's start.
                if (!hasFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)) {
                    addFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)

                    // Falls back to 4 when the room config, game config or field is missing.
                    val trickTipsNum = (mModel as GuessDrawAreaContract.IModel).provideConsole()
                            .config().provideVoiceChatRoomConfig()?.guessDrawGameConfig?.trickTipsNum ?: 4
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawTrickTipsNum(trickTipsNum)
                }
            }
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(false)
        }

        // Outside a game, the ready panel is entered once and sounds stop. Each call also
        // refreshes the ready holder and ends invite tips. In both cases the top-hide and guide
        // holders are removed.
        override fun onReceivedGuessDrawStage(isAutoStart: Boolean, isGaming: Boolean) {
            if (!isGaming) {
                if (!hasFlag(FLAG_IS_SHOW_DRAW_READY_STATE)) {
                    addFlag(FLAG_IS_SHOW_DRAW_READY_STATE)

                    removeFlag(FLAG_IS_SHOW_SUBJECT_DESC_STATE)
                    removeFlag(FLAG_IS_SHOW_ARTIST_STATE)
                    removeFlag(FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE)
                    removeFlag(FLAG_IS_SHOW_ARTIST_CHOOSE_STATE)
                    removeFlag(FLAG_IS_SHOW_DRAW_GAMING_STATE)
                    removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)

                    (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawReadyState()
                    stopAllEffects()
                }
                notifyReadyHolderMemberState()

                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mAutoInviteTipsRunnable)
                mAutoInviteTipsRunnable?.run()
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()
            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(false)
        }

        // Handles every step change: sends the share image when leaving step 7, resets at step 1,
        // enters the gaming panel at step 7, and then closes dialogs that belong to other steps.
        override fun onGameStepChanged(@GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
            // shareBitmapUri is cleared after sending, so leaving step 7 sends the image at most
            // once per stored uri.
            if (currentStep == 7 && gameStep != 7) {
                this@GuessDrawAreaPresenter.onReceivedSendShareBitmap()
            }
            currentStep = gameStep

            // Step 1 removes all game holders, stops sounds and clears the per-round guide bits.
            if (gameStep == 1) {
                (mView as GuessDrawAreaContract.IView).onReceivedRemoveAllGameHolder(true)
                stopAllEffects()
                removeGuideFlag()
            } else {
                if (gameStep == 7) {
                    onReceivedShowGuessDrawGamingState()
                }
            }

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawPublishedWord(gameStep == 7)

            // Picks which dialog queues to empty. For example, step 5 keeps the prepare and vote
            // dialogs but closes the draw and replay ones. Step 2 closes all four queues, since
            // the prepare queue is emptied only at step 2.
            val removedGameList = mutableListOf<LinkedBlockingQueue<WeakReference<DialogHint>>>()
            if (gameStep == 2) {// 清空准备阶段弹窗
                removedGameList.add(mProcessPrepareDialogs)
            }
            if (gameStep != 4) {// 清空绘画阶段弹窗
                removedGameList.add(mProcessDrawDialogs)
                (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingGameHolder()
            }
            if (gameStep != 5) {// 清空投票阶段弹窗
                removedGameList.add(mProcessVoteDialogs)
            }
            if (gameStep != 7) {// 清空已结算阶段弹窗
                removedGameList.add(mProcessReplayDialogs)
            }
            // A weak reference may already be cleared, so get() returns null and only the entry is
            // removed. The queue's iterator supports remove, so the queue ends up empty.
            removedGameList.forEach { queue ->
                val iterator = queue.iterator()
                while (iterator.hasNext()) {
                    iterator.next()?.get()?.dismiss()
                    iterator.remove()
                }
            }
        }

        // Acts only for reason 1 when a word, subject and own seat status are all present. At step
        // 4 the top subject is editable while the work is not yet submitted. At step 5 it is
        // shown, not editable, only to players who have not voted.
        override fun onSelfStatusChanged(@GuessDrawConfig.SelfStatusChangeReason reason: Int,
                                         reallyRole: String, gameDisplayRole: String,
                                         seatPlayStatus: GuessDrawPlayersEntity?,
                                         word: GuessDrawWordEntity?) {
            if (reason == 1) {// 运行状态发生变化
                if (word != null) {
                    val console = (mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame()
                    val subject = console.subject
                    val seatStatus = seatPlayStatus
                    if (subject != null && seatStatus != null) {
                        if (console.gameStep() == 4) {// 绘画阶段
                            (mView as GuessDrawAreaContract.IView).onReceivedSetCurrentTopSubject(subject, word, !seatStatus.isSubmitted)
                        } else if (console.gameStep() == 5) {// 投票阶段
                            if (!seatStatus.isVoted) {
                                (mView as GuessDrawAreaContract.IView).onReceivedSetCurrentTopSubject(subject, word, false)
                            }
                        }
                    }
                }
            }
        }

        // A stale callback, where server time is already past the finish time, skips the round tip
        // and the resets but still sets the background and clears the guide bits.
        override fun onGameShowRoundNumberStep(roundNumber: Int, totalRound: Int,
                                               finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                // At a fresh round start, the round tip is shown, per-round transfer bits are
                // cleared, holders are removed, and the like and egg marks for every seat are set
                // back to null.
                onReceivedShowGuessDrawTipState()

                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawRoundStartTip(roundNumber, finishDisplayTimestamp)
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawGamingVisible(false)

                // 移除准备阶段状态
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE or FLAG_IS_SHOW_DRAW_GAMING_STATE or FLAG_IS_SHOW_DRAW_GAMING_STATE or
                        FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD or FLAG_IS_FLAG_IS_TRANSFER_VOTE)

                // 移除所有holder
                (mView as GuessDrawAreaContract.IView).onReceivedRemoveAllExceptTopGameHolder()
                (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingGameHolder()
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawMemberState()

                // 重置举报与互动的信息
                mSelfLikedWork.fill(null)
                mSelfEggWork.fill(null)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)

            // Clearing the guide bits at every round start lets the drawing, vote and publish
            // guides each appear again once in the new round.
            removeGuideFlag()
        }

        // The artist notice is shown only while the display time has not passed. If the painter is
        // the user, the user's own seat view is shown. Otherwise the painter's portrait and
        // nickname are shown, or nulls when the seat is empty.
        override fun onGameShowPainterStep(seatNo: Int, finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                onReceivedShowGuessDrawArtistNoticeState()

                val selfStatus = (mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().provideOwnSeatPlayStatus()
                if (selfStatus != null && seatNo == selfStatus.seatNo) {
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawArtistSeat(seatNo, finishDisplayTimestamp)
                } else {
                    val memberEntity = (mModel as GuessDrawAreaContract.IModel).provideConsole().member().queryMemberBySeatIndex(seatNo - 1)
                    (mView as GuessDrawAreaContract.IView).onReceivedSetCurrentAudience(memberEntity?.portrait, memberEntity?.nickname, seatNo, finishDisplayTimestamp)
                }

                // Index 9 is the slot loaded from guess_draw_publish_identity in
                // initEffectSoundPool.
                playEffect(9, false)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedShowTitleEnterAnimation()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // The chooser view needs both conditions: the own seat equals the painter seat, and the
        // member on that seat is the logged-in user. Otherwise everyone sees the watching view
        // with the same countdown.
        override fun onGameSelectSubjectStep(selfSeatNo: Int,
                                             seatNoOfPainter: Int,
                                             subjects: MutableList<GuessDrawSubjectsEntity>,
                                             seconds: Int) {
            if (selfSeatNo == seatNoOfPainter) {// 当前is画师
                // An empty seat gives user id 0 to the login check, so a stale own seat number
                // falls back to the watching view.
                if (BaseUserConfig.ins().isLogin((mModel as GuessDrawAreaContract.IModel).provideConsole().member().queryMemberBySeatIndex(selfSeatNo - 1)?.userId ?: 0)) {
                    onReceivedShowGuessDrawChooseSubjectOwnerState()
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawArtistChooseSubject(subjects, seatNoOfPainter)
                    (mView as GuessDrawAreaContract.IView).onGameSelectSubjectStepTimeCountdown(seconds)
                } else {
                    onReceivedShowGuessDrawChooseSubjectOtherState()
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawWatchArtistChoose(seconds, seatNoOfPainter)
                }
            } else {
                onReceivedShowGuessDrawChooseSubjectOtherState()
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawWatchArtistChoose(seconds, seatNoOfPainter)
            }

            // The subject sound plays once until the bit is cleared by the game-over tip or
            // settlement, so later select-subject callbacks stay silent.
            if (!hasFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)) {
                addFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)
                playEffect(11, false)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // Countdown ticks do not recheck the login. The stage flags make the handler redraw only
        // on the first tick, and later ticks only pass the new seconds.
        override fun onGameSelectSubjectStepTimeCountdown(selfSeatNo: Int,
                                                          seatNoOfPainter: Int,
                                                          seconds: Int) {
            if (selfSeatNo == seatNoOfPainter) {// 当前is画师
                onReceivedShowGuessDrawChooseSubjectOwnerState()
                (mView as GuessDrawAreaContract.IView).onGameSelectSubjectStepTimeCountdown(seconds)
            } else {
                onReceivedShowGuessDrawChooseSubjectOtherState()
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawWatchArtistChoose(seconds, seatNoOfPainter)
            }
        }

        // A null subject does nothing. For the seated, logged-in user, the word reveal is delayed
        // until the word start time. For example, server time 10000, start 12500 and finish 20000
        // give a 2500 ms delay and a 10000 ms countdown, with effect 11 now and effect 2 after 2.5
        // s.
        override fun onGameShowSubjectAndWordStep(mySeatNo: Int,
                                                  myReallyRole: String, myGameDisplayRole: String,
                                                  subject: GuessDrawSubjectsEntity?,
                                                  myWord: GuessDrawWordEntity?,
                                                  wordStartTimeMillis: Long,
                                                  wordFinishTimeMillis: Long) {
            if (subject != null) {
                onReceivedShowGuessDrawSubjectState()
                val serverTime = VoiceChatRoomConfig.provideServerTimeMillis()
                val countDown = wordFinishTimeMillis - serverTime
                if (BaseUserConfig.ins().isLogin((mModel as GuessDrawAreaContract.IModel).provideConsole().member().queryMemberBySeatIndex(mySeatNo - 1)?.userId ?: 0)) {
                    // The delay is clamped at 0 so a late callback reveals the word at once.
                    // countDown is not clamped and can be negative.
                    val delayDuration = (wordStartTimeMillis - serverTime).coerceAtLeast(0)

                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSubjectWordState(myGameDisplayRole, subject, myWord, delayDuration, countDown)
                    playEffect(11, false)
                    (mModel as GuessDrawAreaContract.IModel).requestRunDelayedTask(delayDuration) {
                        playEffect(2, false)
                    }
                } else {
                    // Other viewers get role "none", no word, no delay and the same countdown.
                    playEffect(11, false)
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSubjectWordState("none", subject, null, 0L, countDown)
                }

                (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

                (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
            }
        }

        // The start-draw tip, its sound and the holder cleanup run only before the display finish
        // time. Removing the guide holder happens every time.
        override fun onGameShowStartDrawTipStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                onReceivedShowGuessDrawTipState()
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawPaintingRoundStartTip(finishDisplayTimestamp)
                playEffect(13, false)

                // 移除准备阶段状态
                removeFlag(FLAG_IS_SHOW_DRAW_READY_STATE or FLAG_IS_SHOW_DRAW_GAMING_STATE or FLAG_IS_SHOW_DRAW_GAMING_STATE or
                        FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD or FLAG_IS_FLAG_IS_TRANSFER_VOTE)

                // 移除所有holder
                (mView as GuessDrawAreaContract.IView).onReceivedRemoveAllExceptTopGameHolder()
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // The user counts as drawing only when the own seat holds the logged-in user and that
        // seat's player entry exists and is not yet submitted. A missing entry makes the inner
        // block yield true, which negates to false.
        override fun onGameStartDrawStep(mySeatNo: Int,
                                         myReallyRole: String, myGameDisplayRole: String,
                                         subject: GuessDrawSubjectsEntity?,
                                         myWord: GuessDrawWordEntity?,
                                         isSelfIdentityChanged: Boolean,
                                         allPlayers: Array<GuessDrawPlayersEntity>) {
            val curUserPlaying = if (BaseUserConfig.ins().isLogin((mModel as GuessDrawAreaContract.IModel).provideConsole().member().queryMemberBySeatIndex(mySeatNo - 1)?.userId ?: 0)) {
                !allPlayers.getOrNull(mySeatNo - 1).let {
                    if (it != null) {
                        it.isSubmitted
                    } else {
                        true
                    }
                }
            } else {
                false
            }

            // Non-drawers see the painting holder leave with an animation ending 400 ms from now
            // in server time. They also lose the painting bit and any open submit dialog.
            if (curUserPlaying) {
                onReceivedShowGuessDrawPaintingState(mySeatNo)
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawPainting(mySeatNo, BaseUserConfig.ins().getUserIdInt(), myWord, isSelfIdentityChanged)
            } else {
                (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingWithAnimGameHolder(VoiceChatRoomConfig.provideServerTimeMillis() + 400)
                if (hasFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)) {
                    removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)
                }

                if (mSubmitDialog != null && mSubmitDialog!!.isShowing) {
                    mSubmitDialog?.dismiss()
                    mSubmitDialog = null
                }
            }

            // The gaming panel is entered after the painting decision, so a drawing user ends up
            // with both the painting and gaming bits set.
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // Uses the same drawing check as onGameStartDrawStep. Only a user still drawing has the
        // canvas locked and sees the end-of-painting toast.
        override fun onGameFinishDrawStep(mySeatNo: Int,
                                          myReallyRole: String, myGameDisplayRole: String,
                                          subject: GuessDrawSubjectsEntity?,
                                          myWord: GuessDrawWordEntity?,
                                          allPlayers: Array<GuessDrawPlayersEntity>) {
            val curUserPlaying = if (BaseUserConfig.ins().isLogin((mModel as GuessDrawAreaContract.IModel).provideConsole().member().queryMemberBySeatIndex(mySeatNo - 1)?.userId ?: 0)) {
                !allPlayers.getOrNull(mySeatNo - 1).let {
                    if (it != null) {
                        it.isSubmitted
                    } else {
                        true
                    }
                }
            } else {
                false
            }
            if (curUserPlaying) {
                (mView as GuessDrawAreaContract.IView).onReceivedGuessLockedPaintingTouch(true)
                (mView as GuessDrawAreaContract.IView).onReceivedToastNotify(R.string.room_guess_draw_painting_end_submit_toast)
            }
            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // The painting holder leaves with an animation ending at the given time. The painting bit
        // and submit dialog are cleared as in the non-drawer branch of onGameStartDrawStep.
        override fun onGameDismissCanvasStep(finishDisplayTimestamp: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingWithAnimGameHolder(finishDisplayTimestamp)

            if (hasFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)) {
                removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)
            }

            if (mSubmitDialog != null && mSubmitDialog!!.isShowing) {
                mSubmitDialog?.dismiss()
                mSubmitDialog = null
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // Switches to the gaming panel, raises the tip bit and plays effect 25, but only before
        // the display finish time.
        override fun onGameShowStartVoteTipStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                onReceivedShowGuessDrawGamingState()

                onReceivedShowGuessDrawTipState()
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteTip(finishDisplayTimestamp)
                playEffect(25, false)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // The vote action is enabled only when the user has a seat status and has not voted. The
        // remaining time is stored before the guide check, because that check needs mVoteMillis.
        override fun onGameStartVoteStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, millis: Long) {
            onReceivedShowGuessDrawGamingState()

            var isVoteAction = false
            if (selfSeatPlayStatus != null) {
                isVoteAction = !selfSeatPlayStatus.isVoted
            }
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteStart(isVoteAction)

            mVoteMillis = millis

            checkCnaShowGuideVote()
        }

        // Dialog countdowns change only when the whole-second value changes, rounding up. For
        // example, 9001 ms gives 10 and 8500 ms gives 9. The first tick always updates because the
        // stored value starts at -1. The countdown sound plays at 10 seconds or less, and only
        // while a vote dialog is open.
        override fun onGameVoteStepTimeCountdown(maxMillis: Long, millis: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteStepTimeCountdown(maxMillis, millis)

            mVoteMillis = millis

            if (voteListDialog != null || voteWorkDetailDialog != null) {
                val seconds = ceil(millis / 1000f).toInt()
                if (seconds != mVoteTimeCountDownSeconds) {
                    mVoteTimeCountDownSeconds = seconds
                    voteListDialog?.updateCountDownSeconds(seconds)
                    voteWorkDetailDialog?.updateCountDownSeconds(seconds)
                    if (seconds <= 10) {
                        playEffect(0, false)
                    }
                }
            }
        }

        // Before the display finish time, the draw and vote dialogs are closed here at once,
        // without waiting for the next step change.
        override fun onGameShowFinishVoteTipStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                onReceivedShowGuessDrawGamingState()

                onReceivedShowGuessDrawTipState()

                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteEndTip(finishDisplayTimestamp)

                playEffect(18, false)

                // 结束当前所有弹窗
                val removedGameList = mutableListOf<LinkedBlockingQueue<WeakReference<DialogHint>>>()
                removedGameList.add(mProcessDrawDialogs)
                removedGameList.add(mProcessVoteDialogs)
                removedGameList.forEach { queue ->
                    val iterator = queue.iterator()
                    while (iterator.hasNext()) {
                        iterator.next()?.get()?.dismiss()
                        iterator.remove()
                    }
                }
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // Enters the gaming panel, clears the bottom and guide holders and plays effect 8 on every
        // call, with no time check.
        override fun onGameShowVoteResultsStep() {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            playEffect(8, false)
        }

        // Starts the result display until the given time and plays effect 3 on every call.
        override fun onGameShowAnnounceResultTipStep(finishDisplayTimestamp: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultStart(finishDisplayTimestamp)

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            playEffect(3, false)
        }

        // The listener wraps the presenter so the view can report back when the partner
        // announcement ends.
        override fun onGameAnnouncePartnerStep(partner: GuessDrawPlayersEntity,
                                               finishPublishPartner: Long,
                                               randomSeatNo: Int) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultPartner(partner, finishPublishPartner, randomSeatNo, AnnouncePartnerStepListener(this@GuessDrawAreaPresenter))
        }

        // Shows the result work only when a painter and a partner are both found in
        // settlementUsers.
        override fun onGameShowPartnerAndPainterCompositionsStep(painterWord: GuessDrawWordEntity?,
                                                                 settlementUsers: MutableList<GuessDrawUserEntity>,
                                                                 partnerVotedUsers: Array<GuessDrawUserEntity?>?,
                                                                 isAnyAnswer: Boolean,
                                                                 finishDisplayPartnerAndPainter: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            var painterEntity: GuessDrawUserEntity? = null
            var canvasEntity: GuessDrawUserEntity? = null
            // The loop runs to the end, so the last painter and last partner win. A user marked as
            // both counts only as painter, because that branch is checked first.
            for (user in settlementUsers) {
                if (user.isPainter()) {
                    painterEntity = user
                } else if (user.isPartner()) {
                    canvasEntity = user
                }
            }

            // Null entries in partnerVotedUsers are dropped before the array goes to the view.
            if (painterEntity != null && canvasEntity != null) {
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultWork(painterWord?.text,
                        painterEntity, canvasEntity,
                        partnerVotedUsers?.filterNotNull()?.toTypedArray(),
                        finishDisplayPartnerAndPainter,
                        PainterAndPartnerShowListener(this@GuessDrawAreaPresenter, isAnyAnswer))
            }
        }

        // Only shown when the status's seat holds the logged-in user and a settlement entry
        // matches its scoreUserId.
        override fun onGameAnnounceOwnGameResultStep(selfSeatPlayStatus: GuessDrawPlayersEntity,
                                                     settlementUsers: MutableList<GuessDrawUserEntity>,
                                                     finishPublishResult: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            if (BaseUserConfig.ins().isLogin((mModel as GuessDrawAreaContract.IModel).provideConsole().member().queryMemberBySeatIndex(selfSeatPlayStatus.seatNo - 1)?.userId ?: 0)) {
                var score: GuessDrawUserEntity? = null
                for (entity in settlementUsers) {
                    if (selfSeatPlayStatus.scoreUserId == entity.userId) {
                        score = entity
                        break
                    }
                }
                if (score != null) {
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultMyScore(selfSeatPlayStatus, score, finishPublishResult)

                    var soundEffect: Int? = null
                    // Result 1 to 4 picks an effect and how long background music pauses. For
                    // example, result 3 plays effect 4 and pauses for 3000 ms, while the others
                    // pause for 4000 ms. Any other result plays nothing and leaves the music
                    // running.
                    when (selfSeatPlayStatus.result) {
                        1 -> {
                            soundEffect = 7
                            GuessDrawManager.init().pause(4000)
                        }
                        2 -> {
                            soundEffect = 5
                            GuessDrawManager.init().pause(4000)
                        }
                        3 -> {
                            soundEffect = 4
                            GuessDrawManager.init().pause(3000)
                        }
                        4 -> {
                            soundEffect = 6
                            GuessDrawManager.init().pause(4000)
                        }
                    }
                    if (soundEffect != null) {
                        playEffect(soundEffect, false)
                    }
                }
            }
        }

        // Shows every player's score until the given time and plays effect 22.
        override fun onGameAnnounceScoresStep(players: Array<GuessDrawPlayersEntity>,
                                              finishPublishScore: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultScores(players, finishPublishScore)

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            playEffect(22, false)
        }

        // The overlay background is shown only while its finish time is still ahead of server
        // time.
        override fun onGameShowAnnounceResultMongoliaStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawMongoliaBg(finishDisplayTimestamp)
            }
        }

        // Before the finish time, the current round's displayed works are built from the view's
        // bitmaps so the view can preload the answer layout.
        override fun onGameShowReplayTipStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                onReceivedShowGuessDrawGamingState()

                onReceivedShowGuessDrawTipState()

                generateCurrentRoundWorks((mView as GuessDrawAreaContract.IView).provideCurrentRoundBitmaps())

                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteReviewTip(finishDisplayTimestamp)

                if (finishDisplayTimestamp > 480) {
                    playEffect(24, false)
                }
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        // Builds the share image from the round number and subject title. At step 7 it then
        // recounts skips the same way onMemberListChanged does, except that the user's skip state
        // comes from the selfSeatPlayStatus parameter.
        override fun onGameStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, skippedCount: Int, seatCount: Int,
                                           checkShowExposeWhenStartReplay: Boolean, reason: Int) {
            onReceivedShowGuessDrawGamingState()

            val roundNo = (mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().provideRoundNo()
            val title = (mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().subject?.title
            (mView as GuessDrawAreaContract.IView).onReceivedBuildShareBitmap(roundNo, title)
            // 更新回放阶段跳过按钮状态
            val console = (mModel as GuessDrawAreaContract.IModel).provideConsole()
            if (console.guessDrawGame().gameStep() == 7) {
                val memberEntityArray = console.member().provideMembers()
                val guessDrawPlayersArray = console.guessDrawGame().players
                var skippedCount1 = 0
                var memberCount = 0
                memberEntityArray.forEachIndexed { index, voiceChatRoomMemberEntity ->
                    if (voiceChatRoomMemberEntity != null) {
                        memberCount++

                        val guessDrawPlayersEntity = guessDrawPlayersArray.getOrNull(index)

                        if (guessDrawPlayersEntity != null && guessDrawPlayersEntity.isSkipped) {
                            skippedCount1++
                        }
                    }
                }
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSkipReview(skippedCount1, selfSeatPlayStatus?.isSkipped
                        ?: false, selfSeatPlayStatus != null)
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSkipReviewTotal(memberCount)
            }

            // Only reason 1 removes the top-hide holder here.
            if (reason == 1) {
                (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()
            }

            // The publish guide comes first. The replay exposure tip is tried only when that guide
            // was not shown and the caller asked for the check.
            if (!checkCnaShowPublishWord()) {// 没有成功发布作品
                if (checkShowExposeWhenStartReplay) {// 判断曝光情况
                    checkReplayExpose()
                }
            }
        }

        // Tells the view whether the user is seated and whether they have delayed or skipped the
        // replay. A missing status gives false for all three.
        override fun onGameShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawGamingBtnReview(selfSeatPlayStatus != null,
                    selfSeatPlayStatus?.isDelayed ?: false, selfSeatPlayStatus?.isSkipped ?: false)

        }

        // Clears the painting holder, reuses the overlay-background step for the same time and
        // shows the game-over tip. Drawing tools and the subject-sound bit are reset. The closing
        // effect plays only if the tip has not already expired.
        override fun onGameShowGameOverTip(displayFinishTip: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingGameHolder()
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawMemberState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            onGameShowAnnounceResultMongoliaStep(displayFinishTip)

            onReceivedShowGuessDrawTipState()
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowGameOverTip(displayFinishTip)

            // 重置工具配置
            paintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
            paintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
            eraserSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
            if (hasFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)) {
                removeFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)
            }
            if (VoiceChatRoomConfig.provideServerTimeMillis() < displayFinishTip) {
                playEffect(26, false)
            }
        }

        // Clears the game holders, reapplies the stage using the model's current gaming state and
        // then handles the settlement. It shows the tacit animation or the result page, saves them
        // for later when the app is in the background, or shows an early-finish dialog.
        override fun onGameOpenSettlementPageStep(playId: String?,
                                                  finishDisplayScore: Long,
                                                  tacitUsers: ArrayList<TacitUsersEntity>?,
                                                  user: ArrayList<GuessDrawFinishedUserEntity>,
                                                  reason: Int) {
            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()
            (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingGameHolder()
            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGamingGameHolder()
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawMemberState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            // 获取当前游戏中状态
            val isGaming = (mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() ?: false
            // 设置游戏中状态
            onReceivedGuessDrawStage((mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().isAutoStartGame(), isGaming)

            // onReceivedGuessDrawStage already refreshes the ready holder when not gaming, so this
            // call runs the same refresh a second time.
            if (!isGaming) {
                notifyReadyHolderMemberState()
            }

            // 处理弹窗提示与页面跳转
            if (finishDisplayScore > TimeFormat.getServerTimeMillisByLocal()) {
                if (!SystemUtils.isAppBroughtToBackground()) {// 存在与栈顶
                    (mView as GuessDrawAreaContract.IView).provideFragmentAct()?.let {
                        // With tacit users, the tacit sound plays, music pauses for 3000 ms and
                        // the view runs the animation. Without them the result page opens
                        // directly.
                        if (tacitUsers != null) {
                            playEffect(19, false)
                            GuessDrawManager.init().pause(3000)
                            (mView as GuessDrawAreaContract.IView).onReceivedShowGameResultTacitAnimation(playId, finishDisplayScore, tacitUsers, user, reason)
                        } else {
                            openSettlementPage(playId, finishDisplayScore, null, user, reason)
                        }
                    }
                } else {
                    mDelayOpenSettlementPage = DelayOpenSettlementPage(playId, finishDisplayScore, tacitUsers, user, reason)
                }
            } else {
                // Once the finish time has passed, only reasons 2 and 3 produce a dialog. msg
                // stays 0 for any other reason and nothing is shown.
                var msg = 0
                when (reason) {
                    2 -> {
                        msg = R.string.room_guess_draw_advance_finish_not_enough_players
                    }

                    3 -> {
                        msg = R.string.room_guess_draw_advance_finish_painter_leaved
                    }
                }
                if (msg != 0) {
                    (mView as GuessDrawAreaContract.IView).onReceivedSingleDialogNotify(1, DialogConfig.Type.Cancelable, 200,
                            msg, R.string.confirm, null)
                }
            }
            // Resets the drawing tools and the subject-sound bit, the same way the game-over tip
            // does.
            paintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
            paintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
            eraserSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
            if (hasFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)) {
                removeFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)
            }
        }

        override fun onGameCanvasUpdated(canvas: Array<CanvasModule?>) {
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawCanvasUpdate(canvas)
        }

        // isShow opens a non-cancelable loading dialog unless one is already showing, and false
        // dismisses it. With no fragment activity, both cases are ignored.
        override fun onReceivedGuessDrawWorkLoadState(isShow: Boolean) {
            (mView as GuessDrawAreaContract.IView).provideFragmentAct()?.let {
                if (isShow) {
                    if (mLoadingDialog == null || !mLoadingDialog!!.isShowing) {
                        mLoadingDialog = DialogHint.makeLoadingDialog(it).priority(-1).redefineCancelable(false).redefineCancelableOutsideTouch(false)
                        mLoadingDialog?.show()
                    }
                } else {
                    mLoadingDialog?.dismiss()
                }
            }
        }

        override fun onReceivedSynchronization() {
            (mModel as GuessDrawAreaContract.IModel).requestSyncStatus((mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity)
        }

        // Two codes trigger a status resync. They differ only in which activity reference they
        // use: the second resyncs only when a fragment activity exists. A third code shows a
        // dialog whose confirm button calls the view. Any other code does nothing.
        override fun onRequestStartGameFailed(errno: Int, errMsg: String?) {
            when(errno) {
                443034 -> {
                    (mModel as GuessDrawAreaContract.IModel).requestSyncStatus((mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity)
                }

                443105 -> {
                    var fragmentActivity = (mView as GuessDrawAreaContract.IView).provideFragmentAct()
                    if(fragmentActivity != null) {
                        (mModel as GuessDrawAreaContract.IModel).requestSyncStatus(fragmentActivity)
                    }
                }

                443150 -> {
                    (mView as GuessDrawAreaContract.IView).onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errMsg, R.string.str_confirm) {
                        (mView as GuessDrawAreaContract.IView).onStartGameFaileBecauseIsInPunish()
                    }
                }
            }
        }

        // Every prepare failure triggers a resync. One code also shows a non-cancelable dialog
        // whose confirm button calls onMemberEscapeMidway.
        override fun onRequestPrepareFailed(errno: Int, errMsg: String?, isPrepare: Boolean) {// 需要重新同步状态
            (mModel as GuessDrawAreaContract.IModel).requestSyncStatus((mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity)
            if (errno == 443150) {
                (mView as GuessDrawAreaContract.IView).onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 200, errMsg, R.string.confirm) {
                    (mView as GuessDrawAreaContract.IView).onMemberEscapeMidway()
                }
            }
        }

        override fun onRequestSubjectsSuccess(entity: List<GuessDrawSubjectsEntity>, painterSeatNo: Int) {
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawArtistChooseSubject(entity, painterSeatNo)
        }

        override fun onOpenUserPanelDialog(tag: VoiceChatRoomMemberEntity) {
            (mView as GuessDrawAreaContract.IView).provideFragmentAct()?.let {
                UserPanelDialog.show(it, "guess_draw_panel", tag.userId, tag, false, FollowConfig.FollowSource.DRAW_USER, null)
            }
        }

        // Milliseconds are floored to whole seconds, so 2999 ms shows 2 and 999 ms shows 0.
        override fun onAutoStartTimeCountdown(countdown: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedAutoStartCountDown(floor(countdown / 1000.0).toInt())
        }

        override fun onPlayIdMismatched() {
            (mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity?.let {
                (mModel as GuessDrawAreaContract.IModel).requestSyncStatus(it)
            }
        }

        // Reuses the runnable if one exists and cancels its pending post, so each call restarts
        // the 10000 ms timer instead of adding a second one.
        override fun showInviteRoomOnSeatTips() {
            if (mInviteRoomOnSeatTipsRunnable != null) {
                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable)
            } else {
                mInviteRoomOnSeatTipsRunnable = InviteRoomOnSeatTipsRunnable(this@GuessDrawAreaPresenter)
            }
            (mView as GuessDrawAreaContract.IView).onReceivedInviteRoomOnSeatTips(true)
            (mModel as GuessDrawAreaContract.IModel).requestRunDelayedTask(10000, mInviteRoomOnSeatTipsRunnable)
            XLogHelper.reportBusiness("guessDrawInviteRoomOnSeat", "view")
        }

        // When a timer exists it is cancelled and run at once. Otherwise the view is simply told
        // to hide the tip.
        override fun clearInviteRoomOnSeatTips() {
            if (mInviteRoomOnSeatTipsRunnable != null) {
                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable)
                mInviteRoomOnSeatTipsRunnable?.run()
            } else {
                (mView as GuessDrawAreaContract.IView).onReceivedInviteRoomOnSeatTips(false)
            }
        }

        // reason is not checked; the same painter-left toast is always shown.
        override fun showEnterNextRoundTips(reason: Int) {
            (mView as GuessDrawAreaContract.IView).onReceivedToastNotify(R.string.room_guess_draw_enter_next_round_by_painter_leaved)
        }

        override fun onRequestChooseSubjectSuccess() {

        }
    }

    /**
     * Subscribed in onIViewCreated and unsubscribed in onIViewDestroyed along with the other
     * subscribers.
     */
    private val mGuessDrawPaintingSubscriber: GuessDrawAreaContract.IModel.GuessDrawPaintingSubscriber = GuessDrawPaintingSubscriberImpl()
    /**
     * Last whole-second vote countdown sent to the dialogs. The starting value of -1 forces the
     * first tick to update them.
     */
    private var mVoteTimeCountDownSeconds = -1
    /**
     * Each subscription handle is kept so onIViewDestroyed can unsubscribe it and set it to null.
     */
    private var mMemberSubscription:Subscription? = null

    private var mGuessDrawSubscription: Subscription? = null

    private var mGuessDrawPaintingSubscription: Subscription? = null

    private var mAudioSubscription: Subscription? = null

    private var mRoomSubscription: Subscription? = null
    /**
     * Remaining vote time in ms, set by the vote start and by each countdown tick.
     * checkCnaShowGuideVote requires at least 30000.
     */
    private var mVoteMillis = 0L

    // 画画游戏界面内所有玩家的作品
    private var mPlayerWorks: Array<VoiceChatGuessDrawWorkEntity?>? = null

    // 作品详情弹出框对应的对象
    private var voteWorkDetailDialog: GuessDrawWorkDetailDialogFragment? = null
    // 作品列表弹出框对应的对象
    private var voteListDialog: GuessDrawVoteDialogFragment? = null
    // 分享的图片路径
    private var shareBitmapUri: String? = ""
    /**
     * One slot per effect index, 0 to 26, filled by initEffectSoundPool. The index passed to
     * playEffect picks the slot, so playEffect(21) plays the sound loaded from
     * guess_draw_btn_click.
     */
    private val mSoundIds = IntArray(27) { i -> 0 }
    /**
     * True once the pool reports that the slot's sample has finished loading. It goes back to
     * false on init and release.
     */
    private val mSoundState = BooleanArray(27) { i -> false }
    /**
     * Holds at most one pending play per effect index. A second playEffect for the same unloaded
     * index replaces the first one.
     */
    private val mSoundPoolDelayMap = SparseArray<Runnable>(7)
    /**
     * Finds the effect index by a linear search of mSoundIds for sampleId. It marks that index
     * loaded and runs and removes any pending play for it. Callbacks from any other pool are
     * ignored.
     */
    private val mSoundPoolLoadCompleteListener: WorkerThreadSoundPool.OnLoadCompleteListener = object : WorkerThreadSoundPool.OnLoadCompleteListener {
        override fun onLoadComplete(soundPool: WorkerThreadSoundPool, sampleId: Int, status: Int) {
            if (soundPool == mEffectSoundPool) {
                for (i in mSoundIds.indices) {
                    if (mSoundIds[i] == sampleId) {
                        mSoundState[i] = true
                        mSoundPoolDelayMap.get(i)?.run()
                        mSoundPoolDelayMap.remove(i)
                        break
                    }
                }
            }
        }
    }
    /**
     * Coming to the foreground restarts background music. Going to the background does nothing
     * here.
     */
    private var appBroughtToBackgroundListener = object : ActivityStack.AppBroughtToBackgroundListener {
        override fun onAppToForeground() {
            GuessDrawManager.init().start(this@GuessDrawAreaPresenter, false)
        }

        override fun onAppToBackground() {

        }
    }

    /**
     * Returns at once while effects are disabled, and nothing is queued. A loaded sound plays at
     * full volume with loop -1 (repeat) or 0 (once). An unloaded sound is saved and played from
     * the load-complete listener.
     */
    override fun playEffect(@GuessDrawGameEffect index: Int, loop: Boolean) {
        if (!hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) {
            return
        }
        if (mSoundState[index]) {
            mEffectSoundPool.play(mSoundIds[index], 1f, 1.0f, 0, if (loop) -1 else 0, 1.0f)
        } else {
            // The sound is not loaded yet: play it once loading has finished
            mSoundPoolDelayMap.put(
                index,
                Runnable {
                    mEffectSoundPool.play(
                        mSoundIds[index],
                        1f,
                        1.0f,
                        0,
                        if (loop) -1 else 0,
                        1.0f
                    )
                }
            )
        }
    }

    /**
     * Passes the id stored for this index to the pool's stop.
     */
    override fun stopEffect(@GuessDrawGameEffect index: Int) {
        mEffectSoundPool.stop(mSoundIds[index])
    }

    /**
     * Three cases: an owner or manager starts the game; a prepared player in an auto-start room
     * must confirm before cancelling; anyone else toggles prepare directly.
     */
    override fun onStartOrPrepareClick() {
        if (isOwnerOrManager()) {
            //是房主点击开始
            mModel.requestStart(mView.provideFragmentAct())
            playEffect(21, false)
        } else if (mModel.provideConsole().guessDrawGame().isAutoStartGame && hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)) {
            //自动开始,且点击的取消准备,弹出确认框
            val activity: FragmentActivity? = mView.provideFragmentAct()
            // checkRun is checked before building the dialog so it is not shown on an unusable
            // activity.
            if (activity != null && activity.checkRun()) {
                val dialogHint = DialogHint.make(
                    DialogConfig.Type.Cancelable,
                    4,
                    activity,
                    activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message),
                    activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_cancel),
                    object : HintAction {
                        // The prepare value is read when the user confirms, not when the dialog
                        // opens. With the bit still set it sends false, which cancels.
                        override fun onAction() {
                            mModel.requestPrepare(
                                mView.provideFragmentAct(),
                                !hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)
                            )
                        }
                    },
                    activity.getString(R.string.voice_chat_guess_draw_match_room_cancel_prepare_message_bt_continue),
                    null
                )
                // Queued with the prepare dialogs so that reaching step 2 closes it.
                mProcessPrepareDialogs.put(WeakReference(dialogHint))
                dialogHint.show()
            }
        } else {
            //不是房主,点击请求准备
            mModel.requestPrepare(
                mView.provideFragmentAct(),
                !hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED)
            )
            playEffect(21, false)
        }
    }

    /**
     * Shows the chat-room tips and hides them at displayTime. An existing runnable has its post
     * cancelled and is reused, so only one timer exists. For example, displayTime 5000 ms after
     * now hides the tips after 5 s, and a past time hides them at once.
     */
    override fun onReceivedShowChatRoomTips(tips: MultiLanguageString, displayTime: Long) {
        if (mAutoInviteTipsRunnable != null) {
            mModel.requestCancelDelayedTask(mAutoInviteTipsRunnable)
        } else {
            mAutoInviteTipsRunnable = object : Runnable {
                override fun run() {
                    // The identity check means only the current runnable can hide the tips and
                    // clear the field.
                    if (mAutoInviteTipsRunnable == this) {
                        mAutoInviteTipsRunnable = null
                        mView.onReceivedAutoInviteTips(null, false)
                    }
                }
            }
        }
        mView.onReceivedAutoInviteTips(tips, true)
        val timeDistance = displayTime - TimeFormat.getServerTimeMillisByLocal()
        if (timeDistance > 0) {
            mModel.requestRunDelayedTask(timeDistance, mAutoInviteTipsRunnable)
        } else {
            mAutoInviteTipsRunnable?.run()
        }
    }

    /**
     * True from when the tips are shown until the runnable clears itself.
     */
    override fun isInAutoInvitePlayer(): Boolean {
        return mAutoInviteTipsRunnable != null
    }

    /**
     * Asks for a new set of subjects for the painter seat and plays the click sound.
     */
    override fun onGuessDrawChangeClick(painterSeatNo: Int) {
        mModel?.requestSubjects(mView.provideFragmentAct(), painterSeatNo)
        playEffect(21, false)
    }

    /**
     * Opens a confirmation dialog with priority 250, and only confirming sends the vote. The click
     * sound plays when the dialog opens, not on confirm.
     */
    override fun onGuessDrawVote(seatNoVoteTo: Int, requestListener: IRequestVoteListener) {
        mView.provideFragmentAct()?.let { activity ->
            if (activity.checkRun()) {
                DialogHint.make(
                    DialogConfig.Type.Cancelable,
                    4,
                    activity,
                    activity.getString(R.string.voice_chat_guess_draw_vote_dialog_msg),
                    R.string.confirm,
                    object : HintAction {
                        override fun onAction() {
                            mModel?.requestVote(
                                activity,
                                seatNoVoteTo,
                                VoteRequestResultListener(this@GuessDrawAreaPresenter, requestListener))
                        }
                    }, R.string.cancel, null
                ).priority(250)
                    .show()
                playEffect(21, false)
            }
        }
    }

    /**
     * Builds a work-detail dialog for seatNo and sends its buttons to model requests. The dialog
     * is shown only when the chosen seat's work is in the list built for steps 4, 5 or 7. At any
     * other step it is built but never shown.
     */
    override fun onGuessDrawVoteDrawnDetailClick(
        drawable: Array<StickyMutableLiveData<Bitmap?>?>,
        seatNo: Int
    ) {
        val activity = mView.provideFragmentAct() ?: return
        if (!checkRun(activity)) {
            return
        }
        val dialog =
            GuessDrawWorkDetailDialogFragment(FollowConfig.FollowSource.GUESS_FOLLOW)
        dialog.setDependentActivity(activity)
        dialog.setIGuessDrawDrawnPhotoDetailDialogFragment(object :
            GuessDrawWorkDetailDialogFragment.IGuessDrawDrawnPhotoDetailDialogFragment {
            override fun onVoteClick(data: VoiceChatGuessDrawWorkEntity) {
                // A work without a seat number maps to -1 and is ignored.
                val voteSeatNo = data.getSeatNo() ?: -1
                if (voteSeatNo != -1) {
                    onGuessDrawVote(
                        voteSeatNo,
                        VoteResultCallback(dialog, seatNo)
                    )
                }
            }

            override fun onLikeClick(data: VoiceChatGuessDrawWorkEntity) {
                mModel.requestEvaluationWork(
                    activity,
                    data.getSeatNo(),
                    true,
                    LikeEvaluationCallback(this@GuessDrawAreaPresenter, dialog)
                )
            }

            override fun onEggClick(data: VoiceChatGuessDrawWorkEntity) {
                mModel.requestEvaluationWork(
                    activity,
                    data.getSeatNo(),
                    false,
                    EggEvaluationCallback(this@GuessDrawAreaPresenter, dialog)
                )
            }

            override fun onPublishClick(data: VoiceChatGuessDrawWorkEntity) {
                onPublishedWord(
                    PublishWordListener(
                        dialog,
                        data
                    )
                )
            }

            override fun onLikeSubjectClick(data: VoiceChatGuessDrawWorkEntity) {
                val wordId: Int = data.getWordId()
                mModel.requestEvaluateSubject(
                    activity,
                    wordId,
                    true,
                    LikeSubjectEvaluateListener(
                        dialog,
                        data
                    )
                )
            }

            override fun onTreadSubjectClick(data: VoiceChatGuessDrawWorkEntity) {
                val wordId: Int = data.getWordId()
                mModel.requestEvaluateSubject(
                    activity,
                    wordId,
                    false,
                    TreadSubjectEvaluateListener(
                        dialog,
                        data
                    )
                )
            }

            override fun onShowGameDetail(playId: String) {
                if (!checkRun(activity)) {
                    return
                }
                val intent = Intent(activity, GuessDrawMyHistoryDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putString("play_id", playId)
                intent.putExtras(bundle)
                activity.startActivity(intent)
            }

            override fun onShowReviewStyle(workId: Int?) {
                if (!checkRun(activity)) {
                    return
                }
                mModel.requestReportWork(activity,workId)
            }

            // The dismissed dialog is identified by hash code. The tracked field is cleared only
            // when it refers to that same dialog, so a newer dialog is kept.
            override fun onDismiss(hashCode: Int) {
                if (voteWorkDetailDialog != null) {
                    if ((voteWorkDetailDialog?.hashCode() ?: 0) == hashCode) {
                        voteWorkDetailDialog = null
                    }
                }
            }
        })
        val gameStep = mModel.provideConsole().guessDrawGame().gameStep()
        when (gameStep) {
            4, 5 ->{
                val dataList: MutableList<VoiceChatGuessDrawWorkEntity> = ArrayList<VoiceChatGuessDrawWorkEntity>()
                // No member list means the method returns without showing anything.
                val members: Array<VoiceChatRoomMemberEntity?> = mModel.provideConsole().guessDrawGame()
                    .provideMembersWithEscaped() ?: return
                val players = mModel.provideConsole().guessDrawGame().players

                var selfCurPosition = -1
                var selfDisplayed = false
                // 自己的座位号
                var gameModel: Int? = null
                // 是否投票
                var voted: Boolean? = null
                // Walks every player. Seats whose index falls outside the member list, or whose
                // member is missing, are skipped.
                if (players != null) {
                    var i = 0
                    while (i < players.size) {
                        val player = players[i]
                        val seatNoIdx = player.getSeatNo() - 1
                        if (seatNoIdx < 0 || seatNoIdx >= members.size) {
                            i++
                            continue
                        }
                        val member = members[seatNoIdx]
                        if (member == null) {
                            i++
                            continue
                        }
                        // Records the logged-in user's seat number and vote state for the dialog.
                        if (BaseUserConfig.ins().isLogin(member.getUserId())) {
                            gameModel = player.getSeatNo()
                            voted = player.isVoted()
                        }
                        // At step 4 a work is listed once submitted. At step 5 it is listed once
                        // displayed.
                        if ((gameStep == 4 && player.isSubmitted())
                            || (gameStep == 5 && player.isDisplayWork())
                        ) {
                            // Records where the requested seat sits in the filtered list. For
                            // example, with seats 1, 3 and 4 listed, seatNo 3 gets position 1.
                            if (seatNo == player.getSeatNo()) {
                                selfDisplayed = player.isDisplayWork()
                                selfCurPosition = dataList.size
                            }
                            val entity = VoiceChatGuessDrawWorkEntity()
                            entity.init(player, member)
                            // drawable is indexed by seat index. A shorter array leaves the work
                            // without a bitmap.
                            if (seatNoIdx < drawable.size) {
                                entity.bitmap = drawable[seatNoIdx] as StickyMutableLiveData<Bitmap>?
                            }
                            // Null marks count as not liked or egged.
                            entity.setLike(mSelfLikedWork!![seatNoIdx] == true)
                            entity.setEgg(mSelfEggWork!![seatNoIdx] == true)
                            dataList.add(entity)
                        }
                        i++
                    }
                }
                // Shown only when the requested seat was listed and its work is displayed. This
                // uses isDisplayWork even at step 4.
                if (selfDisplayed) {
                    // At step 5 any open detail dialog is dismissed and the new one is tracked, so
                    // countdown ticks reach only one dialog.
                    if (gameStep == 5) {
                        if (voteWorkDetailDialog != null) {
                            voteWorkDetailDialog!!.dismiss()
                        }
                        voteWorkDetailDialog = dialog
                    }
                    dialog.setVotingData(
                        dataList.toTypedArray(),
                        selfCurPosition,
                        gameModel,
                        voted,
                        gameStep
                    )
                    // The wrapper is queued under its step so onGameStepChanged closes it when the
                    // step moves on.
                    val hint: DialogHint = DialogHint.make(dialog)
                    if (gameStep == 4) {
                        mProcessDrawDialogs.add(WeakReference<DialogHint>(hint))
                    } else {
                        mProcessVoteDialogs.add(WeakReference<DialogHint>(hint))
                    }
                    hint.show()
                }
            }
            // At step 7 each displayed work also needs the settlement entry for its seat.
            7 ->{
                val dataList: MutableList<VoiceChatGuessDrawWorkEntity> = ArrayList<VoiceChatGuessDrawWorkEntity>()
                // 所有绘画者信息
                val players = mModel.provideConsole().guessDrawGame().players
                // 所有答题者信息
                val userEntities: List<GuessDrawUserEntity>? = mModel.provideConsole().guessDrawGame().guessDrawUser
                // 自己的座位号 (1~n)
                val selfGrade: Int? = mModel.provideConsole().guessDrawGame().provideOwnSeatPlayStatus()?.getSeatNo()
                var selfDisplay = false
                var curPosition = -1
                if (players != null) {
                    for (drawPlayer in players) {
                        // seatNoIdx 绘画者绝对座位号 (0~n)
                        val seatNoIdx = drawPlayer.getSeatNo() - 1
                        // Skips a seat index outside the players array, a work not on display, or
                        // a missing settlement list.
                        if (seatNoIdx < 0 || seatNoIdx >= players.size || !drawPlayer.isDisplayWork() || userEntities == null) {
                            continue
                        }
                        // 与绘画者座位号相同的结算信息
                        val settlementUser = userEntities.firstOrNull { it.seatNo == drawPlayer.getSeatNo() }
                            ?: continue
                        if (drawPlayer.getSeatNo() == seatNo) {
                            selfDisplay = true
                            curPosition = dataList.size
                        }
                        val work = VoiceChatGuessDrawWorkEntity()
                        work.init(drawPlayer, settlementUser)
                        var users: Array<VoiceChatGuessDrawUserEntity>? = null
                        // Votes cast on the work become user entities. A null or empty list leaves
                        // voteUsers null.
                        val votedUsers = drawPlayer.getVotedUsers()
                        // 在回放阶段有人投票
                        if (votedUsers != null && votedUsers.size > 0) {
                            val list: MutableList<VoiceChatGuessDrawUserEntity> = ArrayList()
                            for (settle in votedUsers) {
                                val vUser = VoiceChatGuessDrawUserEntity()
                                vUser.init(settle)
                                list.add(vUser)
                            }
                            if (list.size > 0) {
                                users = list.toTypedArray()
                            }
                        }
                        work.voteUsers = users
                        if (seatNoIdx < drawable.size) {
                            work.bitmap = drawable[seatNoIdx] as StickyMutableLiveData<Bitmap>?
                        }
                        work.setLike(mSelfLikedWork!![seatNoIdx] == true)
                        work.setEgg(mSelfEggWork!![seatNoIdx] == true)
                        dataList.add(work)
                    }
                }

                // Shown only when the requested seat is among the listed works, and queued with
                // the replay dialogs.
                if (selfDisplay) {
                    dialog.setReviewData(
                        dataList.toTypedArray(),
                        curPosition,
                        selfGrade,
                        gameStep
                    )
                    val hint: DialogHint = DialogHint.make(dialog)
                    mProcessReplayDialogs.add(WeakReference<DialogHint>(hint))
                    hint.show()
                }
            }
            else -> {}
        }
    }

    /**
     * The model is asked to submit only from the dialog's submit action. The dialog is kept in
     * mSubmitDialog so it can be closed when painting ends. The click sound plays even without an
     * activity.
     */
    override fun onGuessDrawSubmit() {
        val activity = mView.provideFragmentAct()
        if (activity != null) {
            val hint = DialogHint.make(
                DialogConfig.Type.Cancelable,
                1,
                activity,
                activity.getString(R.string.room_guess_draw_eidited_after_submitting_hint),
                R.string.str_submit,
                {
                    mModel.requestSubmitWork(
                        mView.provideFragmentAct()
                    )
                },
                R.string.cancel,
                {
                }
            )
            mSubmitDialog = hint
            hint?.show()
        }
        playEffect(21, false)
    }


    /**
     * Forwards the chosen subject id to the model when a model exists.
     */
    override fun onSubjectClick(subjectId: Int) {
        if (mModel != null) {
            mModel.requestChooseSubject(mView.provideFragmentAct(), subjectId)
        }
    }

    /**
     * Sends the replay request and plays the click sound even when the model is null.
     */
    override fun onSkipReviewClick() {
        if (mModel != null) {
            mModel.requestReplay(mView.provideFragmentAct())
        }
        playEffect(21, false)
    }

    override fun onReplayDuration() {
        if (mModel != null) {
            mModel.requestReplayDuration(mView.provideFragmentAct())
        }
    }

    /**
     * The listener is passed on unchanged and may be null.
     */
    override fun onPublishedWord(requestListener: GuessDrawAreaContract.IModel.IPublishWordListener?) {
        if (mModel != null) {
            mModel.requestPublishedWord(mView.provideFragmentAct(), requestListener)
        }
    }


    /**
     * Stored only; the view receives it again when the painting state is next entered.
     */
    override fun onGuessDrawPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum) {
        this.paintSizeEnum = paintSizeEnum
    }

    override fun onGuessDrawPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum) {
        this.paintColorEnum = paintColorEnum
    }

    override fun onGuessDrawEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum) {
        this.eraserSizeEnum = eraserSizeEnum
    }

    /**
     * seatNo -1 at step 7 asks for the replay duration. seatNo -1 at any other step opens the vote
     * list. Any other seatNo opens the detail dialog for that seat.
     */
    override fun onDrawnDetailClick(bitmaps: Array<StickyMutableLiveData<Bitmap?>?>, seatNo: Int) {
        val gameStep = mModel.provideConsole().guessDrawGame().gameStep()
        if (gameStep == 7 && seatNo == -1) {
            onReplayDuration()
        } else {
            val activity = mView.provideFragmentAct()
            if (activity != null && activity.checkRun()) {
                val players = mModel.provideConsole().guessDrawGame().players
                // seatNo -1 opens the vote list with all displayed works
                if (seatNo == -1) {
                    // The list dialog's vote buttons go through onGuessDrawVote. On dismiss it
                    // clears voteListDialog so countdown ticks stop updating it.
                    val dialog = GuessDrawVoteDialogFragment()
                    dialog.setIGuessDrawDrawnPhotoDetailPanelHolder(object : GuessDrawVoteDialogFragment.IGuessDrawVoteDialogFragment {
                        override fun onVoteClick(data: VoiceChatGuessDrawWorkEntity) {
                            val voteSeatNo = data.getSeatNo() ?: -1
                            if (voteSeatNo != -1) {
                                onGuessDrawVote(voteSeatNo, GuessDrawVoteDismissListener(dialog))
                            }
                        }

                        override fun onDismiss() {
                            voteListDialog = null
                        }
                    })
                    dialog.setDependentActivity(activity)
                    // Returns the same cached six-slot array each time. Entries are overwritten
                    // per player index, and slots beyond the players array keep what they held
                    // before.
                    val works = buildPlayerWorks()
                    val ownSeatPlayStatus = mModel.provideConsole().guessDrawGame().provideOwnSeatPlayStatus()
                    // bitmaps is read by player index without a bounds check, so it must be at
                    // least as long as the players array. players must be non-null here.
                    players!!.forEachIndexed { index, guessDrawPlayersEntity ->
                        if (guessDrawPlayersEntity?.isDisplayWork == true) {
                            works?.let {
                                val work = VoiceChatGuessDrawWorkEntity()
                                work.init(guessDrawPlayersEntity)
                                work.bitmap = bitmaps[index] as StickyMutableLiveData<Bitmap>?
                                works[index] = work
                            }
                        } else {
                            works?.set(index, null)
                        }
                    }
                    // Null slots are kept so positions stay aligned with seats; the dialog skips them.
                    dialog.update(works as Array<VoiceChatGuessDrawWorkEntity>?, ownSeatPlayStatus?.isVoted())
                    // Tracking the dialog lets onGameVoteStepTimeCountdown push second updates to
                    // it.
                    voteListDialog = dialog
                    val hint = DialogHint.make(dialog)
                    mProcessVoteDialogs.add(WeakReference(hint))
                    hint.show()
                } else {
                    onGuessDrawVoteDrawnDetailClick(bitmaps, seatNo)
                }
            }
        }
        // The click sound plays only when seatNo is -1 at step 5 or 7.
        if ((gameStep == 7 || gameStep == 5) && seatNo == -1) {
            playEffect(21, false)
        }
    }

    /**
     * delay is the time left until finishDisplayScore. A positive delay opens the result activity,
     * using the model's play id when playId is null. Otherwise only reasons 2 and 3 show an
     * early-finish dialog.
     */
    override fun openSettlementPage(playId: String?, finishDisplayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>?, user: ArrayList<GuessDrawFinishedUserEntity>, reason: Int) {
        val activity = mView.provideFragmentAct() ?: return
        val delay = finishDisplayScore - TimeFormat.getServerTimeMillisByLocal()
        if (delay > 0) {
            GuessDrawResultActivity.open(activity, mModel.provideConsole().room().provideRoomId(), playId
                    ?: mModel.provideConsole().guessDrawGame().providePlayId(), delay, tacitUsers, user, reason)
        } else {
            val textResId = when (reason) {
                2 -> R.string.room_guess_draw_advance_finish_not_enough_players
                3 -> R.string.room_guess_draw_advance_finish_painter_leaved
                else -> 0
            }
            if (textResId != 0) {
                mView.onReceivedSingleDialogNotify(1, DialogConfig.Type.Cancelable, 200, textResId, R.string.confirm, null)
            }
        }
    }

    /**
     * Ignored unless the message is for the current round and a game is running. seatNo is
     * 1-based. An idle seat starts the like animation at once, and a busy seat queues the message.
     * sender must be non-null for the immediate start.
     */
    override fun onReceivedChatRoomWorkLike(message: GuessDrawWorkLikeMessage) {
        if (message.round == mModel.provideCurrentRoundIndex() && mModel.provideCurrentIsGaming()) {
            val queue = mWorkEvaluateAnimationArray[message.seatNo - 1]
            if (!mWorkEvaluateAnimationStatusArray[message.seatNo - 1]) {
                mWorkEvaluateAnimationStatusArray[message.seatNo - 1] = true
                mView.onReceivedGuessDrawWorkLikeAnimationStart(message.seatNo, message.sender!!)
            } else {
                queue.offer(message)
            }
        }
    }

    /**
     * Same flow as likes, for eggs.
     */
    override fun onReceivedChatRoomWorkEgg(message: GuessDrawWorkEggMessage) {
        if (message.round == mModel.provideCurrentRoundIndex() && mModel.provideCurrentIsGaming()) {
            val queue = mWorkEvaluateAnimationArray[message.seatNo - 1]
            if (!mWorkEvaluateAnimationStatusArray[message.seatNo - 1]) {
                mWorkEvaluateAnimationStatusArray[message.seatNo - 1] = true
                mView.onReceivedGuessDrawWorkEggAnimationStart(message.seatNo, message.sender!!)
            } else {
                queue.offer(message)
            }
        }
    }

    /**
     * Frees the seat and takes the next queued message. A message without a sender is skipped by
     * calling this method again, which moves on to the next one. Any other message type is dropped
     * and the seat stays free.
     */
    override fun onWorkEvaluateAnimationEnd(seatNo: Int) {
        mWorkEvaluateAnimationStatusArray[seatNo - 1] = false
        mWorkEvaluateAnimationArray[seatNo - 1].poll()?.apply {
            if (this is GuessDrawWorkLikeMessage) {
                sender?.let {
                    mWorkEvaluateAnimationStatusArray[seatNo - 1] = true
                    mView.onReceivedGuessDrawWorkLikeAnimationStart(seatNo, it)
                } ?: let {
                    onWorkEvaluateAnimationEnd(seatNo)
                }
            } else if (this is GuessDrawWorkEggMessage) {
                sender?.let {
                    mWorkEvaluateAnimationStatusArray[seatNo - 1] = true
                    mView.onReceivedGuessDrawWorkEggAnimationStart(seatNo, it)
                } ?: let {
                    onWorkEvaluateAnimationEnd(seatNo)
                }
            }
        }
    }

    /**
     * Frees the seat and discards every message still waiting for it.
     */
    override fun onWorkEvaluateAnimationClear(seatNo: Int) {
        mWorkEvaluateAnimationStatusArray[seatNo - 1] = false
        mWorkEvaluateAnimationArray[seatNo - 1].clear()
    }

    override fun requestIsEditedWork(edited: Int) {
        mModel.requestIsEditedWork(mView.provideFragmentAct(), edited)
    }

    /**
     * Ends the seat invitation tip and logs whether the user closed it or joined the game.
     */
    override fun hideInviteRoomOnSeatTips(close: Boolean) {
        if (mInviteRoomOnSeatTipsRunnable != null) {
            mModel.requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable!!)
            mInviteRoomOnSeatTipsRunnable?.run()
        } else {
            mView.onReceivedInviteRoomOnSeatTips(false)
        }
        if (close) {
            XLogHelper.reportBusiness("guessDrawInviteRoomOnSeat", "close")
        } else {
            XLogHelper.reportBusiness("guessDrawInviteRoomOnSeat", "joinGame")
        }
    }

    override fun currentIsPlayer() = hasFlag(FLAG_IS_PLAYER_IDENTITY)

    /**
     * True only when neither the list dialog nor the detail dialog is tracked.
     */
    override fun queryHasNotOpenVoteDialog(): Boolean {
        return voteListDialog == null && voteWorkDetailDialog == null
    }

    /**
     * Shows the replay exposure tip only at step 7 when the user's announced result is 4. It
     * appears at most three times in total: the stored counter is increased before the tip is
     * shown.
     */
    override fun checkReplayExpose() {
        if (mModel.provideConsole().guessDrawGame().gameStep() == 7
                && mModel.provideConsole().guessDrawGame().provideOwnAnnounceResult() == 4) {
            val replayExpose = HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeReplayExpose
            if (replayExpose < 3) {
                HelperUtils.getHelperAppInstance().voiceChatRoomGuessDrawModeReplayExpose = replayExpose + 1
                mView.onReceivedGuessDrawShowReplayTip()
            }
        }
    }

    override fun onReceivedShareBitmapUri(uri: String?) {
        shareBitmapUri = uri
    }

    /**
     * With a stored uri, sends the prompt text and then the image to the room, and clears the uri
     * so it is sent once.
     */
    private fun onReceivedSendShareBitmap() {
        shareBitmapUri?.let {
            val string = mView.onProvideViewInstance().resources.getString(R.string.guess_draw_round_result_share_prompt)
            mModel.provideConsole().message().sendRoomGuessDrawKeyPointMessage(mModel.provideConsole().room().provideRoomId(), string)
            mModel.provideConsole().message().sendRoomGuessDrawKeyPointImageMessage(mModel.provideConsole().room().provideRoomId(), it)
            shareBitmapUri = null
        }
    }

    /**
     * Order matters: effects are enabled and the sound pool starts loading before any subscription
     * can deliver a stage callback that calls playEffect.
     */
    override fun onIViewCreated() {
        super.onIViewCreated()
        addFlag(FLAG_IS_FLAG_EFFECT_ENABLE)

        mModel.init()
        initEffectSoundPool()

        mGuessDrawSubscription = mModel.subscribe(mGuessDrawSubscriber)
        mMemberSubscription = mModel.subscribe(mMemberSubscriber)
        mAudioSubscription = mModel.subscribe(mAudioSubscriber)
        mRoomSubscription = mModel.subscribe(mVoiceChatGameBoxRoomSubscriber)
        mModel.subscribeLog()
        mGuessDrawPaintingSubscription = mModel.subscribe(mGuessDrawPaintingSubscriber)
        ActivityStack.registerAppBroughtToBackgroundListener(appBroughtToBackgroundListener)
        GuessDrawManager.init().start(this, false)
    }

    /**
     * Opens a settlement that was saved while the app was in the background, then forgets it
     * whether or not the page opened.
     */
    override fun onIViewRestarted() {
        super.onIViewRestarted()
        mDelayOpenSettlementPage?.apply {
            openSettlementPage(playId, finishDisplayScore, tacitUsers, user, reason)
        }
        mDelayOpenSettlementPage = null
    }

    /**
     * Subscriptions are removed first so no callback arrives after the sound pool and model are
     * released. A pending invitation tip runs at once to hide it.
     */
    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        mGuessDrawSubscription?.unsubscribe()
        mGuessDrawSubscription = null
        mModel.unsubscribeLog()
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mAudioSubscription?.unsubscribe()
        mAudioSubscription = null
        mRoomSubscription?.unsubscribe()
        mRoomSubscription = null
        mGuessDrawPaintingSubscription?.unsubscribe()
        mGuessDrawPaintingSubscription = null
        if (mInviteRoomOnSeatTipsRunnable != null) {
            mModel.requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable!!)
            mInviteRoomOnSeatTipsRunnable?.run()
        }
        stopAllEffects()
        releaseEffectSoundPool()
        mModel.release()
        ActivityStack.unregisterAppBroughtToBackgroundListener(appBroughtToBackgroundListener)
        GuessDrawManager.init().stop(this)
    }

    /**
     * Sends the configured tips when the list is non-empty. Audience members who are neither
     * players nor managers get the audience view and nothing else.
     */
    private fun notifyReadyHolderMemberState() {
        mModel.provideConsole().config().provideVoiceChatRoomConfig()?.run {
            this.guessDrawGameConfig?.drawGuessTips?.run {
                if (this.isNotEmpty()) {
                    mView.onReceivedReadyHolderSetCurrentTips(this)
                }
            }
        }
        if (!hasFlag(FLAG_IS_PLAYER_IDENTITY) && !isOwnerOrManager()) {
            mView.onReceivedReadyHolderSetCurrentAudience()
            return
        }

        // The seat count from the model decides readyEnough, while canStartGame is counted from
        // the member list.
        val readyEnough = mModel.provideCurrentSeatCount() >= 4
        var readyCount = 0
        var seatedCount = 0
        mModel.provideConsole().member().provideMembers().forEach {
            // Managers count as ready even when not prepared.
            if (it != null && (it.isPrepared || mModel.provideConsole().member().queryUserHasManagePermission(it.userId))) {
                readyCount++
            }
            it?.run {
                seatedCount++
            }
        }

        // Every seated member must count as ready and at least four must be seated. For example,
        // five seated with four prepared plus one manager gives true, while three seated and all
        // prepared gives false.
        val canStartGame = readyCount == seatedCount && seatedCount >= 4

        mView.onReceivedReadyHolderSetCurrentMemberState(
                isOwnerOrManager(),
                hasFlag(FLAG_IS_FLAG_IS_SELF_PREPARED),
                readyEnough,
                canStartGame
        )
    }

    /**
     * The logged-in user's manage permission decides the start-or-prepare branch and the ready
     * holder buttons.
     */
    private fun isOwnerOrManager(): Boolean {
        return mModel.provideConsole().member().queryUserHasManagePermission(BaseUserConfig.ins().userIdInt)
    }

    /**
     * 初始化音效Pool
     */
    private fun initEffectSoundPool() {
        // Without an activity the pool is neither set up nor loaded, and every later playEffect
        // waits in the pending map.
        val context = mView.onProvideViewInstance().activity ?: return
        // Up to 10 effect streams can play at the same time.
        val MAX_STREAM = 10

        // The pool uses game usage with the music stream type. Each load stores its returned
        // sample id in the slot whose index the stage handlers pass to playEffect.
        mEffectSoundPool.run {
            init(SoundPool.Builder()
                .setMaxStreams(MAX_STREAM)
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()))
            // The listener is attached before any load starts, so no completion is missed.
            setOnLoadCompleteListener(mSoundPoolLoadCompleteListener)

            // The load state is cleared because every slot gets a new sample id below.
            Arrays.fill(mSoundState, false)

            var mode = 1

            // 倒计时
            mSoundIds[0] = load(context, R.raw.guess_draw_countdown, mode)

            // 发现伙伴
            mSoundIds[1] = load(context, R.raw.guess_draw_discover_partner, mode)

            // 宣读词语
            mSoundIds[2] = load(context, R.raw.guess_draw_announce_word, mode)

            // 结果相关
            mSoundIds[3] = load(context, R.raw.guess_draw_publish_result, mode)

            // 未找到伙伴
            mSoundIds[4] = load(context, R.raw.guess_draw_publish_not_find_partner, mode)

            // 同频共振
            mSoundIds[5] = load(context, R.raw.guess_draw_publish_great_understanding, mode)

            // 同行曝光
            mSoundIds[6] = load(context, R.raw.guess_draw_publish_peer_exposure, mode)

            // 找到伙伴
            mSoundIds[7] = load(context, R.raw.guess_draw_publish_find_partner, mode)

            // 通告车票（车票结算）
            mSoundIds[8] = load(context, R.raw.guess_draw_publish_ticket, mode)

            // 宣读身份
            mSoundIds[9] = load(context, R.raw.guess_draw_publish_identity, mode)

            // 寻找伙伴提示（XXX)号位 寻找X号位
            mSoundIds[10] = load(context, R.raw.guess_draw_publish_partner, mode)

            // 公布主题
            mSoundIds[11] = load(context, R.raw.guess_draw_publish_subject, mode)

            // 公布词语
            mSoundIds[12] = load(context, R.raw.guess_draw_publish_word, mode)

            // 画画界面
            mSoundIds[13] = load(context, R.raw.guess_draw_painting, mode)
            // 画画界面 背景音乐
            mSoundIds[14] = load(context, R.raw.guess_draw_publish_music_bg, mode)

            // 第一轮投票（包拆分成第一轮投票、第二轮投票、第三轮投票）
            mSoundIds[15] = load(context, R.raw.guess_draw_round_one, mode)
            // Indices 15 to 17 are loaded like the others but are not passed to playEffect
            // anywhere in this class.
            mSoundIds[16] = load(context, R.raw.guess_draw_round_two, mode)
            mSoundIds[17] = load(context, R.raw.guess_draw_round_three, mode)

            // 投票结束
            mSoundIds[18] = load(context, R.raw.guess_draw_vote_finish, mode)

            // 同频共振结算
            mSoundIds[19] = load(context, R.raw.guess_draw_settkement_great_understanding, mode)

            // 回答词语
            mSoundIds[20] = load(context, R.raw.guess_draw_answer_word, mode)

            // 按钮点击音效
            mSoundIds[21] = load(context, R.raw.guess_draw_btn_click, mode)

            // 气泡提示时播放气泡音效
            mSoundIds[22] = load(context, R.raw.guess_draw_bubble_tip, mode)

            // 你的找到【XXXX伙伴】
            mSoundIds[23] = load(context, R.raw.guess_draw_their_answer_word, mode)

            // 先开讨论时间
            mSoundIds[24] = load(context, R.raw.guess_draw_discussion_time, mode)
            // 请猜出你的伙伴
            mSoundIds[25] = load(context, R.raw.guess_draw_vote_tip, mode)

            // 游戏结束
            mSoundIds[26] = load(context, R.raw.guess_draw_game_over, mode)
        }
    }

    /**
     * 停止所有的音效
     */
    private fun stopAllEffects() {
        // Stops every stream in the pool. Pending plays for unloaded sounds stay queued.
        mEffectSoundPool.stopAll()
    }

    /**
     * 释放音效池
     */
    private fun releaseEffectSoundPool() {
        // After the pool is released, pending plays are dropped and every slot is marked unloaded
        // with id 0. A later playEffect therefore only queues and plays nothing.
        mEffectSoundPool.release()

        mSoundPoolDelayMap.clear()

        // 重置标识
        Arrays.fill(mSoundState, false)
        Arrays.fill(mSoundIds, 0)
    }
    /**
     * Created once with six null slots and then shared by every vote-list build.
     */
    private fun buildPlayerWorks(): Array<VoiceChatGuessDrawWorkEntity?>? {
        if (mPlayerWorks == null) {
            mPlayerWorks = Array(6) { null }
        }
        return mPlayerWorks
    }

    /**
     * 检查是否需要展示引导投票界面
     */
    private fun checkCnaShowGuideVote() {
        // The gates run in order: not yet shown this round, at least 30000 ms of voting left,
        // player identity, step 5, a seat status, and not yet voted. For example, mVoteMillis
        // 25000 stops at the second gate.
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)) {
            return
        }

        if (mVoteMillis < EFFECT_GUIDE_VOTE_TIME * 1000L) {
            return
        }

        if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) return

        val drawGame = mModel.provideConsole().guessDrawGame()

        // 是否是投票阶段
        if (drawGame.gameStep() != 5) {
            return
        }

        // 自己是否已经投票过
        val statusEntity = drawGame.provideOwnSeatPlayStatus() ?: return
        if (statusEntity.isVoted) {
            return
        }

        val config = mModel.provideConsole().config().provideVoiceChatRoomConfig()
        // Falls back to 2 when the config does not give a count.
        val alreadyVoteTips = config?.guessDrawGameConfig?.voteTipsNum ?: 2

        // The guide appears only when the helper accepts the configured count.
        if (HelperUtils.getHelperAppInstance().hasGuessDrawGuideVote(alreadyVoteTips)) {
            val paintedSeats = mutableListOf<Int>()
            val unPaintedSeats = mutableListOf<Int>()

            var painterSeat = 0
            // Seats not displaying a work go into paintedSeats, and displaying seats other than
            // the painter go into unPaintedSeats. For example, painter 2 with seat 4 not
            // displaying gives painterSeat 2, paintedSeats [4] and every other displaying seat in
            // unPaintedSeats.
            drawGame.players?.forEach {
                if (it.isPainter) {
                    painterSeat = it.seatNo
                }
                if (!it.isDisplayWork) {
                    paintedSeats.add(it.seatNo)
                } else if (!it.isPainter) {
                    unPaintedSeats.add(it.seatNo)
                }
            }
            mView.onReceivedGuessDrawGuideVote(painterSeat, paintedSeats, unPaintedSeats)

            // The bit stops the guide from showing again until removeGuideFlag clears it.
            if (!hasFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)) {
                addFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)
            }
        }
    }

    /**
     * 检查是否需要展示引导发布里界面
     */
    private fun checkCnaShowPublishWord(): Boolean {
        // Returns true only when the publish guide was actually shown, and callers then skip the
        // replay exposure tip.
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)) return false
        val drawGame = mModel.provideConsole().guessDrawGame()

        // 回答结果阶段
        if (drawGame.gameStep() == 7
                && hasFlag(FLAG_IS_PLAYER_IDENTITY)) {
            val self = drawGame.provideOwnSeatPlayStatus() ?: return false

            // Partners, painters, users whose work is not displayed and users who already
            // published are not guided.
            if (self.isPartner || self.isPainter || !self.isDisplayWork || self.isPublished) {
                return false
            }

            val config = mModel.provideConsole().config().provideVoiceChatRoomConfig()
            // Falls back to 2 when the config does not give a count.
            val alreadyPublishTips = config?.guessDrawGameConfig?.publishGlossaryTipsNum
                    ?: 2

            return if (HelperUtils.getHelperAppInstance().hasGuessDrawGuidePublishWord(alreadyPublishTips)) {

                mView.onReceivedGuessDrawGuidePublishWord(self.seatNo)

                // 添加标识
                if (!hasFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)) {
                    addFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)
                }

                true
            } else {
                false
            }
        }
        return false
    }

    /**
     * 生成当前回合所有展示的作品数据
     */
    private fun generateCurrentRoundWorks(bitmaps: Array<StickyMutableLiveData<Bitmap>?>?) {
        // A missing bitmap array or member list means nothing is preloaded.
        bitmaps ?: return
        val works = mutableListOf<VoiceChatGuessDrawWorkEntity>()
        val myMembers = mModel.provideConsole().guessDrawGame().provideMembersWithEscaped()
                ?: return
        mModel.provideConsole().guessDrawGame().players?.run {
            forEach { player ->
                val seat = player.seatNo - 1

                // Seats outside the member list or with no displayed work are skipped, and an
                // empty member slot adds nothing.
                if (seat >= 0 && seat < myMembers.size) {
                    if (!player.isDisplayWork) {
                        return@forEach
                    }
                    val member = myMembers[seat]
                    if (member != null) {

                        val work = VoiceChatGuessDrawWorkEntity()
                        work.init(player, member)

                        // A null votedUsers leaves voteUsers null, while an empty one gives an
                        // empty array.
                        work.voteUsers = player.votedUsers?.map { user ->
                            VoiceChatGuessDrawUserEntity().also {
                                it.init(user)
                            }
                        }?.toTypedArray()

                        if (seat < bitmaps.size) {
                            work.bitmap = bitmaps[seat]
                        }
                        works.add(work)
                    }
                }
            }
        }

        val activity = mView.onProvideViewInstance().activity
        // Without an activity the built list is thrown away.
        mView.preloadAnswerResultLayout(activity ?: return, works)
    }

    /**
     * 清除流程中所有的标识
     */
    private fun removeGuideFlag() {
        // Clears the three per-round guide bits. It is called at step 1 and at each fresh round
        // start.
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)) {
            removeFlag(FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD)
        }
        if (hasFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)) {
            removeFlag(FLAG_IS_FLAG_IS_TRANSFER_VOTE)
        }
        if (hasFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)) {
            removeFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)
        }
    }

    /**
     * Any shared bit counts, so a mask built from several flags is true when at least one of them
     * is set.
     */
    private fun hasFlag(flag: Int): Boolean {
        return (mFlags and flag) != 0
    }

    private fun addFlag(flag: Int) {
        mFlags = mFlags or flag
    }

    /**
     * Clears every bit in flag. For example, mFlags 0b1010 with flag 0b0010 becomes 0b1000, and
     * already clear bits stay clear.
     */
    private fun removeFlag(flag: Int) {
        mFlags = mFlags and flag.inv()
    }
}
