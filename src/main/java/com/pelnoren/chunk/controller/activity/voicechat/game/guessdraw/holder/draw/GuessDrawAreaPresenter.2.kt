package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.util.SparseArray
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.message.AbsRoomMessage
import com.pelnoren.chunk.app.tools.audio.WorkerThreadSoundPool
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.utils.ActivityStack
import com.pelnoren.chunk.app.utils.SystemUtils
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawManager
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawVoteDialogFragment
import com.pelnoren.chunk.controller.dialog.voicechat.room.main.guessdraw.GuessDrawWorkDetailDialogFragment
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
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.ceil
import kotlin.math.floor

class GuessDrawAreaPresenter : GuessDrawAreaContract.IPresenter() {

    private var mLoadingDialog: DialogHint? = null

    private var mSubmitDialog: DialogHint? = null

    private var mVoteMillis = 0L

    private var mInviteRoomOnSeatTipsRunnable: Runnable? = null

    private var mAutoInviteTipsRunnable: Runnable? = null
    /*###################         MODULE        ###########################*/

    /***
     * 房间成员订阅者
     */
    private val mMemberSubscriber = object : GuessDrawAreaContract.IModel.VoiceChatMemberSubscriber {
        override fun onMemberPreparedChanged(preparedNum: Int) {
            notifyReadyHolderMemberState()
        }

        override fun onMemberListChanged() {
            // A missing model is treated as not gaming.
            val isGaming = (mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() ?: false
            val seatCount = (mModel as GuessDrawAreaContract.IModel).provideCurrentSeatCount()
            if (!isGaming) {
                notifyReadyHolderMemberState()
                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mAutoInviteTipsRunnable)
                mAutoInviteTipsRunnable?.run()
            } else {// 已在游戏中
                // During a game the auto invite tip is only dropped once at least 4 seats are
                // taken.
                if (seatCount >= 4) {
                    (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mAutoInviteTipsRunnable)
                    mAutoInviteTipsRunnable?.run()
                }
            }
            val console = (mModel as GuessDrawAreaContract.IModel).provideConsole()
            // In the replay step the skip counters are rebuilt from scratch; members and players
            // are matched by the same array index.
            if (console.guessDrawGame().gameStep() == 7) {// 已结算状态，检测当前观众观看状态，更新跳过按钮提示
                val memberEntityArray = console.member().provideMembers()
                val guessDrawPlayersArray = console.guessDrawGame().players
                var skippedCount = 0
                var memberCount = 0
                var selfPlayStatus: GuessDrawPlayersEntity? = null
                memberEntityArray.forEachIndexed { index, voiceChatRoomMemberEntity ->
                    if (voiceChatRoomMemberEntity != null) {
                        memberCount++
                        val guessDrawPlayersEntity = guessDrawPlayersArray.getOrNull(index)

                        // The first member that is the logged-in user supplies the own skip
                        // status; if none is found the view is told the user is not a player.
                        if (selfPlayStatus == null && BaseUserConfig.ins().isLogin(voiceChatRoomMemberEntity.userId)) {
                            selfPlayStatus = guessDrawPlayersEntity
                        }

                        if (guessDrawPlayersEntity != null && guessDrawPlayersEntity.isSkipped) {
                            skippedCount++
                        }
                    }
                }

                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSkipReview(skippedCount, selfPlayStatus?.isSkipped ?: false, selfPlayStatus != null)
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSkipReviewTotal(memberCount)
            }
        }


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

        override fun onSelfIdentityChanged(identity: Int, reason: Int) {
            val isGaming = (mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() ?: false

            // Identity 1 is the player identity; any other identity also resets the brush, colour
            // and eraser to their defaults.
            if (identity == 1) {
                if (mInviteRoomOnSeatTipsRunnable != null) {
                    (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable)
                    mInviteRoomOnSeatTipsRunnable?.run()
                }
                if (!hasFlag(FLAG_IS_PLAYER_IDENTITY)) addFlag(FLAG_IS_PLAYER_IDENTITY)
                checkCnaShowGuideVote()
                // Exposure during replay is checked only when no published-word prompt was shown.
                if (!checkCnaShowPublishWord()) checkReplayExpose()
            } else {
                if (hasFlag(FLAG_IS_PLAYER_IDENTITY)) removeFlag(FLAG_IS_PLAYER_IDENTITY)

                // 更新工具配置
                paintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
                paintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
                eraserSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
            }

            if (!isGaming) {
                notifyReadyHolderMemberState()
            }
        }

        override fun onSelfOfflineReconnectAllowed(roomId: String?, offlineSeatNo: Int, playId: String?, roundNo: Int) {
            val console = (mModel as GuessDrawAreaContract.IModel).provideConsole()

            if (console.room().provideRoomId() != roomId) return

            // The offer only applies to the same game: both play ids empty, or equal, and the same
            // round number.
            if ((console.guessDrawGame().providePlayId().isNullOrEmpty() && playId.isNullOrEmpty()) ||
                console.guessDrawGame().providePlayId() == playId) {

                if (console.guessDrawGame().provideRoundNo() == roundNo) {

                    // Reconnect is offered only when the old seat is empty and unlocked and the
                    // user is not already seated anywhere.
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

        override fun onSelfOfflineReconnectFailed(errno: Int, errMsg: String?) {
            if (errno == 443150 &&
                    !errMsg.isNullOrEmpty()) {
                val activity: FragmentActivity? = (mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity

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
        override fun onEffectStatusChanged(enabled: Boolean) {
            // 判断是否禁用音效
            // true 为可用
            // false 为禁用
            if (enabled) {
                // Disabling effects also stops any effect already playing.
                if (!hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) addFlag(FLAG_IS_FLAG_EFFECT_ENABLE)
            } else {
                if (hasFlag(FLAG_IS_FLAG_EFFECT_ENABLE)) removeFlag(FLAG_IS_FLAG_EFFECT_ENABLE)
                stopAllEffects()
            }
        }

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
        override fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean) {
            if ((mModel as GuessDrawAreaContract.IModel?)?.provideCurrentIsGaming() != true) {
                notifyReadyHolderMemberState()
            }
        }
    }

    private val mGuessDrawSubscriber = object : GuessDrawAreaContract.IModel.VoiceChatGuessDrawSubscriber {
        // Starts at 1, so the first step change can never count as leaving step 7.
        private var currentStep = 1

        override fun onGameSeatPlayStatusChanged(seatPlayStatus: Array<GuessDrawPlayersEntity?>) {
            (mView as GuessDrawAreaContract.IView).onReceivedGameSeatPlayStatusChanged(seatPlayStatus)
        }

        override fun onReceivedShowGuessDrawReadyState() {

        }

        override fun onReceivedShowGuessDrawTipState() {
            // The top tip flag is added here and removed by every other show-state handler, so it
            // only survives until the next state change.
            if (!hasFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)) {
                addFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)
            }
        }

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
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)
        }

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

        // The show-state flags act as one exclusive state: entering one clears the others, and the
        // view is told only on the transition, so repeated calls in the same state just refresh
        // the background and tips.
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

        // The canvas, paint settings and draw guide are pushed only when entering the painting
        // state; the guide and tip count go out once until removeGuideFlag clears
        // FLAG_IS_FLAG_IS_DRAW_GUIDE.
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

                if (!hasFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)) {
                    addFlag(FLAG_IS_FLAG_IS_DRAW_GUIDE)

                    // Falls back to 4 when the room config or its game config is absent.
                    val trickTipsNum = (mModel as GuessDrawAreaContract.IModel).provideConsole()
                            .config().provideVoiceChatRoomConfig()?.guessDrawGameConfig?.trickTipsNum ?: 4
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawTrickTipsNum(trickTipsNum)
                }
            }
            removeFlag(FLAG_IS_SHOW_DRAW_TOP_TIP_STATE)

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(false)
        }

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

