/*
 * Keeps two red packet queues for the current room, regular and promo, each ordered by createTime,
 * and tracks the user's own promo packet, reporting changes to one subscriber. Every change to a
 * queue is made under mLock and then posts a "changed" message to a main-looper Handler. The
 * handler compares the queue head with the last head it reported and sends the subscriber a new
 * top, a count change or an empty queue. Countdown messages reschedule themselves until the head's
 * receive time passes. init must set the room id first, because server refreshes and room messages
 * for any other room id are dropped.
 */
package com.pelnoren.chunk.controller.activity.room.manage

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.pelnoren.chunk.app.im.message.RoomPromoRedPacketDisappearMessage
import com.pelnoren.chunk.app.im.message.RoomRedPacketAppearMessage
import com.pelnoren.chunk.app.im.message.RoomRedPacketDisappearMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.app.utils.LogUtil
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.model.room.PromoRedPacketCreatorEntity
import com.pelnoren.chunk.model.room.RedPacketEntity
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.locks.ReentrantLock

class RedPacketManager {

    /**
     * Holds both the manager and the subscriber weakly, so the handle keeps neither alive. It
     * counts as unsubscribed once either one is collected or another subscriber has replaced this
     * one.
     */
    private class RedPacketSubscription(manager: RedPacketManager, subscriber: RedPacketSubscriber) : Subscription {

        private val mManagerReference = WeakReference(manager)

        private val mSubscriberReference = WeakReference(subscriber)

        override fun isUnsubscribed(): Boolean {
            val manager = mManagerReference.get() ?: return true
            val subscriber = mSubscriberReference.get() ?: return true

            return manager.mSubscriber != subscriber
        }

        override fun unsubscribe() {
            val manager = mManagerReference.get()
            if (null != manager) {
                val subscriber = mSubscriberReference.get()
                // Clears the slot only if it still holds this subscriber, so an old handle cannot
                // detach a subscriber that a later subscribe call installed.
                if (manager.mSubscriber == subscriber)
                    manager.mSubscriber = null
            }
            mManagerReference.clear()
            mSubscriberReference.clear()
        }
    }

    /**
     * Bound to the main looper, so handler-driven subscriber callbacks run on the main thread.
     * Messages that arrive after the manager is collected are ignored.
     */
    private class RedPacketManagerHandler(manager:RedPacketManager): Handler(Looper.getMainLooper()) {
        private val mManagerReference = WeakReference(manager)

