/*
 * Declares the MVP contract for the singer-duel center area. IModel takes a game console and
 * accepts delayed tasks. It also feeds a GameProcessSubscriber with process changes and
 * card-settlement events: snippet-selection timeout, PK sing start, sing finished, skip play and
 * seat obsoleted. IView shows player, spectator, exchange and round banners, each bounded by an
 * endTimeMillis, and receives process changes.
 */
package com.pelnoren.chunk.game.singerduel.holders.center

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.cards.SingerDuelCard
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelGameSelectSongPartEntity
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams

interface SingerDuelCenterAreaContract {
    interface IView : MVPFrameContract.IView<BaseHolder> {

        fun onReceivedShowBannerPlayer(mode: SingerDuelConfig.BannerPlayer, endTimeMillis: Long)

        /**
         * Spectator variants add the seat number and a nullable avatar URI to what the player
         * banners carry.
         */
        fun onReceivedShowBannerSpectator(mode: SingerDuelConfig.BannerSpectator, seatNo: Int, avatarUri: String?, endTimeMillis: Long)

        fun onReceivedShowBannerPlayerExchange(mode: SingerDuelConfig.BannerPlayerExchange, endTimeMillis: Long)

        fun onReceivedShowBannerSpectatorExchange(mode: SingerDuelConfig.BannerSpectatorExchange, seatNo: Int, avatarUri: String?, endTimeMillis: Long)

        fun onReceivedShowBannerRound(turn: Int, animationType: Int, endTimeMillis: Long)

        /**
         * The process Int is marked with GameProcess, matching the value passed to
         * onGameProcessChanged.
         */
        fun onReceivedGameProcessChanged(@SingerDuelConfig.GameProcess process: Int)
    }

    /**
     * Adds no members of its own and only binds IView to IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>()

    interface IModel : MVPFrameContract.IModel {
        fun init(console: SingerDuelGameConsole)

        fun release()

        /**
         * Unlike the button area's model, the runnable is non-null here and no method is declared
         * to remove a posted task.
         */
        fun requestPostDelayTask(runnable: Runnable, delayTimeMillis: Long)

        /**
         * The subscriber parameter is nullable here.
         */
        fun subscribeGameProcess(subscriber: GameProcessSubscriber?): Subscription

        interface GameProcessSubscriber {

            fun onGameProcessChanged(@SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams)

            /**
             * Settlement events carry a startTimeMillis/endTimeMillis window; this one and
             * onCardSettlementSingFinished take an array of seats, the others a single seat.
             */
            fun onCardSettlementSelectSnippedTimeout(inSettlementCard: SingerDuelCard, settlementSeats: Array<SingerDuelSeatEntity>, startTimeMillis: Long, endTimeMillis: Long)

            fun onPkCardSingStart(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long)

            /**
             * roomId, playId and snippet may be null, pipelineId is a plain Int, and singResult is
             * marked with SingResult.
             */
            fun onCardSettlementSingFinished(roomId: String?,
                                             playId: String?, pipelineId: Int,
                                             inSettlementCard: SingerDuelCard, settlementSeats: Array<SingerDuelSeatEntity>,
                                             snippet: SingerDuelGameSelectSongPartEntity?, @SingerDuelConfig.SingResult singResult: Int, singScore: Int, pkFinished: Int, startTimeMillis: Long, endTimeMillis: Long)

            fun onCardSettlementSkipPlayCard(inSettlementCard: SingerDuelCard, settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long)

            /**
             * This is the only settlement event that carries no card.
             */
            fun onCardSettlementSeatObsoleted(settlementSeat: SingerDuelSeatEntity, startTimeMillis: Long, endTimeMillis: Long)
        }
    }
}
