/*
 * Declares the model–view–presenter contract for the guess-draw game area of a voice chat room,
 * with IView, IModel and IPresenter nested under one interface. The model pushes game-step,
 * member, audio and room-admin events to subscriber interfaces handed to its subscribe overloads,
 * each returning a Subscription, and takes request calls that carry a Context and, for some
 * actions, a one-method result listener. The view exposes onReceived hooks that take seat numbers,
 * entities, canvas modules and finish timestamps for each stage of a round. The presenter is typed
 * over both through MVPFrameContract.IPresenter<IView, IModel> and declares the handlers for
 * clicks, votes, paint settings, effects and settlement.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw

import android.content.Context
import android.graphics.Bitmap

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.StickyMutableLiveData
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.annotation.GuessDrawGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.bgm.GuessDrawCallback
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawAnnouncePartnerHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce.GuessDrawShowPainterAndPartnerWorksHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.draw.CanvasModule
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawFinishedUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.TacitUsersEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.voicechat.guessdraw.work.VoiceChatGuessDrawWorkEntity

import java.util.ArrayList

/**
 * Groups the three MVP roles as nested types, so implementations name them as
 * GuessDrawAreaContract.IView, IModel and IPresenter; the outer interface has no members of its
 * own.
 */
interface GuessDrawAreaContract {

    /**
     * Fixes the generic argument of MVPFrameContract.IView to BaseHolder. Several methods here
     * have parameter defaults, and a Kotlin override may not redeclare them, so every caller going
     * through this interface gets the defaults written here.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {


        fun onReceivedSetCurrentAudience(
            portraitUrl: String?,
            nickName: String?,
            seatNo: Int,
            finishDisplayTimestamp: Long
        )

        fun onReceivedReadyHolderSetCurrentTips(entities: List<String>)

        fun onReceivedSetCurrentTopSubject(
            entity: GuessDrawSubjectsEntity,
            word: GuessDrawWordEntity,
            isPainting: Boolean
        )

        /**
         * A call with no argument means excludeReadyHolder = false; pass true to ask that the
         * ready holder be kept while the other holders are removed.
         */
        fun onReceivedRemoveAllGameHolder(excludeReadyHolder: Boolean = false)

        fun onReceivedGuessDrawArtistSeat(seatNo: Int, finishDisplayTimestamp: Long)

        fun onReceivedGuessDrawGuideVote(
            painterSeatNo: Int,
            displayWorks: MutableList<Int>,
            hideWorks: MutableList<Int>
        )

        fun onReceivedGuessDrawRoundStartTip(index: Int, finishDisplayTimestamp: Long)

        /**
         * Takes the same Array<GuessDrawPlayersEntity> as the subscriber's
         * onGameSeatPlayStatusChanged, so a seat-status event can be forwarded without conversion.
         */
        fun onReceivedGameSeatPlayStatusChanged(seatPlayStatus: Array<GuessDrawPlayersEntity>)

        fun onReceivedGuessDrawShowGameOverTip(displayFinishTip: Long)

        fun onReceivedGuessDrawShowReplayTip()

        fun onReceivedGuessDrawShowResultStart(finishDisplayTimestamp: Long)

        fun onReceivedGuessDrawGuidePublishWord(mySeatNo: Int)

        fun onReceivedGuessDrawVoteStart(showVoteBtn: Boolean)

        fun onReceivedGuessDrawTrickTipsNum(trickTipsNum: Int)

        fun onReceivedGuessDrawShowResultWork(
            subjectName: MultiLanguageString?,
            painter: GuessDrawUserEntity,
            partner: GuessDrawUserEntity,
            votedUsers: Array<GuessDrawUserEntity>?,
            finishDisplayTimestamp: Long,
            animListener: GuessDrawShowPainterAndPartnerWorksHolder.IAnimationListener
        )

        fun onReceivedGuessDrawMongoliaBg(finishPublishScore: Long)

        /**
         * Mirrors onGameVoteStepTimeCountdown in the model subscriber, with the same (maxMillis,
         * millis) pair of millisecond values, for example maxMillis = 30000 and millis = 12000.
         */
        fun onReceivedGuessDrawVoteStepTimeCountdown(maxMillis: Long, millis: Long)

