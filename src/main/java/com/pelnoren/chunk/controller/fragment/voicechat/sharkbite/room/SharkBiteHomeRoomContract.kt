/*
 * Defines the MVP roles for the shark-bite room card list. The model fetches room cards and pushes
 * each result to subscribed listeners. The view receives either the cards or the failure. The
 * presenter handles search and card clicks and can re-request the cards.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.room

import android.content.Context
import androidx.fragment.app.Fragment
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity

interface SharkBiteHomeRoomContract {

    interface IModel : MVPFrameContract.IModel {

        /**
         * The context may be null.
         */
        fun requestRoomCards(c: Context?)

        /**
         * The returned Subscription is the caller's handle for ending delivery to this subscriber.
         */
        fun subscribeRequest(s: RequestSubscriber): Subscription

        interface RequestSubscriber {

            fun onRequestRoomCardsSucceed(cards: List<VoiceChatCardEntity>)

            /**
             * The message may be null, as in the view's failure callback.
             */
            fun onRequestRoomCardsFailed(errno: Int, errMsg: String?)

        }

    }

    interface IView : MVPFrameContract.IView<Fragment> {

        fun onReceivedRequestRoomCardsSucceed(cards: List<VoiceChatCardEntity>)

        /**
         * Receives the model's error code and message unchanged in shape.
         */
        fun onRequestRoomCardsFailed(errno: Int, errMsg: String?)

    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun processSearchClicked()

        abstract fun processCardClicked(card: VoiceChatCardEntity)

        abstract fun refreshRoomCards()

    }

}
