/*
 * Shows the snatch-card mask and passes model events to the view. When the view is created, the
 * presenter subscribes to the model, initialises it, and shows the title and cards in one of two
 * forms, depending on whether the snatch user is the local user. Clicks and selection changes go
 * back to the model. On destroy, the presenter releases the model and drops the subscription in
 * that order.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch

import com.pelnoren.chunk.checkRun
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.console.SharkBiteGameConsole
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams

class SharkBiteSnatchMaskPresenter(val console: SharkBiteGameConsole) : SharkBiteSnatchMaskContract.IPresenter() {

    private var _snatchModelSubscription: Subscription? = null

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The subscription is kept in a field so that onIViewDestroyed can unsubscribe it. The
        // subscriber is registered before initModel() runs.
        _snatchModelSubscription = mModel.subscribe(object : SharkBiteSnatchMaskContract.IModel.SnatchCardSubscriber {
            override fun onSnatchCardResult(snatchResultParam: SettlementProcessParams.SnatchResultParam?) {
                // A null result is ignored. Otherwise the seat and card details are handed to the
                // view inside onPostToUi.
                snatchResultParam?.let { nonNullParam ->
                    mView.onPostToUi {
                        mView.onReceivedSnatchCardSuccess(
                            nonNullParam.snatchedSeat, nonNullParam.snatchedCard, nonNullParam.beSnatchedSeat
                        )
                    }
                }
            }

            override fun onReceivedSnatchCardSync(currentSelectedCardId: Int?) {
                mView.onPostToUi { mView.onReceivedSnatchCardSyncSelect(currentSelectedCardId) }
            }

            // Unlike the other callbacks, the countdown goes to the view directly rather than
            // through onPostToUi.
            override fun onReceivedPrepareSnatchCardCountdown(remainTimeMillis: Long) {
                mView.onReceivedPrepareSnatchCountdown(remainTimeMillis)
                // Once the countdown reaches zero or goes below it, the system-operation title is
                // shown. The flag passed is true only when the snatch user is the local user.
                if (remainTimeMillis <= 0) {
                    mView.onReceivedShowTitleOfSystemOperation(
                        mModel.provideSnatchUser()?.userId == SharkBiteConfig.User.provideSelfUserId()
                    )
                }
            }

            override fun onReceivedDetachMask() {
                mView.onReceivedFinishInstructions()
            }
        })
        mModel.initModel()
        val snatchUser = mModel.provideSnatchUser()
        // A null snatch user makes the left side null, so this takes the else branch unless the
        // self id is also null. The else branch then shows the title with a null nickname.
        if (snatchUser?.userId == SharkBiteConfig.User.provideSelfUserId()) {
            mView.onReceivedShowTitleOfUser(true, null)
            mView.onReceivedShowSnatchCards(true, mModel.provideSnatchCardArray())
        } else {
            val snatchUserNickname = snatchUser?.nickname
            mView.onReceivedShowTitleOfUser(false, snatchUserNickname)
            mView.onReceivedShowSnatchCards(false, mModel.provideSnatchCardArray())
        }
    }

    override fun onIViewStarted() {
        // Selected hand cards are cleared every time the view starts, posted through onPostToUi.
        mView.onPostToUi { console.clearSelectedHandCards() }
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // The model is released before the subscription is removed.
        mModel.release()
        _snatchModelSubscription?.unsubscribe()
        _snatchModelSubscription = null
    }

    override fun onSnatchCardClick(cardId: Int) {
        // With no activity, or when checkRun() returns false, no request is sent.
        mView.provideFragmentAct()?.also { fragmentAct ->
            if (fragmentAct.checkRun()) {
                mModel.requestSnatchCard(fragmentAct, cardId, object : SharkBiteSnatchMaskContract.IModel.IRequestSnatchCardCallback {
                    override fun onRequestSuccess() {
                        // The snatch button is hidden only after the request succeeds.
                        mView.onHideSnatchButtonOfRequestSuccess()
                    }
                })
            }
        }
    }

    override fun sendSelectSnatchCardChanged(select: Boolean, id: Int) {
        // Only the snatch user sends selection changes. Deselecting sends null instead of the card
        // id, so selecting 7 sends 7 and deselecting it sends null.
        if (mModel.provideSnatchUser()?.userId == SharkBiteConfig.User.provideSelfUserId()) {
            mModel.sendSelectSnatchCardChangedMessage(if (select) id else null)
        }
    }
}