        fun onReceivedGuessDrawGaming()

        fun onReceivedGuessDrawGamingBtnReview(isShowReview: Boolean, shouldShowDelay: Boolean, isSkipReview: Boolean)

        fun onReceivedGuessDrawMemberState()

        fun onReceivedGuessDrawGamingVisible(isShow: Boolean)

        fun onReceivedGuessDrawWorkLikeAnimationStart(seatNo: Int, userEntity: BaseUserEntity)

        fun onReceivedGuessDrawWorkEggAnimationStart(seatNo: Int, userEntity: BaseUserEntity)

        /**
         * Elements are nullable CanvasModule entries of the same type that onGameCanvasUpdated
         * delivers, so implementations have to handle null slots.
         */
        fun onReceivedGuessDrawCanvasUpdate(
            canvas: Array<CanvasModule?>
        )

        /**
         * animationListener is the start listener type defined by GuessDrawAnnouncePartnerHolder.
         * The partner, timestamp and randomSeatNo parameters match those of the subscriber's
         * onGameAnnouncePartnerStep.
         */
        fun onReceivedGuessDrawShowResultPartner(
            partner: GuessDrawPlayersEntity,
            finishDisplayTimestamp: Long,
            randomSeatNo: Int,
            animationListener: GuessDrawAnnouncePartnerHolder.IAnimationStartListener
        )

        /**
         * onGameAnnounceOwnGameResultStep delivers a whole settlementUsers list, but this hook
         * takes a single GuessDrawUserEntity, so the caller must choose one entry from that list
         * before calling.
         */
        fun onReceivedGuessDrawShowResultMyScore(selfSeatPlayStatus: GuessDrawPlayersEntity, selfSettlementUser: GuessDrawUserEntity, finishDisplayTimestamp: Long)

        fun onReceivedGuessDrawShowResultScores(players: Array<GuessDrawPlayersEntity>, finishDisplayTimestamp: Long)

        fun onReceivedInviteRoomOnSeatTips(show: Boolean)

        fun onReceivedAutoInviteTips(tips: MultiLanguageString?, show: Boolean)

        fun onReceivedShowGuessDrawChooseSubjectOwnerState()

        fun onReceivedShowGuessDrawChooseSubjectOtherState()

        fun onReceivedGuessDrawArtistChooseSubject(
            subjects: List<GuessDrawSubjectsEntity>,
            painterSeatNo: Int
        )

        fun onReceivedGuessDrawArtistChooseSubjectHideAnim()

        fun onReceivedGuessDrawWatchArtistChoose(seconds: Int, seatNo: Int)

        fun onReceivedReadyHolderSetCurrentAudience()

        /**
         * isReady has a default of false but sits between required parameters. A call that skips
         * it must name the later arguments, for example
         * onReceivedReadyHolderSetCurrentMemberState(true, isLegitimate = true, isLegitimateAnim =
         * false).
         */
        fun onReceivedReadyHolderSetCurrentMemberState(isManager: Boolean, isReady: Boolean = false, isLegitimate: Boolean, isLegitimateAnim: Boolean)

        /**
         * The subscriber's callback of the same name also carries selfSeatNo and seatNoOfPainter,
         * but the view receives only the remaining seconds.
         */
        fun onGameSelectSubjectStepTimeCountdown(seconds: Int)

        fun onMemberEscapeMidway()

        fun onReceivedShowGuessDrawArtistNoticeState()

        fun onReceivedShowGuessDrawBg(isShow: Boolean)

        fun onReceivedShowGuessDrawReadyState()

        fun onReceivedShowGuessDrawSubjectState()

        fun onReceivedGuessDrawVoteTip(finishDisplayTimestamp: Long)

        fun onReceivedGuessDrawVoteEndTip(finishDisplayTimestamp: Long)

        fun onReceivedGuessDrawSubjectWordState(
            gameDisplayRole: String,
            subject: GuessDrawSubjectsEntity,
            word: GuessDrawWordEntity?,
            delayDisplayWordMilliseconds: Long,
            finishDisplayWordMilliseconds: Long
        )

        fun onReceivedGuessDrawVoteReviewTip(finishDisplayTimestamp: Long)

