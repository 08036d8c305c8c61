/*
 * Turns the voice chat room console's member and room callbacks into messages sent through a
 * MessageSender, whose handler is built with this model in init. subscribeMember and subscribeRoom
 * each store the outer delegate, register an inner subscriber on the console, and return a
 * subscription object built from this model and that delegate. Member-list payloads travel in an
 * array drawn from an object-array pool, and recycleParamsArray hands such arrays back to that
 * pool. The presenter calls init before subscribing and release after unsubscribing.
 */
package com.pelnoren.chunk.game.sharkbite.holder.title

import com.pelnoren.chunk.app.base.mvp.tools.MessageSender
import com.pelnoren.chunk.app.tools.memory.ObjectArrayRecycleMapPool
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriberImp
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomModuleSubscriber
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.adapter.VoiceChatRoomModuleSubscriberAdapter
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo

internal class SharkBiteTitleModel(private val mVoiceChatRoomConsole: VoiceChatRoomConsole) : SharkBiteTitleContract.IModel {

    /**
     * Both inner subscribers send through this one sender; it has no handler until init runs and
     * is released in release.
     */
    private val mMessageSender = MessageSender()

    /** 内部订阅者 */
    internal var mInnerMemberSubscription: Subscription? = null
    internal var mInnerRoomSubscription: Subscription? = null

    /** 委托者 */
    internal var mMemberSubscriber: SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber? = null
    internal var mRoomSubscriber: SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber? = null

    /** 对象数组提供者 */
    private val mObjectArrayProvider = ObjectArrayRecycleMapPool()

    private val mInnerMemberSubscriber: VoiceChatRoomMemberModuleSubscriber = object : VoiceChatRoomMemberModuleSubscriberImp() {
        override fun onMemberListChanged(isSelfOwner: Boolean, isSelfPrepared: Boolean, isLeader: Boolean, members: Array<out VoiceChatRoomMemberEntity>, seatChangeReason: IntArray?, lockSeats: MutableList<Int>) {
            // The array gets three slots: index 0 holds members, 1 holds seatChangeReason (which
            // may be null) and 2 holds lockSeats.
            val objArr = provideParamsArray(3)
            objArr[0] = members
            objArr[1] = seatChangeReason
            objArr[2] = lockSeats
            // The message carries the arrays in objArr and packs the two booleans as ints 1 or 0;
            // isLeader is not forwarded.
            mMessageSender.s(InnerHandler.MSG_MEMBER_LIST_CHANGED, objArr, if (isSelfOwner) 1 else 0, if (isSelfPrepared) 1 else 0)
        }
    }

    private val mInnerRoomSubscriber: VoiceChatRoomModuleSubscriber = object : VoiceChatRoomModuleSubscriberAdapter() {

        override fun onSelfAdminStatusChanged(isSubscribe: Boolean, preIsAdmin: Boolean, postIsAdmin: Boolean) {
            // The message sends no object, only the admin state before and after as 1 or 0.
            mMessageSender.s(InnerHandler.MSG_SELF_ADMIN_STATE_CHANGED, null, if (preIsAdmin) 1 else 0, if (postIsAdmin) 1 else 0)
        }

        override fun onRoomWantPlayInfoUpDate(wantPlayInfo: RoomWantPlayInfo?, showWantPlayInvite: Boolean) {
            // The message carries no payload; the listener reads the current want-play info from
            // the console itself.
            mMessageSender.s(InnerHandler.MSG_WANT_PLAY_INFO_CHANGED)
        }

    }

    override fun init() {
        // The handler receives this model, so messages sent after this point can be handled with
        // access to the model.
        mMessageSender.initial(InnerHandler(this))
    }

    override fun release() {
        // Called by the presenter as its last teardown step.
        mMessageSender.release(true)
    }

    override fun provideConsole(): VoiceChatRoomConsole {
        return mVoiceChatRoomConsole
    }

    override fun subscribeMember(subscriber: SharkBiteTitleContract.IModel.SharkBiteMemberSubscriber): Subscription? {
        mMemberSubscriber = subscriber
        // The console's member module gets the inner subscriber, never the outer delegate, so each
        // member callback passes through the sender.
        mInnerMemberSubscription = mVoiceChatRoomConsole.member().subscribe(mInnerMemberSubscriber)
        return MemberSubscription(this, subscriber)
    }

    override fun subscribeRoom(subscriber: SharkBiteTitleContract.IModel.SharkBiteRoomSubscriber): Subscription? {
        mRoomSubscriber = subscriber
        // Registers the inner room subscriber on the console's room module, the same way
        // subscribeMember does for members.
        mInnerRoomSubscription = mVoiceChatRoomConsole.room().subscribe(mInnerRoomSubscriber)
        return RoomSubscription(this, subscriber)
    }

    /**************
     *内部工具方法
     ***************/
    internal fun provideParamsArray(size: Int): Array<Any?> {
        // The member callback asks for size 3 and fills every slot before sending.
        return mObjectArrayProvider.provide(size)
    }

    /**
     * 回收参数数组
     */
    internal fun recycleParamsArray(params: Array<Any?>?) {
        // A null argument is ignored, and a non-null array goes back to the pool that
        // provideParamsArray draws from.
        params?.apply {
            mObjectArrayProvider.recycle(this)
        }
    }
}
