/*
 * Declares the model, view and presenter roles for the singer duel game screen. The model is
 * initialised with a `VoiceChatRoomConsole` and hands events to the subscriber interfaces. The
 * abstract presenter is typed on the view and model interfaces and connects them. The view
 * receives process changes already split into team, seat and round flags.
 */
package com.pelnoren.chunk.game.singerduel.holders

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

interface SingerDuelGameContract {

    interface IModel : MVPFrameContract.IModel {

        fun init(console: VoiceChatRoomConsole)
        fun release()
        /**
         * Each subscribe method takes a nullable subscriber and returns a nullable `Subscription`.
         */
        fun subscribeModel(s: IModelSubscriber?): Subscription?
        fun subscribeVoiceChatRoom(s: VoiceChatRoomSubscriber?): Subscription?
        fun subscribeSelfIdentity(s: SelfIdentitySubscriber?): Subscription?
        fun subscribeGameProcess(s: GameProcessSubscriber?): Subscription?

        fun requestWithoutMultiPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)
        fun requestPostDelayTask(runnable: Runnable?, delayTimeMillis: Long)

        interface IModelSubscriber {

            fun onInitComplete()

        }

        interface VoiceChatRoomSubscriber {

            fun onJoinGroupSucceed()
            fun onJoinRoomRTCSucceed()
            fun onMemberListChanged()
            fun onSeatLockStatusChanged()

        }

        interface SelfIdentitySubscriber {

            /**
             * Reports the local user's team number together with whether that user holds a seat.
             */
            fun onSelfIdentityChanged(
                team: Int,
                isInSeat: Boolean
            )

        }

        interface GameProcessSubscriber {

            /**
             * The full process parameters come with a seat that may be null.
             */
            fun onGameProcessChanged(
                processParams: SingerDuelGameProcessParams,
                seat: SingerDuelSeatEntity?
            )

        }

    }

    interface IView : MVPFrameContract.IView<BaseHolder> {

        fun onDismissPrepareStageMicTipsHolder()
        fun onShowPrepareStageMicTipsHolder()

        /**
         * The process value is passed alongside `processParams`, which also carries a
         * `gameProcess` field.
         */
        fun onReceivedGameProcessChanged(
            @SingerDuelConfig.GameProcess process: Int,
            team: Int,
            isInSeat: Boolean,
            isSelfRound: Boolean,
            processParams: SingerDuelGameProcessParams
        )
        /**
         * The end time is in milliseconds.
         */
        fun onReceivedShowBannerPlayer(
            mode: SingerDuelConfig.BannerPlayer,
            endTimeMillis: Long
        )
        fun onReceivedShowBannerSpectator(
            mode: SingerDuelConfig.BannerSpectator,
            seatNo: Int,
            avatarUri: String?,
            endTimeMillis: Long
        )
        fun onReceivedRejoinGameClick()

    }

    /**
     * This is an abstract class rather than an interface because it extends the generic
     * `MVPFrameContract.IPresenter` base bound to this contract's view and model.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onCheckPrepareStageMicTipsHolder()
        abstract fun processIViewDestroyedBeforeAnimation()
        abstract fun processInviteClicked(): Boolean

    }

}
