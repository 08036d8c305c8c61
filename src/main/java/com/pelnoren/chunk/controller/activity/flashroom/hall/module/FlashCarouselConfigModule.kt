/*
 * Keeps the client-side state of one flash carousel lobby: room parameters, the current and next
 * round, the user's apply flags, a match set, and a GameRoundRecord holding round id, apply count,
 * beat id and apply users. A full room entity comes in through setInfo, while lobby change and
 * apply messages arrive through processRoomRoundChangedMessage and processRoomRoundApplyMessage.
 * Only updateRoundRecord sets the record's round id, so apply messages for a named round are
 * dropped until it has run. One ReentrantLock guards most reads and writes, and a single
 * InnerModuleSubscriber is told of round and apply-count changes, with its callbacks invoked while
 * the lock is held.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall.module

import android.text.TextUtils
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyApplyMessage
import com.pelnoren.chunk.app.im.message.flashroom.FlashRoomLobbyChangeMessage
import com.pelnoren.chunk.app.tools.memory.Subscription
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoundEntity
import com.pelnoren.chunk.model.flashroom.FlashDuetUserMatchSetEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import java.util.concurrent.locks.ReentrantLock

class FlashCarouselConfigModule(userId:Int) {
    private var selfUserId: Int = userId
    /**
     * Being reentrant, this lock lets a subscriber callback fired under it call the locked getters
     * on the same thread without blocking itself.
     */
    private val mLock = ReentrantLock()
    /** 房间参数  */
    private var lobbyId: String? = null
    private var mGroupId: String? = null
    private var pullAddr: String? = null
    private var roomNotice: String? = null
    private var memberNum: Int = 0

    /** 轮次参数  */
    private var mCurrentRound: FlashCarouselRoundEntity? = null
    private var mNextRound: FlashCarouselRoundEntity? = null
    /**
     * Separate from mCurrentRound: it starts with a null id and zero counts, and reset clears it
     * in place rather than replacing the object.
     */
    private var mRealGameRoundRecord = GameRoundRecord(null, 0, 0)
    /** 申请状态  */
    private var isApplied: Int? = 0
    private var isAvailableApply:Int? = 0
    private var matchSet:FlashDuetUserMatchSetEntity? = null
    private var mSubscriber: InnerModuleSubscriber? = null
     /**
      * Copies the room fields under the lock, or falls back to reset for a null room; it returns
      * true either way and leaves mRealGameRoundRecord untouched.
      */
     fun setInfo(room: FlashCarouselRoomEntity?): Boolean {
        mLock.lock()
        try {
            if (room != null) {
                this.lobbyId = room.lobbyId
                this.mGroupId = room.imGroupId
                this.pullAddr = room.pullAddr
                this.roomNotice = room.notice
                this.memberNum = room.memberNum
                /** 刷新轮次参数  */
                this.mCurrentRound = room.currentRound
                this.mNextRound = room.nextRound
                this.matchSet = room.userMatchSet

                this.isApplied = room.isApplied
                this.isAvailableApply = room.isAvailableApply

            } else {
                reset()
            }
        } finally {
            mLock.unlock()
        }
        return true
    }
    /**
     * A null id returns false without taking the lock; otherwise a lobby id of null never matches
     * a non-null roomId.
     */
    fun isSameRoom(roomId: String?):Boolean {
        return if (roomId != null) {
            mLock.lock()
            try{
                TextUtils.equals(roomId, this.lobbyId)
            }finally {
                mLock.unlock()
            }

        } else {
            false
        }
    }
    fun reset() {
        mLock.lock()
        try{
            this.lobbyId = null
            this.pullAddr = ""
            this.mGroupId = null
            this.roomNotice = ""
            this.memberNum = 0
            this.isApplied = 0
            this.isAvailableApply = 0
            this.mCurrentRound = null
            this.mNextRound = null
            // Clearing the record also puts stopReceivedAppUser back to false; matchSet is not
            // touched by reset.
            this.mRealGameRoundRecord.clear()
        }finally {
            mLock.unlock()
        }
    }
     /**
      * Replaces any earlier subscriber; only the newest subscriber receives callbacks.
      */
     fun subscribeRoomChanged(subscriber: InnerModuleSubscriber): Subscription {
        this.mSubscriber = subscriber
        return RoomChangedSubscription(subscriber)
    }


    inner class RoomChangedSubscription(s: InnerModuleSubscriber?) : Subscription {
        var s: InnerModuleSubscriber? = s

        override fun isUnsubscribed(): Boolean {
            // Compares by identity, so after subscribing A and then B, A's subscription reports
            // unsubscribed and its unsubscribe does nothing, leaving B in place.
            return null == s || s !== mSubscriber
        }

        override fun unsubscribe() {
            if (!isUnsubscribed()) {
                this.s = null
                mSubscriber = null
            }
        }
    }

    fun getLobbyId(): String? {
        mLock.lock()
        try{
            return lobbyId
        }finally {
            mLock.unlock()
        }
    }


    fun getPullAddress(): String? {
        mLock.lock()
        try{
            return pullAddr
        }finally {
            mLock.unlock()
        }
    }

    fun getGroupId(): String? {
        mLock.lock()
        try{
            return mGroupId
        }finally {
            mLock.unlock()
        }
    }

    fun getMemberNum(): Int {
        mLock.lock()
        try{
            return memberNum
        }finally {
            mLock.unlock()
        }
    }

    fun getApplyNum(): Int {
        mLock.lock()
        try{
            return memberNum
        }finally {
            mLock.unlock()
        }
    }


    fun getRoomNotice(): String? {
        mLock.lock()
        try{
            return roomNotice
        }finally {
            mLock.unlock()
        }
    }
    /**
     * Reads the record's round id, not mCurrentRound's, so it stays null until updateRoundRecord
     * has set it.
     */
    fun getCurrentRoundId(): String? {
        mLock.lock()
        try{
            return mRealGameRoundRecord.roundId
        }finally {
            mLock.unlock()
        }
    }
    fun getCurrentRound(): FlashCarouselRoundEntity? {
        mLock.lock()
        try{
            return mCurrentRound
        }finally {
            mLock.unlock()
        }
    }

    fun getNextRound(): FlashCarouselRoundEntity? {
        mLock.lock()
        try{
            return mNextRound
        }finally {
            mLock.unlock()
        }

    }

    interface InnerModuleSubscriber {
        /**
         * 当前轮次变化时候的处理方法
         * @param currentRoundInfo
         * @param nexRoundInfo
         */
        fun onReceivedCurrentRoundChanged(currentRoundInfo: FlashCarouselRoundEntity?, nexRoundInfo: FlashCarouselRoundEntity?)
        /**
         * 申请人数发生变化时，需要实时更新申请人数
         *
         */
        fun onReceivedApplyChanged(applyCount: Int)
    }
    /**
     * The lock is taken before the null check and released once on every path: by the catch before
     * rethrowing, or at the end otherwise. Rounds are replaced and the subscriber notified only
     * when the record has no id or its id differs from the message's next round id. For example,
     * with a record id of "r5" and a next round id of "r5", nothing is replaced, yet isApplied
     * still drops to 0.
     */
    fun processRoomRoundChangedMessage(message: FlashRoomLobbyChangeMessage?) {
        mLock.lock()
        if (message != null) {
            try{
                if (mRealGameRoundRecord.roundId == null ||
                    mRealGameRoundRecord.roundId != message.nextRound.roundId
                ) {
                    mCurrentRound = message.currentRound
                    mNextRound = message.nextRound
                    val nextRoundId = mNextRound
                    if (mSubscriber != null) {
                        mSubscriber?.onReceivedCurrentRoundChanged(mCurrentRound, nextRoundId)
                    }
                }
                this.isApplied = 0
            }catch (e: Throwable) {
                mLock.unlock()
                throw e
            }

        }
        mLock.unlock()
    }
    fun processRoomRoundApplyMessage(message: FlashRoomLobbyApplyMessage?) {
        // This runs under the lock and reads and writes the round record directly. Messages for
        // any round other than the recorded one are dropped.
        mLock.lock()
        try {
        if (message != null && message.roundId == mRealGameRoundRecord.roundId) {
            // Only a larger count is taken: with a recorded count of 3, a message with 3 is
            // ignored and one with 4 updates the count, appends the user and notifies.
            if (message.applyNum > mRealGameRoundRecord.applyCount) {
                val isNotifyChange: Boolean = mRealGameRoundRecord.updateApplyCount(message.applyNum)
                // Appends the single user without checking for duplicates, so the same user sent
                // twice appears twice.
                mRealGameRoundRecord.updateApplyUsers(message.user)
                if (isNotifyChange) {
                    if (mSubscriber != null) {
                        mSubscriber?.onReceivedApplyChanged(mRealGameRoundRecord.applyCount)
                    }
                }
            }
        }
        } finally {
            mLock.unlock()
        }
    }
    /**
     * Follows the same lock and comparison pattern as processRoomRoundChangedMessage, but the next
     * round may be null; then a recorded id counts as different and both rounds are replaced.
     */
    fun updateRoomRoundInfo(room: FlashCarouselRoomEntity?) {
        mLock.lock()
        if (room != null) {
            try {
                if (mRealGameRoundRecord.roundId == null ||
                    mRealGameRoundRecord.roundId != room.nextRound?.roundId
                ) {
                    mCurrentRound = room.currentRound
                    mNextRound = room.nextRound
                    val nextRoundId = mNextRound
                    if (mSubscriber != null) {
                        mSubscriber?.onReceivedCurrentRoundChanged(mCurrentRound, nextRoundId)
                    }
                }
                this.isApplied = 0
            }catch (e: Throwable) {
                mLock.unlock()
                throw e
            }

        }
        mLock.unlock()
    }

    /**
     * Reads without the lock and is true only when isAvailableApply equals 1.
     */
    fun isAbleApply(): Any {
        return (null != isAvailableApply && isAvailableApply == 1)
    }
    /**
     * 更新房间游戏轮次的消息
     * @param round
     */
    fun updateRoundRecord(round: FlashCarouselRoundEntity?) {
        // Overwrites the current round and every record field except the stop flag; a missing beat
        // is stored as 0 and the update results are discarded. A null round changes nothing.
        mLock.lock()
        if (round != null) {
            try{
                this.mCurrentRound = round
                mRealGameRoundRecord.updateRoundId(round.roundId)
                mRealGameRoundRecord.updateApplyCount(round.applyNum)
                mRealGameRoundRecord.updateBeatId(round.beat?.beatId?:0)
                mRealGameRoundRecord.updateApplyUsers(round.applyUsers)
            }catch (e: Throwable) {
                mLock.unlock()
                throw e
            }
        }
        mLock.unlock()
    }
    fun getBeatId(): Int {
        mLock.lock()
        return try{
            mRealGameRoundRecord.beatId
        }finally {
            mLock.unlock()
        }
    }
    /**
     * This and the methods below read or write without taking the lock.
     */
    fun getGameRoundRecord(): FlashDuetUserMatchSetEntity? {
        return matchSet
    }

    fun updateGameRoundRecord(entity: FlashDuetUserMatchSetEntity?) {
        this.matchSet = entity
    }

    fun getApplyCount(): Int {
        return mRealGameRoundRecord.applyCount
    }

    fun getApplyUsers(): ArrayList<BaseUserEntity>? {
        return mRealGameRoundRecord.applyUsers
    }

    fun isUserApplied():Boolean {
        return isApplied == 1
    }

    fun changeReceiveApplyUser(stop: Boolean) {
        mRealGameRoundRecord.changeReceiveApplyUser(stop)
    }

    fun isStopReceiveApplyUser(): Boolean {
        return mRealGameRoundRecord.stopReceivedAppUser
    }

    fun setUserApplied() {
        this.isApplied = 1
    }

    /**
     * 轮次信息，部分信息会在轮次中同步，但是通过轮次变更消息刷新后，用于避免出现数据不同步情况，在此做保存校正
     */
    class GameRoundRecord(roundId: String?, applyCount: Int, beatId: Int) {
        /**
         * Private setters mean outside code changes these fields only through the update methods,
         * each of which returns true only when the stored value actually changes.
         */
        internal var roundId: String? = roundId
            private set
        internal var applyCount: Int = applyCount
            private set
        internal var beatId: Int = beatId
            private set
        internal val applyUsers: ArrayList<BaseUserEntity> = ArrayList()
        internal var stopReceivedAppUser: Boolean = false
            private set

        internal fun updateRoundId(roundId: String?):Boolean {
            var isNotifyChange = false
            if (this.roundId != roundId) {
                this.roundId = roundId
                isNotifyChange = true
            }
            return isNotifyChange
        }

        internal fun updateApplyCount(applyCount: Int):Boolean {
            var isNotifyChange = false
            if (this.applyCount != applyCount) {
                this.applyCount = applyCount
                isNotifyChange = true
            }
            return isNotifyChange
        }

        internal fun updateBeatId(beatId: Int):Boolean {
            var isNotifyChange = false
            if (this.beatId != beatId) {
                this.beatId = beatId
                isNotifyChange = true
            }
            return isNotifyChange
        }

        /**
         * Replaces the whole list; it returns true for any non-null list, even one equal to the
         * current contents, and a null list leaves it empty.
         */
        internal fun updateApplyUsers(users: ArrayList<BaseUserEntity>?): Boolean {
            applyUsers.clear()
            var isNotifyChange = false
            if (users != null) {
                applyUsers.addAll(users)
                isNotifyChange = true
            }
            return isNotifyChange
        }

        internal fun updateApplyUsers(user: BaseUserEntity?): Boolean {
            var isNotifyChange = false
            if (user != null) {
                applyUsers.add(user)
                isNotifyChange= true
            }
            return isNotifyChange
        }

        internal fun clear() {
            this.roundId = null
            this.applyCount = 0
            this.beatId = 0
            this.applyUsers.clear()
            this.stopReceivedAppUser = false
        }

        /**
         * Only stores the flag; clear sets it back to false.
         */
        fun changeReceiveApplyUser(stop: Boolean) {
            stopReceivedAppUser = stop
        }

    }

}
