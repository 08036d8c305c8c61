/*
 * Drives the SharkBite room list screen. When the view is created, it subscribes to the model and
 * requests cards, then relays success or failure to the view. When the view is destroyed, it drops
 * the subscription. A refresh repeats the same request. A search click becomes an activity intent,
 * and a card click becomes a room entry, each only while the view still supplies a host activity.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.sharkbite.room

import android.content.Intent

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.RoomSearchActivity
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatCardEntity
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils

class SharkBiteHomeRoomPresenter: SharkBiteHomeRoomContract.IPresenter() {

    /**
     * Lazy, so one subscriber object is reused across view lifecycles; each result is cast to
     * IView before it is forwarded.
     */
    private val _requestSubscriber by lazy {
        object : SharkBiteHomeRoomContract.IModel.RequestSubscriber {
            override fun onRequestRoomCardsSucceed(cards: List<VoiceChatCardEntity>) {
                (mView as SharkBiteHomeRoomContract.IView).onReceivedRequestRoomCardsSucceed(cards)
            }
            override fun onRequestRoomCardsFailed(errCode: Int, errMsg: String?) {
                (mView as SharkBiteHomeRoomContract.IView).onRequestRoomCardsFailed(errCode, errMsg)
            }
        }
    }


    private var _requestSubscription: Subscription? = null

    override fun onIViewCreated() {
        // Subscribes before requesting so that the response finds this subscriber in the model's
        // slot.
        _requestSubscription = mModel.subscribeRequest(_requestSubscriber)
        mModel.requestRoomCards(mView.provideFragmentAct())
    }

    override fun onIViewDestroyed() {
        // After this, late responses find an empty slot and are not forwarded to the view.
        _requestSubscription?.unsubscribe()
        _requestSubscription = null
    }

    override fun refreshRoomCards() {
        mModel.requestRoomCards(mView.provideFragmentAct())
    }

    override fun processSearchClicked() {
        // If the view no longer provides an activity, the click is ignored.
        mView.provideFragmentAct()?.let {
            val intent = Intent(it, RoomSearchActivity::class.java)
            intent.putExtra("share_index", 1)
            mView.onReceivedOpenActivityInstructions(intent, false)
        }
    }

    override fun processCardClicked(card: VoiceChatCardEntity) {
        // Enters the clicked card's room as a VoiceChat room type.
        mView.provideFragmentAct()?.let {
            EnterRoomUtils(it).enterRoom(EnterRoomConfig.Builder(card.roomId, RoomConfig.RoomTypeEnum.VoiceChat).build(), null)
        }
    }

}