        override fun handleMessage(msg: Message) {
            val manager = mManagerReference.get() ?: return

            // Takes mLock because the head and size are read from the shared list.
            if (msg.what == manager._notifyTopRedPacketChanged) {
                manager.mLock.lock()
                try {
                    val redPacket = manager.mLivingRedPackets.firstOrNull()
                    if (null == redPacket) {
                        // Pending ticks carry the old head in msg.obj, so they are cancelled
                        // before the state is reset.
                        removeMessages( manager._notifyTopRedPacketTimeCountDownUpdated)
                        manager.mCurrentTopRedPacket = null
                        manager.mCurrentQueueCount = 0
                        manager.mSubscriber?.onRedPacketQueueEmpty()
                        return
                    }

                    // The head is compared by equals with the last reported head. A new head gets
                    // a full report, and an unchanged head falls through to the count check below.
                    if (redPacket != manager.mCurrentTopRedPacket) {
                        removeMessages(manager._notifyTopRedPacketTimeCountDownUpdated)
                        manager.mCurrentTopRedPacket = redPacket
                        manager.mCurrentQueueCount = manager.mLivingRedPackets.size
                        var coldTime = manager.calculateColdTimeMillis(redPacket)
                        if (coldTime < 0) {
                            coldTime = 0
                        }
                        // Converts milliseconds to whole seconds, rounding up: 2300 ms gives 2 + 1
                        // = 3 and 2000 ms gives 2. A non-zero remainder therefore never shows as
                        // 0.
                        manager.mSubscriber?.onRedPacketQueueTopChanged(redPacket,
                                (coldTime / 1000 + if (coldTime % 1000 > 0) 1 else 0).toInt(),
                                manager.mCurrentQueueCount)

                        if (coldTime > 0) {
                            val redPacketRepeat = Message.obtain(this, manager._notifyTopRedPacketTimeCountDownUpdated, redPacket)
                            // The next tick comes after one second, or sooner if less time
                            // remains. With 400 ms left, the tick fires at 400 ms, computes 0 and
                            // stops rescheduling.
                            var delayMillis =1000
                            if (delayMillis > coldTime) {
                                delayMillis = coldTime.toInt()
                            }
                            sendMessageDelayed(redPacketRepeat, delayMillis.toLong())
                        }
                        return
                    }

                    // The head is the same, so only the queue size can have changed since the last
                    // report.
                    if (manager.mCurrentQueueCount != manager.mLivingRedPackets.size) {
                        manager.mCurrentQueueCount = manager.mLivingRedPackets.size
                        manager.mSubscriber?.onRedPacketQueueCountChanged(manager.mCurrentQueueCount)
                    }
                } finally {
                    manager.mLock.unlock()
                }
                return
            }

            // The tick recomputes from the packet it carries rather than from the queue head. It
            // takes no lock because it never touches the lists. Ticks for a replaced head are
            // removed when the head changes.
            if (msg.what == manager._notifyTopRedPacketTimeCountDownUpdated) {
                val redPacket = msg.obj
                if (redPacket !is RedPacketEntity)
                    return

                var coldTime = manager.calculateColdTimeMillis(redPacket)
                if (coldTime < 0) {
                    coldTime = 0
                }

                manager.mSubscriber?.onRedPacketQueueTopTimeCountdownUpdated((coldTime / 1000 + if (coldTime % 1000 > 0) 1 else 0).toInt())
                if (coldTime > 0) {
                    val redPacketRepeat = Message.obtain(this, manager._notifyTopRedPacketTimeCountDownUpdated, redPacket)
                    var delayMillis = 1000
                    if (delayMillis > coldTime) {
                        delayMillis = coldTime.toInt()
                    }
                    sendMessageDelayed(redPacketRepeat, delayMillis.toLong())
                }
                return
            }

            // Uses the same pattern as the regular queue but with 300 ms ticks and raw
            // milliseconds instead of rounded seconds. Promo queue size is not tracked.
            if (msg.what == manager._notifyPromoRedPacketChanged) {
                //至多300毫秒刷新一次
                manager.mLock.lock()
                try {
                    val redPacket = manager.mLivingPromoRedPackets.firstOrNull()
                    if (null == redPacket) {
                        removeMessages(manager._notifyPromoRedPacketTimeCountDownUpdated)
                        manager.mCurrentPromoRedPacket = null
                        manager.mSubscriber?.onPromoRedPacketQueueEmpty()
                        return
                    }

                    // When the head is unchanged, nothing is reported.
                    if (redPacket != manager.mCurrentPromoRedPacket) {
                        removeMessages(manager._notifyPromoRedPacketTimeCountDownUpdated)
                        manager.mCurrentPromoRedPacket = redPacket
                        var coldTime = manager.calculateColdTimeMillis(redPacket)
                        if (coldTime < 0) {
                            coldTime = 0
                        }

                        manager.mSubscriber?.onPromoRedPacketChanged(redPacket, coldTime)
                        if (coldTime > 0) {
                            val redPacketRepeat = Message.obtain(this, manager._notifyPromoRedPacketTimeCountDownUpdated, redPacket)
                            var delayMillis = 300
                            if (delayMillis > coldTime) {
                                delayMillis = coldTime.toInt()
                            }
                            sendMessageDelayed(redPacketRepeat, delayMillis.toLong())
                        }
                        return
                    }
                } finally {
                    manager.mLock.unlock()
                }
                return
            }

            if (msg.what == manager._notifyPromoRedPacketTimeCountDownUpdated) {
                val redPacket = msg.obj
                if (redPacket !is RedPacketEntity)
                    return

                var coldTime = manager.calculateColdTimeMillis(redPacket)
                if (coldTime < 0) {
                    coldTime = 0
                }
                // The packet's cd value is passed as the total alongside the remaining
                // milliseconds.
                val totalCD = redPacket.cd
                manager.mSubscriber?.onPromoRedPacketTimeCountdownUpdated(coldTime, totalCD)
                if (coldTime > 0) {
                    val redPacketRepeat = Message.obtain(this, manager._notifyPromoRedPacketTimeCountDownUpdated, redPacket)
                    var delayMillis = 300
                    if (delayMillis > coldTime) {
                        delayMillis = coldTime.toInt()
                    }
                    sendMessageDelayed(redPacketRepeat, delayMillis.toLong())
                }
                return
            }

            // Any pending expiry is cancelled first, so only the most recently posted entity can
            // expire. A null or non-entity obj is reported as not usable with id 0.
            if (msg.what == manager._notifyUserPromoRedPacket) {
                removeMessages(manager._notifyUserPromoRedPacketFinish)
                var promoRedPacketCreatorEntity = msg.obj
                if (null == promoRedPacketCreatorEntity || promoRedPacketCreatorEntity !is PromoRedPacketCreatorEntity) {
                    manager.mSubscriber?.onMyPromoRedPacketChanged(false, 0)
                    return
                }

                // The remaining time is overdueTime minus server time. For example, with overdue
                // at 10000 and server time 4000, expiry is scheduled in 6000 ms and the packet is
                // reported usable.
                val coldTime = promoRedPacketCreatorEntity.overdueTime - TimeFormat.getServerTimeMillisByLocal()
                if ( coldTime > 0) {
                    sendMessageDelayed(Message.obtain(this, manager._notifyUserPromoRedPacketFinish, promoRedPacketCreatorEntity), coldTime)
                    manager.mSubscriber?.onMyPromoRedPacketChanged(true, promoRedPacketCreatorEntity.redPacketId)
                } else {
                    manager.mSubscriber?.onMyPromoRedPacketChanged(false, promoRedPacketCreatorEntity.redPacketId)
                }
                return
            }

            // An expiry reports the packet unusable and forgets the stored entity. An obj that is
            // not an entity is ignored.
            if (msg.what == manager._notifyUserPromoRedPacketFinish) {
                var promoRedPacketCreatorEntity = msg.obj
                if (null == promoRedPacketCreatorEntity || promoRedPacketCreatorEntity !is PromoRedPacketCreatorEntity) {

                } else {
                    manager.mSubscriber?.onMyPromoRedPacketChanged(false, promoRedPacketCreatorEntity.redPacketId)
                    manager.mCurrentUserSendPromoRedPacket = null
                }

                return
            }
        }
    }

