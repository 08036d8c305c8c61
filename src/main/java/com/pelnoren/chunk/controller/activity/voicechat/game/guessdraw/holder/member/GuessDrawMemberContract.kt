/*
 * Defines the model, view and presenter roles for the guess-draw member area. The model turns room
 * console callbacks into GuessDrawMemberSubscriber and GuessDrawGameSubscriber calls, the
 * presenter relays them to the view, and seat clicks flow from the view through
 * processSeatClicked. The presenter calls init before subscribing and release after unsubscribing.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

interface GuessDrawMemberContract {
    interface IView : MVPFrameContract.IView<BaseHolder>, AbsVoiceChatRoomMemberAreaHolder {
        /**
         * Gets the per-seat play states; entries may be null.
         */
        fun onReceivedSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity?>)
    }

    interface IModel : MVPFrameContract.IModel {
        fun provideConsole(): VoiceChatRoomConsole?
        fun init()
        /**
         * In GuessDrawMemberModel, each subscribe method stores one subscriber and returns a
         * handle for undoing it.
         */
        fun subscribeMember(subscriber: GuessDrawMemberSubscriber): Subscription?
        fun subscribeGame(subscriber: GuessDrawGameSubscriber): Subscription?
        fun release()
        interface GuessDrawMemberSubscriber {
            /**
             * 房间成员变化
             * @param seatChangeReason 成员发生变化的原因
             */
            fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity?>,
                                    @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?, lockSeats: MutableList<Int>)

            /**
             * 自身身份改变
             * @param init 加入身份
             */
            fun onSelfIdentityChanged(identity: Int, init: Boolean)

            /**
             * 自身是否已准备变化
             */
            fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean)
        }

        interface GuessDrawGameSubscriber {
            fun onSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity?>)
        }
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        /**
         * The presenter treats a non-null member as a member tap and a null one as a tap on the
         * seat itself.
         */
        abstract fun processSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean)
    }
}
