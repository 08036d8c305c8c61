/*
 * Declares the MVP contract for the guess-word game in a voice-chat room. An abstract presenter
 * takes user taps and page-state changes. A model sends server requests and pushes results through
 * five subscriber interfaces: room, game, member, audio and request. A view receives onReceived
 * instructions. Each model subscribe method returns a Subscription handle. In this package the
 * game and audio handles detach by clearing the matching model field. Every request method returns
 * Unit, so failures, and the one change-subject success, arrive only through
 * GuessWordGameRequestSubscriber. Countdown values named with Millis are in milliseconds.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameEffect
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGamePageState
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameStage
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameSubjectChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity
import com.pelnoren.chunk.model.guess.GuessWordSubjectEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.GuessWordGameFinishedParam
import com.pelnoren.chunk.model.guess.param.GuessWordGameSubjectChangeParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundFinishParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundPreparingParam
import com.pelnoren.chunk.model.guess.param.GuessWordRoundStartParam
import com.pelnoren.chunk.model.guess.param.GuessWordSubjectChangeWithActorMismatchParam
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo

/**
 * description ： 语音厅猜歌游戏 mvp-contract
 */

interface GuessWordGameContract : MVPFrameContract {

    /**
     * The presenter base is bound through the generic arguments to this contract's IView and
     * IModel, so subclasses reach both with these exact types. processSeatClicked takes a nullable
     * member, which allows a seat with no one on it, plus a lock flag. Only
     * processPageChangedToWaiting and processPageChangedToNone receive bottomYInLayout; the
     * starting and gaming transitions take no layout value. playEffect expects an index from
     * GuessWordGameEffect and a loop flag. stopEffect takes a plain index, so callers pass the
     * same index they started.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 点击邀请
         */
        abstract fun onInviteClick()

        /**
         * 点击观看猜歌规则
         */
        abstract fun openVideoGuide()

        /**
         * 点击游戏说明
         */
        abstract fun openGameExplain()

        /**
         * 点击头像
         */
        abstract fun processActorAvatarClicked(actor: BaseUserEntity)

