/*
 * Defines the MVP contract for the shuffling phase. The model starts from a game console and the
 * local user's id. Through ShufflingStatusSubscriber it reports two things: the seats that have
 * not yet finished shuffling, and an integer banner status. The view is told only a string
 * resource for the banner and the seat array, so turning a status into text happens outside the
 * view. The banner status values are limited to the IntDef set declared at the bottom.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.shuffling

import androidx.annotation.IntDef
import androidx.annotation.StringRes

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

interface SingerDuelShufflingContract {
    interface IView : MVPFrameContract.IView<BaseHolder> {

        /**
         * Takes a resolved string resource id, not a SingerDuelShufflingBannerStatus value.
         */
        fun onReceivedShufflingBannerTextChanged(@StringRes hintRes: Int)

        /**
         * 接收到在 洗牌阶段 还没完成洗牌的玩家列表
         */
        fun onReceivedShuffleAvailableSeatsChanged(seats: Array<SingerDuelSeatEntity>)

    }

    /**
     * Binds the presenter's generic types to this contract's view and model, so it can only pair
     * with these two interfaces.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<SingerDuelShufflingContract.IView, SingerDuelShufflingContract.IModel>()

    interface IModel : MVPFrameContract.IModel {
        fun init(console: SingerDuelGameConsole, selfUserId: Int)
        /**
         * Registers the subscriber and hands back a Subscription for that registration.
         */
        fun subscribeShufflingStatus(subscriber: ShufflingStatusSubscriber): Subscription
        fun release()

        interface ShufflingStatusSubscriber {
            fun onShuffleAvailableSeatsChanged(seats: Array<SingerDuelSeatEntity>)
            // state is expected to be one of the SingerDuelShufflingBannerStatus constants.
            fun onShufflingBannerStatusChanged(@SingerDuelShufflingBannerStatus state: Int)
        }
    }

    @Suppress("unused")
    @IntDef(
            SingerDuelShufflingBannerStatus.STATE_SHUFFLE_NONE,
            SingerDuelShufflingBannerStatus.STATE_SHUFFLE_AVAILABLE,
            SingerDuelShufflingBannerStatus.STATE_SHUFFLE_WAITING_OTHERS,
            SingerDuelShufflingBannerStatus.STATE_SHUFFLE_WAITING_PLAYERS,
            SingerDuelShufflingBannerStatus.STATE_SHUFFLE_WAITING_ONLY_ONE,
            SingerDuelShufflingBannerStatus.STATE_SHUFFLE_ONLY_SELF_DONE
    )
    /**
     * Runtime retention keeps the annotation in the compiled class so reflection can see it. Lint
     * checks annotated parameters against the listed values.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SingerDuelShufflingBannerStatus {
        /**
         * Values run consecutively from 0 to 5. A new state must also be added to the IntDef list
         * above, or lint flags its use on annotated parameters.
         */
        companion object {
            /**
             * 非洗牌状态
             */
            const val STATE_SHUFFLE_NONE = 0

            /**
             * 洗牌状态(自己可以开始洗牌)
             */
            const val STATE_SHUFFLE_AVAILABLE = 1

            /**
             * 等待其他玩家洗完(自己还没洗)
             */
            const val STATE_SHUFFLE_WAITING_OTHERS = 2

            const val STATE_SHUFFLE_WAITING_PLAYERS = 3

            /**
             * 等待其他一名玩家洗完(自己也洗完了)
             */
            const val STATE_SHUFFLE_WAITING_ONLY_ONE = 4

            /**
             * 只有自己洗完了
             */
            const val STATE_SHUFFLE_ONLY_SELF_DONE = 5
        }
    }
}