        override fun onGameStepChanged(@GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int) {
            // Leaving step 7 for any other step hands over the share bitmap before currentStep is
            // overwritten; the check must run before the assignment below or it would never see
            // the old value.
            if (currentStep == 7 && gameStep != 7) {
                this@GuessDrawAreaPresenter.onReceivedSendShareBitmap()
            }
            currentStep = gameStep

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

            val removedGameList = mutableListOf<LinkedBlockingQueue<WeakReference<DialogHint>>>()
            // Only the queues of phases that are not current are emptied: prepare dialogs on
            // entering step 2, and draw, vote and replay dialogs whenever the new step is not 4, 5
            // or 7 respectively.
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
            // Each entry is dismissed and then removed through the iterator, so the queue ends
            // empty even when the weak reference was already cleared and get() returns null.
            removedGameList.forEach { queue ->
                val iterator = queue.iterator()
                while (iterator.hasNext()) {
                    iterator.next()?.get()?.dismiss()
                    iterator.remove()
                }
            }
        }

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

        override fun onGameShowRoundNumberStep(roundNumber: Int, totalRound: Int,
                                               finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            // Late delivery past the display end skips the tip and the reset of holders and marks,
            // but the background and guide reset below still run.
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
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
                // Like and egg marks are per seat (6) and reset at each round start.
                mSelfEggWork.fill(null)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedShowGuessDrawBg(true)

            removeGuideFlag()
        }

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

