/*
 * Defines the MVP contract for the guess-song topic area of a voice chat room. The model side
 * pushes game, room, member and audio events to four subscriber interfaces, and each subscribe
 * overload returns a Subscription handle; this package holds handles for the game and audio ones.
 * IPresenter is typed over IView and IModel. Many IView callbacks share names with
 * VoiceChatGuessSongSubscriber ones but take plain values instead of the model's param objects.
 * Delayed work passes through the model's run, post and cancel task methods as Runnables.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.annotation.GuessSongGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomMicPermissionEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomRoleReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStartParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongRoundStopParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectChangedParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSyncParam
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity
import com.pelnoren.chunk.model.guess.song.GuessSongQuestionerEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo

interface GuessSongTopicContract {

    /**
     * Rendering side, typed on BaseHolder. Every method returns Unit, so it only receives state
     * and never answers back.
     */
    interface IView: MVPFrameContract.IView<BaseHolder>{
        fun onReceivedShowAllReadyEffect(isAdmin: Boolean)
        fun onReceivedShowGuessSongScenesState(redStyle:String?, blueStyle:String?)
        /**
         * Both seat numbers default to -1, so a call that names no seat passes -1 for each.
         */
        fun onReceivedShowChooseStyleTip(seatNo1: Int = -1, seatNo2: Int = -1)
        /**
         * role is a plain Int limited by the VoiceChatRoomRoleReason annotation. needAnima
         * defaults to true, so a caller must pass false explicitly to turn it off.
         */
        fun onReceivedUpdateStyleState(isAutoStartGame: Boolean, entity: GuessSongStyleChooseEntity?, @VoiceChatRoomRoleReason role: Int, needAnima: Boolean = true)
        fun onReceivedShowGuessSongReadyState(isAutoStartGame: Boolean)
        fun onReceivedShowGuessSongGamingState()
        fun onReceivedShowTopicsProgress(index: Int, total: Int)
        fun onReceivedResetProgress()
        fun onReceivedStopProgressRedAnima()
        fun onReceivedStopProgressBlueAnima()
        fun onReceivedStopProgressAllAnima()
        /**
         * isTimeOut defaults to true here and on the red counterpart, so a bare call always passes
         * true.
         */
        fun onReceiveBlueAnswerState(isTimeOut: Boolean = true)
        fun onReceiveRedAnswerState(isTimeOut: Boolean = true)
        fun onReceivedNewTopic()
        fun onReceivedNewTopicAnswerSuccess()
        fun onReceivedShowTopicTip(msg: Array<GuessSongSubjectTipEntity>?)
        fun onReceivedShowSongHideRobotTip(needAnima: Boolean = true)
        fun onReceivedShowTextAnswer()
        fun onReceivedHideSongNameAndCountdown()
        fun onReceivedShowSongNameAndCountdown(countDown: Long)
        fun onReceivedHideTextAnswer()
        fun onReceivedNewTopicHide()
        fun onReceivedShowEmoji(urls: List<String>?)
        fun onReceivedShowMVShot(url: String?)
        fun onReceivedShowLyrics(lyrics: String?)
        fun onReceivedPlayWillPreparedSoundEffects()
        fun onReceivedShowIntoMicHint(intoMicHintSeatIndex: Int)
        fun onReceivedDismissIntoMicHint()
        fun onReceivedInGuessSongResult()
        fun onReceivedAnswerResultHide()
        /**
         * The model-side version takes one GuessSongSubjectResultParam; this one takes the result
         * already split into fields. It also takes isCollected, which IModel.provideIsCollect can
         * compute from the same beatIds.
         */
        fun onReceivedAnswerResultInstructions(urls: List<String>?, isCorrectAnswer: Boolean, answers: Array<MultiLanguageString>?, style: MultiLanguageString?, questionerEntity: GuessSongQuestionerEntity?, beatIds: IntArray?, isCollected: Boolean)
        /**
         * The model-side warning also carries index, total and a time in milliseconds, which this
         * signature has no place for.
         */
        fun onReceivedCategoryWarning(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String)
        fun onReceivedPageStateInstructions(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String)
        fun onReceivedStopSoundEffects()
        fun onReceivedShowDefaultState(isAutoStartGame: Boolean)
        fun onReceivedMicPermissionChanged(permission: VoiceRoomMicPermissionEnum)
        fun onReceivedSkipCurrentCategoryBtnVisibility(visibility: Boolean = true)
        fun onReceivedSkipCurrentCategoryProgress(index: Int, total: Int)
        fun onReceivedSkipCurrentCategoryBtnAsh(isAsh: Boolean = true)
        fun onReceivedRemoveGamingHolder()
        fun onReceivedEndOfRound()
        fun onReceivedShowWaitingStart()
        fun onReceivedHideTopicTip()
        fun onReceivedShowGrabTip(isBlue: Boolean)
        fun onReceivedHideTopicsProgress()
        fun onReceivedNoPrepareLeaveMicCountDownSeconds(seconds: Int)
        fun onReceivedMicOffPromptStatusChanged(speaking: Boolean)
        /**
         * These four team-state calls each take doAnimation with no default, so every caller
         * chooses it explicitly.
         */
        fun onReceivedTeamScoreUpdated(blueTeamScore: Int, redTeamScore: Int, doAnimation: Boolean)
        fun onReceivedTeamAheadStateUpdated(blueTeamAhead: Boolean, redTeamAhead: Boolean, doAnimation: Boolean)
        fun onReceivedTeamContinuouslyAnsweredStateUpdate(blueTeamContinuouslyAnswered: GuessSongContinuousEntity?, redTeamContinuouslyAnswered: GuessSongContinuousEntity?, doAnimation: Boolean)
        fun onReceivedTeamBurningStateUpdated(blueTeamBurning: Boolean, redTeamBurning: Boolean, doAnimation: Boolean)
        fun onReceivedOpenPkProgressAnimation(delayTime: Long)
        fun onReceivedOpenPkProgressNoAnimation()
        fun onReceivedCollectedSuccess()
        /**
         * wantPlayInfo is nullable here and in the gaming variant, so a show flag can arrive
         * without any info.
         */
        fun onReceivedShouldShowWantPlayInviteStateChangedForReady(readyShouldShow:Boolean,wantPlayInfo: RoomWantPlayInfo?)
        fun onReceivedShouldShowWantPlayInviteStateChangedForGaming(gamingShouldShow:Boolean, wantPlayInfo: RoomWantPlayInfo?)
    }

    /**
     * Data and command side. request* methods take a nullable Context, ids or Runnables, provide*
     * methods answer synchronously, and the subscribe overloads register listeners.
     */
    interface IModel: MVPFrameContract.IModel{
        /**
         * subscribe has four overloads, and Kotlin chooses among them by the argument's static
         * type. An object that implements several subscriber interfaces must therefore be typed or
         * cast to pick one, or the call will not compile.
         */
        fun subscribe(subscriber: VoiceChatGuessSongSubscriber):Subscription
        fun requestCollectBeats(context: Context?, beatIds: IntArray?)
        fun requestSkipCurrentCategory(context: Context?, playId: String?, subjectId: Int?)
        fun provideCurrentSeatPermission(): VoiceRoomMicPermissionEnum?
        fun provideMyIsCloseMic(userId: Int): Boolean
        fun provideLeadersSeatNo(): IntArray?
        fun provideIsCollect(beatIds: IntArray?): Boolean
        fun provideWinningTeam(isBlue: Boolean): List<String>?
        fun requestRunDelayedTask(delayTime: Long, r: Runnable?)
        fun silenceRequestChangeIdentityToWatcher(context: Context?, reason: String)
        fun requestPostDelayTask(r: Runnable?, delayTimeMilliseconds: Long)
        /**
         * Has the same signature as requestCancelDelayTask further down; both accept a null
         * Runnable.
         */
        fun requestCancelDelayedTask(r: Runnable?)
        fun subscribe(subscriber: VoiceChatGuessSongRoomSubscriber): Subscription
        fun subscribe(subscriber: VoiceChatMemberSubscriber): Subscription
        fun provideGuessSongStyleChooseEntity(): GuessSongStyleChooseEntity?
        fun provideIsIdleNoLockSeat(): Boolean
        /**
         * This run and cancel pair takes no Runnable, so the work it runs is chosen inside the
         * model, not by the caller.
         */
        fun requestWillPreparedRunDelayedTask(delayTime: Long)
        fun requestWillPreparedCancelDelayedTask()
        fun subscribe(subscriber: VoiceChatGuessSongAudioSubscriber): Subscription
        /**
         * This provider's return type is non-null, unlike the other provide* methods that return
         * objects or arrays.
         */
        fun provideConsole(): VoiceChatRoomConsole
        /**
         * The annotation marks the returned Int as a VoiceChatRoomRoleReason value, the same kind
         * IView.onReceivedUpdateStyleState expects for role.
         */
        @VoiceChatRoomRoleReason
        fun provideMemberRole(userId: Int): Int
        fun provideMemberMedal(userId: Int): SimpleMedalWallEntity?
        fun requestCancelDelayTask(r: Runnable?)

        /**
         * Game-event listener. Most callbacks take nullable param objects, so receivers must
         * handle null payloads.
         */
        interface VoiceChatGuessSongSubscriber{
            fun onReceivedSubjectChange(param: GuessSongSubjectChangedParam?)
            fun onReceivedSubjectStart(param: GuessSongRoundStartParam?)
            fun onReceivedAnswerStart(param: GuessSongSubjectAnswerParam?)
            fun onReceivedAnswerResultHide()
            fun onReceivedAnswerResultInstructions(param: GuessSongSubjectResultParam?)
            // Carries index and total alongside the reason, the same pair that
            // onReceivedSkipCurrentCategoryProgress delivers.
            fun onReceivedCategoryWarning(@VoiceChatRoomConfig.GuessSong.CategoryReason categoryReason: String, index: Int, total: Int, alamShowLeftTimeMs: Long)
            fun onReceivedSkipCurrentCategoryProgress(index: Int, total: Int)
            fun onReceivedSkipCurrentCategorySuccess()
            fun onReceivedShowGuessSongScenesState(alertTime: Long, style: GuessSongStyleChooseEntity? )
            fun onReceivedShowDefaultState(isFromResult:Boolean)
            fun onReceivedEndOfRound(param: GuessSongRoundStopParam?)
            fun onReceivedGameOver()
            // needAnima defaults to true, as in the IView counterpart.
            fun onReceivedUpdateStyleState(entity: GuessSongStyleChooseEntity?, needAnima: Boolean = true)
            fun onReceivedShowGuessSongReadyState()
            fun onReceivedShowGuessSongGamingState()
            fun onReceivedShowTopicTip(msg: Array<GuessSongSubjectTipEntity>?)
            fun onReceivedShowSongNameAndCountdown(countDown: Long)
            fun onReceivedHideSongNameAndCountdown()
            fun onReceivedHideRobotTip()
            fun onReceivedPkScoreSituation(param: GuessSongSyncParam?)
            fun onReceivedPlayWillPreparedSoundEffects()
            fun onReceivedShowWaitingStart()
            fun onReceivedShowAllReadyEffect()
            fun onReceivedShowChooseStyleTip(seatNo1: Int = -1, seatNo2: Int = -1)
            fun onReceivedCollectedSuccess()
            // errMsg is nullable, so receivers cannot rely on text being present on failure.
            fun onReceivedCollectedFailed(errno: Int, errMsg: String?)
            // msg and button are Ints, not text.
            fun onReceivedShowSingleDialog(msg: Int, button: Int)
        }

        interface VoiceChatGuessSongRoomSubscriber{
            /**
             * Receives both the previous and the new admin flag, so a listener can react to the
             * change without storing the last value.
             */
            fun onSelfAdminStateChanged(preIsAdmin:Boolean,postIsAdmin:Boolean)
            fun onFirstSyncFinished()
            fun onWantPlayInfoChanged()
            fun onGuessSongAnswerStage()
            fun onMicPermissionChanged(permission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum)
        }

        interface VoiceChatMemberSubscriber{
            fun onReceivedGuessSongSubjectAnswerCorrect(user: VoiceChatRoomMemberEntity)
            fun onSelfOwnerStatusChanged(isSelfOwner:Boolean,isSelfPrepared:Boolean,isLeader:Boolean)
            /**
             * members is an Array<out ...?>: entries may be null and the listener can only read
             * from it. seatChangeReason itself may be null.
             */
            fun onMemberListChanged(members:Array<out VoiceChatRoomMemberEntity?>, seatChangeReason: IntArray?)
            fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int)
            fun onSilenceChangeIdentityToWatcherSucceed(reason: String)
        }

        /**
         * The only subscriber with a single callback. AudioSubscription clears its registration.
         */
        interface VoiceChatGuessSongAudioSubscriber{
            fun onEffectStatusChanged(enabled:Boolean)
        }

        fun init()
        fun release()
    }

    /**
     * Extends MVPFrameContract.IPresenter<IView, IModel> through a constructor call, so it has to
     * be a class. Every member it declares is abstract.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>(){
        abstract fun onMemberAreaCreated()
        /**
         * isFromResult defaults to false but delayTimeMillis has no default. Because the defaulted
         * parameter comes first, a caller passing only the delay must name it, as in
         * startWillPrepared(delayTimeMillis = 500).
         */
        abstract fun startWillPrepared(isFromResult: Boolean = false,delayTimeMillis:Long)
        abstract fun skipCurrentCategory()
        /**
         * index is limited by GuessSongGameEffect, while stopEffect's index carries no such
         * annotation.
         */
        abstract fun playEffect(@GuessSongGameEffect index: Int, loop: Boolean)
        abstract fun stopEffect(index: Int)
        abstract fun onReceivedSelfSpeakingStatusChanged(speaking: Boolean)
        abstract fun nonCaptainRedClickToast()
        abstract fun nonCaptainBlueClickToast()
        abstract fun onCollectClick(beatIds: IntArray?)
        abstract fun hideShowAnime()
        abstract fun isShowAnime():Boolean
        abstract fun processFadeInAnimationFinished()
        abstract fun showAutoStartGameCanNotSelectStyleHint()
        /**
         * Returns a plain Int with no VoiceChatRoomRoleReason annotation, unlike
         * IModel.provideMemberRole.
         */
        abstract fun myRoleReason(): Int
        abstract fun detach()
    }
}
