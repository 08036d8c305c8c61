/*
 * Defines the MVP pieces of the shark bite title area. The view receives the want-play invite
 * state, and the presenter reacts to the invite and game explain clicks. The model wraps a
 * VoiceChatRoomConsole and passes room and member events to one subscriber of each kind.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo

/**
 * description ： 鲨了个鲨 - 头部交互UI
 */
interface SharkBiteTitleContract {

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onGameExplainClicked()
        abstract fun onInviteClick()
    }

    interface IModel : MVPFrameContract.IModel {
        fun init()
        fun release()
        fun provideConsole(): VoiceChatRoomConsole
        /**
         * Both subscribe methods return a nullable Subscription, so callers must handle a null
         * result before unsubscribing.
         */
        fun subscribeRoom(subscriber: SharkBiteRoomSubscriber): Subscription?
        fun subscribeMember(subscriber: SharkBiteMemberSubscriber): Subscription?

        interface SharkBiteRoomSubscriber {
            // InnerHandler fills proIsAdmin from arg1 == 1 and postIsAdmin from arg2 == 1 of a
            // self admin state message.
            fun onSelfAdminStateChanged(proIsAdmin: Boolean, postIsAdmin: Boolean)
            fun onWantPlayInfoChanged()
        }

        interface SharkBiteMemberSubscriber {
            /**
             * members may hold null entries and seatChangedReason may be null. lockSeats is the
             * list taken from slot 2 of the message array.
             */
            fun onMemberListChanged(
                isSelfOwner: Boolean, isSelfPrepared: Boolean, members: Array<VoiceChatRoomMemberEntity?>,
                @VoiceChatRoomSeatChangeReason seatChangedReason: IntArray?, lockSeats: MutableList<Int>
            )
        }
    }

    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun onReceivedShowWantPlayInviteInReady(show: Boolean, wantPlayInfo: RoomWantPlayInfo?)
        fun release()
    }
}
