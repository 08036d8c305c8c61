/*
 * Subscribes to the mask model when the view is created and forwards its events to the view.
 * Detach notices become finish instructions, and seat changes are passed on. Destroying the view
 * unsubscribes and then releases the model.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.choose

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

class SharkBiteChooseTargetSeatMaskPresenter : SharkBiteChooseTargetSeatMaskContract.IPresenter() {
    private var _gameSubscription: Subscription? = null

    private val _gameSubscriber = object : SharkBiteChooseTargetSeatMaskContract.IModel.IGameSubscriber {
        override fun onReceivedDetachHolder() {
            mView.onReceivedFinishInstructions()
        }

        override fun onReceivedMemberChanged(seats: Array<SharkBiteSeatEntity>?) {
            // A null or empty seat array is treated as a detach, so the view never receives an
            // empty seat list.
            if (seats == null || seats.isEmpty()) {
                onReceivedDetachHolder()
            } else {
                mView.onReceivedMemberChanged(seats)
            }
        }

    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        _gameSubscription = mModel.subscribe(_gameSubscriber)
    }

    override fun onIViewDestroyed() {
        super.onIViewDestroyed()
        // Unsubscribe only clears the model's subscriber reference. release is what ends the
        // console subscriptions.
        _gameSubscription?.unsubscribe()
        mModel.release()
    }

}
