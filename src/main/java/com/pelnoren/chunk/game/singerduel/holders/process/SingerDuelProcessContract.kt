/*
 * Declares the MVP contract for the singer-duel process holder. The presenter is bound to the view
 * and model types below. The view gets one callback per game phase, most with a seat and a
 * remaining-seconds count. The model is initialised from a room console, later released, and
 * pushes process updates to a single ProcessSubscriber, whose callbacks are the data a presenter
 * turns into the view's phase callbacks.
 */
package com.pelnoren.chunk.game.singerduel.holders.process

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.card.SingerDuelCardSettlementProcessParams
import com.pelnoren.chunk.model.voicechat.singerduel.SingerDuelStyleEntity

interface SingerDuelProcessContract {
    /**
     * The presenter base is parameterised with this contract's IView and IModel, so an
     * implementation is tied to both ends of it.
     */
    abstract class IPresenter: MVPFrameContract.IPresenter<IView,IModel>()

    /**
     * Phase callbacks take remainSeconds as whole seconds and most take a nullable seat, so
     * implementations must cope with a null seat.
     */
    interface IView: MVPFrameContract.IView<BaseHolder> {
        fun onReceivedGameProcessWaiting(styleName: String)
        fun onReceivedChangeStyleAvailable(available: Boolean)
        fun onReceivedGameProcessStarting()
        fun onReceivedGameProcessTurnStarting()
        fun onReceivedGameProcessShuffling(remainSeconds: Int)
        fun onReceivedGameProcessLimitCardPreparing(remainSeconds: Int)
        fun onReceivedGameProcessLimitCardChoosingSong(remainSeconds: Int)
        fun onReceivedGameProcessDealing(remainSeconds: Int)
        fun onReceivedGameProcessDrawCard(seat: SingerDuelSeatEntity?, remainSeconds: Int)
        fun onReceivedGameProcessPlaying(seat: SingerDuelSeatEntity?, remainSeconds: Int)
        fun onReceivedGameProcessVisibleChanged(visible: Boolean)
        fun onReceivedGameProcessSingCardChooseSong(seat: SingerDuelSeatEntity?, remainSeconds: Int)
        /**
         * mode may be null, and myTeam is limited by the SingerDuelConfig.Team annotation to that
         * set's values.
         */
        fun onReceivedGameProcessPKCardChoosing(mode: VoiceChatRoomConfig.VoiceChatRoomSeatMode?, mySeatIndex: Int, @SingerDuelConfig.Team myTeam: Int, remainSeconds: Int)
        fun onReceivedGameProcessDying(deathSeat: SingerDuelSeatEntity?, remainSeconds: Int)
        fun onReceivedGameProcessDiscarding(discardingSeat: SingerDuelSeatEntity?, remainSeconds: Int)
        fun onReceivedGameProcessSinging(singingSeat: SingerDuelSeatEntity?, remainSeconds: Int)
    }

    interface IModel: MVPFrameContract.IModel {
        /**
         * init and release bracket the model's lifetime; SingerDuelProcessModel calls release at
         * the start of init, so a second init replaces the earlier subscriptions instead of adding
         * to them.
         */
        fun init(console: VoiceChatRoomConsole)
        fun release()

        /**
         * Holds one subscriber at a time: passing null clears it, and the returned Subscription
         * removes it again.
         */
        fun subscribeProcess(s: ProcessSubscriber?): Subscription

        interface ProcessSubscriber {
            fun onGameProcessTimeCountdownUpdated(@SingerDuelConfig.GameProcess process: Int,
                                                  playingSeat: SingerDuelSeatEntity?,
                                                  remainTimeSeconds: Int)
            fun onManagePermissionChangedDuringWaitingProcess(@SingerDuelConfig.GameProcess waitingProcess: Int)
            fun onGameStyleChanged(@SingerDuelConfig.GameProcess process: Int, style: SingerDuelStyleEntity)
            /**
             * process is nullable here, while SingerDuelProcessModel passes -1 when no card
             * process has started.
             */
            fun onCardProcessTimeCountdownUpdated(playingSeat: SingerDuelSeatEntity,
                                                  @SingerDuelConfig.CardSettlementProcess process: Int?,
                                                  processParams: SingerDuelCardSettlementProcessParams,
                                                  remainTimeSeconds: Int)
            fun onGameProcessOrCardSettlementProcessChanged()
            fun onCardSettlementProcessChangedToPlayingCard()
        }
    }
}
