/*
 * Presenter for the room's member area that sits between a model and a view. On view creation it
 * initialises the model, subscribes to member-list updates and then tells the view; on destruction
 * it cancels its subscriptions and releases the model. Each member-list update is expanded into
 * one VoiceChatRoomMemberState per seat before it reaches the view. Game-stage updates arrive only
 * after subscribeGameProcess is called, and they are passed to the view unchanged. Seat clicks go
 * to the listener.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import android.content.Intent
import android.os.Bundle
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState

class ChatRoomMemberPresenter(private val mListener: ChatRoomMemberAreaHolderListener) : ChatRoomMemberContract.IPresenter() {
    /**
     * True only when the received intent lacks the "is" extra or has it set to false. A null
     * intent leaves it false. Only hideShowAnime clears it.
     */
    private var isInitialPage = false
    private var mMemberSubscription: Subscription? = null
    private var mGameProcessSubscription: Subscription? = null

    override fun onIViewReceivedIntent(intent: Intent?, isRestored: Boolean, savedState: Bundle?) {
        super.onIViewReceivedIntent(intent, isRestored, savedState)
        intent?.apply {
            // getBooleanExtra defaults to false, so a missing extra is treated the same as an
            // explicit false.
            val flags = getBooleanExtra("is", false)
            if (!flags) {
                isInitialPage=true
            }
        }
    }

    override fun onIViewCreated() {
        super.onIViewCreated()
        // The model is initialised before the subscriber is attached, and the view is told only
        // once the member subscription exists.
        mModel.init()
        mMemberSubscription = mModel.subscribeMember(mMemberSubscriber)
        mView.onViewCreated()
    }

    override fun onIViewDestroyed() {
        mMemberSubscription?.unsubscribe()
        mMemberSubscription = null
        // This subscription stays null unless subscribeGameProcess was called; the safe call
        // covers that case. The model is released only after both subscribers are detached.
        mGameProcessSubscription?.unsubscribe()
        mGameProcessSubscription = null
        mModel.release()
    }

    override fun processSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
        // An occupied seat reports the member. An empty seat reports the index and lock flag, and
        // member is always null on that path.
        if (null != member) {
            mListener.onMemberClicked(member)
        } else {
            mListener.onSeatClicked(seatIndex, member, lockSeat)
        }
    }

    override fun isShowAnime(): Boolean {
        return  isInitialPage
    }

    override fun hideShowAnime(){
        isInitialPage=false
    }

    override fun subscribeGameProcess() {
        // Must be called for any game-stage callback to reach the view. onIViewDestroyed cancels
        // whatever subscription is stored here.
        mGameProcessSubscription = mModel.subscribeGameProcess(mGameProcessSubscriber)
    }

    private val mMemberSubscriber: ChatRoomMemberContract.IModel.ChatRoomMemberSubscriber = object : ChatRoomMemberContract.IModel.ChatRoomMemberSubscriber {
        // Empty seats are back-filled from the model's run-away and then leaved lists, writing
        // into the members array itself, so the view receives the filled array. Example: members
        // [A, null, null], run-away at seat 1, leaved at seat 2, obsoleted at seats 0 and 2 gives
        // states [obsoleted], [run-away], [leaved and obsoleted].
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, members: Array<VoiceChatRoomMemberEntity?>,
                                         @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {
            mModel.provideConsole().apply {

                val playMode = room().provideRoomPlayMode()
                // A null list stays null and its checks are skipped.
                val runAwayUsers = member().provideGameRunAwayUsers()?.toTypedArray()
                val leavedUsers = member().provideGameLeavedUsers()?.toTypedArray()
                val obsoletedUsers = member().provideGameObsoletedUsers()?.toTypedArray()

                val memberStates: MutableList<VoiceChatRoomMemberState> = ArrayList()

                // One state is added per seat, in the same order, so memberStates lines up index
                // for index with members.
                for (seatIndex in members.indices) {
                    val memberState = VoiceChatRoomMemberState()
                    if (null == members[seatIndex]) {
                        if (!runAwayUsers.isNullOrEmpty()) {
                            // The first user whose seat index matches wins.
                            for (member in runAwayUsers!!) {
                                if (member.getSeatIndex() == seatIndex) {
                                    members[seatIndex] = member
                                    memberState.isRunAway = true
                                    break
                                }
                            }
                        }
                        // an empty seat filled by a run-away user skips the leaved and obsoleted checks
                        if (null == members[seatIndex]) {
                            if (!leavedUsers.isNullOrEmpty()) {
                                for (member in leavedUsers!!) {
                                    if (member.getSeatIndex() == seatIndex) {
                                        members[seatIndex] = member
                                        memberState.isLeaved = true
                                        break
                                    }
                                }
                            }
                            // On an empty seat, obsoleted is checked only after a leaved user
                            // filled it. A seat still empty here gets no flag, and obsoleted users
                            // never fill a seat themselves.
                            if (null != members[seatIndex] && !obsoletedUsers.isNullOrEmpty()) {
                                for (member in obsoletedUsers!!) {
                                    if (member.getSeatIndex() == seatIndex) {
                                        memberState.isobsoleted = true
                                        break
                                    }
                                }
                            }
                        }
                    }else{
                        // An occupied seat can only be flagged obsoleted; its member is kept as
                        // given.
                        if (!obsoletedUsers.isNullOrEmpty()) {
                            for (member in obsoletedUsers!!) {
                                if (member.getSeatIndex() == seatIndex) {
                                    memberState.isobsoleted = true
                                    break
                                }
                            }
                        }
                    }
                    memberStates.add(memberState)
                }
                mView.onReceivedMemberListChanged(members, seatChangeReason, lockSeats, playMode, memberStates.toTypedArray())
            }
        }

        override fun onNotSelfActorOnlineStatusChanged(userId: Int, state: Int) {

        }

        override fun onSelfSpeakingStatusChanged(speaking: Boolean) {

        }
    }

    private val mGameProcessSubscriber: ChatRoomMemberContract.IModel.ChatRoomGameProcessSubscriber = object : ChatRoomMemberContract.IModel.ChatRoomGameProcessSubscriber {
        // Both stage callbacks pass isWaiting through to the view as received.
        override fun onSingerDuelGameStageChanged(isWaiting: Boolean) {
            mView.onReceiveSingerDuelGameStageChanged(isWaiting)
        }

        override fun onSharkBiteGameStageChanged(isWaiting: Boolean) {
            mView.onReceiveSharkBiteGameStageChanged(isWaiting)
        }

    }
}
