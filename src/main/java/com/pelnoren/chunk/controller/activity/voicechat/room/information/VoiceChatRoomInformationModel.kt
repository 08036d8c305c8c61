/*
 * Connects the information screen to the current room's member console. subscribe stores the outer
 * subscriber and registers an inner subscriber with the member console, but only when a room
 * manager exists. The inner subscriber ignores every member event except exclusive-list changes.
 * Those it hands to a MessageSender that init wired to an InnerHandler holding this model.
 * subscribe returns a MemberSubscription pairing the model with the outer subscriber, and release
 * tears down the sender.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.information

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.module.VoiceChatRoomManager
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

internal class VoiceChatRoomInformationModel : VoiceChatRoomInformationContract.IModel {

    private val mMessageSender = MessageSender()
    /**
     * Stays null when subscribe found no room manager, console or member console.
     */
    internal var mInnerMemberSubscription: Subscription? = null
    /**
     * Replaced, not added to, on each subscribe call, so only the latest subscriber is kept.
     */
    internal var mMemberSubscriber: VoiceChatRoomInformationContract.IModel.Subscriber? = null

    /**
     * Every callback except onExclusiveListChanged has an empty body, so the information screen
     * reacts only to exclusive-seat changes.
     */
    private val mInnerMemberSubscriber = object : VoiceChatRoomMemberModuleSubscriber {

        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<out VoiceChatRoomMemberEntity>, seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {}

        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {}

        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {}

        override fun onSelfSpeakingStatusChanged(hasAudio: Boolean) {}

        override fun onSelfRealSpeakingStatusChanged(hasAudio: Boolean) {}

        override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {}

        override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {}

        override fun onSeatApplyNumChanged(count: Int) {}

        override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {}

        override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {}

        override fun onMemberCountChanged(count: Int) {}

        override fun onSelfBeKicked(reason: Int) {}

        override fun onSelfNotInMemberList() {}

        override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {}

        override fun onReceivedSeatApplied(appliedUser: MicApplyUserEntity?) {}

        override fun onReceivedGuessSongSeatApplied(appliedUser: MicApplyUserEntity?) {}

        override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity?, answer: GuessSongRoomAnswerMessage?) {}

        override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {}

        override fun onExclusiveListChanged(exclusives: Array<out VoiceChatRoomMemberEntity>?, seatChangeReason: IntArray?) {
            // Goes through the message sender rather than calling mMemberSubscriber directly;
            // seatChangeReason is dropped and only the exclusives array is passed on.
            mMessageSender.s(InnerHandler.MSG_EXCLUSIVES_MEMBERS_CHANGED, exclusives);
        }
    }

    init {
        // Must run before any member event arrives, since onExclusiveListChanged sends through
        // this sender.
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        // Only the message sender is released here; the presenter calls this after unsubscribing.
        mMessageSender.release(true)
    }

    override fun subscribe(subscriber: VoiceChatRoomInformationContract.IModel.Subscriber): Subscription {
        mMemberSubscriber = subscriber
        // Each safe call short-circuits on null, so with no active room the inner subscription
        // stays null, yet a MemberSubscription is still returned.
        val roomManager = VoiceChatRoomManager.currentNullableInstance()
        val console = roomManager?.provideConsole()
        val memberConsole = console?.member()
        mInnerMemberSubscription = memberConsole?.subscribe(mInnerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

}
