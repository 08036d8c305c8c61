/*
 * Defines the MVP contract for the seat area. The model is initialised with a game console, hands
 * out a Subscription for each SeatsSubscriber, and is released at the end. The subscriber filters
 * teams with isCareTeam. The view receives the local user's team and a seat array together with
 * that team.
 */
package com.pelnoren.chunk.game.singerduel.holders.seat

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity

/**
 * 麦霸对战座位区流程展示
 * */
interface SingerDuelSeatAreaContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>()

    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun onReceivedSelfTeamChanged(@SingerDuelConfig.Team team: Int)

        fun onReceivedTeamSeatsChanged(
            @SingerDuelConfig.Team selfTeam: Int,
            seats: Array<SingerDuelSeatEntity>
        )
    }

    interface IModel : MVPFrameContract.IModel {
        interface SeatsSubscriber {
            /**
             * 是否关心该队伍Seat变化
             * */
            fun isCareTeam(@SingerDuelConfig.Team team: Int): Boolean

            fun onSelfTeamChanged(@SingerDuelConfig.Team self: Int)

            fun onTeamSeatsChanged(
                @SingerDuelConfig.Team self: Int,
                @SingerDuelConfig.Team team: Int,
                teamSeats: Array<SingerDuelSeatEntity>
            )
        }


        fun init(console: SingerDuelGameConsole)

        fun release()

        /**
         * Both the subscriber and the returned Subscription are nullable, so callers must handle a
         * null result.
         */
        fun subscribe(subscriber: SeatsSubscriber?): Subscription?
    }
}
