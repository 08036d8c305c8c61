/*
 * Tracks the voice-seat state of a room on the client: who sits on seat 1 and seat 2, whether each
 * is speaking, whether the logged-in user is seated or queued, the seat mode, the on/off status
 * and the user's own stream config. Room data and IM events flow into the sync, append and remove
 * methods, either directly or through mEventHandler by event type. Those methods update the
 * volatile fields under per-seat locks, then call the one registered VoiceSeatsSubscriber, mostly
 * only when a value changes. Seat lists and stream configs carry a server time, and two separate
 * clocks drop anything older than the last accepted time. Seats are identified by the interact
 * type strings "interact1" and "interact2".
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsAgreeCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsInviteCallbackMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinAgreeMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinApplyMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinInviteMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsJoinRejectMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsLeaveMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsModeChangedMessage;
import com.pelnoren.chunk.app.im.message.VoiceSeatsStatusChangedMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.RoomEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsTicketEntity;
import com.pelnoren.chunk.model.room.VoiceSeatsUserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

//连麦相关的管理类
public class VoiceSeatsManager {
    /**
     * The only listener. Each notification first copies it into a local, so a release or
     * unsubscribe that runs between the null check and the call still leaves a non-null reference
     * for that call.
     */
    private VoiceSeatsSubscriber mSubscriber;

    private volatile boolean isSelfInRequestList;//自己是否在排麦序列里面
    private volatile boolean isSelfOnSeat;//自己是否已上麦
    /**
     * Plain int, compared by value in syncVoiceSeatsMode; a callback fires only when the value
     * differs.
     */
    private volatile int mCurrentMode;//当前连麦模式，由直播间数据初始化
    private volatile RoomConfig.VoiceSeatStatusEnum mCurrentStatus;//当前状态，语音连麦的开关
    //连麦的用户信息
    private volatile VoiceSeatsUserEntity mOwnSeat;//自己的连麦信息
    /**
     * Set from a join message about the logged-in user or from syncStreamConfig, and cleared when
     * that user leaves; refreshDataBySingerChanged needs it non-null to report an address
     * mismatch.
     */
    private volatile StreamConfigEntity mOwnSeatStreamConfig;//自己连麦的推流配置
    private volatile VoiceSeatsUserEntity mCurrentSeat1User;//连麦位置1上的用户
    private volatile VoiceSeatsUserEntity mCurrentSeat2User;//连麦位置2上的用户
    private volatile boolean isVoiceSeat1Speaking;//连麦位置1上的用户是否在讲话
    private volatile boolean isVoiceSeat2Speaking;//连麦位置2上的用户是否在讲话

    /**
     * Guards isSelfOnSeat and mOwnSeat as a pair, so syncVoiceSeatsUsers always writes them
     * together.
     */
    private final ReentrantLock mOwnSeatLock = new ReentrantLock();
    /**
     * Guards the seat 1 user and its speaking flag; every seat 1 update and the callbacks it
     * triggers run while this is held, and since the lock is reentrant, a callback on the same
     * thread can call back into seat methods.
     */
    private final ReentrantLock mSeat1Lock = new ReentrantLock();
    /**
     * Same role as mSeat1Lock, for seat 2.
     */
    private final ReentrantLock mSeat2Lock = new ReentrantLock();
    /**
     * Taken only by syncVoiceSeatsMode, so its read, compare and write happen as one step.
     */
    private final ReentrantLock mModeLock = new ReentrantLock();

    //最后一次刷新时间，这个时间可以比较两次刷新的数据，保证后来的一定是较新的数据。否则后来的数据可能因为网络延迟到来的反而比较旧
    private volatile long mPreSyncUsersTime;
    /**
     * Makes the compare-and-advance of mPreSyncUsersTime one atomic step, so two threads cannot
     * both pass with times that arrived out of order.
     */
    private final ReentrantLock mSyncUsersTimeLock = new ReentrantLock();

    /**
     * Separate clock for the own stream config, advanced by syncStreamConfig and by join or leave
     * events about the logged-in user; it moves independently of the seat-list clock.
     */
    private volatile long mPreStreamConfigTime;
    private final ReentrantLock mStreamConfigTimeLock = new ReentrantLock();


    //连麦
    public Subscription subscribeVoiceSeats(VoiceSeatsSubscriber subscriber) {
        // Only one subscriber is kept; a new call replaces the previous one, whose subscription
        // then reports itself unsubscribed.
        mSubscriber = subscriber;
        return new VoiceSeatsSubscription(subscriber);
    }

    //初始化数据
    public void init(RoomEntity roomEntity) {
        if (roomEntity != null) {
            // Clearing first fires onUserLeavedSeats, with reason userself and no administrator,
            // for anyone currently seated, so listeners drop the old room's seats before the new
            // ones load.
            clearVoiceSeatsUser();//清理所有的连麦位置上的用户

            isSelfInRequestList = false;//自己是否在排麦序列里面
            isSelfOnSeat = false;//自己是否已上麦

            mCurrentMode = roomEntity.getSeatsMode();//当前连麦模式
            mCurrentStatus = roomEntity.convertVoiceSeatStatus();//当前状态

            //连麦的用户信息
            List<VoiceSeatsUserEntity> seats = roomEntity.getSeats();
            // Goes through the seat-list clock: if the room's time is older than the last accepted
            // sync, the list is ignored and the seats stay empty. If the logged-in user is in the
            // list, onSelfIsOnVoiceSeatsMismatched fires, because isSelfOnSeat was just reset to
            // false.
            syncVoiceSeatsUsers(roomEntity.getCurrentTime(), seats);
        } else {
            isSelfInRequestList = false;//自己是否在排麦序列里面
            isSelfOnSeat = false;//自己是否已上麦
            // Without room data, the seats are nulled directly rather than through
            // clearVoiceSeatsUser, so no leave callbacks fire; neither timestamp changes.
            mCurrentMode = 1;//当前连麦模式，这里设置一个默认值
            mCurrentStatus = RoomConfig.VoiceSeatStatusEnum.Ungained;//当前状态，语音连麦的开关

            //连麦的用户信息
            mSeat1Lock.lock();
            try {
                mCurrentSeat1User = null;
            } finally {
                mSeat1Lock.unlock();
            }

            mSeat2Lock.lock();
            try {
                mCurrentSeat2User = null;
            } finally {
                mSeat2Lock.unlock();
            }
        }
    }

    /**
     * Only detaches the listener; seat state stays readable through the getters.
     */
    public void release() {
        mSubscriber = null;
    }

    //语音开关状态
    public boolean isVoiceSeatsOn() {
        // Any other status counts as off, including a null status before init runs.
        return mCurrentStatus == RoomConfig.VoiceSeatStatusEnum.Active;
    }

    //自己是否已上麦
    public boolean isSelfOnSeat() {
        return isSelfOnSeat;
    }

    public boolean isSelfInRequestList() {
        return isSelfInRequestList;
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    public RoomConfig.VoiceSeatStatusEnum getCurrentStatus() {
        return mCurrentStatus;
    }

    public VoiceSeatsUserEntity getCurrentSeat1User() {
        return mCurrentSeat1User;
    }

    public VoiceSeatsUserEntity getCurrentSeat2User() {
        return mCurrentSeat2User;
    }

    public boolean isVoiceSeat1Speaking() {
        return isVoiceSeat1Speaking;
    }

    public boolean isVoiceSeat2Speaking() {
        return isVoiceSeat2Speaking;
    }

    /**
     * The server time of the last accepted seat list, not the device clock; 0 until the first sync
     * passes.
     */
    public long getCurrentTime() {
        return mPreSyncUsersTime;
    }

    public VoiceSeatsUserEntity getOwnSeat() {
        return mOwnSeat;
    }

    public void syncStreamConfig(long currentTime, StreamConfigEntity config) {
        // Equal times pass. For example, with a last time of 500, a config stamped 500 is stored
        // and one stamped 499 is ignored.
        if (compereSyncStreamConfigTime(currentTime)) {//数据较新时才更新自己的推流配置
            mOwnSeatStreamConfig = config;
        }
    }

    public void syncIsSelfInApplyQueue(boolean isSelfInRequestList) {
        // The flag is written every time, but the callback fires only on a flip; for example, true
        // followed by true stays silent.
        boolean nativeValues = this.isSelfInRequestList;
        this.isSelfInRequestList = isSelfInRequestList;

        if (nativeValues != this.isSelfInRequestList) {
            VoiceSeatsSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onSelfInApplyQueueChanged(this.isSelfInRequestList);
            }
        }
    }

    /**
     * A null message is ignored; otherwise the message's time, seat list and previous task are
     * handed on unchanged.
     */
    public void processSingerChangedMessage(MicSingerChangedMessage message) {
        if (message != null) {
            refreshDataBySingerChanged(message.getCurrentTime(), message.getSeats(), message.getOldTask());
        }
    }

    /**
     * Syncing first matters: mOwnSeat is read afterwards, so if the new list no longer holds the
     * logged-in user, no address mismatch is reported.
     */
    void refreshDataBySingerChanged(long currentTime, List<VoiceSeatsUserEntity> seats, LastTaskEntity oldData) {
        //同步连麦信息
        syncVoiceSeatsUsers(currentTime, seats);

        //如果服务器因为推流中断把上一个任务移走，而自己仍在连麦位上，通知外面自己的连麦地址不匹配
        StreamConfigEntity config = mOwnSeatStreamConfig;
        VoiceSeatsUserEntity ownUser = mOwnSeat;
        // All four conditions must hold. The move reason is matched as a string against the reason
        // of SER_RTMP_DOWN, so any other reason, or a missing previous task, stays silent.
        if (ownUser != null && config != null && oldData != null && TextUtils.equals(oldData.getMoveReason(), MicSequenceData.MoveReasonEnum.SER_RTMP_DOWN.getReason())) {
            VoiceSeatsSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onOwnInteractAddressMismatched(ownUser);
            }
        }
    }

    /**
     * Runs without a lock; the enum is compared by identity, so any change to a different
     * constant, including to null, notifies.
     */
    public void syncVoiceSeatsSwitch(RoomConfig.VoiceSeatStatusEnum currentStatus) {
        RoomConfig.VoiceSeatStatusEnum nativeValues = mCurrentStatus;
        mCurrentStatus = currentStatus;

        if (nativeValues != currentStatus) {
            VoiceSeatsSubscriber subscriber = mSubscriber;
            if (subscriber != null) {
                subscriber.onVoiceSwitchChanged(currentStatus);
            }
        }
    }

    /**
     * The callback runs while mModeLock is held, so two mode events arriving together are reported
     * one after the other, each against the value the previous one left.
     */
    public void syncVoiceSeatsMode(int currentMode, BaseUserEntity operator) {
        mModeLock.lock();
        try {
            int nativeValues = mCurrentMode;
            mCurrentMode = currentMode;

            if (nativeValues != currentMode) {
                VoiceSeatsSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onVoiceSeatsModeChanged(currentMode, operator);
                }
            }
        } finally {
            mModeLock.unlock();
        }
    }

    /**
     * Reconciles both seats and the own-seat flags with a full server list. Each seat missing from
     * the list is cleared, and onSelfIsOnVoiceSeatsMismatched fires at most once per call.
     */
    public void syncVoiceSeatsUsers(long currentTime, List<VoiceSeatsUserEntity> seats) {
        boolean isSeat1Synced = false;
        boolean isSeat2Synced = false;
        boolean isSelfSynced = false;

        // The comparison is greater-or-equal and advances the clock. For example, with a last time
        // of 1000, a list at 990 is dropped entirely and a list at 1000 is processed.
        if (compereSyncUsersTime(currentTime)) {//只处理不比上次旧的数据
            boolean nativeValues = isSelfOnSeat;

            // A null list acts like an empty one: both seats and the own seat end up cleared by
            // the steps below.
            if (seats != null) {
                for (VoiceSeatsUserEntity seat : seats) {
                    if (seat == null) {
                        continue;
                    }

                    // Entries of any other interact type are skipped. If the list holds two
                    // entries for the same type, the later one overwrites the earlier, and each
                    // write may notify.
                    if (TextUtils.equals("interact1", seat.getInteractType())) {
                        syncVoiceSeatsUser(1, seat);
                        isSeat1Synced = true;

                        // The logged-in user is recognised by user id, and the matching entry
                        // becomes mOwnSeat.
                        if (BaseUserConfig.ins().isLogin(seat.getUserId())) {
                            isSelfSynced = true;

                            mOwnSeatLock.lock();
                            try {
                                isSelfOnSeat = true;
                                mOwnSeat = seat;
                            } finally {
                                mOwnSeatLock.unlock();
                            }
                        }
                    } else if (TextUtils.equals("interact2", seat.getInteractType())) {
                        syncVoiceSeatsUser(2, seat);
                        isSeat2Synced = true;

                        if (BaseUserConfig.ins().isLogin(seat.getUserId())) {
                            isSelfSynced = true;

                            mOwnSeatLock.lock();
                            try {
                                isSelfOnSeat = true;
                                mOwnSeat = seat;
                            } finally {
                                mOwnSeatLock.unlock();
                            }
                        }
                    }
                }
            }

            if (!isSeat1Synced) {//如果遍历整个数组没有找到位置1上的人，那么就清空位置1的人数据
                syncVoiceSeatsUser(1, null);
            }
            if (!isSeat2Synced) {//如果遍历整个数组没有找到位置2上的人，那么就清空位置2的人数据
                syncVoiceSeatsUser(2, null);
            }
            if (!isSelfSynced) {//如果遍历整个数组没有找到自己，那么就清空自己的连麦信息
                mOwnSeatLock.lock();
                try {
                    isSelfOnSeat = false;
                    mOwnSeat = null;
                } finally {
                    mOwnSeatLock.unlock();
                }
            }

            // Compares the flag from before the whole pass with its final value, so a user who
            // moves from seat 1 to seat 2 in one list causes no callback. On leaving, the seat
            // passed is null.
            if (nativeValues != isSelfOnSeat) {
                VoiceSeatsSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onSelfIsOnVoiceSeatsMismatched(isSelfOnSeat, mOwnSeat);
                }
            }
        }
    }

    /**
     * Writes one seat and clears its speaking flag when it empties. It notifies when the new
     * occupant's user id differs from the old one; since compereUser is false whenever either side
     * is null, clearing an already empty seat also notifies with null, while a fresh entry for the
     * same user id replaces the object silently. Positions other than 1 and 2 do nothing.
     */
    private void syncVoiceSeatsUser(int postion, VoiceSeatsUserEntity seat) {
        if (postion == 1) {
            mSeat1Lock.lock();
            try {
                VoiceSeatsUserEntity nativeValues = mCurrentSeat1User;
                mCurrentSeat1User = seat;

                if (mCurrentSeat1User == null) {
                    isVoiceSeat1Speaking = false;//移除人之后这个状态就不准确了
                }

                if (!compereUser(seat, nativeValues)) {
                    VoiceSeatsSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onVoiceSeatsUsersMismatchedBySync(postion, seat);
                    }
                }
            } finally {
                mSeat1Lock.unlock();
            }
        } else if (postion == 2) {
            mSeat2Lock.lock();
            try {
                VoiceSeatsUserEntity nativeValues = mCurrentSeat2User;
                mCurrentSeat2User = seat;

                if (mCurrentSeat2User == null) {
                    isVoiceSeat2Speaking = false;//移除人之后这个状态就不准确了
                }

                if (!compereUser(seat, nativeValues)) {
                    VoiceSeatsSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onVoiceSeatsUsersMismatchedBySync(postion, seat);
                    }
                }
            } finally {
                mSeat2Lock.unlock();
            }
        }

    }

    /**
     * model must be non-null. Returns 1 or 2 when that seat was written, and 0 when the entry is
     * rejected or its interact type is unknown. It does not touch isSelfOnSeat, mOwnSeat or the
     * speaking flag; the own-seat fields come from the next syncVoiceSeatsUsers.
     */
    public int appendVoiceSeatsUser(VoiceSeatsUserEntity model, BaseUserEntity administrator, int joinType, StreamConfigEntity streamConfig) {
        int result = 0;

        if (TextUtils.equals("interact1", model.getInteractType())) {
            result = 1;
            mSeat1Lock.lock();
            try {
                //比较时间
                VoiceSeatsUserEntity current = mCurrentSeat1User;
                // Ties go to the newcomer. For example, with an occupant whose createTime is 200,
                // an incoming 150 returns 0 with no callback, while an incoming 200 replaces the
                // occupant and fires onUserIntoSeats.
                if (current != null && current.getCreateTime() > model.getCreateTime()) {
                    result = 0;
                } else {
                    mCurrentSeat1User = model;

                    VoiceSeatsSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onUserIntoSeats(1, model, administrator, joinType, streamConfig);
                    }
                }
            } finally {
                mSeat1Lock.unlock();
            }
        } else if (TextUtils.equals("interact2", model.getInteractType())) {
            result = 2;
            mSeat2Lock.lock();
            try {
                //比较时间
                VoiceSeatsUserEntity current = mCurrentSeat2User;
                if (current != null && current.getCreateTime() > model.getCreateTime()) {
                    result = 0;
                } else {
                    mCurrentSeat2User = model;

                    VoiceSeatsSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onUserIntoSeats(2, model, administrator, joinType, streamConfig);
                    }
                }
            } finally {
                mSeat2Lock.unlock();
            }
        }

        return result;
    }

    /**
     * seat must be non-null. Removes only when the given user id matches the occupant, and returns
     * 0 with no callback when the seat holds someone else or is empty.
     */
    public int removeVoiceSeatsUser(VoiceSeatsUserEntity seat, BaseUserEntity administrator, VoiceSeatsLeaveMessage.LeaveReasonEnum reasonEnum) {
        int result = 0;

        if (TextUtils.equals("interact1", seat.getInteractType())) {
            result = 1;
            mSeat1Lock.lock();
            try {
                if (compereUser(seat, mCurrentSeat1User)) {
                    boolean nativeValues = isVoiceSeat1Speaking;
                    mCurrentSeat1User = null;
                    isVoiceSeat1Speaking = false;

                    //如果这个人原本在讲话，离开麦位后要通知对应的麦位已静音
                    VoiceSeatsSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        // The leave callback comes before the mute callback, so listeners see the
                        // seat emptied before it is marked silent.
                        subscriber.onUserLeavedSeats(1, seat, administrator, reasonEnum);

                        if (nativeValues) {
                            subscriber.onInteractMicChanged(1, false);
                        }
                    }
                } else {
                    result = 0;
                }
            } finally {
                mSeat1Lock.unlock();
            }
        } else if (TextUtils.equals("interact2", seat.getInteractType())) {
            result = 2;
            mSeat2Lock.lock();
            try {
                if (compereUser(seat, mCurrentSeat2User)) {
                    boolean nativeValues = isVoiceSeat2Speaking;
                    mCurrentSeat2User = null;
                    isVoiceSeat2Speaking = false;

                    //如果这个人原本在讲话，离开麦位后要通知对应的麦位已静音
                    VoiceSeatsSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onUserLeavedSeats(2, seat, administrator, reasonEnum);

                        if (nativeValues) {
                            subscriber.onInteractMicChanged(2, false);
                        }
                    }
                } else {
                    result = 0;
                }
            } finally {
                mSeat2Lock.unlock();
            }
        }

        return result;
    }

    /**
     * The subscriber is read once for both seats, and every cleared occupant is reported with
     * reason userself and a null administrator. Empty seats fire nothing, and isSelfOnSeat,
     * mOwnSeat and both clocks are left as they are.
     */
    public void clearVoiceSeatsUser() {
        VoiceSeatsSubscriber subscriber = mSubscriber;

        mSeat1Lock.lock();
        try {
            VoiceSeatsUserEntity value = mCurrentSeat1User;
            mCurrentSeat1User = null;
            isVoiceSeat1Speaking = false;

            if (value != null && subscriber != null) {
                subscriber.onUserLeavedSeats(1, value, null, VoiceSeatsLeaveMessage.LeaveReasonEnum.userself);
            }
        } finally {
            mSeat1Lock.unlock();
        }

        mSeat2Lock.lock();
        try {
            VoiceSeatsUserEntity value = mCurrentSeat2User;
            mCurrentSeat2User = null;
            isVoiceSeat2Speaking = false;

            if (value != null && subscriber != null) {
                subscriber.onUserLeavedSeats(2, value, null, VoiceSeatsLeaveMessage.LeaveReasonEnum.userself);
            }
        } finally {
            mSeat2Lock.unlock();
        }
    }

    /**
     * Returns true and stores currentTime when it is at least the stored time. A caller that gets
     * true has consumed that time, so a later call with the same value still passes but an earlier
     * one does not.
     */
    private boolean compereSyncUsersTime(long currentTime) {
        mSyncUsersTimeLock.lock();
        try {
            boolean result = currentTime >= mPreSyncUsersTime;

            if (result) {
                mPreSyncUsersTime = currentTime;
            }

            return result;
        } finally {
            mSyncUsersTimeLock.unlock();
        }
    }

    /**
     * Same compare-and-advance as for the seat list, on the stream-config clock; the join and
     * leave handlers call it directly.
     */
    private boolean compereSyncStreamConfigTime(long currentTime) {
        mStreamConfigTimeLock.lock();
        try {
            boolean result = currentTime >= mPreStreamConfigTime;

            if (result) {
                mPreStreamConfigTime = currentTime;
            }

            return result;
        } finally {
            mStreamConfigTimeLock.unlock();
        }
    }

    /**
     * Matches by user id only. A null on either side never matches, so two empty seats do not
     * count as equal.
     */
    private boolean compereUser(VoiceSeatsUserEntity user, VoiceSeatsUserEntity beComperedUser) {
        return user != null && beComperedUser != null && user.getUserId() == beComperedUser.getUserId();
    }

    /**
     * True only when seat 1 is occupied by someone with the same user id.
     */
    public boolean isSeat1User(VoiceSeatsUserEntity beComperedUser) {
        return compereUser(beComperedUser, mCurrentSeat1User);
    }

    public boolean isSeat2User(VoiceSeatsUserEntity beComperedUser) {
        return compereUser(beComperedUser, mCurrentSeat2User);
    }

    /**
     * One user id is checked against both seats independently. Ids not seated are ignored, and the
     * callback fires on every matching call, even if the speaking flag did not change.
     */
    public void onInteractMicChanged(int userId, boolean isSpeak) {
        mSeat1Lock.lock();
        try{
            if (mCurrentSeat1User != null && mCurrentSeat1User.getUserId() == userId) {
                isVoiceSeat1Speaking = isSpeak;

                VoiceSeatsSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onInteractMicChanged(1, isSpeak);
                }
            }
        }finally {
            mSeat1Lock.unlock();
        }

        mSeat2Lock.lock();
        try{
            if (mCurrentSeat2User != null && mCurrentSeat2User.getUserId() == userId) {
                isVoiceSeat2Speaking = isSpeak;

                VoiceSeatsSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onInteractMicChanged(2, isSpeak);
                }
            }
        }finally {
            mSeat2Lock.unlock();
        }
    }

    //连麦的接口
    public interface VoiceSeatsSubscriber {
        //连麦开关状态改变
        void onVoiceSwitchChanged(RoomConfig.VoiceSeatStatusEnum currentStatus);

        //连麦模式改变
        void onVoiceSeatsModeChanged(int currentMode, BaseUserEntity operator);

        //有新的用户入麦，这个包括自己
        void onUserIntoSeats(int postion, VoiceSeatsUserEntity action, BaseUserEntity administrator, int type, StreamConfigEntity streamConfig);

        //有人下麦
        void onUserLeavedSeats(int postion, VoiceSeatsUserEntity action, BaseUserEntity administrator, VoiceSeatsLeaveMessage.LeaveReasonEnum reasonEnum);

        //自己下麦
        void onSelfLeaveVoiceSeats(VoiceSeatsLeaveMessage.LeaveReasonEnum reasonEnum, BaseUserEntity administrator);

        //自己上麦
        void onSelfIntoVoiceSeats(int joinType, VoiceSeatsUserEntity action, BaseUserEntity administrator, StreamConfigEntity streamConfig);

        //同步连麦数据后，自己是否在麦上的状态发生了变化
        void onSelfIsOnVoiceSeatsMismatched(boolean isOnSeat, VoiceSeatsUserEntity seat);

        //有新的排麦请求进来
        void onNewApplies();

        //如果自己的申请被拒绝了，那么就触发回调
        void onOwnApplyRejected(String applicantId, BaseUserEntity rejector);

        //自己在申请列表改变
        void onSelfInApplyQueueChanged(boolean isSelfInRequestList);

        //收到连麦邀请
        void onInvited(VoiceSeatsTicketEntity model, BaseUserEntity operator);

        //收到一个同意自己申请的回调
        void onOwnApplyAllowed(VoiceSeatsTicketEntity model, BaseUserEntity operator);

        //自己作为操作者，收到邀请连麦操作的回执文本
        void onReceivedInvitedOperateCallback(String rsp);

        //自己作为操作者，收到同意连麦操作的回执文本
        void onReceivedAllowedOperateCallback(String rsp);

        //自己在麦上，但服务器因推流中断移走了上一个任务，自己的连麦地址可能不匹配
        void onOwnInteractAddressMismatched(VoiceSeatsUserEntity user);

        //同步连麦数据时，某个麦位上的用户与本地数据不一致
        void onVoiceSeatsUsersMismatchedBySync(int postion, VoiceSeatsUserEntity user);

        //主要用来监听麦上的人是否在讲话
        void onInteractMicChanged(int postion, boolean isSpeak);
    }

    /**
     * Dispatches IM events by type; each branch needs exactly one argument and casts it to the
     * message class. Only ClassCastException is swallowed, and any other exception reaches the
     * caller of onNotify.
     */
    final EventObserver mEventHandler = new EventObserver() {
        @Override
        public void onNotify(Object sender, int type, Object... args) {
            try {
                // The join path runs in order: appendVoiceSeatsUser fires onUserIntoSeats, then
                // the logged-in user's stream config and onSelfIntoVoiceSeats, then a full list
                // sync. The result of appendVoiceSeatsUser is not checked, so the self branch runs
                // even when the entry was rejected as older.
                if (type == 1057) {//连上麦
                    if (args != null && args.length == 1) {
                        VoiceSeatsJoinMessage message = (VoiceSeatsJoinMessage) args[0];

                        VoiceSeatsUserEntity user = message.getSeat();
                        if (user != null) {
                            // One message time feeds both clocks: the stream-config check here and
                            // the seat-list sync below.
                            long giftPackageTime = message.getCurrentTime();

                            appendVoiceSeatsUser(user, message.getAdministrator(), message.getJoinType(), message.getStreamConfig());
                            // Short-circuit evaluation means the stream clock is checked and
                            // advanced only when the joiner is the logged-in user; other users'
                            // joins never move it.
                            if (BaseUserConfig.ins().isLogin(user.getUserId()) && compereSyncStreamConfigTime(giftPackageTime)) {
                                mOwnSeatStreamConfig = message.getStreamConfig();

                                VoiceSeatsSubscriber subscriber = mSubscriber;
                                if (subscriber != null) {
                                    subscriber.onSelfIntoVoiceSeats(message.getJoinType(), user, message.getAdministrator(), message.getStreamConfig());
                                }
                            }

                            ArrayList<VoiceSeatsUserEntity> list = message.getSeats();
                            // This sync also sets isSelfOnSeat and mOwnSeat, so
                            // onSelfIsOnVoiceSeatsMismatched may fire after onSelfIntoVoiceSeats.
                            syncVoiceSeatsUsers(giftPackageTime, list);
                        }
                    }
                } else if (type == 1059) {//离开麦
                    if (args != null && args.length == 1) {
                        VoiceSeatsLeaveMessage message = (VoiceSeatsLeaveMessage) args[0];

                        VoiceSeatsUserEntity user = message.getSeat();
                        long giftPackageTime = message.getCurrentTime();

                        // For the logged-in user, the check advances the stream clock; for anyone
                        // else it only compares against it without advancing. For example, with a
                        // stream clock at 800, another user's leave stamped 790 skips the removal
                        // here.
                        if (user != null && (BaseUserConfig.ins().isLogin(user.getUserId()) ? compereSyncStreamConfigTime(giftPackageTime) : giftPackageTime >= mPreStreamConfigTime)) {
                            // Cleared only when we are the leaving user.
                            if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                                mOwnSeatStreamConfig = null;
                            }

                            // Removal fires onUserLeavedSeats, and a mute callback if the user was
                            // speaking, before onSelfLeaveVoiceSeats below.
                            removeVoiceSeatsUser(user, message.getAdministrator(), message.getLeaveReason());
                            if (BaseUserConfig.ins().isLogin(user.getUserId())) {
                                VoiceSeatsSubscriber subscriber = mSubscriber;
                                if (subscriber != null) {
                                    subscriber.onSelfLeaveVoiceSeats(message.getLeaveReason(), message.getAdministrator());
                                }
                            }
                        }

                        ArrayList<VoiceSeatsUserEntity> list = message.getSeats();
                        // Runs even when the removal above was skipped or the seat was null, but
                        // is still filtered by the seat-list clock.
                        syncVoiceSeatsUsers(giftPackageTime, list);
                    }
                } else if (type == 1056) {//进入申请队列
                    if (args != null && args.length == 1) {
                        VoiceSeatsJoinApplyMessage message = (VoiceSeatsJoinApplyMessage) args[0];

                        // onNewApplies fires for every application, whoever applied; only the
                        // logged-in user's own application sets the queue flag.
                        VoiceSeatsSubscriber subscriber = mSubscriber;
                        if (subscriber != null) {
                            subscriber.onNewApplies();
                        }

                        BaseUserEntity user = message.getUser();
                        if (user != null && BaseUserConfig.ins().isLogin(user.getUserId())) {
                            boolean nativeValues = isSelfInRequestList;
                            isSelfInRequestList = true;

                            if (subscriber != null && nativeValues != isSelfInRequestList) {
                                subscriber.onSelfInApplyQueueChanged(isSelfInRequestList);
                            }
                        }
                    }
                } else if (type == 1058) {//申请被拒绝
                    if (args != null && args.length == 1) {
                        VoiceSeatsJoinRejectMessage message = (VoiceSeatsJoinRejectMessage) args[0];

                        BaseUserEntity user = message.getUser();
                        if (user != null && BaseUserConfig.ins().isLogin(user.getUserId())) {
                            boolean nativeValues = isSelfInRequestList;
                            isSelfInRequestList = false;

                            VoiceSeatsSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                // The rejection callback fires before the queue-flag callback, and
                                // both need a subscriber at that moment.
                                subscriber.onOwnApplyRejected(message.getApplicantId(), message.getRejector());

                                if (nativeValues != isSelfInRequestList) {
                                    subscriber.onSelfInApplyQueueChanged(isSelfInRequestList);
                                }
                            }
                        }
                    }
                } else if (type == 1060) {//连麦模式改变
                    if (args != null && args.length == 1) {
                        VoiceSeatsModeChangedMessage message = (VoiceSeatsModeChangedMessage) args[0];

                        // The message's mode enum is reduced to its code, so the stored mode and
                        // the callback use the same int form that init reads from the room.
                        syncVoiceSeatsMode(message.getSeatsMode().getCode(), message.getSender());
                    }
                } else if (type == 1061) {//连麦开关改变
                    if (args != null && args.length == 1) {
                        VoiceSeatsStatusChangedMessage message = (VoiceSeatsStatusChangedMessage) args[0];

                        // look turns the raw status from the message into the enum, which is then
                        // compared with the current status.
                        syncVoiceSeatsSwitch(RoomConfig.VoiceSeatStatusEnum.look(message.getSeatsStatus()));
                    }
                } else if (type == 1062) {//邀请用户连麦
                    if (args != null && args.length == 1) {
                        VoiceSeatsJoinInviteMessage message = (VoiceSeatsJoinInviteMessage) args[0];

                        VoiceSeatsTicketEntity ticket = message.getTicket();
                        // Invitations are delivered only when the ticket names the logged-in user;
                        // invitations for others are dropped without a callback.
                        if (ticket != null && BaseUserConfig.ins().isLogin(ticket.getUserId())) {
                            VoiceSeatsSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onInvited(ticket, message.getOperator());
                            }
                        }
                    }
                } else if (type == 1063) {//允许用户连麦
                    if (args != null && args.length == 1) {
                        VoiceSeatsJoinAgreeMessage message = (VoiceSeatsJoinAgreeMessage) args[0];

                        VoiceSeatsTicketEntity ticket = message.getTicket();
                        // An approval takes the logged-in user out of the queue flag; the seat
                        // itself is filled later by a join event.
                        if (ticket != null && BaseUserConfig.ins().isLogin(ticket.getUserId())) {
                            boolean nativeValues = isSelfInRequestList;
                            isSelfInRequestList = false;

                            VoiceSeatsSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onOwnApplyAllowed(ticket, message.getOperator());

                                if (nativeValues != isSelfInRequestList) {
                                    subscriber.onSelfInApplyQueueChanged(isSelfInRequestList);
                                }
                            }
                        }
                    }
                } else if (type == 1064) {//同意连麦操作的回执
                    if (args != null && args.length == 1) {
                        VoiceSeatsAgreeCallbackMessage message = (VoiceSeatsAgreeCallbackMessage) args[0];

                        BaseUserEntity operator = message.getOperator();//只处理自己作为操作者的回执
                        if (operator != null && BaseUserConfig.ins().isLogin(operator.getUserId())) {
                            VoiceSeatsSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                // Only the reply text goes to the subscriber; the rest of the
                                // message is not used.
                                subscriber.onReceivedAllowedOperateCallback(message.getText());
                            }
                        }
                    }
                } else if (type == 1065) {//邀请连麦操作的回执
                    if (args != null && args.length == 1) {
                        VoiceSeatsInviteCallbackMessage message = (VoiceSeatsInviteCallbackMessage) args[0];

                        BaseUserEntity operator = message.getOperator();//只处理自己作为操作者的回执
                        if (operator != null && BaseUserConfig.ins().isLogin(operator.getUserId())) {
                            VoiceSeatsSubscriber subscriber = mSubscriber;
                            if (subscriber != null) {
                                subscriber.onReceivedInvitedOperateCallback(message.getText());
                            }
                        }
                    }
                }
            } catch (ClassCastException error) {
                //消息类型不匹配时忽略
            }
        }
    };

    /**
     * Handle bound to one subscriber instance, compared by identity with the manager's current
     * listener.
     */
    private class VoiceSeatsSubscription implements Subscription {
        private VoiceSeatsSubscriber mSubscriber;

        public VoiceSeatsSubscription(VoiceSeatsSubscriber subscriber) {
            mSubscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // True once the manager holds a different listener, for example after another
            // subscribeVoiceSeats call or a release.
            return VoiceSeatsManager.this.mSubscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            // Clears the manager's listener only if it is still this handle's subscriber, so
            // unsubscribing an old handle does not detach a newer subscriber.
            if (VoiceSeatsManager.this.mSubscriber == mSubscriber) {
                VoiceSeatsManager.this.mSubscriber = null;
            }

            // Drops the handle's own reference.
            mSubscriber = null;
        }
    }
}
