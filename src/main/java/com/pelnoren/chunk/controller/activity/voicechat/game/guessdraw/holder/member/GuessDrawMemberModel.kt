/*
 * Bridges the room console's member module and guess-draw game module to the presenter. Console
 * callbacks are packed into messages tagged with InnerMessageWhat codes and sent through a
 * MessageSender whose handler is set in init. Multi-value payloads travel in pooled Object arrays,
 * and booleans travel as 1 or 0. One member subscriber and one game subscriber are held at a time,
 * and the matching Subscription objects clear them again.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.guessdraw.GuessDrawSeatPlayStatusSubscriber
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity

class GuessDrawMemberModel(mVoiceChatRoomConsole: VoiceChatRoomConsole) : GuessDrawMemberContract.IModel {
    private val mObjectArrayProvider: ObjectArrayRecycleMapPool
    private val mMessageSender: MessageSender
    private val mVoiceChatRoomConsole: VoiceChatRoomConsole

    /**
     * Internal so the Subscription classes can cancel the console subscriptions and clear the
     * subscribers.
     */
    internal var mInnerMemberSubscription: Subscription? = null
    internal var mInnerGameSubscription: Subscription? = null
    internal var mMemberSubscriber: GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber? = null
    internal var mGameSubscriber: GuessDrawMemberContract.IModel.GuessDrawGameSubscriber? = null

    init {
        this.mVoiceChatRoomConsole = mVoiceChatRoomConsole
        mMessageSender = MessageSender()
        mObjectArrayProvider = ObjectArrayRecycleMapPool()
    }

    private val mInnerMemberSubscriber: VoiceChatRoomMemberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriberImp() {
        override fun onAudioBlacklistMemberNeedAddOnceMore(userId: Int) {
            // The blacklist re-add is posted through the message sender with a delay of 0 instead
            // of being called directly here.
            mMessageSender.postDelayed(Runnable {
                mVoiceChatRoomConsole.member().addToVoiceBlacklist(userId)
            }, 0)
        }

        override fun onSelfIdentityChanged(identity: Int, isInit: Boolean, reason: Int) {
            // Two slots: identity at 0 and isInit at 1; reason is dropped.
            val params: Array<Any?> = provideParamsArray(2)
            params[0] = identity
            params[1] = isInit
            mMessageSender.sendMessage(InnerMessageWhat.CALLBACK_SELF_IDENTITY_CHANGED, params)
        }

        override fun onSelfOwnerStatusChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean) {
            // isLeader is dropped; owner and prepared go as the two int arguments, e.g. owner
            // true, prepared false becomes 1 and 0.
            mMessageSender.sendMessage(InnerMessageWhat.CALLBACK_SELF_OWNER_STATUS_CHANGED, null,
                    if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }

        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<VoiceChatRoomMemberEntity?>, seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {
            // Four slots: members, seat change reasons, lock seats and the leader flag as 1 or 0,
            // with owner and prepared as int arguments as above.
            val params = provideParamsArray((4))
            params[0] = members
            params[1] = seatChangeReason
            params[2] = lockSeats
            params[3] = if (isLeader) 1 else 0
            mMessageSender.sendMessage(InnerMessageWhat.CALLBACK_MEMBER_LIST_CHANGED, params,
                    if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }


    }

    private val mInnerGuessDrawSubscriber: GuessDrawSeatPlayStatusSubscriber = object : GuessDrawSeatPlayStatusSubscriber {
        override fun onSeatPlayStatesChanged(seatPlayStates: Array<GuessDrawPlayersEntity>) {
            // The console's array goes out as the message object itself, not copied into a pooled
            // array.
            mMessageSender.sendMessage(InnerMessageWhat.CALLBACK_SEAT_PLAY_STATES_CHANGED, seatPlayStates)
        }
    }

    /**
     * Internal so other classes in the module can take and return pooled arrays; a null passed to
     * recycleParamsArray is ignored.
     */
    internal fun provideParamsArray(size: Int): Array<Any?> {
        return mObjectArrayProvider.provide(size)
    }

    internal fun recycleParamsArray(params: Array<Any?>?) {
        if (params != null) {
            mObjectArrayProvider.recycle(params)
        }
    }

    override fun init() {
        // Gives the sender an InnerHandler bound to this model; the presenter calls this before
        // subscribing.
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        mMessageSender.release(true)
    }

    override fun provideConsole(): VoiceChatRoomConsole? {
        return mVoiceChatRoomConsole
    }

    override fun subscribeMember(subscriber: GuessDrawMemberContract.IModel.GuessDrawMemberSubscriber): Subscription? {
        // Only one member subscriber is kept; a second call replaces both stored fields.
        mMemberSubscriber = subscriber
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    override fun subscribeGame(subscriber: GuessDrawMemberContract.IModel.GuessDrawGameSubscriber): Subscription? {
        mGameSubscriber = subscriber
        mInnerGameSubscription = mVoiceChatRoomConsole.guessDrawGame().subscribeSeatPlayStatus(mInnerGuessDrawSubscriber)
        return GameSubscription(this, subscriber)
    }

    /**
     * Message codes for the four console callbacks relayed by this model.
     */
    private object InnerMessageWhat {

        const val CALLBACK_MEMBER_LIST_CHANGED = 1

        const val CALLBACK_SELF_OWNER_STATUS_CHANGED = 2

        const val CALLBACK_SELF_IDENTITY_CHANGED = 3

        const val CALLBACK_SEAT_PLAY_STATES_CHANGED = 4
    }
}