        fun onReceivedGuessDrawSkipReviewTotal(total: Int)

        /**
         * isCanClickSkip is passed separately from isSkipReview, so the two flags can differ. For
         * example, a skip can be shown as already set while it is not clickable.
         */
        fun onReceivedGuessDrawSkipReview(index: Int, isSkipReview: Boolean, isCanClickSkip: Boolean)

        fun onReceivedGuessDrawPublishedWord(isShow: Boolean)

        /**
         * tacitUsers is a non-null ArrayList here, but onGameOpenSettlementPageStep and
         * openSettlementPage accept null. A null list has to be replaced, for example with an
         * empty ArrayList, before it reaches the view.
         */
        fun onReceivedShowGameResultTacitAnimation(playId: String?, finishDisplayScore: Long, tacitUsers: ArrayList<TacitUsersEntity>, users: ArrayList<GuessDrawFinishedUserEntity>, reason: Int)

        fun onReceivedGuessLockedPaintingTouch(isLock: Boolean)

        fun onReceivedRemoveGuideHolder()

        fun onReceivedRemoveHideBottomHolder()

        /**
         * Receives the action as a Runnable instead of running it, so the view implementation
         * decides when, or whether, to invoke it.
         */
        fun onReceivedSelfOfflineReconnectAllowed(action: Runnable)

        /**
         * Takes an Int, while the model's onAutoStartTimeCountdown reports a Long. Converting with
         * toInt keeps only the low 32 bits, so a value above Int.MAX_VALUE would wrap.
         */
        fun onReceivedAutoStartCountDown(countdown: Int)

        fun onReceivedRemovePaintingGameHolder()

        fun onReceivedRemovePaintingWithAnimGameHolder(finishDisplayTimestamp: Long)

        fun onReceivedRemoveAllExceptTopGameHolder()

        fun onReceivedRemoveGamingGameHolder()

        fun onReceivedRemoveTopHide()

        fun onReceivedShowTitleEnterAnimation()

        /**
         * title is a nullable MultiLanguageString, so callers may request the share bitmap without
         * one.
         */
        fun onReceivedBuildShareBitmap(roundNo: Int, title: MultiLanguageString?)

        /**
         * isSelfIdentityChanged matches the flag of the same name on onGameStartDrawStep, and word
         * is nullable in both places.
         */
        fun onReceivedGuessDrawPainting(seatNo: Int, userId: Int, word: GuessDrawWordEntity?, isSelfIdentityChanged: Boolean)

        fun onReceivedGuessDrawPaintingRoundStartTip(finishDisplayTimestamp: Long)

      fun  onReceivedShowGuessDrawGamingState()

    /**
     * 获取每一轮对应的画布数据
     *
     * @return  Array<StickyMutableLiveData<Bitmap>> 每一轮的[Bitmap]
     */
    fun provideCurrentRoundBitmaps(): Array<StickyMutableLiveData<Bitmap>?>

    /**
     * 展示绘画界面
     */
    fun onReceivedShowGuessDrawPaintingState(canvas: CanvasModule?)

    /**
     * 统一设置画笔样式
     */
    fun onReceivedGuessDrawPaintConfig(
        paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum.PAINT_SIZE_TWO,
        paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum.PAINT_COLOR_ONE,
        eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum = VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum.PAINT_ERASER_TWO
    )

        fun onStartGameFaileBecauseIsInPunish()

