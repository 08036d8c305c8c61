/*
 * Groups the MVP contract for the room's member area. The view extends the member-area holder
 * interface with creation and game-stage callbacks. The model subscribes to member-list and
 * game-process changes and hands out the room console. The presenter handles the game-process
 * subscription, seat clicks and the show animation.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.GuessWordMemberState
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

interface ChatRoomMemberContract {

    interface IView : MVPFrameContract.IView<BaseHolder>, AbsVoiceChatRoomMemberAreaHolder {
        fun onViewCreated()
        fun onReceiveSharkBiteGameStageChanged(waiting: Boolean)
        fun onReceiveSingerDuelGameStageChanged(waiting: Boolean)
    }

    interface IModel : MVPFrameContract.IModel {
        interface ChatRoomMemberSubscriber {
            /**
             * Unlike the view's onReceivedMemberListChanged, this carries the self owner and
             * prepared flags and a mutable lockSeats list, but no play mode or game member states.
             */
            fun onMemberListChanged(
                    isSelfOwner: Boolean,
                    isSelfPrepared: Boolean,
                    members: Array<VoiceChatRoomMemberEntity?>
                    , @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?
                    , lockSeats: MutableList<Int>
            )

            fun onSelfSpeakingStatusChanged(speaking: Boolean)

            fun onNotSelfActorOnlineStatusChanged(userId: Int, @GuessWordMemberState state: Int)
        }

        interface ChatRoomGameProcessSubscriber {

            fun onSharkBiteGameStageChanged(isWaiting: Boolean)

            fun onSingerDuelGameStageChanged(isWaiting: Boolean)

        }

        fun init()
        fun release()

        /**
         * Declared nullable, so callers must handle a null Subscription even though
         * ChatRoomMemberModel always returns a non-null one.
         */
        fun subscribeMember(subscriber: ChatRoomMemberSubscriber): Subscription?

        fun subscribeGameProcess(subscriber: ChatRoomGameProcessSubscriber): Subscription

        fun provideConsole(): VoiceChatRoomConsole
    }

    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {

        abstract fun subscribeGameProcess()

        abstract fun processSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean): Unit

        abstract fun hideShowAnime()

        abstract fun isShowAnime(): Boolean
    }

}
