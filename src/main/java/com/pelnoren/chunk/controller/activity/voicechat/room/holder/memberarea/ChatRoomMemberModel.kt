/*
 * Bridges the room console to the member-area presenter by forwarding console events through a
 * message sender instead of calling subscribers directly. subscribeMember registers an inner
 * listener with the console's member module. Of that listener's callbacks, only the member-list
 * change and the blacklist re-add act. A member-list change is packed into a pooled three-slot
 * array, with the owner and prepared flags turned into 1 or 0. subscribeGameProcess registers
 * listeners with the singer duel and shark bite modules, and each posts only when its stage value
 * differs from the last one seen. init must run before any event can be sent, and release closes
 * the sender.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomIdentity
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomKickChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomMemberChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract.IModel
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract.IModel.ChatRoomGameProcessSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.ChatRoomMemberContract.IModel.ChatRoomMemberSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.game.sharkbite.SharkBiteConfig
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteSeatEntity
import com.pelnoren.chunk.game.sharkbite.entity.process.SharkBiteProcessParam
import com.pelnoren.chunk.game.sharkbite.module.subscribers.SharkBiteGameProcessSubscriber
import com.pelnoren.chunk.game.singerduel.SingerDuelConfig
import com.pelnoren.chunk.game.singerduel.entity.SingerDuelSeatEntity
import com.pelnoren.chunk.game.singerduel.entity.process.game.SingerDuelGameProcessParams
import com.pelnoren.chunk.game.singerduel.module.subscribers.SingerDuelGameProcessSubscriber
import com.pelnoren.chunk.model.guess.MicApplyUserEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity

class ChatRoomMemberModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : IModel {
    /**
     * Initialized in init with an InnerHandler bound to this model and released in release; every
     * forwarded event passes through it, so init has to come before any subscription.
     */
    private val mMessageSender = MessageSender()
    /**
     * Supplies reusable Object arrays of a requested size for message parameters, via
     * provideParamsArray and recycleParamsArray.
     */
    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()

    override fun init() {
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        mMessageSender.release(true)
    }

    /*----------------------------------------------  Members  ------------------------------------------------*/
    internal var mMemberSubscriber: ChatRoomMemberSubscriber? = null
    /**
     * Registered with the console's member module by subscribeMember; every callback other than
     * onMemberListChanged and onAudioBlacklistMemberNeedAddOnceMore has an empty body.
     */
    private val mInnerMemberSubscriber: VoiceChatRoomMemberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriber {

        override fun onMemberCountChanged(count: Int) {

        }

        override fun onPreparedMemberCountChanged(preparedMemberNum: Int) {

        }

        // isLeader is not forwarded; the message carries only the three payload slots and the two
        // Int flags.
        override fun onMemberListChanged(
                isSelfOwner: Boolean,
                isSelfPrepared: Boolean,
                isLeader: Boolean,
                members: Array<VoiceChatRoomMemberEntity>
                , @VoiceChatRoomSeatChangeReason seatChangeReason: IntArray?
                , lockSeats: List<Int>

                ) {

            // The handler side must read the slots back in this order: 0 is members, 1 is
            // seatChangeReason, 2 is lockSeats. The array comes from the pool rather than being
            // newly allocated.
            val os = provideParamsArray(3)
            os[0] = members
            os[1] = seatChangeReason
            os[2] = lockSeats

            // The Booleans become Ints; for example, an owner who is not prepared gives the
            // arguments 1 and 0.
            mMessageSender.s(InnerHandler.MSG_MEMBER_LIST_CHANGED, os, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }

        override fun onNotSelfActorOnlineStatusChanged(actorSkipTimeMillisOrNoTime: Long, actorUserId: Int, actorState: Int) {

        }

        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {

        }

        override fun onSelfSpeakingStatusChanged(hasAudio: Boolean) {

        }

        override fun onSelfRealSpeakingStatusChanged(hasAudio: Boolean) {

        }

        override fun onSelfBeKicked(@VoiceChatRoomKickChangeReason reason: Int) {

        }

        override fun onSelfNotInMemberList() {

        }

        override fun onSelfIdentityChanged(@VoiceChatRoomIdentity identity: Int, isInit: Boolean, @VoiceChatRoomMemberChangeReason reason: Int) {

        }

        override fun onExclusiveListChanged(exclusives: Array<VoiceChatRoomMemberEntity>?, seatChangeReason: IntArray?) {

        }

        override fun onReceivedSeatApplied(appliedUser: MicApplyUserEntity) {

        }

        override fun onReceivedGuessSongSeatApplied(appliedUser: MicApplyUserEntity?) {

        }

        override fun onSeatApplyNumChanged(count: Int) {

        }

        override fun onReceivedForbiddenMicStateChanged(isForbidden: Boolean, member: VoiceChatRoomMemberEntity) {

        }

        override fun onReceivedGuessSongSubjectAnswerCorrect(member: VoiceChatRoomMemberEntity, messsage: GuessSongRoomAnswerMessage) {

        }

        override fun onReceivedRemoveMicByOwner(userId: Int, seatIndex: Int) {

        }

        override fun onUserAudioBlacklistStatusUpdated(userId: Int, isAdded: Boolean) {

        }

        override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {
            // The blacklist re-add is wrapped in a lambda and handed to the sender, rather than
            // the console being called inline.
            mMessageSender.p({ mVoiceChatRoomConsole.member().addToVoiceBlacklist(userId) }, 0)
        }
    }

    /**
     * Stores the subscriber and registers the inner listener. A second call overwrites both
     * fields. The returned MemberSubscription is given this model and the subscriber, and the
     * result is non-null even though the contract allows null.
     */
    override fun subscribeMember(subscriber: ChatRoomMemberSubscriber): Subscription {
        mMemberSubscriber = subscriber
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    /**
     * Holds the console-side member registration made in subscribeMember; it is internal, so it is
     * visible within the module.
     */
    internal var mInnerMemberSubscription: Subscription? = null

    /*----------------------------------------------  GameProcess  ------------------------------------------------*/
    internal var mGameProcessSubscriber: ChatRoomGameProcessSubscriber? = null

    /**
     * Registers both inner game listeners and keeps their subscriptions in internal fields; the
     * returned GameProcessSubscription receives this model and the subscriber.
     */
    override fun subscribeGameProcess(subscriber: ChatRoomGameProcessSubscriber): Subscription {
        mGameProcessSubscriber = subscriber

        mSingerDuelGameProcessSubscription = mVoiceChatRoomConsole.singerDuelGame().subscribeGameProcess(mSingerDuelGameProcessSubscriber)
        mSharkBiteGameProcessSubscription = mVoiceChatRoomConsole.sharkBiteGame().subscribeGameProcess(mSharkBiteGameProcessSubscriber)

        return GameProcessSubscription(this, subscriber)
    }

    @SingerDuelConfig.GameProcess
    internal var mSingerDuelProcess = -2
    internal var mSingerDuelGameProcessSubscription: Subscription? = null
    private val mSingerDuelGameProcessSubscriber: SingerDuelGameProcessSubscriber = object : SingerDuelGameProcessSubscriber {
        override fun onGameProcessChanged(isInProcess: Boolean, @SingerDuelConfig.GameProcess process: Int, processParams: SingerDuelGameProcessParams, seat: SingerDuelSeatEntity?) {
            // Only a change in process posts message 2. Repeated reports of the same stage are
            // dropped, whatever isInProcess, the params or the seat say.
            if (mSingerDuelProcess != process) {
                mSingerDuelProcess = process
                mMessageSender.sWithoutMultiply(2)
            }
        }
    }

    @SharkBiteConfig.GameProcess
    internal var mSharkBiteProcess = 0
    internal var mSharkBiteGameProcessSubscription: Subscription? = null
    private val mSharkBiteGameProcessSubscriber: SharkBiteGameProcessSubscriber = object : SharkBiteGameProcessSubscriber {
        override fun onGameProcessChanged(isInProcess: Boolean, process: Int, processParam: SharkBiteProcessParam, seat: SharkBiteSeatEntity?) {
            // Uses the same change filter as the singer duel listener, but posts message 3.
            if (mSharkBiteProcess != process) {
                mSharkBiteProcess = process
                mMessageSender.sWithoutMultiply(3)
            }
        }
    }

    /*----------------------------------------------  Others  ------------------------------------------------*/
    override fun provideConsole(): VoiceChatRoomConsole {
        return mVoiceChatRoomConsole
    }

    /**
     * This is the borrowing side of the params pool; arrays handed out here are returned through
     * recycleParamsArray.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        val os = mObjectArrayProvider.provide(size)

        return os
    }

    internal fun recycleParamsArray(params: Array<Any?>?) {
        // A null array is ignored, so callers need no null check of their own.
        if (params != null) {
            mObjectArrayProvider.recycle(params)
        }
    }

}