        /**
         * 点击座位
         */
        abstract fun processSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)

        /**
         * 点击换题
         */
        abstract fun changeSubject()

        /**
         * 点击开始或准备
         */
        abstract fun startOrPrepare()

        /**
         * 播放音效
         * @param effectIndex 音效位置 @see [GuessWordGameEffect]
         */
        abstract fun playEffect(@GuessWordGameEffect effectIndex: Int, loop: Boolean)

        /**
         * 停止播放音效
         * @param index 音效位置
         */
        abstract fun stopEffect(index: Int)

        /**
         * 自动重置游戏
         */
        abstract fun onReceivedGamePreparing()

        /**
         * im 状态变化
         */
        abstract fun processIMConnectStatusChanged(connected: Boolean)

        /**
         * 页面切换到等待开始状态
         * @param bottomYInLayout int 布局中底部的 y 坐标
         */
        abstract fun processPageChangedToWaiting(bottomYInLayout: Int)

        /**
         * 页面切换到开始流程
         */
        abstract fun processPageChangedToStarting()

        /**
         * 页面切换到游戏中状态
         */
        abstract fun processPageChangedToGaming()

        /**
         * 页面切换到空闲状态
         */
        abstract fun processPageChangedToNone(bottomYInLayout: Int)

        /**
         * 显示游戏规则 从头到尾
         */
        abstract fun showGameGuide()
    }

    /**
     * The model exposes one subscribe method per callback interface, each returning its own
     * Subscription. Request methods accept a nullable Context and report back only through the
     * subscribers. A voice-answer submission carries roomId, playId, subjectId, answerId and
     * isSubjectName. The matching failure callback echoes these same values, plus errno and
     * errMsg, so the receiver can tell which submission failed. Keyword and text submissions
     * follow the same pattern, with keywordId or textAnswerTime as the distinguishing value. The
     * onSelf callbacks on GuessWordGameSubscriber carry the same fields as these request methods,
     * plus an isWorkerThread flag.
     */
    interface IModel : MVPFrameContract.IModel {

        /**
         * 初始化
         */
        abstract fun init()
        /**
         * 预加载装扮
         */
        abstract fun preloadDressInfo(context: Context?, infos: MutableList<MemberPreloadDressInfo>?)

        /**
         * 提供一个游戏调控器
         */
        abstract fun provideConsole(): VoiceChatRoomConsole

        /***
         * 注册 UI 更新事件
         */
        abstract fun subscribeGame(subscriber: GuessWordGameSubscriber): Subscription

        /***
         * 注册麦位 UI 更新事件
         */
        abstract fun subscribeMember(subscriber: GuessWordGameMemberSubscriber): Subscription

        /***
         * 注册音频相关的
         */
        abstract fun subscribeAudio(subscriber: GuessWordGameAudioSubscriber): Subscription

        /***
         * 注册请求回调
         */
        abstract fun subscriberRequest(subscriber: GuessWordGameRequestSubscriber): Subscription

        /***
         * 注册房间信息相关
         */
        abstract fun subscribeRoom(subscriber: GuessWordGameRoomSubscriber): Subscription

        /**
         * 释放资源
         */
        abstract fun release()

        /**
         * 发起准备状态
         * @param isPrepare 是否是准备
         */
        abstract fun requestPrepare(context: Context?, isPrepare: Boolean)

        /**
         * 发起开始游戏
         */
        abstract fun requestStartGame(context: Context?)

        /**
         * 同步状态
         */
        abstract fun requestSyncStatus(context: Context?)

        /**
         * 跳过当前轮次
         */
        abstract fun requestSkipRound(context: Context?, reason: String)

        /**
         * 请求更换题目
         */
        abstract fun requestChangeSubject(context: Context?)

        /**
         * 上报服务器已经开口
         */
        abstract fun requestNotifyServerActingStarted(context: Context?, playId: String?)

        /**
         * 提交语音识别出的结果
         * @param roomId
         * @param playId 玩法id
         * @param subjectId 题目id
         * @param voiceRecognitionLanguage 语音识别时，选择的地区 @see [VoiceChatRoomConfig.VoiceRecognitionLanguage]
         * @param answerId 答案id
         * @param isSubjectName 是否是题目名称
         * @param isPinyinResult 是中文结果还是拼音结果
         * @param pinyinAnswer 拼音结果
         */
        abstract fun requestNotifyServerSaidAnswer(context: Context?, roomId: String?, playId: String?, subjectId: String?, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answerId: Int, isSubjectName: Boolean, isPinyinResult: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?)

        /**
         * 提交关键词
         * @param roomId
         * @param playId 玩法id
         * @param subjectId 题目id
         * @param keywordId 关键词id
         * @param isSubjectName 是否是题目名称
         */
        abstract fun requestNotifyServerSaidKeyword(context: Context?, roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean)

        /**
         * 上报文字识别结果
         * @param roomId
         * @param playId 玩法id
         * @param subjectId 题目id
         * @param textAnswerTime 文字答案的时间
         * @param textAnswerContent 文字识别出来答案文字
         */
        abstract fun requestNotifyServerTextedAnswer(context: Context?, roomId: String, playId: String, subjectId: String, textAnswerTime: Long, textAnswerContent: String, isPinyin: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?)

        /**
         * 发起延时任务
         */
        abstract fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)

        /**
         * 取消发起延时任务
         */
        abstract fun requestCancelDelayTask(runnable: Runnable?)

        /**
         * 房间信息相关回调
         */
        interface GuessWordGameRoomSubscriber {
            // Both the earlier and the current admin flag are passed, so a receiver can detect a
            // transition. For example, false then true means this user just gained admin rights,
            // while true then true means no change for this user.
            fun onAdminListChanged(preIsAdmin: Boolean, postIsAdmin: Boolean)
            // Carries no data, so it only signals a change; the current want-play info must be
            // read wherever it is held.
            fun onWantPlayInfoChanged()
        }

        /**
         * 游戏 UI 更新事件
         */
        interface GuessWordGameSubscriber {
            /**
             * 游戏开始，模型判断到了游戏状态变化
             * @param countdownTimeMillis 倒计时 millis
             */
            fun onGamePreparing(countdownTimeMillis: Long)

            /**
             * 游戏开始倒计时更新
             */
            fun onGameStartCountdownTimeUpdated(countdownTimeMillis: Long)

            /**
             * 游戏阶段变化事件
             */
            fun onGameStageChanged(@GuessWordGameStage stage: String)

            /**
             * 收到某个游戏流程超时的信息
             */
            fun onGameProcedureTimeout(isWorkerThread: Boolean)

            /**
             * 所有装扮信息刷新事件
             */
            fun onPreloadDressInfo(infos: MutableList<MemberPreloadDressInfo>?)

            /**
             * 整个游戏结束事件，
             * 当所有轮次都结束了之后的表现
             */
            fun onGameFinished(param: GuessWordGameFinishedParam)

            /**
             * 每轮游戏准备事件
             */
            fun onRoundPreparing(param: GuessWordRoundPreparingParam)

            /**
             * 每轮游戏开始事件
             */
            fun onRoundStarted(param: GuessWordRoundStartParam)

            /**
             * 每轮游戏结束事件
             */
            fun onRoundFinished(param: GuessWordRoundFinishParam)

            /**
             * 题目切换事件
             */
            fun onSubjectChanged(param: GuessWordGameSubjectChangeParam)

            /**
             * 题目切换，且表演者不匹配
             */
            fun onSubjectChangedWithActorMismatched(param: GuessWordSubjectChangeWithActorMismatchParam)

            /**
             * 每轮开始倒计时
             */
            fun onRoundStartCountdownTimeUpdated(param: GuessWordRoundPreparingParam, countdownTimeMillis: Long)

            /**
             * 题目切换事件后的倒计时
             */
            fun onSubjectFinishCountdownTimeUpdated(param: Any?, countdownTimeMillis: Long)

            /**
             * 整轮结束倒计时发生事件
             */
            fun onRoundFinishCountdownTimeUpdated(param: GuessWordRoundStartParam, countdownTimeMillis: Long)

            /**
             * 自己说话时，处理服务器识别结果上报
             */
            fun onSelfSaidAnswer(isWorkerThread: Boolean, roomId: String?, playId: String?, subjectId: String?, @VoiceChatRoomConfig.VoiceRecognitionLanguage voiceRecognitionLanguage: Int, answerId: Int, isSubjectName: Boolean, isPinyinResult: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?)

            /**
             * 自己提交关键词
             * @param isWorkerThread 当前线程是否是工作线程
             * @param roomId 房间号
             * @param playId 玩法id
             * @param subjectId 题目id
             * @param keywordId 关键词id
             */
            fun onSelfSaidKeyword(isWorkerThread: Boolean, roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean)

            /**
             * 自己提交文字识别结果
             */
            fun onSelfTextedAnswer(isWorkerThread: Boolean, roomId: String, playId: String, subjectId: String, textAnswerTime: Long, textAnswerContent: String, isPinyin: Boolean, pinyinAnswer: GuessSongSubjectAnswerEntity.PinyinAnswerEntity?)
        }

        /**
         * 麦位更新事件
         */
        interface GuessWordGameMemberSubscriber {
            /**
             * 玩家最新数据
             */
            fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, members: Array<VoiceChatRoomMemberEntity?>, @VoiceChatRoomSeatChangeReason seatChangedReason: IntArray?, lockSeats: List<Int>)

            /**
             * 是否是房主或准备状态变化消息
             */
            fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean)

            /**
             * 是否是身份发生变化 [VoiceChatRoomIdentity]
             */
            fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int)

            /**
             * 已经准备完成的人数变化
             */
            fun onPreparedMemberNumChanged(preparedMemberNum: Int)

            /**
             * 自己说话状态变化
             */
            fun onSelfSpeakingStatusChanged(speaking: Boolean)

            /**
             * 非自己的表演者在线状态变化事件
             */
            fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, userId: Int, @GuessWordMemberState state: Int)
        }

        /**
         * 音频相关回调
         */
        interface GuessWordGameAudioSubscriber {
            /**
             * 麦克风状态变化通知
             */
            fun onMicrophoneStatusChanged(enabled: Boolean)

            /**
             * 声音按钮开关监听
             */
            fun onEffectStatusChanged(enabled: Boolean)
        }

        /**
         * 请求结果回调
         */
        interface GuessWordGameRequestSubscriber {
            /**
             * 准备状态request回调
             */
            fun onRequestPrepareFailed(errno: Int, errMsg: String?, isPrepare: Boolean)

            /**
             * 开始游戏request回调
             */
            fun onRequestStartGameFailed(errno: Int, errMsg: String?)

            /**
             * 同步状态request回调
             */
            fun onRequestSyncStatusFailed(errno: Int, errMsg: String?)


            /**
             * 请求更换题目
             */
            fun onRequestChangeSubjectSuccess(remainTimes: Int)

            /**
             * 请求更换题目，失败回调
             */
            fun onRequestChangeSubjectFailed(errno: Int, errMsg: String?)

            /**
             * 提交语音识别出的结果失败
             * @param roomId
             * @param playId 玩法id
             * @param subjectId 题目id
             * @param answerId 答案id
             * @param isSubjectName 是否是题目名称
             * @param errno
             * @param errMsg
             */
            fun onRequestSaidAnswerFailed(roomId: String?, playId: String?, subjectId: String?, answerId: Int, isSubjectName: Boolean, errno: Int, errMsg: String?)

            /**
             * 提交关键词失败
             * @param roomId
             * @param playId 玩法id
             * @param subjectId 题目id
             * @param keywordId 关键词id
             */
            fun onRequestSaidKeywordFailed(roomId: String?, playId: String?, subjectId: String?, keywordId: Int, isSubjectName: Boolean, errno: Int, errMsg: String?)

            /**
             * 上报文字识别结果失败
             * @param roomId
             * @param playId 玩法id
             * @param subjectId 题目id
             * @param textAnswerTime 文字答案的时间
             * @param errno
             * @param errMsg
             */
            fun onRequestTextedAnswerFailed(roomId: String, playId: String, subjectId: String, textAnswerTime: Long, errno: Int, errMsg: String?)
        }
    }

    /**
     * The view is both the MVP view over a BaseHolder and an AbsVoiceChatRoomMemberAreaHolder, so
     * one object serves the game screen and the member area. Skip warnings come in pairs. A
     * WillSkip call with a remaining time is later countered by the matching WouldNotSkip call
     * after the IM connection or microphone recovers. The viewStopped flag on round finished,
     * subject answered and subject timeout lets the view know it is stopped when the event
     * arrives. In this package, the non-self actor status is sent as offline with the remaining
     * time on each tick, then offline with 0 when the countdown completes.
     */
    interface IView : MVPFrameContract.IView<BaseHolder>, AbsVoiceChatRoomMemberAreaHolder{

        /**
         * 邀请入口是否显示的状态变化
         */
        fun onReceivedShouldShowWantPlayInviteStateChanged(shouldShow: Boolean, wantPlayInfo: RoomWantPlayInfo?)

        /**
         * 通知 UI 展示游戏引导
         */
        fun onReceivedShowGuessWordGuideInstructions()

        /**
         * 无论在那个页面状态，状态变化都会收到，即 sync status
         * @param hasManagePermission 是否有管理权限
         * @param isSelfPrepared 自己是否已经准备
         * @param preparedMemberNumCanStartGame 已准备的人数是否足够开始游戏
         * @param allMemberPrepared 是否所有人都已准备
         */
        fun onReceivedSelfStatusChanged(hasManagePermission: Boolean, isSelfPrepared: Boolean, preparedMemberNumCanStartGame: Boolean, allMemberPrepared: Boolean)

        /**
         * 页面状态切换
         * @param doAnimation 是否执行过渡动画
         */
        fun onReceivedSwitchPageStateInstructions(@GuessWordGamePageState preState: Int, @GuessWordGamePageState state: Int, doAnimation: Boolean)

        /**
         * 处理猜歌游戏准备阶段的 params
         * @param countdownTimeMillis 服务器返回的 流程剩余时间
         */
        fun onReceivedGamePreparingParams(countdownTimeMillis: Long)

        /**
         * 非自己的表演者在线状态变化
         */
        fun onReceivedNotSelfActorOnlineStatusChanged(isOnline: Boolean, countdownTimeMillis: Long)

        /**
         * 切题成功
         * @param remainTimes 剩余次数
         */
        fun onReceivedChangeSubjectSuccess(remainTimes: Int)

        /**
         * 处理猜歌游戏每轮准备阶段的 params
         * @param countdownTimeMillis 服务器返回的 流程剩余时间
         * @param preRoundIsFinishedByNoVoice 上一轮是否是被：无人发言 skip 掉的
         * @param preRoundActor 上一轮的表演者
         */
        fun onReceivedRoundPreparingParams(actor: BaseUserEntity, countdownTimeMillis: Long, preRoundIsFinishedByNoVoice: Boolean, preRoundActor: BaseUserEntity?)

        /**
         * 处理猜歌游戏每轮开始阶段的 params
         * @param subject 题目
         * @param subjectFinishCountdownTimeMillis 题目剩余时间
         * @param subjectDurationTimeMillis 题目时长
         */
        fun onReceivedRoundGamingParams(doAnim: Boolean, actor: BaseUserEntity, actorEffect: DressInfo?, showDressInfo: Boolean, pendantUrl: String?,
                                        isSelfActor: Boolean, roundFinishCountdownTimeMillis: Long,
                                        subject: GuessWordGameSubjectDetailEntity, subjectFinishCountdownTimeMillis: Long, subjectDurationTimeMillis: Long)

        /**
         * 处理猜歌游戏每轮结束
         * @param lastSubject 本轮最后的题目
         */
        fun onReceivedRoundFinished(viewStopped: Boolean, lastSubject: GuessWordGameSubjectDetailEntity)

        /**
         * 处理游戏结束拉取的 params
         */
        fun onReceivedGameFinished()

        /**
         * 自己的身份变化
         * @param identity [VoiceChatRoomIdentity] 当前自己在房间中的角色
         */
        fun onReceivedSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int)

        /**
         * 表演过程中自己说话的检测结果
         * @param hasAudio 是否检测到声音
         */
        fun onReceivedSelfSpeakingCheckResultDuringActing(hasAudio: Boolean)

        /**
         * 自己已经没有剩余『切题』次数了，故 UI 需要展示无机会的样式
         */
        fun onReceivedSelfRoundChangeSubjectChanceNoMore()

        /**
         * 自己 im 网络断开，本轮即将被跳过，需要提醒一下用户
         */
        fun onReceivedSelfRoundWillSkipBecauseIMDisconnected(remainTimeMillis: Long)

        /**
         * im 重新连接，本轮不再被跳过
         */
        fun onReceivedSelfRoundWouldNotSkipBecauseIMReconnected()

        /**
         * 麦克风已打开，本轮不再被跳过
         */
        fun onReceivedSelfRoundWouldNotSkipBecauseMicrophoneOpened()

        /**
         * 自己麦克风尚未打开时，本轮即将被跳过
         * @param remainTimeMillis 距离跳过的剩余时间
         */
        fun onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(remainTimeMillis: Long)

        /**
         * 有玩家答对了题目
         * @param isSelfPlayer 自己是否是玩家
         * @param isSelfActor 自己是否是本轮表演者
         * @param preSubject 上一道题目 mayBeNull
         * @param answerer 答案提交者
         * @param answererScoreOffset 本次答对者的得分
         * @param actorScoreOffset 本次表演者的得分
         * @param isSelfAnswered 是否是自己答对的
         * @param isTextAnswer 是否是文字答案
         */
        fun onReceivedSubjectAnswered(viewStopped: Boolean, isSelfPlayer: Boolean,
                                      isSelfActor: Boolean, preSubject: GuessWordSubjectEntity,
                                      answerer: VoiceChatRoomMemberEntity, answererScoreOffset: Int,
                                      actorScoreOffset: Int, isSelfAnswered: Boolean, isTextAnswer: Boolean)

        /**
         * 题目切换
         * @param subject 新题目
         * @param preSubject 上一道题目
         * @param subjectChangeReason 题目切换原因
         */
        fun onReceivedSubjectChanged(isSelfActor: Boolean, subject: GuessWordGameSubjectDetailEntity,
                                     subjectCountdownTimeMillis: Long, subjectDurationTimeMillis: Long,
                                     preSubject: GuessWordSubjectEntity?,
                                     @GuessWordGameSubjectChangeReason subjectChangeReason: Int)

        /**
         * 处理时间到了，但没人回答的情况
         */
        fun onReceivedSubjectTimeout(viewStopped: Boolean, preSubject: GuessWordSubjectEntity)
    }
}
