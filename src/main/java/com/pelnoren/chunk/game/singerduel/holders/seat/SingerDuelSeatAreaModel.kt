/*
 * Bridges a game console's self-identity and team-seat callbacks to one seat subscriber,
 * delivering every update through a handler on the main looper. init first releases any earlier
 * state, then subscribes to the console. The console callbacks store the player's own team and the
 * latest seats for each team, and post messages that the handler turns into subscriber calls.
 * subscribe swaps in the single subscriber, replays stored seats and posts the current own team.
 * release drops pending messages, stored seats and both console subscriptions, and resets the own
 * team to 0.
 */
package com.pelnoren.chunk.game.singerduel.holders.seat

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import androidx.core.util.set
import androidx.core.util.valueIterator
import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.holders.seat.SingerDuelSeatAreaContract.IModel
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameTeamSeatsSubscriber
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelSelfIdentitySubscriber
import java.lang.ref.WeakReference

class SingerDuelSeatAreaModel : SingerDuelSeatAreaContract.IModel {
    /**
     * Holds the model only weakly, so a queued message does not keep a dropped model alive;
     * messages that arrive after the model is collected are ignored.
     */
    private class InnerHandler(model: SingerDuelSeatAreaModel) : Handler(Looper.getMainLooper()) {
        private val _modelRef: WeakReference<SingerDuelSeatAreaModel> = WeakReference(model)
        companion object {
            const val MSG_SELF_TEAM_CHANGED = 1
            const val MSG_TEAM_SEATS_CHANGED = 2
        }

        override fun handleMessage(msg: Message) {
            val model = _modelRef.get() ?: return
            when(msg.what) {
                MSG_SELF_TEAM_CHANGED -> {
                    val subscriber = model._seatSubscriber ?: return
                    // Reads _selfTeam when the message runs, not when it was posted, so the
                    // subscriber sees the latest team even if it changed again in between.
                    subscriber.onSelfTeamChanged(model._selfTeam)
                }
                MSG_TEAM_SEATS_CHANGED -> {
                    val subscriber = model._seatSubscriber ?: return
                    // Drops the message unless obj is an array whose runtime element type is
                    // SingerDuelSeatEntity or a subtype; the team travels in arg1.
                    val seats: Array<SingerDuelSeatEntity> = (msg.obj as? Array<*>)?.takeIf { it.isArrayOf<SingerDuelSeatEntity>() } as? Array<SingerDuelSeatEntity> ?: return
                    val team: Int = msg.arg1
                    // Checked again on the main thread, since the subscriber may have been
                    // replaced between posting and delivery.
                    if(!subscriber.isCareTeam(team)) {
                        return
                    }
                    subscriber.onTeamSeatsChanged(model._selfTeam, team, seats)
                }
            }
        }

    }

    private class SeatsSubscription(o: SingerDuelSeatAreaModel?, s: IModel.SeatsSubscriber?) : SubscriptionImpl<SingerDuelSeatAreaModel, IModel.SeatsSubscriber>(o, s) {
        override fun isUnsubscribed(observer: SingerDuelSeatAreaModel, subscriber: IModel.SeatsSubscriber): Boolean {
            // A subscription counts as ended once the model holds a different subscriber or none.
            return observer._seatSubscriber != subscriber
        }

        override fun unsubscribe(observer: SingerDuelSeatAreaModel, subscriber: IModel.SeatsSubscriber) {
            observer._seatSubscriber = null
        }
    }

    private val _messageSender: MessageSender by lazy { MessageSender() }

    /**
     * Only one subscriber at a time; subscribe overwrites it, and release leaves it in place.
     */
    private var _seatSubscriber: SingerDuelSeatAreaContract.IModel.SeatsSubscriber? = null
    @SingerDuelConfig.Team
    private var _selfTeam: Int = 0

    private var _innerSelfIdentitySubscription: Subscription? = null
    private var _innerSelfIdentitySubscriber: SingerDuelSelfIdentitySubscriber? = null