    /**
     * These message codes run 1 to 6 in sequence, so each handler branch matches exactly one of
     * them.
     */
    private val _notifyTopRedPacketChanged = 1

    private val _notifyTopRedPacketTimeCountDownUpdated = _notifyTopRedPacketChanged + 1

    private val _notifyPromoRedPacketChanged = _notifyTopRedPacketTimeCountDownUpdated + 1

    private val _notifyPromoRedPacketTimeCountDownUpdated = _notifyPromoRedPacketChanged + 1

    private val _notifyUserPromoRedPacket = _notifyPromoRedPacketTimeCountDownUpdated + 1

    private val _notifyUserPromoRedPacketFinish = _notifyUserPromoRedPacket + 1

    /**
     * Incoming server data and room messages are accepted only while their room id equals this
     * value.
     */
    private var mRoomId: String? = null

    /**
     * Guards both lists and the stored entities. It is reentrant because the disappear handlers
     * call the remove methods while already holding it.
     */
    private val mLock = ReentrantLock()

    /**
     * Holds the queue size last sent to the subscriber, so the handler can detect count-only
     * changes.
     */
    private var mCurrentQueueCount: Int = 0

    //红包
    private val mLivingRedPackets = LinkedList<RedPacketEntity>()

    //推广红包
    private val mLivingPromoRedPackets = LinkedList<RedPacketEntity>()

    //当前排队红包
    private var mCurrentTopRedPacket: RedPacketEntity? = null

    //当前推广红包
    private var mCurrentPromoRedPacket: RedPacketEntity? = null

    //当前自己发送的推广红包
    private var mCurrentUserSendPromoRedPacket:PromoRedPacketCreatorEntity? = null

    /**
     * Orders packets by ascending createTime, so the oldest packet sits at the head and is
     * reported first.
     */
    private val mComparator = Comparator<RedPacketEntity> { o1, o2 ->
        if (o1.createTime > o2.createTime)
            1
        else if (o1.createTime == o2.createTime)
            0
        else
            -1
    }

    /**
     * Only one subscriber is held at a time, and each subscribe call replaces it.
     */
    private var mSubscriber: RedPacketSubscriber? = null