        /**
         * works is declared as MutableList<out VoiceChatGuessDrawWorkEntity>, so a list of any
         * subtype can be passed, but nothing can be added to it through this reference.
         */
        fun preloadAnswerResultLayout(
            activity: FragmentActivity,
            works: MutableList<out VoiceChatGuessDrawWorkEntity>
        )

    }

    /**
     * Model role: subscriptions, request calls, a delayed-task facility, and accessors for the
     * current play id, seat count, round index and gaming flag.
     */
    interface IModel : MVPFrameContract.IModel {

        fun init()

        fun release()

        /**
         * Kotlin picks among the five subscribe overloads by the argument's static type. If one
         * object implements two subscriber interfaces, an unqualified call is ambiguous, so cast
         * it to the interface you want. Each overload returns a Subscription.
         */
        fun subscribe(subscriber: VoiceChatGuessDrawSubscriber): Subscription

        /**
         * GuessDrawPaintingSubscriber declares no methods, so this contract defines no callbacks
         * for a subscriber registered here.
         */
        fun subscribe(subscriber: GuessDrawPaintingSubscriber): Subscription

        fun subscribe(subscriber: VoiceChatMemberSubscriber): Subscription

        fun subscribe(subscriber: VoiceChatAudioSubscriber): Subscription

        fun subscribe(subscriber: VoiceChatGameBoxRoomSubscriber): Subscription

        fun subscribeLog()

        fun unsubscribeLog()

        /**
         * Unlike most requests here, this one needs a non-null Context and a non-null listener.
         * The listener receives only a success flag.
         */
        fun requestEvaluateSubject(context: Context, wordId: Int, isLike: Boolean, callback: IRequestEvaluateSubjectListener)

        /**
         * Most request methods take a nullable Context, so implementations cannot assume one is
         * present.
         */
        fun requestSyncStatus(context: Context?)

        fun requestStart(context: Context?)

        fun requestOfflineReconnect(context: Context?, offlineSeatNo: Int)

        fun requestReportWork(activity: FragmentActivity, workId: Int?)

        /**
         * The listener receives a success flag, and seatNoVoteTo gives the target seat number.
         */
        fun requestVote(context: Context?, seatNoVoteTo: Int, listener: IRequestVoteListener)

        fun requestChooseSubject(context: Context?, subjectId: Int)

        fun requestPrepare(context: Context?, isPrepare: Boolean)

        fun requestSubjects(context: Context?, painterSeatNo: Int)

        /**
         * seatNo and callback are both nullable. IRequestEvaluationWorkCallback has only a success
         * method carrying likeSeatNo, so it has no method for reporting a failed request.
         */
        fun requestEvaluationWork(context: Context, seatNo: Int?, isLike: Boolean, callback: IRequestEvaluationWorkCallback?)

        fun requestSubmitWork(context: Context?)

        /**
         * listener is nullable, and IPublishWordListener declares only onRequestSuccess, so
         * failure has no callback of its own.
         */
        fun requestPublishedWord(context: Context?, listener: IPublishWordListener?)

        fun requestReplayDuration(context: Context?)

        fun requestReplay(context: Context?)

        /**
         * Takes Int? here, while the presenter's requestIsEditedWork takes a non-null Int that
         * defaults to 0.
         */
        fun requestIsEditedWork(context: Context?, edited: Int?)

        fun onCountdownBgmPlayTime(time: Long, call: GuessDrawCallback)

        /**
         * Returns the VoiceChatRoomConsole itself, so callers can reach more room state than the
         * other accessors declared here provide.
         */
        fun provideConsole(): VoiceChatRoomConsole

        /**
         * Empty marker interface. It exists as a separate type so that subscribe can select the
         * painting overload.
         */
        interface GuessDrawPaintingSubscriber

        /**
         * Receives game-flow events; most step callbacks carry a finish time as a Long. Some
         * events have IView counterparts; the seat-status, canvas and vote-countdown ones share
         * exact parameter types.
         */
        interface VoiceChatGuessDrawSubscriber {
            /**
             * gameStep is a plain Int. The GuessDrawGameStepDef annotation marks the intended
             * values, but the Kotlin compiler does not restrict them, so any Int compiles.
             */
            fun onGameStepChanged(@GuessDrawGameStep.GuessDrawGameStepDef gameStep: Int)
            fun onGameShowRoundNumberStep(roundNumber: Int, totalRound: Int, finishDisplayTimestamp: Long)
            fun onGameShowPainterStep(seatNo: Int, finishDisplayTimestamp: Long)
            fun onGameSeatPlayStatusChanged(seatPlayStatus: Array<GuessDrawPlayersEntity>)
            fun onGameShowGameOverTip(displayFinishTip: Long)
            fun onGameShowReplayTipStep(finishDisplayTimestamp: Long)
            fun onGameShowStartVoteTipStep(finishDisplayTimestamp: Long)
            fun onGameCanvasUpdated(canvas: Array<CanvasModule?>)
            fun onGameShowStartDrawTipStep(finishDisplayTimestamp: Long)
            /**
             * selfSeatPlayStatus is nullable here, in onGameShowDelayReplayStep and in
             * onGameStartReplayStep, so every handler must cope with a null seat status.
             */
            fun onGameStartVoteStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, millis: Long)
            fun onGameShowAnnounceResultTipStep(finishDisplayTimestamp: Long)
            fun onGameShowDelayReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?)
            fun onAutoStartTimeCountdown(countdown: Long)
            fun onRequestStartGameFailed(errno: Int, errMsg: String?)
            fun onGameShowAnnounceResultMongoliaStep(finishDisplayTimestamp: Long)
            fun onGameVoteStepTimeCountdown(maxMillis: Long, millis: Long)
            fun onGameAnnouncePartnerStep(partner: GuessDrawPlayersEntity, finishPublishPartner: Long, randomSeatNo: Int)
            /**
             * settlementUsers is a MutableList, so a handler can alter the list object it is
             * given.
             */
            fun onGameAnnounceOwnGameResultStep(
                selfSeatPlayStatus: GuessDrawPlayersEntity,
                settlementUsers: MutableList<GuessDrawUserEntity>,
                finishPublishResult: Long
            )
            fun onGameAnnounceScoresStep(players: Array<GuessDrawPlayersEntity>, finishPublishScore: Long)

            fun onGameShowFinishVoteTipStep(finishDisplayTimestamp: Long)

            /**
             * Has the same parameter list as IPresenter.openSettlementPage, including the nullable
             * tacitUsers and the reason code, so the step can be passed through unchanged.
             */
            fun onGameOpenSettlementPageStep(
                playId: String?,
                finishDisplayScore: Long,
                tacitUsers: java.util.ArrayList<TacitUsersEntity>?,
                user: java.util.ArrayList<GuessDrawFinishedUserEntity>,
                reason: Int
            )

            /**
             * The role comes as two separate strings, myReallyRole and myGameDisplayRole. subject
             * and myWord are nullable, and the word timing arrives as a start and finish pair of
             * Long millis.
             */
            fun onGameShowSubjectAndWordStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, wordStartTimeMillis: Long, wordFinishTimeMillis: Long)

            /**
             * subjects is a MutableList, and IView.onReceivedGuessDrawArtistChooseSubject takes a
             * read-only List, so the list can be passed on as it is.
             */
            fun onGameSelectSubjectStep(selfSeatNo: Int, seatNoOfPainter: Int, subjects: MutableList<GuessDrawSubjectsEntity>, seconds: Int)

            fun onGameSelectSubjectStepTimeCountdown(selfSeatNo: Int, seatNoOfPainter: Int, seconds: Int)

            /**
             * Besides the nullable seat status, carries the skippedCount and seatCount Ints and a
             * bare Int reason. Unlike the reason in onSelfStatusChanged, this one has no
             * annotation naming its values.
             */
            fun onGameStartReplayStep(selfSeatPlayStatus: GuessDrawPlayersEntity?, skippedCount: Int, seatCount: Int, checkShowExposeWhenStartReplay: Boolean, reason: Int)

            fun onGameShowVoteResultsStep()

            /**
             * partnerVotedUsers allows both a null array and null elements, but
             * IView.onReceivedGuessDrawShowResultWork takes Array<GuessDrawUserEntity>?. Null
             * entries must be dropped first, for example with filterNotNull().toTypedArray().
             */
            fun onGameShowPartnerAndPainterCompositionsStep(
                painterWord: GuessDrawWordEntity?,
                settlementUsers: MutableList<GuessDrawUserEntity>,
                partnerVotedUsers: Array<GuessDrawUserEntity?>?,
                isAnyAnswer: Boolean,
                finishDisplayPartnerAndPainter: Long
            )

            /**
             * Carries the full allPlayers array along with the local seat, both roles, subject and
             * word. onGameFinishDrawStep carries the same set without isSelfIdentityChanged.
             */
            fun onGameStartDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, isSelfIdentityChanged: Boolean, allPlayers: Array<GuessDrawPlayersEntity>)

            fun onRequestChooseSubjectSuccess()

            fun onRequestSubjectsSuccess(entity: List<GuessDrawSubjectsEntity>, painterSeatNo: Int)

            fun onGameFinishDrawStep(mySeatNo: Int, myReallyRole: String, myGameDisplayRole: String, subject: GuessDrawSubjectsEntity?, myWord: GuessDrawWordEntity?, allPlayers: Array<GuessDrawPlayersEntity>)

            fun showEnterNextRoundTips(reason: Int)

            fun onRequestPrepareFailed(errno: Int, errMsg: String?, isPrepare: Boolean)

            fun onOpenUserPanelDialog(tag: VoiceChatRoomMemberEntity)
            fun onReceivedShowGuessDrawTipState()

            fun showInviteRoomOnSeatTips()

            fun clearInviteRoomOnSeatTips()

            fun onPlayIdMismatched()

            /**
             * reason is marked with GuessDrawConfig.SelfStatusChangeReason, and both
             * seatPlayStatus and word may be null.
             */
            fun onSelfStatusChanged(@GuessDrawConfig.SelfStatusChangeReason reason: Int, reallyRole: String, gameDisplayRole: String, seatPlayStatus: GuessDrawPlayersEntity?, word: GuessDrawWordEntity?)

            fun onReceivedGuessDrawWorkLoadState(isShow: Boolean)

            /**
             * 同步当前阶段：自动开始或者游戏中
             * @param isAutoStart Boolean
             * @param isGaming Boolean
             */
            fun onReceivedGuessDrawStage(isAutoStart: Boolean, isGaming: Boolean)

            fun onReceivedSynchronization()
            fun onReceivedShowGuessDrawArtistNoticeState()
            fun onReceivedShowGuessDrawChooseSubjectOwnerState()
            fun onReceivedShowGuessDrawChooseSubjectOtherState()
            fun onReceivedShowGuessDrawReadyState()
            fun onReceivedShowGuessDrawSubjectState()

            fun onGameDismissCanvasStep(finishDisplayTimestamp: Long)
        }

        /**
         * Reports two independent on/off flags, one for effects and one for background music.
         */
        interface VoiceChatAudioSubscriber {
            fun onEffectStatusChanged(enabled: Boolean)
            fun onBgmStatusChanged(enabled: Boolean)
        }

        /**
         * onSelfOwnerStatusChanged reports the owner state and the prepared state in one call, so
         * a handler can refresh both together.
         */
        interface VoiceChatMemberSubscriber {
            /**
             * 当成员成为房主或者脱离房主
             *
             * @param isSelfOwner 是否成为房主
             * @param isSelfPrepared 自己是否已准备
             */
            fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean)

            /**
             * identity is an Int marked with VoiceChatRoomIdentity, while reason is an Int with no
             * annotation.
             */
            fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, reason: Int)

            fun onMemberPreparedChanged(preparedNum: Int)
            fun onMemberListChanged()
            /**
             * roomId and playId are nullable, while offlineSeatNo and roundNo are plain Ints, so
             * only the first two need a null check.
             */
            fun onSelfOfflineReconnectAllowed(roomId: String?, offlineSeatNo: Int, playId: String?, roundNo: Int)
            fun onSelfOfflineReconnectFailed(errno: Int, errMsg: String?)
        }


        interface VoiceChatGameBoxRoomSubscriber {
            fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean)
        }


        /**
         * IRequestEvaluateSubjectListener and IRequestVoteListener have the same shape but are
         * distinct types, so one cannot be passed where the other is expected.
         */
        interface IRequestEvaluateSubjectListener {
            fun onRequestResult(success: Boolean)
        }

        interface IRequestVoteListener {
            fun onRequestResult(success: Boolean)
        }
        /**
         * Success-only callback; likeSeatNo carries a seat number back to the caller.
         */
        interface IRequestEvaluationWorkCallback {
            fun onRequestSuccess(likeSeatNo: Int)
        }

        interface IPublishWordListener {
            fun onRequestSuccess()
        }

        /**
         * Returns a nullable play id, so callers must handle the case where no id is available.
         */
        fun provideCurrentPlayId(): String?

        fun requestRunDelayedTask(delayTime: Long, r: Runnable?)

        fun requestCancelDelayedTask(r: Runnable?)

        fun provideCurrentSeatCount(): Int

        fun provideCurrentRoundIndex(): Int

        fun provideCurrentIsGaming(): Boolean

    }


    /**
     * Abstract class extending MVPFrameContract.IPresenter<IView, IModel>, so an implementation
     * subclasses it once and is bound to this contract's view and model types. It declares
     * handlers for clicks, votes, paint settings, effects and the chat-room like and egg messages.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onSubjectClick(subjectId: Int)

        abstract fun currentIsPlayer(): Boolean

        /**
         * Takes the chat-room GuessDrawWorkLikeMessage. The view's matching hook,
         * onReceivedGuessDrawWorkLikeAnimationStart, takes a seat number and a BaseUserEntity.
         */
        abstract fun onReceivedChatRoomWorkLike(message: GuessDrawWorkLikeMessage)

        abstract fun onReceivedChatRoomWorkEgg(message: GuessDrawWorkEggMessage)

        abstract fun onGuessDrawChangeClick(painterSeatNo: Int)

        abstract fun onGuessDrawSubmit()

        abstract fun onStartOrPrepareClick()

        /**
         * 打开绘画大图进行预览
         */
        abstract fun onDrawnDetailClick(
            bitmaps: Array<StickyMutableLiveData<Bitmap?>?>,
            seatNo: Int = 1
        )

        abstract fun onSkipReviewClick()

        abstract fun openSettlementPage(
            playId: String?,
            finishDisplayScore: Long,
            tacitUsers: ArrayList<TacitUsersEntity>?,
            user: ArrayList<GuessDrawFinishedUserEntity>,
            reason: Int
        )

        /**
         * requestListener is the model's IRequestVoteListener type, the same as
         * IModel.requestVote's listener parameter, so it can be handed straight through.
         */
        abstract fun onGuessDrawVote(seatNoVoteTo: Int, requestListener: IModel.IRequestVoteListener)

        abstract fun isInAutoInvitePlayer(): Boolean

        /**
         * Same array type as onDrawnDetailClick, but seatNo has no default here, so callers must
         * always supply it.
         */
        abstract fun onGuessDrawVoteDrawnDetailClick(drawable: Array<StickyMutableLiveData<Bitmap?>?>, seatNo: Int)

        abstract fun onGuessDrawPaintColor(paintColorEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintColorEnum)

        abstract fun onGuessDrawPaintSize(paintSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintSizeEnum)

        abstract fun onGuessDrawEraserSize(eraserSizeEnum: VoiceChatRoomConfig.GuessDrawPaintStyleConfig.GuessDrawPaintEraserEnum)

        abstract fun checkReplayExpose()

        abstract fun hideInviteRoomOnSeatTips(close: Boolean)

        abstract fun onReceivedShareBitmapUri(uri: String?)

        /**
         * index is an Int marked with GuessDrawGameEffect. playEffect takes the same annotated
         * index plus a loop flag.
         */
        abstract fun stopEffect(@GuessDrawGameEffect index: Int)

        abstract fun onWorkEvaluateAnimationEnd(seatNo: Int)

        abstract fun onWorkEvaluateAnimationClear(seatNo: Int)

        abstract fun queryHasNotOpenVoteDialog(): Boolean

        /**
         * A call with no argument passes null, which IModel.requestPublishedWord accepts because
         * its listener parameter is nullable.
         */
        abstract fun onPublishedWord(requestListener: IModel.IPublishWordListener? = null)

        /**
         * edited defaults to 0 when omitted. IModel.requestIsEditedWork accepts Int?, so this
         * non-null value passes to it unchanged.
         */
        abstract fun requestIsEditedWork(edited: Int = 0)

        abstract fun onReplayDuration()

        /**
         * tips is non-null here, while IView.onReceivedAutoInviteTips accepts a nullable
         * MultiLanguageString.
         */
        abstract fun onReceivedShowChatRoomTips(
            tips: MultiLanguageString,
            displayTime: Long
        )

        abstract fun playEffect(@GuessDrawGameEffect index: Int, loop: Boolean)



    }

}
