/*
 * Declares the MVP contract for the singer-duel waiting panel: the view's callbacks, the
 * presenter's two click handlers, the model with its status subscriber, and three annotations that
 * group Int status constants. The model is given the user id and room console through init, hands
 * out a Subscription from subscribeStatus, and is ended with release. Several subscriber callbacks
 * match view methods in name and parameters, while others differ in shape. The invite status
 * arrives as an Int but the view gets a Boolean, the auto-start countdown carries a hint status
 * that the view method lacks, and request failures come with an error code and message, whereas
 * the view has a single punishment callback.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.waiting

import android.content.Context
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.model.room.MultiLanguageString

interface SingerDuelWaitingContract {

    /**
     * The view is typed over BaseHolder, so the framework's frame type for this panel is a holder.
     */
    interface IView: MVPFrameContract.IView<BaseHolder> {

        /**
         * 收到显示或隐藏“我要唱歌”的指令
         * @param show
         */
        fun onReceivedShowOrHideWantPlayInviteInstructions(show: Boolean)

        /**
         * 收到更新按钮状态的指令
         * @param hintStatus 提示字样
         * @param buttonStatus “准备”/“开始游戏”状态
         */
        fun onReceivedWaitingButtonStatusUpdated(
                @SingerDuelWaitingHintStatus hintStatus: Int,
                @SingerDuelWaitingButtonStatus buttonStatus: Int)

        /**
         * 收到自己的身份变更的指令
         * @param team 自己的身份
         */
        fun onSelfTeamChanged(@SingerDuelConfig.Team team: Int)

        /**
         * 收到队伍座位变化的指令
         * @param team 对应队伍
         * @param seats 队伍新的座位列表
         */
        fun onTeamSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>)

        /**
         * 收到策划提示的指令
         * @param tips
         */
        fun onReceivedTips(tips: Array<out MultiLanguageString>?)

        /**
         * 收到“恢复唱歌邀请”相关信息的更新推送
         * @param isCooling 是否在冷却中
         * @param nextInviteRemindTime 如果在冷却中，下次可发送邀请的剩余时间
         * @param wantPlayUsersCount 当前申请“恢复唱歌”的人数
         */
        fun onReceivedWantPlayInviteStatusUpdated(isCooling: Boolean, nextInviteRemindTime: String?, wantPlayUsersCount: Int)

        /**
         * 收到准备状态下，自动开始定时的提示时间更新消息
         * @param remainTimeSeconds 剩余秒数
         */
        fun onAutoStartGameWillStartTimeCountdownChanged(remainTimeSeconds: Int)

        /**
         * 收到准备状态下，自动取消准备定时的提示时间更新消息
         * @param remainTimeSeconds 剩余秒数
         */
        fun onReceivedAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int)

        /**
         * 收到在自动开始的状态下取消准备的指令
         */
        fun onReceivedCancelPrepareInAutoStartGameInstructions()

        /**
         * 开始游戏或准备操作因处于惩罚期内而失败时触发的回调
         */
        fun onStartGameOrPreparedFailedBecauseIsInPunish()
    }

    /**
     * An abstract class rather than an interface, binding the view and model types into the
     * framework presenter; both handlers take no arguments.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView, IModel>() {

        /**
         * 处理开始游戏/准备游戏按钮的点击事件
         */
        abstract fun processPrepareOrStartClicked()

        /**
         * 处理查看玩法介绍按钮的点击事件
         */
        abstract fun processGameplayIntroductionClicked()

    }

    /**
     * init receives the room console together with the user id, and release is the matching
     * teardown.
     */
    interface IModel: MVPFrameContract.IModel {

        /**
         * 初始化Model
         * @param selfUserId 我的用户id
         * @param roomConsole
         */
        fun init(selfUserId: Int, roomConsole: VoiceChatRoomConsole)

        /**
         * 销毁Model
         */
        fun release()

        /**
         * 订阅状态
         * @param subscriber
         * @return Subscription
         */
        fun subscribeStatus(subscriber: StatusSubscriber?): Subscription

        /**
         * true requests prepare and false requests cancel; failures come back through
         * onRequestPrepareFailed.
         */
        fun requestChangePrepareStatus(context: Context?, prepare: Boolean)

        /**
         * Failures come back through onRequestStartGameFailed rather than a return value.
         */
        fun requestStartGame(context: Context?)

        /**
         * Carries model state to whoever subscribes; apart from the two failure callbacks, these
         * report current state rather than answers to requests.
         */
        interface StatusSubscriber {
            /**
             * 收到显示或撤回“恢复唱歌”邀请的指令
             * [status] 当前邀请状态
             */
            fun onWantPlayInviteStatusUpdated(@WantPlayInviteStatus status: Int)

            /**
             * 收到更新队伍座位的指令
             * @param team 对应队伍
             * @param seats 队伍新的座位列表
             */
            fun onTeamSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>)

            /**
             * 收到更新按钮状态的指令
             * @param hintStatus 提示字样
             * @param buttonStatus “准备”/“开始游戏”状态
             */
            fun onWaitingHintOrButtonStatusUpdated(
                    @SingerDuelWaitingHintStatus hintStatus: Int,
                    @SingerDuelWaitingButtonStatus buttonStatus: Int)

            /**
             * 收到自己的身份变更的指令
             * @param team 自己的身份
             */
            fun onSelfTeamChanged(@SingerDuelConfig.Team team: Int)

            /**
             * 收到自动开始定时器消息
             * @param hintStatus 提示字样
             * @param remainTimeSeconds 剩余秒数
             */
            fun onAutoStartGameWillStartTimeCountdownChanged(
                    @SingerDuelWaitingHintStatus hintStatus: Int,
                    remainTimeSeconds: Int)

            /**
             * 收到自动取消准备定时器消息
             * @param remainTimeSeconds 剩余秒数
             */
            fun onAutoStartGamePrepareTimeoutChanged(remainTimeSeconds: Int)

            /**
             * 请求改变准备状态失败的回调
             * @param errno 错误码
             * @param errMsg 错误描述
             */
            fun onRequestPrepareFailed(errno: Int, errMsg: String?)

            /**
             * 请求开始游戏失败的回调
             * @param errno 错误码
             * @param errMsg 错误描述
             */
            fun onRequestStartGameFailed(errno: Int, errMsg: String?)
        }
    }

    /**
     * Kept at runtime and used only to mark Int parameters; the annotation itself places no limit
     * on the values passed.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SingerDuelWaitingButtonStatus {
        /**
         * Values 0 to 4, where 0 means no status has been set yet and 1 hides the button.
         */
        companion object {
            /** 未设定状态 */
            const val STATE_UNKNOWN = 0
            /** 不显示 */
            const val STATE_GONE = 1
            /** 显示准备按钮 */
            const val STATE_PREPARE = 2
            /** 显示取消准备按钮 */
            const val STATE_CANCEL = 3
            /** 显示开始游戏按钮 */
            const val STATE_START = 4
        }
    }

    /**
     * Four hint values from 0 to 3, passed together with a button status or with the auto-start
     * countdown.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SingerDuelWaitingHintStatus {

        companion object {
            const val STATE_WAITING_SEAT = 0
            const val STATE_WAITING_PREPARE = 1
            const val STATE_WAITING_START = 2
            const val STATE_WAITING_AUTO_START_GAME_START = 3
        }
    }

    /**
     * The model reports this Int, and the view receives a show or hide Boolean instead; 0 means
     * the status has not been set yet.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class WantPlayInviteStatus {
        companion object {
            const val STATE_UNKNOWN = 0
            const val STATE_SHOW = 1
            const val STATE_HIDE = 2
        }
    }
}