    private val mHandler = RedPacketManagerHandler(this)

    /**
     * Nulls the last reported heads so the next handler pass treats the current heads as new and
     * sends the full state to this subscriber. It also replays the user's own promo packet.
     */
    fun subscribe(subscriber: RedPacketSubscriber): Subscription {
        mSubscriber = subscriber
        mCurrentTopRedPacket = null
        mCurrentPromoRedPacket = null
        notifyChanged(true)
        notifyPromoRedPacketChanged()
        mHandler.sendMessage(Message.obtain(mHandler, _notifyUserPromoRedPacket, mCurrentUserSendPromoRedPacket))
        return RedPacketSubscription(this, subscriber)
    }

    /**
     * Returns the head most recently processed by the handler, which can lag the list until a
     * posted message has run.
     */
    fun provideCurrentTopRedPacket(): RedPacketEntity? {
        return mCurrentTopRedPacket
    }

    fun provideCurrentPromoRedPacket(): RedPacketEntity? {
        return mCurrentPromoRedPacket
    }

    fun provideCurrentUserSendPromoRedPacket(): PromoRedPacketCreatorEntity? {
        return mCurrentUserSendPromoRedPacket
    }

    /**
     * Merges rather than replaces, adding only ids not already queued and never removing any. For
     * example, queue [A, B] with server list [B, C] becomes [A, B, C] after the sort. It always
     * notifies, even if nothing was added.
     */
    fun refreshFromServer(roomId: String, redPackets: List<RedPacketEntity>) {
        mLock.lock()
        try {
            if (roomId != mRoomId) {
                return
            }

            redPackets
                    .forEach { redPacket ->
                        if (!mLivingRedPackets.any { livingRedPacket -> redPacket.redPacketId == livingRedPacket.redPacketId }) {
                            mLivingRedPackets.add(redPacket)
                        }
                    }

            if (mLivingRedPackets.size > 0) {
                Collections.sort(mLivingRedPackets, mComparator)
            }
            notifyChanged(true)
        } finally {
            mLock.unlock()
        }
    }

    /**
     * A null list leaves the promo queue untouched. The user's own promo entity is still replaced,
     * and a null entity clears it.
     */
    fun refreshPromoRedPacketFromServer(roomId: String, redPackets: List<RedPacketEntity>?, promoRedPacketCreator: PromoRedPacketCreatorEntity?) {
        mLock.lock()
        try {
            if (roomId != mRoomId) {
                return
            }

            if (null != redPackets) {
                redPackets
                        .forEach { redPacket ->
                            if (!mLivingPromoRedPackets.any { livingRedPacket -> redPacket.redPacketId == livingRedPacket.redPacketId }) {
                                mLivingPromoRedPackets.add(redPacket)
                            }
                        }

                if (mLivingPromoRedPackets.size > 0) {
                    Collections.sort(mLivingPromoRedPackets, mComparator)
                }
                notifyPromoRedPacketChanged()
            }

            mCurrentUserSendPromoRedPacket = promoRedPacketCreator
            mHandler.sendMessage(Message.obtain(mHandler, _notifyUserPromoRedPacket, promoRedPacketCreator))
        } finally {
            mLock.unlock()
        }
    }


    /**
     * Removes the first packet with a matching id, then notifies whether or not one was found.
     */
    fun removeRedPacket(redPacketId: Long) {
        mLock.lock()
        try {
            val iterator = mLivingRedPackets.iterator()
            while (iterator.hasNext()) {
                if (redPacketId == iterator.next().redPacketId) {
                    iterator.remove()
                    break
                }
            }
            notifyChanged(true)
        } finally {
            mLock.unlock()
        }
    }

    fun removePromoRedPacket(redPacketId: Long) {
        mLock.lock()
        try {
            val iterator = mLivingPromoRedPackets.iterator()
            while (iterator.hasNext()) {
                if (redPacketId == iterator.next().redPacketId) {
                    iterator.remove()
                    break
                }
            }
            notifyPromoRedPacketChanged()
        } finally {
            mLock.unlock()
        }
    }