    private var _innerSubscription: Subscription? = null
    private var _innerSubscriber: SingerDuelGameTeamSeatsSubscriber? = null

    override fun init(console: SingerDuelGameConsole) {
        release()
        // A fresh handler is bound on each init, after release has cleared the sender.
        _messageSender.initial(InnerHandler(this))

        val selfIdentitySubscriber = object : SingerDuelSelfIdentitySubscriber {
            override fun onSelfIdentityChanged(@SingerDuelConfig.Team team: Int, isInSeat: Boolean, seat: SingerDuelSeatEntity?) {
                // Only a real change of team posts a message, so repeated identical callbacks stay
                // silent.
                if(_selfTeam != team) {
                    _selfTeam = team
                    _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_TEAM_CHANGED)
                }
            }

            override fun onSelfSeatEliminatedStatusChanged(team: Int, isInSeat: Boolean, isEliminated: Boolean) {
            }
        }
        _innerSelfIdentitySubscription = console.subscribeSelfIdentity(selfIdentitySubscriber)
        _innerSelfIdentitySubscriber = selfIdentitySubscriber


        val teamSubscriber = object : SingerDuelGameTeamSeatsSubscriber {
            override fun onSeatsChanged(@SingerDuelConfig.Team team: Int, seats: Array<SingerDuelSeatEntity>) {
                // A null subscriber counts as not caring, so nothing is posted, but the seats are
                // still stored below.
                if(_seatSubscriber?.isCareTeam(team) ?: false) {
                    _messageSender.s(InnerHandler.MSG_TEAM_SEATS_CHANGED, seats, team, 0)
                }
                // Keep the latest seats per team so a later subscriber still receives them
                synchronized(_stickySeatsProcessor) {
                    // Replaces any earlier processor for this team, so only the newest seats are
                    // replayed. For example, team 1 seats that arrive while the subscriber cares
                    // about team 2 are not posted now, but a later subscriber that cares about
                    // team 1 gets them on subscribe.
                    _stickySeatsProcessor[team] = object : SeatsSubscriberStickyProcessor {
                        override fun onSubscribed(s: IModel.SeatsSubscriber) {
                            if(s.isCareTeam(team)) {
                                _messageSender.s(InnerHandler.MSG_TEAM_SEATS_CHANGED, seats, team, 0)
                            }
                        }
                    }
                }
            }
        }
        _innerSubscription = console.subscribeSeats(teamSubscriber)
        _innerSubscriber = teamSubscriber
    }

    override fun release() {
        _messageSender.release(true)
        synchronized(_stickySeatsProcessor) {
            _stickySeatsProcessor.clear()
        }
        _innerSelfIdentitySubscription?.unsubscribe()
        _innerSelfIdentitySubscription = null
        _innerSelfIdentitySubscriber = null

        _innerSubscription?.unsubscribe()
        _innerSubscription = null
        _innerSubscriber = null
        // Back to 0, so the next identity callback with a nonzero team counts as a change and is
        // posted.
        _selfTeam = 0
    }

    override fun subscribe(s: IModel.SeatsSubscriber?): Subscription {
        // A null s clears the subscriber and replays nothing.
        _seatSubscriber = s
        if (s != null) {
            synchronized(_stickySeatsProcessor) {
                _stickySeatsProcessor.valueIterator().forEach {
                    it.onSubscribed(s)
                }
            }
            // Posts the current own team even when it has not changed, so a new subscriber starts
            // with it.
            _messageSender.sWithoutMultiply(InnerHandler.MSG_SELF_TEAM_CHANGED)
        }
        return SeatsSubscription(this, s)
    }

    /**
     * Keyed by team, at most one processor per team; every access synchronizes on the array
     * itself, because console callbacks, subscribe and release all touch it.
     */
    private val _stickySeatsProcessor: SparseArray<SeatsSubscriberStickyProcessor> by lazy { SparseArray<SeatsSubscriberStickyProcessor>() }
    private interface SeatsSubscriberStickyProcessor {
        fun onSubscribed(s: IModel.SeatsSubscriber)
    }
}
