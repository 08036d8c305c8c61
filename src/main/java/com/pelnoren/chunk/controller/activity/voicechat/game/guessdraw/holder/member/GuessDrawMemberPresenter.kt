/*
 * Presenter of the guess-draw member area: on view creation it initialises the model and
 * subscribes to member and game updates, then relays member lists and seat play states to the view
 * and routes seat taps to the listener. On view destruction it cancels both subscriptions before
 * releasing the model.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

internal class GuessDrawMemberPresenter(mListener: GuessDrawMemberHolderListener) : GuessDrawMemberContract.IPresenter() {
    private var mMemberSubscription: Subscription? = null
    private var mGameSubscription: Subscription? = null
    private val mListener: GuessDrawMemberHolderListener = mListener
    override fun processSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
        // An occupied seat reports the member; an empty one reports the seat index, lock flag and
        // the null member.
        if (member != null) {
            mListener.onMemberClicked(member)
        } else {
            mListener.onSeatClicked(seatIndex, member, lockSeat)
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // init comes first so the model's message sender has its handler before either
        // subscription can post.
        mModel.init()
        mMemberSubscription = mModel.subscribeMember(mMemberSubscriber)
        mGameSubscription = mModel.subscribeGame(mGameSubscriber)
    }

    private val mMemberSubscriber: GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber = object : GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber {
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean,
                                         members: Array<VoiceChatRoomMemberEntity?>, seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {
            // Owner, prepared and leader flags are not used; the list is shown in GuessDraw play
            // mode.
            mView.onReceivedMemberListChanged(members, seatChangeReason, lockSeats, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw, null)
        }

        // Identity and own owner status changes are ignored here.
        override fun onSelfIdentityChanged(identity: Int, init: Boolean) {}
        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean) {}
    }

    private val mGameSubscriber: GuessDrawMemberContract.IModel.GuessDrawGameSubscriber = object : GuessDrawMemberContract.IModel.GuessDrawGameSubscriber {
        override fun onSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity?>) {
            mView.onReceivedSeatPlayStatesChanged(seatPlayStates)
        }
    }

    override fun onIViewDestroyed() {
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        mGameSubscription?.unsubscribe()
        mGameSubscription = null
        // Released last, after both subscriptions have cleared the model's subscribers.
        mModel.release()
    }
}
