/*
 * Shows who is dying in the singer duel and drives the view from that. The model pushes dying-seat
 * changes to `_dyingSeatSubscriber`. That subscriber tells the view the seat, its team and whether
 * the local user is the one dying. It then moves the single HP binding onto the new seat and picks
 * a banner hint. `onIViewCreated` initialises the model with the console and self user id before
 * subscribing. `onIViewDestroyed` reverses this: it cancels the queued subscriptions, unbinds HP,
 * then releases the model.
 */
package com.pelnoren.chunk.game.singerduel.holders.center.dying

import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.console.SingerDuelGameConsole
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

class SingerDuelDyingPresenter(private val _console: SingerDuelGameConsole) : SingerDuelDyingContract.IPresenter() {

    /**
     * Created on the first non-null append. It is reset to null after unsubscribing, so a later
     * append starts a fresh queue.
     */
    private var _needDestroySubscriptions: LinkedBlockingQueue<Subscription>? = null

    /**
     * Holds the HP binding for the current dying seat only; each dying-seat change replaces it.
     */
    internal var _seatHPSubscription: DataBindingSubscription? = null
    /**
     * The HP callbacks forward to the same view method. A sync always reports `isGameProcess =
     * false`, while increases and decreases pass the flag through. Display-state changes are
     * ignored.
     */
    private val _seatHPBinder: SingerDuelSeatEntity.SingerDuelSeatBinder.HPBinder by lazy {
        object : SingerDuelSeatEntity.SingerDuelSeatBinder.HPBinder {
            override fun onHPSynced(curHP: Int, maxHP: Int) {
                mView.onReceivedDyingSeatHPStatus(curHP = curHP, maxHP = maxHP, isGameProcess = false)
            }

            override fun onHPIncreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean) {
                mView.onReceivedDyingSeatHPStatus(curHP = curHP, maxHP = maxHP, isGameProcess = isGameProcess)
            }

            override fun onHPDecreased(preHP: Int, curHP: Int, maxHP: Int, isGameProcess: Boolean) {
                mView.onReceivedDyingSeatHPStatus(curHP = curHP, maxHP = maxHP, isGameProcess = isGameProcess)
            }

            override fun onShouldDisplayHPStateChanged(shouldDisplay: Boolean) {

            }
        }
    }

    private val _dyingSeatSubscriber: SingerDuelDyingContract.IModel.DyingSeatSubscriber by lazy {
        object : SingerDuelDyingContract.IModel.DyingSeatSubscriber {

            override fun onDyingSeatChanged(dyingSeat: SingerDuelSeatEntity?, isSelfInSeat: Boolean, healAvailableSeats: Array<out SingerDuelSeatEntity>?) {
                // A null dying seat falls back to index 0. The banner shows `seatIndex + 1`, so
                // seat index 2 reads as 3 and a null seat reads as 1.
                val seatIndex = dyingSeat?.seatIndex ?: 0

                // Self is dying only when self is seated and the dying seat's user id equals the
                // self user id. A null seat or null user gives false.
                val isSelfDying = isSelfInSeat && dyingSeat?.user?.userId == SingerDuelConfig.User.provideSelfUserId()
                mView.onReceivedDyingSeatChanged(isSelfDying = isSelfDying, team = dyingSeat?.seatTeam ?: 0, seatIndex = seatIndex, user = dyingSeat?.user)

                // The previous seat's binding is dropped first, otherwise it would keep pushing HP
                // updates for a seat that is no longer dying. When `dyingSeat` is null, the field
                // ends up null.
                _seatHPSubscription?.unbind()
                // 3: HP data binding type
                _seatHPSubscription = dyingSeat?.bind(3, _seatHPBinder, true)

                // The banner is updated only when the view can provide an activity for resources;
                // otherwise no tip is sent.
                mView.provideFragmentAct()?.let { act ->
                    if (!isSelfInSeat) {
                        mView.onReceivedBannerTipsChanged(act.resources.getString(R.string.singer_duel_dying_others_hint, seatIndex + 1))
                    } else {
                        // Self can heal when any heal-available seat belongs to the self user id.
                        // A null array counts as no heal.
                        val hasSelfHeal = healAvailableSeats?.any { it.user?.userId == SingerDuelConfig.User.provideSelfUserId() } ?: false
                        if (hasSelfHeal) {
                            // With a heal available, the hint depends on who is dying: the
                            // self-use hint when it is self, the team-mate hint otherwise. Without
                            // a heal, seated players get the same seat-number hint as spectators.
                            if (isSelfDying) {
                                mView.onReceivedBannerTipsChanged(CommonUtils.fromHtml(act, R.string.singer_duel_dying_self_use_card_hint))
                            } else {
                                mView.onReceivedBannerTipsChanged(CommonUtils.fromHtml(act, R.string.singer_duel_dying_team_mate_use_card_hint))
                            }
                        } else {
                            mView.onReceivedBannerTipsChanged(act.resources.getString(R.string.singer_duel_dying_others_hint, seatIndex + 1))
                        }
                    }
                }
            }
        }
    }

    override fun onIViewCreated() {
        // The model gets the console and self id before the dying-seat subscription is registered
        // on it.
        mModel.init(console = _console, selfUserId = SingerDuelConfig.User.provideSelfUserId())

        // 濒死座位订阅
        appendSubscription(mModel.subscribeDyingSeat(subscriber = _dyingSeatSubscriber))
    }

    override fun onIViewDestroyed() {
        // Subscriptions are cancelled before the HP unbind and before `mModel.release()`, so no
        // callback reaches the view after the model is released.
        unsubscribeSubscriptions()

        _seatHPSubscription?.unbind()
        _seatHPSubscription = null

        mModel.release()
    }

    /**
     * Null subscriptions are ignored. Non-null ones are queued so `unsubscribeSubscriptions` can
     * cancel them together.
     */
    private fun appendSubscription(s: Subscription?) {
        if (s != null) {
            if (_needDestroySubscriptions == null) {
                _needDestroySubscriptions = LinkedBlockingQueue()
            }
            _needDestroySubscriptions!!.offer(s)
        }
    }

    /**
     * Iterating does not drain the queue; the whole queue is dropped afterwards instead. A second
     * call does nothing.
     */
    private fun unsubscribeSubscriptions() {
        if (_needDestroySubscriptions != null) {
            for (s in _needDestroySubscriptions!!) s.unsubscribe()
        }
        _needDestroySubscriptions = null
    }

}
