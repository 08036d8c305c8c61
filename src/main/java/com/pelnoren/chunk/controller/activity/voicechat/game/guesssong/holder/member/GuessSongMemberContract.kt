/*
 * Defines the MVP contract for the guess-song member area: an abstract presenter typed over the
 * view and model below, a view that is also the room's member-area holder, and a model with
 * request methods and two subscriber interfaces. The model's events reach whoever registers
 * through subscribeMember or subscribeRoom, and user actions go back as the model's request calls.
 * Both subscribe methods return a nullable Subscription, so callers must handle getting no handle
 * back. The model's init and release, and the presenter's detach, are the setup and teardown
 * points.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member

import android.content.Context
import android.util.SparseArray
import android.view.View

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.hint.HintAction
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.GuessSongGrabUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectAnswerParam
import com.pelnoren.chunk.model.guess.param.song.GuessSongSubjectResultParam
import com.pelnoren.chunk.model.guess.song.GuessSongScoreStatisticEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSeatEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectAnswerEntity
import com.pelnoren.chunk.model.room.BaseUserEntity

import org.json.JSONArray

interface GuessSongMemberContract {
    /**
     * A concrete presenter inherits the framework's presenter base and must implement every
     * abstract method here. The isShow* queries take no arguments, so the state they report has to
     * live inside the presenter. hideShowAnime takes no arguments and returns nothing.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * 数据销毁
         */
        abstract fun detach()

        /**
         * 关注用户
         * @param userEntity
         */
        abstract fun followUser(userEntity: BaseUserEntity, reasonType: String?)

        /**
         * 处理麦位被点击
         * @param seatIndex
         * @param member
         * @param lockSeat 是否锁麦
         */
        abstract fun processSeatClicked(
            seatIndex: Int,
            member: VoiceChatRoomMemberEntity?,
            lockSeat: Boolean
        )

        /**
         * 是否显示拨动提示
         */
        abstract fun isShowFinger(): Boolean

        /**
         * 是否显示上麦提示
         */
        abstract fun isShowOnMic(): Boolean

        /**
         * 是否显示广播动画
         */
        abstract fun isShowAnime(): Boolean

        /**
         * 隐藏广播动画
         */
        abstract fun hideShowAnime()
    }


    /**
     * An implementation must satisfy AbsVoiceChatRoomMemberAreaHolder as well as the MVP view
     * bound to BaseHolder. It therefore carries the room member-area methods alongside the
     * guess-song callbacks declared here.
     */
    interface IView : MVPFrameContract.IView<BaseHolder>, AbsVoiceChatRoomMemberAreaHolder {
        /**
         * 发送答案时更新的倒计时 - 开始展示倒计时
         * @param maxTime 倒计时最大值，此值一般应固定，用于计算进度
         * @param time 当前倒计时时间
         */
        fun onSubjectAnswerCountdownTimeUpdated(maxTime: Long, time: Long)

        /**
         * 题目类型已经发生了变化，需要更新输入框类型
         */
        fun onSubjectAnswerSubjectChanged()

        /**
         * 收到游戏阶段变化通知
         * @param stage 游戏阶段
         * @param isAutoStart 游戏是否已在自动开始阶段，此值影响按钮实际点击方式
         */
        fun onGameStage(isAutoStart: Boolean, stage: String)

        /**
         * 开始抢答时，游戏已进入答题阶段。
         */
        fun onSubjectAnswerResultsAnswerStart(user: GuessSongGrabUserEntity?)

        /**
         * 本次抢答结束，展示比分
         */
        fun onSubjectAnswerScores()

        /**
         * 本次抢答结束，展示比分
         */
        fun onSubjectAnswerResultsChangeScores(users: SparseArray<GuessSongScoreStatisticEntity>)

        /**
         * 关闭气泡提示
         */
        fun dismissGuessSongPopupHint()

        /**
         * There are no arguments, so the side whose answer starts is chosen by which of the red or
         * blue methods is called, not by a parameter.
         */
        fun onReceivedMemberAnswerStartRed()

        fun onReceivedMemberAnswerStartBlue()

        /**
         * 收到正确答题信号，显示正确答案
         */
        fun onReceivedGuessSongSubjectAnswerCorrect(
            member: VoiceChatRoomMemberEntity?,
            answer: String
        )

        /**
         * 用户中途逃跑
         * @param errMsg 提示文案
         */
        fun onReceivedGuessSongEscapeMidway(errMsg: String?)

        /**
         * This takes a nullable Runnable instead of the room id, seat number and play id that the
         * model's onSelfOfflineReconnectAllowed delivers. Implementations must therefore tolerate
         * a null action.
         */
        fun onReceivedSelfOfflineReconnectAllowed(action: Runnable?)
        fun onReceivedManagePermissionChanged(hasManagePermission: Boolean)
        /**
         * The identity is an Int restricted by the VoiceChatRoomIdentity annotation. The model's
         * onSelfIdentityChanged, by contrast, passes a plain Int without that annotation.
         */
        fun onReceivedIdentityChanged(@VoiceChatRoomIdentity identity: Int)
        /**
         * The return value is nullable, so callers must handle getting no dialog back. The three
         * Int arguments share one type, so swapping them still compiles; keep their order.
         */
        fun onReceivedOpenDialog(
            text: Int,
            str: Int,
            strHint: HintAction,
            cancel: Int,
            cancelHint: HintAction
        ): DialogHint?

        /**
         * 抢题倒计时更新
         */
        fun onSubjectGrabCountdownTimeUpdated(songquizCountdown3: Int)

        /**
         * 隐藏可抢选手的麦位标色，进入答题阶段。
         */
        fun onSubjectHideHighlightSlices()

        /**
         * 是否应该显示输入法语音识别提示
         */
        fun onReceivedShouldShowVoiceRecognitionHint(shouldShowVoiceRecognitionHint: Boolean)
        /**
         * randomGrabUsers may be null, so the view must cope with receiving only the remaining
         * time and no seats.
         */
        fun onReceivedGuessSongSeizeUsers(
            randomGrabUsers: Array<GuessSongSeatEntity>?,
            leftShowTimeMs: Long
        )

        /**
         * This has the same name as GuessSongMemberAreaHolderListener.grabStartPlay but is
         * declared separately, so the view and the listener each need their own implementation.
         */
        fun grabStartPlay()
        /**
         * The value is an Int count of seconds, the same shape the model reports through
         * onGameAutoStartRemainTimeUpdated.
         */
        fun onReceivedStateAutoStart(remainSeconds: Int)
        /**
         * Each state-change method hands the view a listener to attach, so the caller owns what
         * the button does. Only this variant also carries a Boolean, of the kind the model's
         * provideStartGameAvailable returns.
         */
        fun onReceivedStateChangeBeginGame(
            isStartGameAvailable: Boolean,
            onBaseClickListener: View.OnClickListener
        )

        fun onReceivedStateChangeCancelGame(onBaseClickListener: View.OnClickListener)
        fun onReceivedStateChangePreparedGame(onBaseClickListener: View.OnClickListener)
        fun onReceivedStateGrabHide()
        /**
         * This method takes an OnTouchListener rather than a click listener, so the grab control
         * receives raw touch events instead of completed clicks.
         */
        fun onReceivedStateGrabStart(touch: View.OnTouchListener)
        fun onReceivedStateGrabPlayGif()
        /**
         * The parameter is the same BaseUserEntity type that the presenter's followUser accepts.
         */
        fun onRefreshFollowBtnStatus(userEntity: BaseUserEntity)
    }

    /**
     * Every request method returns Unit, so no outcome comes back directly. The member subscriber
     * declares matching callbacks for results: onRequestStartGameSuccess and
     * onRequestStartGameFailed, onRequestPrepareFailed, onRequestGrabStartFailed and
     * onSelfOfflineReconnectFailed. Most requests take a nullable Context as their first argument.
     */
    interface IModel : MVPFrameContract.IModel {
        /**
         * This interface holds the game and member events that the model can push. An object
         * registered through subscribeMember must implement all of them, since none has a default
         * body.
         */
        interface ChatRoomMemberSubscriber {
            /**
             * 游戏结束
             */
            fun onGameOver(param: GuessSongGameOverParam)

            /**
             * 收到成员发送答案的通知
             * @param answererId 答题者Id
             * @param textAnswerTime 答题时间
             * @param isPinyin 是否拼音答题
             * @param textAnswerContent 答题内容
             */
            fun onChatAnswerPreNotify(
                answererId: Int,
                textAnswerTime: Long,
                isPinyin: Boolean,
                textAnswerContent: JSONArray?
            )

            /**
             * 发送答案时更新的倒计时 - 开始展示倒计时
             * @param maxTime 倒计时最大值，此值一般应固定，用于计算进度
             * @param time 当前倒计时时间
             */
            fun onSubjectAnswerCountdownTimeUpdated(maxTime: Long, time: Long)

            /**
             * 发送答案时更新的倒计时 - 结束展示倒计时
             */
            fun onSubjectAnswerCountdownTimeUpdatedEnd()

            /**
             * 题目类型已经发生了变化，需要更新输入框类型
             */
            fun onSubjectAnswerSubjectChanged()

            /**
             * 抢题请求失败
             */
            fun onRequestGrabStartFailed()

            fun onGameSnatchEnd()

            /**
             * 收到游戏阶段变化通知
             * @param stage 游戏阶段
             * @param isAutoStart 游戏是否已在自动开始阶段，此值影响按钮实际点击方式
             */
            fun onGameStage(isAutoStart: Boolean, stage: String)


            /**
             * 收到玩法变化通知
             */
            fun onPlayModeChanged()

            /**
             * 本地是否是麦主
             */
            fun onSelfOwnerStatusChanged(
                selfOwner: Boolean,
                selfPrepared: Boolean,
                leader: Boolean,
                isIdentityChanged: Boolean
            )

            /**
             * 收到本地话筒状态变化通知
             */
            fun onSelfSpeakingStatusChanged(speaking: Boolean)

            /**
             * 收到准备人数变化的通知
             * @param stage 游戏阶段
             * @param preparedMemberNum 准备人数
             */
            fun onPreparedMemberCountChanged(stage: String, preparedMemberNum: Int)

            /**
             * 准备游戏失败通知
             */
            fun onRequestPrepareFailed(errno: Int, errMsg: String?, prepare: Boolean)

            /**
             * 收到正确答题信号
             */
            fun onReceivedGuessSongSubjectAnswerCorrect(
                member: VoiceChatRoomMemberEntity?,
                message: GuessSongRoomAnswerMessage?
            )

            /**
             * 收到修改身份通知
             */
            fun onSelfIdentityChanged(identity: Int, init: Boolean)

            /**
             * 收到掉线重连通知
             */
            fun onSelfOfflineReconnectAllowed(
                roomId: String?,
                offlineSeatNo: Int,
                playId: String?
            )

            /**
             * Like the start-game and prepare failure callbacks, this carries an Int errno and a
             * nullable message.
             */
            fun onSelfOfflineReconnectFailed(errno: Int, errMsg: String?)
            fun onGameAutoStartRemainTimeUpdated(remainSeconds: Int)
            /**
             * This receives the whole GuessSongSubjectAnswerParam. The view's nearest callback,
             * onSubjectAnswerResultsAnswerStart, takes a nullable GuessSongGrabUserEntity instead,
             * so the two cannot be wired directly.
             */
            fun onSubjectAnswerStart(param: GuessSongSubjectAnswerParam)
            /**
             * roomId and playId arrive nullable, but requestSelfAnswered requires non-null
             * Strings, so null-check them before forwarding. The text-answer list may be null
             * while the pinyin list may not. requestSelfAnswered takes answers as a String and
             * JSONArrays rather than these entity lists, so a conversion is needed between them.
             */
            fun onSubjectAnswered(
                isWorkerThread: Boolean,
                roomId: String?,
                playId: String?,
                seatNo: Int,
                subjectId: Int,
                @VoiceChatRoomConfig.VoiceRecognitionLanguage
                voiceRecognitionLanguage: Int,
                answeredTextAnswers: java.util.ArrayList<GuessSongSubjectAnswerEntity.TextAnswerEntity>?,
                answeredPinyinAnswers: java.util.ArrayList<GuessSongSubjectAnswerEntity.PinyinAnswerEntity>,
                textAnswerTimeMs: Long,
                inputText: String?,
                strategy: String?
            )

            /**
             * The countdown is an Int, the same type as the view's
             * onSubjectGrabCountdownTimeUpdated parameter.
             */
            fun onSubjectGrabCountdownTimeUpdated(countdown: Int)
            /**
             * The members array may contain null entries. seatChangeReason is optional and, when
             * present, holds VoiceChatRoomSeatChangeReason values. The three leading Booleans
             * repeat the flags that onSelfOwnerStatusChanged carries.
             */
            fun onMemberListChanged(
                isSelfOwner: Boolean, isSelfPrepared: Boolean,
                isLeader: Boolean,
                members: Array<VoiceChatRoomMemberEntity?>,
                @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?,
                lockSeats: List<Int>
            )

            fun onGamePreparing()
            /**
             * The result parameter is nullable, so an implementation has to handle a null update.
             */
            fun onSubjectAnswerResultsChanged(guessSongSubjectResultParam: GuessSongSubjectResultParam?)
            fun onSubjectGrabStart()
            fun onRequestStartGameSuccess()
            /**
             * Success carries no data, while failure carries an errno and a nullable message.
             */
            fun onRequestStartGameFailed(errno: Int, errMsg: String?)
            /**
             * state is an Int restricted by GuessWordMemberState and applies to the user given by
             * userId.
             */
            fun onNotSelfActorOnlineStatusChanged(
                userId: Int,
                @GuessWordMemberState state: Int
            )
        }

        /**
         * This is a separate, smaller subscriber registered through subscribeRoom. It lets a class
         * follow answering and admin changes without implementing the whole member subscriber.
         */
        interface GuessSongMemberModelRoomSubscriber {
            /**
             * 收到自身是否正在答题状态的变化通知
             */
            fun onSelfAnsweringStatusUpdated(selfAnswering: Boolean)

            /**
             * Both the previous and the new admin flag are passed, so an implementation can act
             * only on real transitions, such as false to true, and ignore calls where the two are
             * equal.
             */
            fun onSelfAdminStateChanged(preIsAdmin: Boolean, postIsAdmin: Boolean)
        }

        /**
         * 初始化
         */
        fun init()

        /**
         * 获取是否可开始游戏
         */
        fun provideStartGameAvailable(): Boolean

        /**
         * 获取谈层管理实例
         */
        fun provideConsole(): VoiceChatRoomConsole

        /**
         * 开始游戏
         */
        fun requestStartGame(activity: Context?)

        /**
         * 准备游戏
         */
        fun requestPrepare(activity: Context?, isPrepare: Boolean)

        /**
         * 抢题
         */
        fun requestGrabSubject(context: Context?, grabAction: Boolean)

        /**
         * 发送答案，切题
         * @param subjectId 题目Id
         * @param voiceRecognitionLanguage 输入类型
         * @param answerIds 答案Ids
         * @param textAnswerTimeMs 输入答案所花的时间，单位为毫秒
         * @param pinyinAnswerParams 拼音输入参数
         * @param inputText 输入框文本
         */
        fun requestSelfAnswered(
            context: Context?,
            roomId: String,
            playId: String,
            seatNo: Int,
            subjectId: Int,
            voiceRecognitionLanguage: Int,
            answerIds: String?,
            answerNameArray: JSONArray?,
            textAnswerTimeMs: Long,
            pinyinAnswerParams: JSONArray?,
            inputText: String?,
            strategy: String?
        )

        /**
         * 掉线重连
         */
        fun requestOfflineReconnect(context: Context?, offlineSeatNo: Int)

        /**
         * 同步状态
         */
        fun requestSyncStatus(context: Context?)

        /**
         * This is the teardown counterpart of init on the model side.
         */
        fun release()

        /**
         * 房间状态通知订阅接口绑定
         */
        fun subscribeRoom(subscriber: GuessSongMemberModelRoomSubscriber): Subscription?

        /**
         * 成员列表通知订阅接口绑定
         */
        fun subscribeMember(subscriber: ChatRoomMemberSubscriber): Subscription?
    }
}