    /**
     * Resets all state for a new room. removeCallbacksAndMessages(null) drops every pending tick
     * and expiry. The empty callbacks run directly on the caller's thread, not through the
     * handler.
     */
    protected fun init(roomId: String) {
        mLock.lock()
        try {
            mRoomId = roomId
            mLivingRedPackets.clear()
            mLivingPromoRedPackets.clear()
            mCurrentUserSendPromoRedPacket = null
            mCurrentTopRedPacket = null
            mCurrentPromoRedPacket = null
            mHandler.removeCallbacksAndMessages(null)
            mSubscriber?.onRedPacketQueueEmpty()
            mSubscriber?.onPromoRedPacketQueueEmpty()
            mSubscriber?.onMyPromoRedPacketChanged(false, 0 )
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Clears everything as init does. Because the room id is null afterwards, server refreshes,
     * which take a non-null room id, are dropped until init runs again.
     */
    protected fun release() {
        mLock.lock()
        try {
            mRoomId = null
            mLivingRedPackets.clear()
            mLivingPromoRedPackets.clear()
            mHandler.removeCallbacksAndMessages(null)
            mSubscriber?.onRedPacketQueueEmpty()
            mCurrentUserSendPromoRedPacket = null
            mCurrentTopRedPacket = null
            mCurrentPromoRedPacket = null
            mSubscriber?.onPromoRedPacketQueueEmpty();
            mSubscriber?.onMyPromoRedPacketChanged(false , 0)
        } finally {
            mLock.unlock()
        }
    }

    /**
     * An id that is already queued is ignored, so a repeated appear message changes nothing. The
     * large packet callback runs directly on the caller's thread, while the queue update goes
     * through the handler.
     */
    protected fun processRedPacketAppearMessage(message:RoomRedPacketAppearMessage) {
        mLock.lock()
        try {
            if (message.roomId != mRoomId) {
                return
            }

            val redPacket = message.redPacket
            val find = mLivingRedPackets.firstOrNull { redPacket.redPacketId == it.redPacketId }
            if (null != find) {
                return
            }

            mLivingRedPackets.add(redPacket)

            if (mLivingRedPackets.size > 1) {
                Collections.sort(mLivingRedPackets, mComparator)
            }

            notifyChanged(false)

            if(message.isLargeRedPacket) {
                //推送大型红包
                mSubscriber?.onReceivedLargeRedPackedAppeared(redPacket)
            }
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Delegates to removeRedPacket, which locks again while this lock is held.
     */
    protected fun processRedPacketDisappearMessage(message: RoomRedPacketDisappearMessage) {
        mLock.lock()
        try {
            if (message.roomId != mRoomId) {
                return
            }

            removeRedPacket(message.redpacketId)
        } finally {
            mLock.unlock()
        }
    }

    /**
     * Each call posts one message. Extra passes are harmless, because a pass that finds the same
     * head and size reports nothing.
     */
    private fun notifyChanged(now: Boolean) {
        mHandler.sendMessage(Message.obtain(mHandler, _notifyTopRedPacketChanged))
    }

    private fun notifyPromoRedPacketChanged() {
        mHandler.sendMessage(Message.obtain(mHandler, _notifyPromoRedPacketChanged))
    }

    /**
     * Milliseconds until the packet can be received, by the server clock, floored at 0. For
     * example, a receive time of 15000 at server time 12500 gives 2500.
     */
    private fun calculateColdTimeMillis(redPacket: RedPacketEntity): Long {
        return Math.max(redPacket.getReceiveTime() - TimeFormat.getServerTimeMillisByLocal(), 0)
    }

    /**
     * Besides dequeuing the packet, this ends the user's own promo packet if it is the one that
     * disappeared. The expiry message then reports it unusable and clears it.
     */
    fun promoRedPacketDisappearMessage(message: RoomPromoRedPacketDisappearMessage) {
        mLock.lock()
        try {
            LogUtil.d("RedPacketManager","promoRedPacketDisappearMessage:" + message.roomId + "\t mRoomId:" + mRoomId +"\t mCurrentUserSendPromoRedPacket:" + mCurrentUserSendPromoRedPacket)
            if (message.roomId != mRoomId) {
                return
            }

            removePromoRedPacket(message.redpacketId)
            val variable = mCurrentUserSendPromoRedPacket
            if( variable != null && variable.redPacketId == message.redpacketId) {
                mHandler.sendMessage(Message.obtain(mHandler, _notifyUserPromoRedPacketFinish, variable))
            }
        } finally {
            mLock.unlock()
        }
    }

}
