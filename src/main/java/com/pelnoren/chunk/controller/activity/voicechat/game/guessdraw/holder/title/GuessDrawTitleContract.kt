/*
 * Declares the MVP contract for the guess-draw title area. The model offers subscriptions to
 * member, room and game events. The presenter handles user actions such as explain, invite, score,
 * subject, more and back. The view receives game state, step, countdown, subject, round, invite
 * and word updates to show. Several game-subscriber callbacks carry the same arguments as the
 * view's onReceived methods.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.view.View
import com.pelnoren.chunk.app.base.BaseHolder
import com.pelnoren.chunk.app.base.mvp.MVPFrameContract
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo

interface GuessDrawTitleContract {

    interface IView : MVPFrameContract.IView<BaseHolder> {
        fun onReceivedGameStateChanged(isGameIng: Boolean)

        fun onReceivedGameProcessChanged(@GuessDrawGameStep.GuessDrawGameStepDef process: Int)

        /**
         * The step travels with the remaining seconds, so the view can tell which phase the
         * countdown belongs to.
         */
        fun onReceivedGameProcessCountDownChanged(remainSeconds: Int, @GuessDrawGameStep.GuessDrawGameStepDef process: Int)

        fun onReceivedGameSubjectChanged(subject: GuessDrawSubjectsEntity?)

        fun onReceivedGameRoundChanged(roundNumber: Int, totalRoundCount: Int)

        /**
         * The able flag decides whether the invite can be used in game. The next two show or hide
         * the invite in game or in ready. wantPlayInfo may be null in all three.
         */
        fun onReceivedShowWantPlayInviteAbleInGame(able: Boolean, wantPlayInfo: RoomWantPlayInfo?)

        fun onReceivedShowWantPlayInviteInGame(show: Boolean, wantPlayInfo: RoomWantPlayInfo?)

        fun onReceivedShowWantPlayInviteInReady(show: Boolean, wantPlayInfo: RoomWantPlayInfo?)

        fun onSelfWordChanged(word: GuessDrawWordEntity?)

        fun refreshGameTitleMoreDropDownView(open: Boolean)

        fun release()
    }

    /**
     * The model is bracketed by init and release. Each subscribe method returns a nullable
     * Subscription, which the caller holds on to in order to stop delivery.
     */
    interface IModel : MVPFrameContract.IModel {
        fun init()

        fun release()

        fun provideConsole(): VoiceChatRoomConsole

        fun provideIsGameIng(): Boolean

        fun subscribeMember(subscriber: GuessDrawMemberSubscriber): Subscription?

        fun subscribeRoom(subscriber: GuessDrawRoomSubscriber): Subscription?

        fun subscribeGame(subscriber: GuessDrawGameSubscriber): Subscription?


        interface GuessDrawMemberSubscriber {
            // Entries in members and lockSeats may be null, and seatChangedReason may be null
            // entirely, so handlers must check each.
            fun onMemberListChanged(isSelfOwner: Boolean,
                                    isSelfPrepared: Boolean,
                                    members: Array<VoiceChatRoomMemberEntity?>,
                                    @VoiceChatRoomSeatChangeReason seatChangedReason: IntArray?,
                                    lockSeats: List<Int?>)
        }

        interface GuessDrawRoomSubscriber {

            /**
             * The admin flag is passed from before and after the change, so handlers can act only
             * on a real transition.
             */
            fun onSelfAdminStateChanged(proIsAdmin: Boolean, postIsAdmin: Boolean)

            fun onWantPlayInfoChanged()
        }

        interface GuessDrawGameSubscriber {
            fun onGameProcessChanged(@GuessDrawGameStep.GuessDrawGameStepDef process: Int)

            /**
             * Passes both the current and the next step as plain Ints without the
             * GuessDrawGameStepDef annotation, unlike onGameProcessChanged.
             */
            fun onGameProcessWillChanged(current: Int, next: Int)

            fun onGameProcessTimeCountDownChanged(remainSeconds: Int)

            fun onSelfWordChanged(word: GuessDrawWordEntity?)

            fun onGameSubjectChanged(subject: GuessDrawSubjectsEntity?)

            fun onGameRoundChanged(roundNumber: Int, totalRoundCount: Int)

            fun onGameStateChanged(isGameIng: Boolean)
        }
    }

    /**
     * This is an abstract class because it extends MVPFrameContract.IPresenter, which binds it to
     * IView and IModel.
     */
    abstract class IPresenter : MVPFrameContract.IPresenter<IView, IModel>() {
        abstract fun onGameExplainClicked()

        abstract fun onInviteClick()

        abstract fun showWantPlayInviteInMorePanel(show: Boolean, inviteBtnAble: Boolean)

        abstract fun onScoreClick()

        abstract fun onDrawSubjectClick(width: Int, viewLocationProvider: ViewLocationProvider)

        abstract fun onMoreClick(anchor: View)

        /**
         * The Boolean result lets the caller know whether the back press was handled here.
         */
        abstract fun handleBackPressed(): Boolean
    }

}
