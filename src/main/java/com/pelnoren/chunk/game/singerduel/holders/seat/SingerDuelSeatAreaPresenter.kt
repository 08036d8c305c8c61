/*
 * Connects a seat-area view for one team to its model. On view creation it initialises the model
 * with the console and subscribes. On view destruction it ends the kept subscriptions, then
 * releases the model. The subscriber accepts only updates for the presenter's own team and
 * forwards own-team changes and that team's seats to the view.
 */
package com.pelnoren.chunk.game.singerduel.holders.seat

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import java.util.concurrent.LinkedBlockingQueue

class SingerDuelSeatAreaPresenter(@SingerDuelConfig.Team team: Int, private val _console: SingerDuelGameConsole) : SingerDuelSeatAreaContract.IPresenter() {
    @SingerDuelConfig.Team
    internal var _team: Int = 0
    private val _seatsSubscriber: SingerDuelSeatAreaContract.IModel.SeatsSubscriber by lazy {
        object : SingerDuelSeatAreaContract.IModel.SeatsSubscriber {
            /**
             * Filters in the model so other teams' seats never reach the view, which is why
             * onTeamSeatsChanged can ignore its team argument.
             */
            override fun isCareTeam(@SingerDuelConfig.Team team: Int): Boolean {
                return _team == team
            }

            override fun onSelfTeamChanged(@SingerDuelConfig.Team team: Int) {
                this@SingerDuelSeatAreaPresenter.mView.onReceivedSelfTeamChanged(team)
            }

            override fun onTeamSeatsChanged(@SingerDuelConfig.Team selfTeam: Int, @SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>) {
                this@SingerDuelSeatAreaPresenter.mView.onReceivedTeamSeatsChanged(selfTeam, seats)
            }
        }
    }
    init {
        _team = team
    }

    override fun onIViewCreated() {
        // init releases the model's earlier state first, so creating the view again does not stack
        // console subscriptions.
        mModel.init(_console)
        appendSubscription(mModel.subscribe(_seatsSubscriber))
    }


    override fun onIViewDestroyed() {
        // Ends the seat subscription first, then releases the model's console subscriptions and
        // stored seats.
        unsubscribeSubscriptions()
        mModel.release()
    }

    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null
    private fun appendSubscription(s: Subscription?) {
        // Null subscriptions are ignored, and the queue is created on first use.
        s ?: return
        var queue: LinkedBlockingQueue<Subscription>? = _needDestroySubscriptions
        if(queue == null) {
            queue = LinkedBlockingQueue<Subscription>()
            _needDestroySubscriptions = queue
        }
        queue.offer(s)
    }
    private fun unsubscribeSubscriptions() {
        _needDestroySubscriptions?.forEach {
            it.unsubscribe()
        }
        // Dropping the queue lets the next created view start with an empty list.
        _needDestroySubscriptions = null
    }

}
