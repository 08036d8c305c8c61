/*
 * Defines the MVP contract for the shark-bite target-seat chooser mask. The model pushes seat
 * changes and holder-detach events to a subscriber, and the presenter passes the seats on to the
 * view.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.choose

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity

interface SharkBiteChooseTargetSeatMaskContract {

    interface IModel : MVPFrameContract.IModel {

        fun subscribe(subscriber: IGameSubscriber): Subscription

        fun release()

        interface IGameSubscriber {
            // The seat array may be null here, but IView takes a non-null array, so null must be
            // handled before forwarding.
            fun onReceivedMemberChanged(seats: Array<SharkBiteSeatEntity>?)
            fun onReceivedDetachHolder()
        }
    }

    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun onReceivedMemberChanged(seats: Array<SharkBiteSeatEntity>)
    }

    /**
     * Declares no members of its own and takes everything from MVPFrameContract.IPresenter typed
     * to this IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

    }
}
