/*
 * Defines the model, view and presenter roles for the shark bite game screen, built on the shared
 * MVPFrameContract types. The model pushes seat, prepare-status, game-process, game-over and RTC
 * events to registered SharkGameModelSubscriber instances. It also answers state queries and sends
 * prepare, start and game-over requests. The view side declares UI reactions for member changes,
 * prepare status and process transitions. The presenter binds this IView and IModel through the
 * generic IPresenter base.
 */
package com.pelnoren.chunk.game.sharkbite.holder

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteOutedPlayerEntity
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam

interface SharkBiteGameContract {

    interface IModel : MVPFrameContract.IModel {

        fun init()

        fun release()

        /**
         * Registers a listener for the callbacks in SharkGameModelSubscriber. The returned
         * Subscription stands for this one registration.
         */
        fun subscribe(subscriber: SharkGameModelSubscriber): Subscription

        interface SharkGameModelSubscriber {

            /**
             * 玩家座位信息发生改变
             * @param seats Array<SharkBiteSeatEntity>
             * @param memberChangeReason Int?
             */
            fun onSeatsMemberChanged(seats: Array<SharkBiteSeatEntity>?, @VoiceChatRoomMemberChangeReason memberChangeReason: Int?)

            /**
             * 如果当前玩家需要弹出出局界面（即，对局阶段），会回调此方法
             * @param sharkBiteOutedPlayerEntity SharkBiteOutedPlayerEntity
             */
            fun onReceivedShowSelfOutPanel(sharkBiteOutedPlayerEntity: SharkBiteOutedPlayerEntity?)

            /**
             * 游戏状态发生改变
             * @param process Int 游戏状态
             * @param processParam SharkBiteProcessParam
             */
            fun onGameProcessChanged(@SharkBiteConfig.GameProcess process: Int, processParam: SharkBiteProcessParam?)

            /**
             * 玩家自己的准备状态发生改变
             * @param isManager Boolean
             * @param isPlayer Boolean
             * @param isPrepared Boolean
             * @param isAbleStartGame Boolean
             */
            fun onSelfPrepareStatusChanged(isManager: Boolean, isPlayer: Boolean, isPrepared: Boolean, isAbleStartGame: Boolean)

            /**
             * 游戏结束，回调此方法
             * @param processParam SharkBiteProcessParam
             */
            fun onGameOver(processParam: SharkBiteProcessParam)

            /**
             * rtc连接成功
             */
            fun onRtcConnected()
        }

        /**
         * These queries carry the same flags that onSelfPrepareStatusChanged passes, so a caller
         * can read the current state without waiting for a callback.
         */
        fun isAutoStartGame(): Boolean

        fun isSelfPlayer(): Boolean

        fun isSelfManage(): Boolean

        fun isSelfPrepared(): Boolean

        fun isAbleStartGame(): Boolean

        fun requestSynMemberList()

        /**
         * The callback declares only a failure method with errno and errMsg. No success hook is
         * provided through this parameter.
         */
        fun requestChangePrepareStatus(context: Context, isPrepare: Boolean, callback: IChangePrepareStatusCallback)

        /**
         * Shares IChangePrepareStatusCallback with requestChangePrepareStatus, so a failed start
         * is reported the same way as a failed prepare change.
         */
        fun requestStartGame(context: Context, callback: IChangePrepareStatusCallback)

        /**
         * activity, roomId and playId are nullable, so implementations must accept calls where any
         * of them is absent.
         */
        fun sendGameOverMessage(activity: FragmentActivity?, roomId: String?, playId: String?, prepareTimeout: Long)

        interface IChangePrepareStatusCallback {
            fun onRequestFail(errno: Int, errMsg: String?)
        }

    }

    /**
     * The view is parameterised with BaseHolder through MVPFrameContract.IView. Its methods split
     * game-process changes into separate starting, playing and waiting entry points, instead of
     * the single process code the model reports.
     */
    interface IView : MVPFrameContract.IView<BaseHolder> {

        fun onReceivedMemberChanged(seats: Array<SharkBiteSeatEntity>?)

        fun onReceivedSelfPrepareStatusChanged(isManager: Boolean, isPlayer: Boolean, isPrepared: Boolean, isAbleStartGame: Boolean)

        fun onReceivedGameProcessChangedToStarting(durationEndWithLocalTime: Long)

        fun onReceivedGameProcessChangedToPlaying()

        fun onReceivedGameProcessChangedToWaiting()

        fun onReceivedGameStateMismatched()

        fun onMemberEscapeMidway()

    }

    /**
     * Declared as an abstract class rather than an interface because the MVPFrameContract
     * presenter base is itself a class with a constructor.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun processIViewDestroyedBeforeAnimation()

        abstract fun onPrepareStartClick()

    }

}