                playEffect(9, false)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedShowTitleEnterAnimation()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        override fun onGameSelectSubjectStep(selfSeatNo: Int,
                                             seatNoOfPainter: Int,
                                             subjects: MutableList<GuessDrawSubjectsEntity>,
                                             seconds: Int) {
            if (selfSeatNo == seatNoOfPainter) {// 当前is画师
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

            if (!hasFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)) {
                addFlag(FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND)
                playEffect(11, false)
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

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
                    // Clamped to 0 so a word start already in the past plays the sound at once;
                    // countDown is not clamped and can be negative.
                    val delayDuration = (wordStartTimeMillis - serverTime).coerceAtLeast(0)

                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSubjectWordState(myGameDisplayRole, subject, myWord, delayDuration, countDown)
                    playEffect(11, false)
                    (mModel as GuessDrawAreaContract.IModel).requestRunDelayedTask(delayDuration) {
                        playEffect(2, false)
                    }
                } else {
                    playEffect(11, false)
                    (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawSubjectWordState("none", subject, null, 0L, countDown)
                }

                (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

                (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
            }
        }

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

        override fun onGameStartDrawStep(mySeatNo: Int,
                                         myReallyRole: String, myGameDisplayRole: String,
                                         subject: GuessDrawSubjectsEntity?,
                                         myWord: GuessDrawWordEntity?,
                                         isSelfIdentityChanged: Boolean,
                                         allPlayers: Array<GuessDrawPlayersEntity?>) {
            // Seat numbers are 1-based, seat index is seatNo - 1. The user counts as still
            // painting only when that seat belongs to the logged-in user and the player entry
            // exists and has not submitted; a missing entry is treated as submitted.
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

            // Painting state must be entered before the view receives the painter's word, since
            // the canvas is pushed on entering it.
            if (curUserPlaying) {
                onReceivedShowGuessDrawPaintingState(mySeatNo)
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawPainting(mySeatNo, BaseUserConfig.ins().getUserIdInt(), myWord, isSelfIdentityChanged)
            } else {
                (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingWithAnimGameHolder(VoiceChatRoomConfig.provideServerTimeMillis() + 400)
                if (hasFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)) {
                    removeFlag(FLAG_IS_SHOW_ARTIST_PAINTING_STATE)
                }

                // Cleared after dismissing so a later state change does not dismiss the same
                // dialog twice.
                if (mSubmitDialog != null && mSubmitDialog!!.isShowing) {
                    mSubmitDialog?.dismiss()
                    mSubmitDialog = null
                }
            }

            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        override fun onGameFinishDrawStep(mySeatNo: Int,
                                          myReallyRole: String, myGameDisplayRole: String,
                                          subject: GuessDrawSubjectsEntity?,
                                          myWord: GuessDrawWordEntity?,
                                          allPlayers: Array<GuessDrawPlayersEntity?>) {
            // Same rule as at the start of drawing: a missing player entry counts as submitted, so
            // touch is locked only for a logged-in player who has not submitted.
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

        override fun onGameVoteStepTimeCountdown(maxMillis: Long, millis: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteStepTimeCountdown(maxMillis, millis)

            mVoteMillis = millis

            // Seconds are only tracked while a vote list or work detail dialog is open;
            // mVoteMillis above is kept regardless.
            if (voteListDialog != null || voteWorkDetailDialog != null) {
                // Rounds up so the display only reaches 0 at the end, e.g. 9001 ms gives 10 and
                // 9000 ms gives 9; dialogs and the tick sound are updated once per whole-second
                // change, with the tick from 10 seconds down.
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

        override fun onGameShowVoteResultsStep() {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            playEffect(8, false)
        }

        override fun onGameShowAnnounceResultTipStep(finishDisplayTimestamp: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultStart(finishDisplayTimestamp)

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            playEffect(3, false)
        }

        override fun onGameAnnouncePartnerStep(partner: GuessDrawPlayersEntity,
                                               finishPublishPartner: Long,
                                               randomSeatNo: Int) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultPartner(partner, finishPublishPartner, randomSeatNo, AnnouncePartnerAnimationStartListener(this@GuessDrawAreaPresenter))
        }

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
            for (user in settlementUsers) {
                if (user.isPainter) {
                    painterEntity = user
                } else if (user.isPartner) {
                    canvasEntity = user
                }
            }

            if (painterEntity != null && canvasEntity != null) {
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultWork(painterWord?.text,
                        painterEntity, canvasEntity,
                        partnerVotedUsers,
                        finishDisplayPartnerAndPainter,
                        PainterAndPartnerAnimationListener(this@GuessDrawAreaPresenter, isAnyAnswer))
            }
        }

        override fun onGameAnnounceOwnGameResultStep(selfSeatPlayStatus: GuessDrawPlayersEntity,
                                                     settlementUsers: MutableList<GuessDrawUserEntity>,
                                                     finishPublishResult: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            // Only the owner of the seat gets a personal result; the score entry is the first
            // settlement user whose id matches scoreUserId.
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
                    // Results 1 to 4 pick an effect and pause the background music for 4 s (3 s
                    // for result 3); other values play nothing.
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

        override fun onGameAnnounceScoresStep(players: Array<GuessDrawPlayersEntity?>,
                                              finishPublishScore: Long) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawShowResultScores(players, finishPublishScore)

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            playEffect(22, false)
        }

        override fun onGameShowAnnounceResultMongoliaStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawMongoliaBg(finishDisplayTimestamp)
            }
        }

        override fun onGameShowReplayTipStep(finishDisplayTimestamp: Long) {
            val curTime = VoiceChatRoomConfig.provideServerTimeMillis()
            if (curTime < finishDisplayTimestamp) {// 当前时间小于结束时间
                onReceivedShowGuessDrawGamingState()

                onReceivedShowGuessDrawTipState()

                generateCurrentRoundWorks((mView as GuessDrawAreaContract.IView).provideCurrentRoundBitmaps())

                (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawVoteReviewTip(finishDisplayTimestamp)

                // The replay sound is gated on the finish timestamp being above 480, in addition
                // to the time check above.
                if (finishDisplayTimestamp > 480) {
                    playEffect(24, false)
                }
            }

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveHideBottomHolder()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()
        }

        override fun onGameStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, skippedCount: Int, seatCount: Int,
                                           checkShowExposeWhenStartReplay: Boolean, reason: Int) {
            onReceivedShowGuessDrawGamingState()

            val roundNo = (mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().provideRoundNo()
            val title = (mModel as GuessDrawAreaContract.IModel).provideConsole().guessDrawGame().subject?.title
            (mView as GuessDrawAreaContract.IView).onReceivedBuildShareBitmap(roundNo, title)
            // 更新回放阶段跳过按钮状态
            val console = (mModel as GuessDrawAreaContract.IModel).provideConsole()
            // Own skip status comes from the step argument here, unlike the member-list path which
            // searches the members for the logged-in user.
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

            if (reason == 1) {
                (mView as GuessDrawAreaContract.IView).onReceivedRemoveTopHide()
            }

            // Exposure is checked only when no published-word prompt was shown and the caller
            // asked for it.
            if (!checkCnaShowPublishWord()) {// 没有成功发布作品
                if (checkShowExposeWhenStartReplay) {// 判断曝光情况
                    checkReplayExpose()
                }
            }
        }

        override fun onGameShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?) {
            onReceivedShowGuessDrawGamingState()

            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawGamingBtnReview(selfSeatPlayStatus != null,
                    selfSeatPlayStatus?.isDelayed ?: false, selfSeatPlayStatus?.isSkipped ?: false)

        }

        override fun onGameShowGameOverTip(displayFinishTip: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedRemovePaintingGameHolder()
            (mView as GuessDrawAreaContract.IView).onReceivedGuessDrawMemberState()

            (mView as GuessDrawAreaContract.IView).onReceivedRemoveGuideHolder()

            // Reuses the mongolia step so the overlay only appears while the finish time is still
            // ahead.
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

            if (!isGaming) {
                notifyReadyHolderMemberState()
            }

            // 处理弹窗提示与页面跳转
            if (finishDisplayScore > TimeFormat.getServerTimeMillisByLocal()) {
                // In the background the settlement page is stored and opened later rather than
                // shown now.
                if (!SystemUtils.isAppBroughtToBackground()) {// 存在与栈顶
                    (mView as GuessDrawAreaContract.IView).provideFragmentAct()?.let {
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
                // Once the display end has passed, only early-finish reasons 2 and 3 produce a
                // dialog; others show nothing.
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

        override fun onReceivedGuessDrawWorkLoadState(isShow: Boolean) {
            (mView as GuessDrawAreaContract.IView).provideFragmentAct()?.let {
                if (isShow) {
                    // A loading dialog is created only when none is showing, so repeated show
                    // calls do not stack dialogs.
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

        override fun onRequestStartGameFailed(errno: Int, errMsg: String?) {
            when(errno) {
                // Each start failure code is handled separately; unlisted codes are ignored.
                443034 -> {
                    (mModel as GuessDrawAreaContract.IModel).requestSyncStatus((mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity)
                }

                443105 -> {
                    var fa = (mView as GuessDrawAreaContract.IView).provideFragmentAct()
                    if(fa != null) {
                        (mModel as GuessDrawAreaContract.IModel).requestSyncStatus(fa)
                    }
                }

                443150 -> {
                    (mView as GuessDrawAreaContract.IView).onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, errMsg, R.string.str_confirm) {
                        (mView as GuessDrawAreaContract.IView).onStartGameFaileBecauseIsInPunish()
                    }
                }
            }
        }

        // Status is always resynced first; code 443150 additionally shows a dialog that cannot be
        // cancelled.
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

        override fun onAutoStartTimeCountdown(countdown: Long) {
            (mView as GuessDrawAreaContract.IView).onReceivedAutoStartCountDown(floor(countdown / 1000.0).toInt())
        }

        override fun onPlayIdMismatched() {
            (mView as GuessDrawAreaContract.IView).onProvideViewInstance().activity?.let {
                (mModel as GuessDrawAreaContract.IModel).requestSyncStatus(it)
            }
        }

        override fun showInviteRoomOnSeatTips() {
            // One runnable is reused: a pending hide is cancelled and rescheduled, so the tip
            // stays 10 s after the last call.
            if (mInviteRoomOnSeatTipsRunnable != null) {
                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable)
            } else {
                mInviteRoomOnSeatTipsRunnable = InviteRoomOnSeatTipsRunnable(this@GuessDrawAreaPresenter)
            }
            (mView as GuessDrawAreaContract.IView).onReceivedInviteRoomOnSeatTips(true)
            (mModel as GuessDrawAreaContract.IModel).requestRunDelayedTask(10000, mInviteRoomOnSeatTipsRunnable)
            XLogHelper.reportBusiness("guessDrawInviteRoomOnSeat", "view")
        }

        override fun clearInviteRoomOnSeatTips() {
            // Runs the hide runnable at once when one exists; otherwise the view hides the tip
            // directly.
            if (mInviteRoomOnSeatTipsRunnable != null) {
                (mModel as GuessDrawAreaContract.IModel).requestCancelDelayedTask(mInviteRoomOnSeatTipsRunnable)
                mInviteRoomOnSeatTipsRunnable?.run()
            } else {
                (mView as GuessDrawAreaContract.IView).onReceivedInviteRoomOnSeatTips(false)
            }
        }

        override fun showEnterNextRoundTips(reason: Int) {
            (mView as GuessDrawAreaContract.IView).onReceivedToastNotify(R.string.room_guess_draw_enter_next_round_by_painter_leaved)
        }

        override fun onRequestChooseSubjectSuccess() {

        }
    }

    private val mGuessDrawPaintingSubscriber = createGuessDrawPaintingSubscriber()

    /*###################         CONFIG        ###########################*/
    private val mEffectSoundPool: WorkerThreadSoundPool by lazy {
        createEffectSoundPool()
    }
    /**
     * 27 effect slots, indexed by the effect numbers passed to playEffect (0 to 26); a slot stays
     * 0 and unloaded until its sample id is stored.
     */
    private val mSoundIds = IntArray(27) { i -> 0 }
    private val mSoundState = BooleanArray(27) { i -> false }
    /**
     * Keyed by effect slot; holds a playback that was requested before that sample finished
     * loading.
     */
    private val mSoundPoolDelayMap = SparseArray<Runnable>()
    private val mSoundPoolLoadCompleteListener: WorkerThreadSoundPool.OnLoadCompleteListener = object : WorkerThreadSoundPool.OnLoadCompleteListener {
        // A sample id is matched to its slot in mSoundIds; the slot is marked loaded and any
        // playback queued for it in mSoundPoolDelayMap runs once and is dropped. Ids from another
        // pool are ignored.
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
    private val mProcessPrepareDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> by lazy {  createProcessPrepareDialogs() }
    private val mProcessDrawDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> by lazy { createProcessDrawDialogs() }
    private val mProcessVoteDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> by lazy { createProcessVoteDialogs() }
    private val mProcessReplayDialogs: LinkedBlockingQueue<WeakReference<DialogHint>> by lazy { createProcessReplayDialogs() }
    private var mDelayOpenSettlementPage: DelayOpenSettlementPage? = null
    private var appBroughtToBackgroundListener = object : ActivityStack.AppBroughtToBackgroundListener {
        override fun onAppToForeground() {
            // Background music is restarted whenever the app returns to the foreground.
            GuessDrawManager.init().start(this@GuessDrawAreaPresenter, false)
        }

        override fun onAppToBackground() {

        }
    }
    /**
     * -1 never equals a real ceil result, so the first countdown tick always pushes seconds to the
     * open vote dialogs.
     */
    private var mVoteTimeCountDownSeconds = -1
    private var paintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO
    private var paintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE
    private var eraserSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
    private var voteListDialog: GuessDrawVoteDialogFragment? = null
    private var voteWorkDetailDialog: GuessDrawWorkDetailDialogFragment? = null
    /*###################         VARIABLE        ###########################*/
    // 动画展示相关
    private var mWorkEvaluateAnimationArray = Array(6) { LinkedBlockingQueue<AbsRoomMessage>() }
    private var mWorkEvaluateAnimationStatusArray = Array<Boolean?>(6) { false }
    // 举报与互动相关
    private var mSelfLikedWork = Array<Boolean?>(6) { null }
    private var mSelfEggWork = Array<Boolean?>(6) { null }
    // 其他辅助mark标志，based on bit
    private val FLAG_IS_OWNER = 0x01
    private val FLAG_IS_PLAYER_IDENTITY = 0x01 shl 2
    // 当前画板阶段
    private val FLAG_IS_SHOW_DRAW_READY_STATE = 0x01 shl 3 // 显示准备状态
    private val FLAG_IS_SHOW_DRAW_TOP_TIP_STATE = 0x01 shl 4
    private val FLAG_IS_SHOW_ARTIST_STATE = 0x01 shl 5 // 显示通知画师的状态
    private val FLAG_IS_SHOW_OTHER_CHOOSE_SUBJECT_STATE = 0x01 shl 6 // 用户选词其他状态
    private val FLAG_IS_SHOW_ARTIST_CHOOSE_STATE = 0x01 shl 7 // 用户选词画师状态
    private val FLAG_IS_SHOW_DRAW_GAMING_STATE = 0x01 shl 8 // 用户游戏中状态
    private val FLAG_IS_SHOW_ARTIST_PAINTING_STATE = 0x01 shl 9 // 显示画板
    private val FLAG_IS_SHOW_SUBJECT_DESC_STATE = 0x01 shl 10 // 显示选词阶段
    // 游戏音效相关
    private val FLAG_IS_FLAG_EFFECT_ENABLE = 0x01 shl 12 // 音效可用标志
    private val FLAG_IS_FLAG_IS_SELF_PREPARED = 0x01 shl 13 // 自己准备
    private val FLAG_IS_FLAG_IS_PLAY_SUBJECT_SOUND = 0x01 shl 14 // 播放选词音效
    private val FLAG_IS_FLAG_IS_TRANSFER_PUBLISED_WORD = 0x01 shl 15
    private val FLAG_IS_FLAG_IS_TRANSFER_VOTE = 0x01 shl 16
    private val FLAG_IS_FLAG_IS_DRAW_GUIDE = 0x01 shl 17

    companion object
}
