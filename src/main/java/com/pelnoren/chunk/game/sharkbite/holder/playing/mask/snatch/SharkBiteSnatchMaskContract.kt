/*
 * Defines the presenter, view and model contract for a screen where a player snatches a card. The
 * abstract presenter is typed over IView and IModel through MVPFrameContract, and it takes card
 * clicks and selection changes. The view receives titles, a countdown, the snatchable cards, the
 * snatch success and the synced selection. The model passes its events to a SnatchCardSubscriber
 * registered through subscribe, and it reports request success through IRequestSnatchCardCallback.
 */
package com.pelnoren.chunk.game.sharkbite.holder.playing.mask.snatch

import android.content.Context

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.game.sharkbite.card.SharkBiteCard
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.settlement.SettlementProcessParams
import com.pelnoren.chunk.model.room.BaseUserEntity

interface SharkBiteSnatchMaskContract {

    /**
     * The generic arguments tie this presenter to the IView and IModel declared in this contract.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun onSnatchCardClick(cardId: Int)

        abstract fun sendSelectSnatchCardChanged(select: Boolean, id: Int)
    }

    interface IView : MVPFrameContract.IView<BaseHolder> {

        fun onReceivedShowTitleOfSystemOperation(isSnatchUser: Boolean)

        fun onReceivedPrepareSnatchCountdown(timeMilis: Long)

        /**
         * The card array may be null, so implementations must handle the case where no cards are
         * given.
         */
        fun onReceivedShowSnatchCards(isSnatchUser: Boolean, snatchableHandCards: Array<SharkBiteCard>?)

        fun onReceivedShowTitleOfUser(isSnatchUser: Boolean, snatchedUserName: String?)

        fun onHideSnatchButtonOfRequestSuccess()

        fun onReceivedSnatchCardSuccess(snatchSeat: SharkBiteSeatEntity, snatchedCard: SharkBiteCard, beSnatchedSeat: SharkBiteSeatEntity)

        fun onReceivedSnatchCardSyncSelect(selectedCardId: Int?)

        interface Callback {

            // Both providers return nullable values, so a seat or hand without a located view
            // yields null.
            fun provideSeatCardAnchorView(seatIndex: Int): ViewLocationProvider?

            fun provideHandCardAuthor(): ViewLocationProvider?

            fun onAttached()
        }
    }

    interface IModel : MVPFrameContract.IModel {

        fun initModel()

        fun release()

        /**
         * The returned Subscription is the handle for this subscriber's registration.
         */
        fun subscribe(subscriber: SnatchCardSubscriber): Subscription

        fun requestSnatchCard(context: Context, cardId: Int, callback: IRequestSnatchCardCallback)

        fun provideSnatchUser(): BaseUserEntity?

        fun provideSnatchCardArray(): Array<SharkBiteCard>?

        fun sendSelectSnatchCardChangedMessage(id: Int?)

        /**
         * Because this data class holds an Array, equals and hashCode compare that field by
         * reference, not by the cards it contains.
         */
        data class SnatchMaskData(
                val roomId: String,
                val playId: String,
                val pipelineId: Int,
                val snatchUser: BaseUserEntity,
                val snatchCardId: Int,
                val endTime: Long,
                val snatchCardArray: Array<SharkBiteCard>
        )

        interface SnatchCardSubscriber {

            fun onReceivedDetachMask()

            fun onReceivedPrepareSnatchCardCountdown(remainTimeMillis: Long)

            // The result is nullable, so subscribers must handle a missing result.
            fun onSnatchCardResult(snatchResultParam: SettlementProcessParams.SnatchResultParam?)

            fun onReceivedSnatchCardSync(currentSelectedCardId: Int?)
        }

        interface IRequestSnatchCardCallback {
            fun onRequestSuccess()
        }
    }
}
