/*
 * Keeps the client-side state of a voice chat room's seats: eight seat slots, two exclusive-mic
 * slots, locked seat numbers, member and apply counts, audio and watcher blacklists, the local
 * user's identity and, for SharkBite rooms, the users still preparing resources. Snapshots from
 * init and refresh and pushed messages all go through timestamped update methods that drop
 * anything not newer than what is stored. These methods diff old slots against new ones, update or
 * replace entries under one ReentrantLock, and call back a queue of public subscribers plus one
 * inner subscriber. release wipes state and runs at the start of init, and refresh does nothing
 * until init has finished. A subscriber added after init is sent the current state at once.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.im.message.guess.VoiceChatGamePreparedStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMemberKickedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomMicrophoneStatusChangedMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomRemoveMicByOwnerMessage;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomWatcherKickedMessage;
import com.pelnoren.chunk.app.im.message.song.GuessSongRoomAnswerMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig;
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason;
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.subscriber.VoiceChatRoomMemberModuleSubscriber;
import com.pelnoren.chunk.game.sharkbite.entity.SharkBiteStatusEntity;
import com.pelnoren.chunk.game.sharkbite.message.SharkBiteGameResourceStatusChangedMessage;
import com.pelnoren.chunk.model.guess.MicApplyUserEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity;
import com.pelnoren.chunk.model.guess.VoiceChatRoomResetSeatsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class MemberModule {
    private final String TAG;
    /**
     * Id of the local user; each "self" check compares a member's user id against this value.
     */
    private final int mUserId;
    /**
     * Guards the slot arrays, the locked-seat list and the blacklists. It is reentrant because
     * locked paths such as updateMemberList call helpers like findMemberByUserId, provideMembers
     * and updateIdentity, which lock again on the same thread.
     */
    private final ReentrantLock mLock;

    /**
     * Slot i holds the member on seat number i + 1, as findMemberBySeatNo and
     * provideSeatLockStatus assume. The array object is never replaced: its entries are either
     * updated in place or overwritten during a membership change.
     */
    private final VoiceChatRoomMemberEntity[] members; // 座位成员列表
    private final VoiceChatRoomMemberEntity[] exclusives; // 独立麦成员列表

    /**
     * Last accepted member-list update time. It is -1 after release, so the first positive time is
     * accepted.
     */
    private long membersTimestamp;
    private long exclusivesTimestamp;
    private long mWatchUserTimestamp; // 观众列表时间戳

    private long lockSeatTimestamp;
    /**
     * Total member count as reported by the server, or -1 while unknown; subscribers are told only
     * when it differs from the stored value.
     */
    private int mMemberCount; // 成员数量
    private int mSeatApplyNum; // 申请上麦的人数

    /**
     * Becomes true only at the end of init; refresh, the replay in subscribe and the replay in
     * intercept all check it.
     */
    private boolean isInitialed;
    /**
     * While true, updateMemberList and updateExclusiveList skip their list callbacks to public
     * subscribers. Turning it back off replays the current lists.
     */
    private boolean isIntercepting; // 是否拦截 UI 回调

    /**
     * -1 while unknown. Diffs overwrite it only when they find a member flagged as owner, so a
     * room with no owner in the slots keeps the previous id.
     */
    private int mOwnerUserId;
    /**
     * Starts at 1. updateActorOnlineStatus fires only when a new state differs from this value,
     * and release does not reset it.
     */
    private int mActorOnlineState;

    /**
     * Passed as the skip time in actor online callbacks on a forced notify or when the actor is
     * newly added; otherwise 0 is sent.
     */
    private long mInitialGuessActorOfflineSkipTime;

    /**
     * Local user's role: -1 unknown, 1 seat member, 2 watcher, 3 exclusive-mic member, per the
     * comments in the diff code below.
     */
    private int mIdentity;
    /**
     * When true, the diffs never change mIdentity, and init and refresh ignore the identity
     * carried by the entity.
     */
    private boolean isPreviewMode;

    /**
     * Users whose audio is blacklisted. Whenever the slot arrays get new entries, this set is
     * applied again to the incoming entities.
     */
    private final SparseBooleanArray mBlacklistMemberIds;
    /**
     * Blacklisted watchers. An id is added only for users not on a seat, and removed when that
     * user takes a seat or an exclusive mic.
     */
    private final SparseBooleanArray mBlacklistWatcherIds;

    /**
     * Length of the arrays handed out by provideMembers. It is 0 until updateMaxSeatCount runs, so
     * before that provideMembers returns an empty array.
     */
    private int mMaxMemberCount;

    /**
     * A LinkedBlockingQueue gives weakly consistent iterators, so the notify loops can run while
     * another thread subscribes or unsubscribes without ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<VoiceChatRoomMemberModuleSubscriber> mSubscribers;

    MemberModule(String TAG, int mUserId) {
        this.TAG = TAG;
        this.mUserId = mUserId;

        mLock = new ReentrantLock();
        // The slot count is fixed at eight. updateMaxSeatCount changes only how many of these
        // slots provideMembers exposes.
        members = new VoiceChatRoomMemberEntity[8]; // 房间最多8个座位
        exclusives = new VoiceChatRoomMemberEntity[2]; // 独立麦2个

        this.membersTimestamp = -1;
        this.exclusivesTimestamp = -1;
        mWatchUserTimestamp = -1;
        this.lockSeatTimestamp = -1;
        mMemberCount = -1;
        mSeatApplyNum = -1;
        mOwnerUserId = -1;
        // An actor online state of 1 is also the default sent when no actor is found.
        mActorOnlineState = 1;

        mIdentity = -1;

        mBlacklistMemberIds = new SparseBooleanArray();
        mBlacklistWatcherIds = new SparseBooleanArray();

        mSubscribers = new LinkedBlockingQueue<>();

        // lockedSeatsNumbers is declared further down the class. It is created once here and only
        // ever cleared and refilled, so the list object stays the same for the module's lifetime.
        lockedSeatsNumbers = new ArrayList<>();
    }

    /**
     * Builds state from a full room snapshot. fullSync is true for both lists, so newly seen users
     * get change code 0 instead of 2, and identity changes are reported as full-sync changes. Each
     * list update is also given the other list, so identity resolution can tell whether the local
     * user moved between a seat and the exclusive mic.
     */
    void init(VoiceChatRoomEntity entity, int maxSeatCount, boolean previewMode) {
        // release takes and frees the lock on its own before init locks. Resetting every timestamp
        // to -1 lets each update below accept the snapshot's times.
        release();

        mLock.lock();
        try {
            this.isPreviewMode = previewMode;

            BaseUserEntity owner = entity.getOwner();
            if (owner != null) {
                mOwnerUserId = owner.getUserId();
            } else {
                mOwnerUserId = -1;
            }

            // This can already notify subscribers, with arrays of the new length, before
            // isInitialed becomes true.
            updateMaxSeatCount(maxSeatCount);

            // Locked seats are applied before the member list, so member-list callbacks carry the
            // new locked numbers.
            updateLockSeats(entity.getLockSeatUpdateTime(), entity.getLockSeats());
            updateMemberList(true, entity.getLastUpdateTime(), entity.getMembers(), -1, entity.getExclusiveSeatMembers());
            updateExclusiveList(true, entity.getExclusiveSeatUpdateTime(), entity.getExclusiveSeatMembers(), -1, entity.getMembers());

            // The watcher timestamp becomes the later of the two times. For example, with a watch
            // time of 100 and a last update time of 120, 120 is stored, and a later watcher update
            // must be newer than 120 to be applied.
            updateWatcherList(Math.max(entity.getWatchUserUpdateTime(), entity.getLastUpdateTime()), entity.getMemberNum());

            updateSeatApplyNumList(entity.getLastUpdateTime(), entity.getSeatApplyNum());

            mInitialGuessActorOfflineSkipTime = entity.getGuessActorOfflineSkipTime();

            // If self was found in the slots, updateMemberList or updateExclusiveList may already
            // have set identity 1 or 3. The server's identity is applied last and fires callbacks
            // only when it differs.
            int identity = entity.getSelfIdentity();
            if (!previewMode && identity != -1) {
                updateIdentity(identity, true, -1);
            }

            //鲨鱼快跑游戏
            if (entity.getPlayMode() == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite) {
                // Only SharkBite rooms seed the preparing-users list here; other play modes keep
                // the null that release left.
                SharkBiteStatusEntity sharkBiteStatusEntity = entity.getSharkBiteStatus();
                if (sharkBiteStatusEntity != null) {
                    updateResourceStatusChangedMessage(sharkBiteStatusEntity.getResourcePrepareStatusUpdateTime(), sharkBiteStatusEntity.getResourcePrepareStatusPreparingUsers());
                }
            }

            isInitialed = true;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Re-applies a newer snapshot without clearing anything. Timestamps filter out stale parts,
     * and fullSync false makes the diffs report change codes 1, 2 and 3. Unlike init, the entity's
     * identity is applied before the lists, and the owner and SharkBite status are not read again.
     */
    void refresh(VoiceChatRoomEntity entity, int maxSeatCount, boolean previewMode) {
        mLock.lock();
        try {
            // Before init has completed, a refresh is dropped completely.
            if (!isInitialed) {
                return;
            }
            this.isPreviewMode = previewMode;

            int identity = entity.getSelfIdentity();
            if (!previewMode && identity != -1) {
                updateIdentity(identity, true, -1);
            }

            updateMaxSeatCount(maxSeatCount);

            updateLockSeats(entity.getLockSeatUpdateTime(), entity.getLockSeats());
            updateMemberList(false, entity.getLastUpdateTime(), entity.getMembers(), -1, entity.getExclusiveSeatMembers());
            updateExclusiveList(false, entity.getExclusiveSeatUpdateTime(), entity.getExclusiveSeatMembers(), -1, entity.getMembers());

            updateWatcherList(Math.max(entity.getWatchUserUpdateTime(), entity.getLastUpdateTime()), entity.getMemberNum());

            updateSeatApplyNumList(entity.getLastUpdateTime(), entity.getSeatApplyNum());

            mInitialGuessActorOfflineSkipTime = entity.getGuessActorOfflineSkipTime();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Resets timestamps, counts, identity, slots and the SharkBite state without firing any
     * callback. The locked-seat list, both blacklists, the prepared count, applyTimestamp, the
     * actor online state, mMaxMemberCount and the subscribers stay as they are.
     */
    void release() {
        mLock.lock();
        try {
            isInitialed = false;

            membersTimestamp = -1;
            exclusivesTimestamp = -1;
            mWatchUserTimestamp = -1;
            lockSeatTimestamp = -1;

            mMemberCount = -1;
            mSeatApplyNum = -1;
            mOwnerUserId = -1;

            mIdentity = -1;

            //座位信息
            Arrays.fill(members, null);
            Arrays.fill(exclusives, null);

            //鲨鱼快跑游戏
            mResourceUpdateTime = -1;
            mPreparingUsers = null;
        } finally {
            mLock.unlock();
        }
    }

    Subscription subscribe(VoiceChatRoomMemberModuleSubscriber subscriber) {
        // The subscriber is queued before the replay, so updates on other threads that run during
        // the replay may also reach it.
        this.mSubscribers.offer(subscriber);

        if (subscriber != null && isInitialed) {
            // Self is looked up only in the seat slots, so an exclusive-mic user gets false for
            // prepared, leader and speaking in this replay.
            VoiceChatRoomMemberEntity self = findMemberByUserId(mUserId);
            subscriber.onSelfIdentityChanged(mIdentity, true, -1);

            // 成员列表
            subscriber.onMemberListChanged(mOwnerUserId == mUserId,
                    self != null && self.isPrepared(),
                    self != null && self.isLeader(),
                    provideMembers(), null, lockedSeatsNumbers);
            // The stored exclusives array itself is passed, not a copy. The member list passed
            // above is a fresh copy from provideMembers.
            subscriber.onExclusiveListChanged(exclusives, null);
            subscriber.onMemberCountChanged(mMemberCount);
            subscriber.onSeatApplyNumChanged(mSeatApplyNum);
            subscriber.onPreparedMemberCountChanged(mPreparedMemberNum);
            subscriber.onSelfSpeakingStatusChanged(self != null && self.isSpeaking());

            // Replays the non-self actor's online state with the initial skip time, the same as a
            // newly added actor.
            forceNotifyActorOnlineStatus(subscriber);
        }

        // Unsubscribing through the returned handle removes the subscriber from the queue; see
        // MemberSubscriptionImpl.
        return new MemberSubscriptionImpl(this, subscriber);
    }

    /**
     * A single slot: each call to subscribeInnerModule replaces the previous inner subscriber.
     */
    private InnerModuleSubscriber mInnerModuleSubscriber;

    Subscription subscribeInnerModule(InnerModuleSubscriber subscriber) {
        this.mInnerModuleSubscriber = subscriber;
        if (subscriber != null) {
            // Unlike subscribe, this replays whether or not init has run; the entity sent is the
            // exclusive-mic entry if there is one, otherwise the seat entry.
            VoiceChatRoomMemberEntity self = provideMemberOrExclusiveByUserId(mUserId);
            subscriber.onSelfIdentityChanged(mIdentity, self, -1);
        }
        return new MemberInnerSubscriptionImpl(this, subscriber);
    }

    void updateMaxSeatCount(int maxSeatCount) {
        // Nothing happens when the count is unchanged. Otherwise the member list is pushed with
        // the new length. For example, a max of 6 exposes seats 1 to 6 and hides slots 7 and 8.
        if (mMaxMemberCount != maxSeatCount) {
            mMaxMemberCount = maxSeatCount;
            forceNotifyMemberChanged();
        }
    }

    int provideIdentity() {
        return mIdentity;
    }

    /**
     * Fires callbacks only when the identity actually changes. The inner subscriber also gets the
     * local user's entity, with the exclusive-mic entry taking precedence over the seat entry.
     */
    private void updateIdentity(int identity, boolean fullSync, int reason) {
        mLock.lock();
        try {
            if (mIdentity != identity) {
                mIdentity = identity;
                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                VoiceChatRoomMemberModuleSubscriber subscriber;
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                    } else {
                        subscriber.onSelfIdentityChanged(identity, fullSync, reason);
                    }
                }

                if (mInnerModuleSubscriber != null) {
                    mInnerModuleSubscriber.onSelfIdentityChanged(identity, provideMemberOrExclusiveByUserId(mUserId), reason);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    int provideMemberCount() {
        return mMemberCount;
    }

    /**
     * Holds the latest watch time the module has accepted; callers of updateWatcherList must pass
     * a larger time to change the count.
     */
    long provideWatcherTimestamp() {
        return mWatchUserTimestamp;
    }

    long provideMembersTimeStamp() {
       return membersTimestamp;
    }

    long provideExclusivesTimeStamp() {
        return exclusivesTimestamp;
    }

    long provideLockSeatTimestamp() {
        return lockSeatTimestamp;
    }

    int provideSeatApplyNum() {
        return mSeatApplyNum;
    }


    /**
     * Ids of users still preparing SharkBite resources; null when unknown or cleared. The list
     * shrinks as prepared messages arrive.
     */
    private int[] mPreparingUsers;
    /**
     * -1 after release, so the next resource status with a positive time is accepted.
     */
    private long mResourceUpdateTime;

    /********************************* 座位状态 开始 ****************************/
    private final List<Integer> lockedSeatsNumbers;// 用户锁定的座位编号

    /**
     * Returns a copy, so callers can change the result freely. Note that onMemberListChanged
     * callbacks get the live list object instead, which is later cleared and refilled in place.
     */
    List<Integer> getLockedSeatsNumbers() {
        return new ArrayList<>(lockedSeatsNumbers);
    }

    int[] provideLockedSeatNumbersArray() {
        mLock.lock();
        try {
            List<Integer> lockedSeatNumbers = this.lockedSeatsNumbers;
            // The result has one entry per list element, and a null element leaves 0 in its slot.
            // For example, [2, 5] becomes {2, 5}.
            int[] arr = new int[lockedSeatNumbers.size()];
            Integer num;
            for (int i = 0; i < lockedSeatNumbers.size(); i++) {
                num = lockedSeatNumbers.get(i);
                if (num == null) {
                    continue;
                }
                arr[i] = num;
            }
            return arr;
        } finally {
            mLock.unlock();
        }
    }

    boolean[] provideSeatLockStatus() {
        VoiceChatRoomMemberEntity[] members = this.members;
        int size = members.length;
        // Always eight flags, one per seat slot and independent of mMaxMemberCount. Seat numbers
        // are 1-based: locked [3, 9] marks index 2 only, and 9 is out of range and dropped.
        boolean[] arrLockState = new boolean[size];
        mLock.lock();
        try {
            if (this.lockedSeatsNumbers != null) {
                for (int i = 0; i < this.lockedSeatsNumbers.size(); i++) {
                    Integer num = this.lockedSeatsNumbers.get(i);
                    if (num != null && num > 0 && num <= size) {
                        // 座位索引编号减1
                        arrLockState[num - 1] = true;
                    }
                }
            }
        } finally {
            mLock.unlock();
        }
        return arrLockState;
    }

    /**
     * 某一座位是否锁定
     *
     * @param position 座位索引
     * @return 是否锁定
     */
    boolean isSeatLocked(int position) {
        mLock.lock();
        try {
            if (lockedSeatsNumbers != null) {
                for (int i = 0; i < lockedSeatsNumbers.size(); i++) {
                    Integer num = lockedSeatsNumbers.get(i);
                    // The position is a 0-based slot index, so a locked seat number 4 matches
                    // position 3.
                    if (num != null && (num - 1) == position) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            mLock.unlock();
        }
    }

    /********************************* 座位状态 结束 ******************************/

    void syncSeatApplyNum(int num) {
        // Stores the count and notifies every subscriber even when the value has not changed. This
        // method takes no lock itself; updateSeatApplyNumList calls it while holding the lock.
        mSeatApplyNum = num;
        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
        VoiceChatRoomMemberModuleSubscriber subscriber;
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onSeatApplyNumChanged(mSeatApplyNum);
            }
        }
    }

    VoiceChatRoomMemberEntity provideMemberOrExclusiveByUserId(int userId) {
        // If a user is in both lists, the exclusive-mic entry is returned.
        VoiceChatRoomMemberEntity exclusive = findExclusiveByUserId(userId);
        if (exclusive == null) {
            return findMemberByUserId(userId);
        } else {
            return exclusive;
        }
    }

    VoiceChatRoomMemberEntity provideMemberByUserId(int userId) {
        return findMemberByUserId(userId);
    }

    VoiceChatRoomMemberEntity provideMemberBySeatIndex(int seatIndex) {
        return findMemberBySeatIndex(seatIndex);
    }

    VoiceChatRoomMemberEntity provideExclusiveByUserId(int userId) {
        return findExclusiveByUserId(userId);
    }

    VoiceChatRoomMemberEntity provideExclusiveBySeatIndex(int seatIndex) {
        return findExclusiveBySeatIndex(seatIndex);
    }

    VoiceChatRoomMemberEntity[] provideMembers() {
        int maxMemberCount = mMaxMemberCount;
        // The copy is shallow: entities are shared with the stored slots, so later in-place
        // updates through update() can be seen through arrays already handed out. Slots beyond the
        // eight stored ones stay null.
        VoiceChatRoomMemberEntity[] members = new VoiceChatRoomMemberEntity[maxMemberCount];
        mLock.lock();
        try {
            VoiceChatRoomMemberEntity[] src = this.members;
            int fillSize = Math.min(src.length, maxMemberCount);
            System.arraycopy(src, 0, members, 0, fillSize);
        } finally {
            mLock.unlock();
        }
        return members;
    }

    int provideSeatMembersCount() {
        VoiceChatRoomMemberEntity[] members = provideMembers();
        int membersCount = 0;
        if (members != null && members.length > 0) {
            for (VoiceChatRoomMemberEntity entity : members) {
                // Only entries whose assertSelfNonNull returns true are counted, not every
                // non-null slot.
                if (entity != null && entity.assertSelfNonNull()) {
                    membersCount++;
                }
            }
        }
        return membersCount;
    }

    VoiceChatRoomMemberEntity[] provideExclusives() {
        // A fresh two-slot copy holding the same entity objects.
        VoiceChatRoomMemberEntity[] exclusives = new VoiceChatRoomMemberEntity[this.exclusives.length];
        mLock.lock();
        try {
            System.arraycopy(this.exclusives, 0, exclusives, 0, exclusives.length);
        } finally {
            mLock.unlock();
        }
        return exclusives;
    }

    boolean isAllMemberPrepared() {
        mLock.lock();
        try {
            VoiceChatRoomMemberEntity[] members = this.members;
            // Scans all eight slots and ignores empty ones, so a room with no seated members
            // counts as all prepared.
            for (VoiceChatRoomMemberEntity entity : members) {
                if (entity != null && !entity.isPrepared()) {
                    return false;
                }
            }
            return true;
        } finally {
            mLock.unlock();
        }
    }

    boolean isCurrentUserForbiddenMic(int userId) {
        VoiceChatRoomMemberEntity entity = provideMemberOrExclusiveByUserId(userId);
        // Users on neither a seat nor the exclusive mic count as not forbidden.
        return entity == null ? false : entity.isForbiddenVoice();
    }

    boolean provideMemberAnyIdleNoLockSeat() {
        VoiceChatRoomMemberEntity[] members = provideMembers();
        boolean[] arr = provideSeatLockStatus();
        int idleCount = 0;
        if (members != null && members.length > 0) {
            for (int index = 0; index < members.length; index++) {
                // A slot counts only if it is both empty and not locked. With mMaxMemberCount at
                // most 8, the index is always within the lock array.
                if (members[index] == null && index < arr.length && !arr[index]) {
                    idleCount++;
                }
            }
        }
        return idleCount > 0;
    }

    boolean provideMemberAnyIdleSeat() {//是否有空座位
        VoiceChatRoomMemberEntity[] members = provideMembers();
        if (members != null && members.length > 0) {
            for (VoiceChatRoomMemberEntity entity : members) {
                // Locked seats are not checked here, so an empty but locked seat still returns
                // true.
                if (entity == null) {
                    return true;
                }
            }
        }
        return false;
    }

    List<String> provideTeamAvatarUrls(boolean isBlueTeam) {
        ArrayList<String> teamAvatars = new ArrayList<>();
        VoiceChatRoomMemberEntity[] members = provideMembers();
        if (members != null && members.length > 0) {
            int seatNo;
            VoiceChatRoomMemberEntity member;
            for (int index = 0; index < members.length; index++) {
                member = members[index];
                String portrait;
                if (member != null) {
                    // Team membership is decided by the member's own seat number, not by the slot
                    // index. Empty slots have an empty portrait and so are never added.
                    seatNo = member.getSeatNo();
                    portrait = member.getPortrait();
                } else {
                    seatNo = index + 1;
                    portrait = "";
                }
                if (isBlueTeam && !TextUtils.isEmpty(portrait) && VoiceChatRoomConfig.isBlueTeam(seatNo)) {
                    teamAvatars.add(portrait);
                } else if (!isBlueTeam && !TextUtils.isEmpty(portrait) && !VoiceChatRoomConfig.isBlueTeam(seatNo)) {
                    teamAvatars.add(portrait);
                }
            }
        }
        // Pads the result for layout. One avatar a becomes [null, a, null] and two avatars a, b
        // become [a, null, b]; zero or three or more are returned as they are.
        if (teamAvatars.size() == 1) {
            teamAvatars.add(0, null);
            teamAvatars.add(null);
        } else if (teamAvatars.size() == 2) {
            teamAvatars.add(1, null);
        }
        return teamAvatars;
    }

    void intercept(boolean isIntercepting) {
        // Acts only when the flag flips. Switching interception off after init replays the member
        // list, the exclusives and self speaking to every subscriber; switching it on just sets
        // the flag.
        if (this.isIntercepting != isIntercepting) {
            this.isIntercepting = isIntercepting;
            if (!isIntercepting && isInitialed) {
                VoiceChatRoomMemberEntity self = findMemberByUserId(mUserId);
                boolean isOwner = mOwnerUserId == mUserId;
                boolean isPrepared = self != null && self.isPrepared();
                boolean isLeader = self != null && self.isLeader();
                boolean isSpeaking = self != null && self.isSpeaking();
                VoiceChatRoomMemberEntity[] members = provideMembers();
                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                VoiceChatRoomMemberModuleSubscriber subscriber;
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                    } else {
                        subscriber.onMemberListChanged(isOwner, isPrepared, isLeader, members, null, lockedSeatsNumbers);
                        subscriber.onExclusiveListChanged(exclusives, null);
                        subscriber.onSelfSpeakingStatusChanged(isSpeaking);
                    }
                }
            }
        }
    }

    boolean isInAudioBlacklist(int userId) {
        mLock.lock();
        try {
            return mBlacklistMemberIds.get(userId, false);
        } finally {
            mLock.unlock();
        }
    }

    void updateUserBlacklistStatus(int userId, boolean blacklist) {
        mLock.lock();
        try {
            // The set is updated under the lock. The seat entity's flag and the callbacks are
            // handled afterwards, outside it. Exclusive-mic users are recorded in the set only;
            // their entity flag is set the next time the exclusive list is replaced.
            if (blacklist) {
                mBlacklistMemberIds.append(userId, true);
            } else {
                mBlacklistMemberIds.delete(userId);
            }
        } finally {
            mLock.unlock();
        }

        VoiceChatRoomMemberEntity member = findMemberByUserId(userId);
        if (member != null) {
            member.updateBlacklistStatus(blacklist);
        }

        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
        VoiceChatRoomMemberModuleSubscriber subscriber;
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onUserAudioBlacklistStatusUpdated(userId, blacklist);
            }
        }
    }

    void clearBlacklistMemberIds() {
        mLock.lock();
        try {
            // Only the id set is cleared; the blacklist flags already set on member entities stay.
            mBlacklistMemberIds.clear();
        } finally {
            mLock.unlock();
        }
    }

    int[] provideMemberBlacklist() {
        mLock.lock();
        try {
            int size = mBlacklistMemberIds.size();
            int[] userIds = new int[size];
            for (int index = 0; index < size; index++) {
                // SparseBooleanArray keeps its keys sorted, so the ids come out in ascending
                // order.
                userIds[index] = mBlacklistMemberIds.keyAt(index);
            }
            return userIds;
        } finally {
            mLock.unlock();
        }
    }

    int[] provideWatcherBlacklist() {
        mLock.lock();
        try {
            int size = mBlacklistWatcherIds.size();
            int[] userIds = new int[size];
            for (int index = 0; index < size; index++) {
                userIds[index] = mBlacklistWatcherIds.keyAt(index);
            }
            return userIds;
        } finally {
            mLock.unlock();
        }
    }

    boolean isWatcherInBlacklist(int userId) {
        mLock.lock();
        try {
            return mBlacklistWatcherIds.get(userId, false);
        } finally {
            mLock.unlock();
        }
    }

    void refreshWatcherBlacklist(int[] blacklistUserIds) {
        mLock.lock();
        try {
            // Replaces the whole watcher blacklist. Ids of users currently on a seat are skipped
            // by updateWatcherBlacklistStatus, which can lock again because the lock is reentrant.
            mBlacklistWatcherIds.clear();
            if (blacklistUserIds != null && blacklistUserIds.length > 0) {
                for (int userId : blacklistUserIds) {
                    updateWatcherBlacklistStatus(userId, true);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    void updateWatcherBlacklistStatus(int userId, boolean blacklist) {
        mLock.lock();
        try {
            if (blacklist) {
                // Blacklisting a user who sits on a seat is ignored; exclusive-mic users are not
                // checked here. Removal always applies.
                if (findMemberByUserId(userId) == null) {
                    mBlacklistWatcherIds.append(userId, true);
                }
            } else {
                mBlacklistWatcherIds.delete(userId);
            }
        } finally {
            mLock.unlock();
        }
    }

    void updateUserSpeakingStatus(int userId, boolean speaking) {
        // Looks in the exclusive mic first. The self speaking callback fires only when the local
        // user is on a seat, but the entity's speaking flag is updated in both cases.
        VoiceChatRoomMemberEntity member = findExclusiveByUserId(userId);
        if (member == null) {
            member = findMemberByUserId(userId);
            if (member != null && member.getUserId() == mUserId) {
                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                VoiceChatRoomMemberModuleSubscriber subscriber;
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                    } else {
                        subscriber.onSelfSpeakingStatusChanged(speaking);
                    }
                }
            }
        }

        if (member != null) {
            member.updateSpeakingStatus(speaking);
        }
    }

    void updateUserRealSpeakingStatusChanged(int userId, boolean speaking) {
        // Same lookup as updateUserSpeakingStatus, but the self callback is
        // onSelfRealSpeakingStatusChanged; both methods set the same speaking flag on the entity.
        VoiceChatRoomMemberEntity member = findExclusiveByUserId(userId);
        if (member == null) {
            member = findMemberByUserId(userId);
            if (member != null && member.getUserId() == mUserId) {
                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                VoiceChatRoomMemberModuleSubscriber subscriber;
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                    } else {
                        subscriber.onSelfRealSpeakingStatusChanged(speaking);
                    }
                }
            }
        }

        if (member != null) {
            member.updateSpeakingStatus(speaking);
        }
    }

    void updateActor(boolean isNewAdded, BaseUserEntity actor) {
        // A null actor becomes -1. That id matches no member, so every seated member is set to
        // non-actor and no online callback fires.
        updateActorStatus(isNewAdded, actor == null ? -1 : actor.getUserId());
    }

    void updateScore(int userId, int score) {
        // Only seated members are scored; users who are unknown or on the exclusive mic are
        // ignored.
        VoiceChatRoomMemberEntity member = findMemberByUserId(userId);
        if (member != null) {
            member.offsetScore(score);
        }
    }

    void updateScoreBySeat(int seatIndex, int score) {
        // seatIndex is 0-based; an empty or out-of-range slot is ignored.
        VoiceChatRoomMemberEntity member = findMemberBySeatIndex(seatIndex);
        if (member != null) {
            member.offsetScore(score);
        }
    }

    void forceNotifyMemberChanged() {
        // Pushes the current list with null index changes to all subscribers. Unlike the diff
        // path, it ignores isIntercepting and isInitialed.
        VoiceChatRoomMemberEntity self = findMemberByUserId(mUserId);
        VoiceChatRoomMemberEntity[] members = provideMembers();
        boolean isOwner = mOwnerUserId == mUserId;
        boolean isPrepared = self != null && self.isPrepared();
        boolean isLeader = self != null && self.isLeader();
        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
        VoiceChatRoomMemberModuleSubscriber subscriber;
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onMemberListChanged(isOwner, isPrepared, isLeader, members, null, lockedSeatsNumbers);
            }
        }
    }

    /**
     * 成员变化推送处理
     *
     * @param msg 成员变化消息
     */
    void onReceivedMemberChangedMessage(VoiceChatRoomMemberChangedMessage msg) {
        // Locked seats go first so that the member-list callbacks carry them. The fromServer flag
        // goes into the vipMember parameter: when it is false, medal info from the old entities is
        // copied to new entities that have none.
        updateLockSeats(msg.getLockSeatUpdateTime(), msg.getLockSeats()); //锁定座位
        boolean fromServer = TextUtils.equals("server", msg.getClient());
        updateMemberList(false, msg.getLastUpdateTime(), msg.getMembers(), msg.getReason(), msg.getExclusiveSeats(), fromServer);
        updateExclusiveList(false, msg.getExclusiveSeatUpdateTime(), msg.getExclusiveSeats(), msg.getReason(), msg.getMembers());
        updateWatcherList(Math.max(msg.getWatchUserUpdateTime(), msg.getLastUpdateTime()), msg.getMemberCount());
        updateSeatApplyNumList(msg.getLastUpdateTime(), msg.getSeatApplyNum());
    }

    void onReceivedMemberKickedMessage(VoiceChatRoomMemberKickedMessage msg) {
        // When the local user is kicked, the lists are not touched; subscribers get the kick
        // reason and the apply count.
        if (msg.getUserId() == mUserId) {
            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
            VoiceChatRoomMemberModuleSubscriber subscriber;
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onSelfBeKicked(msg.getKickedReason());
                    if (mSeatApplyNum != msg.getSeatApplyNum()) {
                        mSeatApplyNum = msg.getSeatApplyNum();
                        subscriber.onSeatApplyNumChanged(mSeatApplyNum);
                    }
                }
            }
        } else {
            // For someone else's kick, the lists are updated with reason -1 and the seat apply
            // count is not touched.
            updateLockSeats(msg.getLockSeatUpdateTime(), msg.getLockSeats()); //锁定座位
            boolean fromServer = TextUtils.equals("server", msg.getClient());
            updateMemberList(false, msg.getLastUpdateTime(), msg.getMembers(), -1, msg.getExclusiveSeats(), fromServer);
            updateExclusiveList(false, msg.getExclusiveSeatUpdateTime(), msg.getExclusiveSeats(), -1, msg.getMembers());
            updateWatcherList(Math.max(msg.getWatchUserUpdateTime(), msg.getLastUpdateTime()), msg.getMemberCount());
        }
    }

    void onReceivedWatcherKickedMessage(VoiceChatRoomWatcherKickedMessage msg) {
        // The local watcher being kicked is handled like a member kick. For other users only the
        // member count changes, and the watch time alone is used as its timestamp.
        if (msg.getUserId() == mUserId) {
            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
            VoiceChatRoomMemberModuleSubscriber subscriber;
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onSelfBeKicked(msg.getKickedReason());
                    if (mSeatApplyNum != msg.getSeatApplyNum()) {
                        mSeatApplyNum = msg.getSeatApplyNum();
                        subscriber.onSeatApplyNumChanged(mSeatApplyNum);
                    }
                }
            }
        } else {
            updateWatcherList(msg.getWatchUserUpdateTime(), msg.getMemberCount());
        }
    }
    /**
     * Number of prepared seated members. The diff recounts it from the slots, and prepared
     * messages raise or lower it by one.
     */
    private int mPreparedMemberNum;

    /**
     * Only senders who sit on a seat are handled. A prepared message also removes the sender from
     * the SharkBite preparing list, then the prepare flag, the prepared count and the callbacks
     * follow.
     */
    void onReceivedMemberPreparedMessage(VoiceChatGamePreparedStatusChangedMessage msg) {
        BaseUserEntity sender = msg.getSender();
        if (sender == null) {
            return;
        }
        VoiceChatRoomMemberEntity member = findMemberByUserId(sender.getUserId());
        if (member != null) {
            boolean prepared = msg.isPrepared();

            //用户鲨鱼快跑数据的更新
            if (prepared) {
                // Removes the member's id with a new array one shorter than the old one. For [5,
                // 7, 9] and member 7: 5 and 9 are copied, 7 sets isChange, and the result [5, 9]
                // replaces the list. If the id is missing, for example member 4 with [5, 7],
                // isChange stays false and the original array is kept.
                int[] originUsers = mPreparingUsers;
                if (originUsers != null) {
                    int resultLen = originUsers.length;
                    if (resultLen > 0) {
                        resultLen = resultLen - 1;
                        int[] result = new int[resultLen];
                        int index = 0;
                        boolean isChange = false;
                        for (int item : originUsers) {
                            if (item != member.getUserId()) {
                                if (index != resultLen) {
                                    result[index] = item;
                                    index++;
                                }
                            } else {
                                isChange = true;
                            }
                        }
                        if (isChange) {
                            mPreparingUsers = result;
                            if (mInnerModuleSubscriber != null) {
                                mInnerModuleSubscriber.onResourcePreparingUsersChanged(result);
                            }
                        }
                    }
                }
            }

            // updatePrepareStatus reports whether the flag actually flipped. The local user's
            // owner status callback fires even when it did not.
            boolean isChanged = member.updatePrepareStatus(prepared);
            if (member.getUserId() == mUserId) {
                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                VoiceChatRoomMemberModuleSubscriber subscriber;
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                    } else {
                        subscriber.onSelfOwnerStatusChanged(member.isOwner(), member.isPrepared(), member.isLeader());
                    }
                }
            }
            if (isChanged) {
                // The count moves by one only on a real flip, so a repeated message cannot count
                // the same member twice.
                if (prepared) {
                    mPreparedMemberNum++;
                } else {
                    mPreparedMemberNum--;
                }
                // 发送数量变更通知
                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                VoiceChatRoomMemberModuleSubscriber subscriber;
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                    } else {
                        subscriber.onPreparedMemberCountChanged(mPreparedMemberNum);
                    }
                }
            }

            if (mInnerModuleSubscriber != null) {
                // The inner subscriber gets reason -1 and null index changes, since no slot moved.
                mInnerModuleSubscriber.onMemberListChanged(-1, provideMembers(), null);
            }
        }
    }

    void onReceivedVoiceChatRoomRemoveMicByOwnerMessage(VoiceChatRoomRemoveMicByOwnerMessage msg) {
        // Needs a sender but changes no state; the callback uses the message's target user id and
        // seat index.
        BaseUserEntity sender = msg.getSender();
        if (sender == null) {
            return;
        }
        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
        VoiceChatRoomMemberModuleSubscriber subscriber;
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onReceivedRemoveMicByOwner(msg.getUserId(), msg.getSeatIndex());
            }
        }
    }

    void onReceivedMemberMicrophoneStatusChangedMessage(VoiceChatRoomMicrophoneStatusChangedMessage msg) {
        BaseUserEntity sender = msg.getSender();
        if (sender == null) {
            return;
        }
        VoiceChatRoomMemberEntity member = findMemberByUserId(sender.getUserId());
        VoiceChatRoomMemberEntity exclusive = findExclusiveByUserId(sender.getUserId());
        // The entity updated is the exclusive-mic entry if there is one, otherwise the seat entry.
        // The self callback below still requires a seat entry.
        if (exclusive == null) {
            exclusive = member;
        }
        if (exclusive != null) {
            exclusive.updateActorCloseVoice(msg.isClosed(), msg.getVoiceMode());
        }

        if (member != null && member.getUserId() == mUserId) {
            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
            VoiceChatRoomMemberModuleSubscriber subscriber;
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onSelfOwnerStatusChanged(member.isOwner(), member.isPrepared(), member.isLeader());
                }
            }
        }
    }

    void updateMembersWithCurrentExclusives(long updateTime, VoiceChatRoomMemberEntity[] members, long watchUserUpdateTime, int memberCount,
                                            List<Integer> lockSeats, long lockSeatUpdateTime) {
        // Passes the live exclusives array, so identity resolution checks the exclusive mic state
        // the module holds right now.
        updateMembers(updateTime, members, watchUserUpdateTime, memberCount, lockSeats, lockSeatUpdateTime, exclusives);
    }

    void updateMembers(long updateTime, VoiceChatRoomMemberEntity[] members, long watchUserUpdateTime, int memberCount,
                       List<Integer> lockSeats, long lockSeatUpdateTime, VoiceChatRoomMemberEntity[] exclusives) {
        // Updates the locked seats, the member list (reason -1, vipMember true) and the member
        // count. The exclusive list and the seat apply count are left alone.
        updateLockSeats(lockSeatUpdateTime, lockSeats);
        updateMemberList(false, updateTime, members, -1, exclusives);
        updateWatcherList(watchUserUpdateTime, memberCount);
    }

    void updateExclusiveList(long updateTime, VoiceChatRoomMemberEntity[] exclusives, VoiceChatRoomMemberEntity[] members) {
        // A public entry point with fullSync false and reason -1.
        updateExclusiveList(false, updateTime, exclusives, -1, members);
    }

    void resetSeats(long updateTime, VoiceChatRoomResetSeatsEntity[] resetSeats) {
        // Only a timestamped reorder: members keep their entities and just change slots; see
        // resetMemberList.
        resetMemberList(updateTime, resetSeats);
    }

    private void updateActorOnlineStatus(boolean isNewAdded, int userId, int onlineState) {
        // Callers hold the lock. A skip time is sent only for a newly added actor; otherwise 0.
        if (onlineState != mActorOnlineState) {
            mActorOnlineState = onlineState;
            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
            VoiceChatRoomMemberModuleSubscriber subscriber;
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onNotSelfActorOnlineStatusChanged(isNewAdded ? mInitialGuessActorOfflineSkipTime : 0, userId, onlineState);
                }
            }
        }
    }

    /**
     * Sends the actor state to one subscriber, whether or not it changed. If several non-self
     * actors sit, the last in slot order wins. With none, userId -1 and state 1 are sent. The
     * callback runs after the lock is released.
     */
    private void forceNotifyActorOnlineStatus(VoiceChatRoomMemberModuleSubscriber subscriber) {
        if (subscriber == null) {
            return;
        }

        int userId = -1;
        int onlineState = 1;
        mLock.lock();
        try {
            VoiceChatRoomMemberEntity[] members = this.members;
            for (VoiceChatRoomMemberEntity entity : members) {
                if (entity == null || !entity.isActor() || entity.getUserId() == mUserId) {
                    continue;
                }

                userId = entity.getUserId();
                onlineState = entity.getState();
            }
        } finally {
            mLock.unlock();
        }

        subscriber.onNotSelfActorOnlineStatusChanged(mInitialGuessActorOfflineSkipTime, userId, onlineState);
    }

    private void updateMemberList(boolean fullSync, long updateTime, VoiceChatRoomMemberEntity[] members, int reason,
                                  VoiceChatRoomMemberEntity[] exclusives) {
        // Passes vipMember true, so medal info is not carried over from old entities.
        updateMemberList(fullSync, updateTime, members, reason, exclusives, true);
    }

    /**
     * Applies a member list only if updateTime is positive and strictly newer than the stored one.
     * The time is checked once without the lock and again inside it, since another thread may have
     * stored a newer list in between. A first pass updates entities in place while every slot
     * keeps the same user. On the first mismatch, a second pass sets a change code per slot and
     * replaces the slots with the new entities.
     */
    private void updateMemberList(boolean fullSync, long updateTime, VoiceChatRoomMemberEntity[] members, int reason,
                                  VoiceChatRoomMemberEntity[] exclusives, boolean vipMember) {
        if (updateTime > 0 && members != null && (updateTime > membersTimestamp)) {
            mLock.lock();
            try {
                if (updateTime > membersTimestamp) {
                    // 接口 VIP 特殊逻辑
                    VoiceChatRoomMemberEntity[] originMembers = this.members;
                    if (originMembers != null && originMembers.length > 0) {
                        // Incoming entries that report VIP level 0 take their level from the
                        // stored entity of the same user through fixVipLevel. This happens before
                        // any comparison, whether or not the slots change.
                        for (VoiceChatRoomMemberEntity info : members) {
                            if (info != null && info.getVipLevel() == 0) {
                                for (VoiceChatRoomMemberEntity entity : originMembers) {
                                    if (entity != null && entity.getUserId() == info.getUserId()) {
                                        info.fixVipLevel(entity);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The timestamp is stored before the diff, so any later list with this same
                    // time is rejected.
                    membersTimestamp = updateTime;
                    int[] indexChanges = null;
                    boolean memberChanged = false;
                    boolean selfChanged = false;
                    int ownerId = -1;
                    int actorOnlineState = 1;
                    int actorId = -1;
                    int preparedCount = 0;
                    // Walks all eight stored slots. Incoming positions beyond the incoming length
                    // count as null, and incoming entries beyond eight are ignored. For example, a
                    // six-entry list against an occupied slot 7 counts as a membership change.
                    for (int i = 0; i < this.members.length; i++) {
                        VoiceChatRoomMemberEntity member = this.members[i];
                        VoiceChatRoomMemberEntity newOne = i < members.length ? members[i] : null;

                        if ((member == null && newOne != null)
                                || (member != null && newOne == null)
                                || (member != null && newOne != null && member.getUserId() != newOne.getUserId())) {
                            memberChanged = true;
                            break;
                        } else if (member == null && newOne == null) {// 都为空，跳过
                        } else {
                            // The forbidden-mic check must run before update() copies the new
                            // state into the old entity, or the two would already match.
                            checkMemberForbiddenMicStateChanged(member, newOne);

                            if (member.getUserId() == mUserId) {
                                // Only the local user's update() result is kept; it later decides
                                // whether an in-place update fires any callback.
                                selfChanged = member.update(newOne, vipMember);
                            } else {
                                member.update(newOne, vipMember);
                            }

                            if (member.isOwner()) {
                                ownerId = member.getUserId();
                            }

                            // Remembers the non-self actor for the online-state callback; if
                            // several are flagged, the last slot wins.
                            if (member.isActor() && member.getUserId() != mUserId) {
                                actorId = member.getUserId();
                                actorOnlineState = member.getState();
                            }

                            // This count is partial if the loop later breaks; it is recomputed
                            // from the new slots after a membership change.
                            if (newOne.isPrepared()) {
                                preparedCount++;
                            }
                        }
                    }

                    if (memberChanged) {
                        indexChanges = new int[this.members.length];
                        int actorUserId = -1;
                        SparseBooleanArray userIds = new SparseBooleanArray();
                        SparseArray<SimpleMedalWallEntity> serverMedalInfos = new SparseArray<>(6);
                        // Per-slot codes: 0 unchanged, 1 moved, 2 added (0 during full sync), 3
                        // deleted. For old [A, B, null] and new [B, A, C], slots 0 and 1 get 1
                        // because each user sat elsewhere, and slot 2 gets 2. For old [A, B] and
                        // new [null, B], slot 0 gets 3.
                        for (int i = 0; i < this.members.length; i++) {// 计算每个座位的变化类型

                            VoiceChatRoomMemberEntity member = this.members[i];
                            VoiceChatRoomMemberEntity newOne = i < members.length ? members[i] : null;
                            if (member != null) {
                                // With vipMember false, medals of the old entities are collected
                                // by user id so new entities without one can inherit them below.
                                if (!vipMember) {
                                    SimpleMedalWallEntity simpleMedalWallEntity = member.getMedalInfo();
                                    if (simpleMedalWallEntity != null) {
                                        serverMedalInfos.put(member.getUserId(), simpleMedalWallEntity);
                                    }
                                }
                                int userId = member.getUserId();
                                // Speaking and actor flags are read from the old entities before
                                // they are replaced, and applied to the new ones below.
                                if (member.isSpeaking()) {
                                    userIds.append(userId, true);
                                }

                                if (member.isActor()) {
                                    actorUserId = userId;
                                }
                            }

                            if (member == null && newOne == null) {// 判断类型0、1
                                indexChanges[i] = 0; // 不变化
                            } else if (member != null && newOne != null && member.getUserId() == newOne.getUserId()) {// 需要考虑两个都不为空value也一样的情况
                                indexChanges[i] = 0;
                                checkMemberForbiddenMicStateChanged(member, newOne);
                            } else if (newOne != null) {
                                boolean found = false;
                                for (VoiceChatRoomMemberEntity entity : this.members) {
                                    if (entity != null && entity.getUserId() == newOne.getUserId()) {
                                        found = true;
                                        checkMemberForbiddenMicStateChanged(entity, newOne);
                                        break;
                                    }
                                }

                                if (found) {
                                    indexChanges[i] = 1; //移动
                                } else {
                                    indexChanges[i] = fullSync ? 0 : 2; //全量同步时不标记，否则为新增
                                }
                            } else if (member != null) {
                                boolean deleted = true;
                                for (VoiceChatRoomMemberEntity entity : members) {
                                    if (entity != null && entity.getUserId() == member.getUserId()) {
                                        deleted = false;
                                        break;
                                    }
                                }
                                if (deleted) {
                                    indexChanges[i] = 3; // 删除
                                } else {
                                    indexChanges[i] = 1; // 移动
                                }
                            }
                        }

                        // Clears every slot, then copies at most eight incoming entries; anything
                        // beyond slot 8 is dropped.
                        Arrays.fill(this.members, null);
                        System.arraycopy(members, 0, this.members, 0, Math.min(members.length, this.members.length));
                        preparedCount = 0;
                        for (VoiceChatRoomMemberEntity member : this.members) {
                            if (member != null) {
                                int userId = member.getUserId();
                                if (member.isOwner()) {
                                    ownerId = userId;
                                }

                                // Each time the slots get new entities, every blacklisted seated
                                // user is flagged again and subscribers are asked to add them
                                // again.
                                if (mBlacklistMemberIds.get(userId, false)) {
                                    member.updateBlacklistStatus(true);
                                    Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                                    VoiceChatRoomMemberModuleSubscriber subscriber;
                                    while (iterator.hasNext()) {
                                        subscriber = iterator.next();
                                        if (subscriber == null) {
                                            iterator.remove();
                                        } else {
                                            subscriber.onAudioBlacklistMemberNeedAddOnceMore(userId);
                                        }
                                    }
                                }

                                if (userIds.get(userId, false)) {
                                    member.updateSpeakingStatus(true);
                                }

                                if (userId == actorUserId) {
                                    member.updateActorStatus(true);
                                    if (userId != mUserId) {
                                        actorId = userId;
                                        actorOnlineState = member.getState();
                                    }
                                }

                                if (member.isPrepared()) {
                                    preparedCount++;
                                }

                                // 上座位的成员移出观众黑名单
                                if (mBlacklistWatcherIds.get(userId, false)) {
                                    // Taking a seat removes the user from the watcher blacklist.
                                    mBlacklistWatcherIds.delete(userId);
                                }
                                if (member.getMedalInfo() == null) {
                                    SimpleMedalWallEntity simpleMedalWallEntity = serverMedalInfos.get(member.getUserId());
                                    if (simpleMedalWallEntity != null) {
                                        member.updateMedalInfo(simpleMedalWallEntity);
                                    }
                                }
                            }
                        }
                    }


                    // Self is resolved after the slots are final, whether they were updated in
                    // place or replaced.
                    VoiceChatRoomMemberEntity self = findMemberByUserId(mUserId);

                    if (!isPreviewMode) {
                        // Leaving the seats makes a seat member (identity 1) a watcher, unless the
                        // exclusives passed in contain self. Being found on a seat makes identity
                        // 1 even if it was 3; if it was already 1, the inner subscriber is asked
                        // to calibrate self's microphone instead.
                        if (self == null) {// 从有到无
                            if (mIdentity == 1) {// 当前身份为座位成员
                                boolean isExclusive = false;
                                if (exclusives != null && exclusives.length > 0) {
                                    for (VoiceChatRoomMemberEntity entity : exclusives) {
                                        if (entity != null && entity.getUserId() == mUserId) {
                                            isExclusive = true;
                                            break;
                                        }
                                    }
                                }

                                if (!isExclusive) {// 不在独立麦列表中，变为观众
                                    updateIdentity(2, fullSync, reason);
                                }
                            }
                        } else {
                            if (mIdentity != 1) {// 变为座位成员
                                updateIdentity(1, fullSync, reason);
                            } else if (mInnerModuleSubscriber != null) {// 已在座位上，校准自己的麦克风状态
                                mInnerModuleSubscriber.onCalibrationSelfMicrophoneStatus(self);
                            }
                        }
                    }

                    // The owner changes only when a flagged owner was found, so an empty room
                    // keeps the previous owner id.
                    boolean isOwnerChanged = ownerId != -1 && ownerId != this.mOwnerUserId;
                    if (isOwnerChanged) {
                        mOwnerUserId = ownerId;
                    }

                    // 13：重置座位
                    boolean isReleased = !memberChanged && !fullSync && reason != 13;
                    // True only for an in-place update outside full sync and outside a seat reset.
                    // Then callbacks fire only if the owner or self changed, and public
                    // subscribers get just the owner status, since the entity objects were updated
                    // in place and indexChanges is still null.
                    if (isReleased) {
                        if (isOwnerChanged || selfChanged) {
                            // 自我的麦序状态改变（时序）
                            if (mInnerModuleSubscriber != null) {
                                mInnerModuleSubscriber.onMemberListChanged(reason, provideMembers(), indexChanges);
                            }
                            if (!isIntercepting) {
                                boolean isOwner = mOwnerUserId == mUserId;
                                boolean isPrepared = self != null && self.isPrepared();
                                boolean isLeader = self != null && self.isLeader();

                                Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                                VoiceChatRoomMemberModuleSubscriber subscriber;
                                while (iterator.hasNext()) {
                                    subscriber = iterator.next();
                                    if (subscriber == null) {
                                        iterator.remove();
                                    } else {
                                        subscriber.onSelfOwnerStatusChanged(isOwner, isPrepared, isLeader);
                                    }
                                }
                            }
                        }
                    } else {
                        // 麦序发生改变，重置麦序（全量刷新）
                        if (mInnerModuleSubscriber != null) {
                            // A membership change, full sync or reset sends the full list to the
                            // inner subscriber even while public callbacks are intercepted.
                            mInnerModuleSubscriber.onMemberListChanged(reason, provideMembers(), indexChanges);
                        }

                        if (!isIntercepting) {
                            boolean isOwner = mOwnerUserId == mUserId;
                            boolean isPrepared = self != null && self.isPrepared();
                            boolean isLeader = self != null && self.isLeader();

                            VoiceChatRoomMemberEntity[] changedMembers = provideMembers();
                            // For a reset, every slot code becomes 4, including slots that did not
                            // move. The array is allocated if the in-place path never created one.
                            // This fill happens after the inner subscriber call above.
                            if (reason == 13) {
                                if (indexChanges == null) {
                                    indexChanges = new int[changedMembers.length];
                                }
                                Arrays.fill(indexChanges, 4);
                            }

                            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                            VoiceChatRoomMemberModuleSubscriber subscriber;
                            while (iterator.hasNext()) {
                                subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                } else {
                                    subscriber.onMemberListChanged(isOwner, isPrepared, isLeader, changedMembers, indexChanges, lockedSeatsNumbers);
                                }
                            }
                        }
                    }

                    // Actor online state is not pushed during full sync; subscribers get it from
                    // the replay in subscribe instead.
                    if (!fullSync && actorId != -1) {
                        updateActorOnlineStatus(false, actorId, actorOnlineState);
                    }

                    // Recounted after every accepted list; subscribers are told only when the
                    // total differs.
                    if (preparedCount != mPreparedMemberNum) {
                        mPreparedMemberNum = preparedCount;
                        // 发送数量变更通知
                        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                        VoiceChatRoomMemberModuleSubscriber subscriber;
                        while (iterator.hasNext()) {
                            subscriber = iterator.next();
                            if (subscriber == null) {
                                iterator.remove();
                            } else {
                                subscriber.onPreparedMemberCountChanged(mPreparedMemberNum);
                            }
                        }
                    }
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * 按下发的座位号重排座位成员
     *
     * @param updateTime
     * @param resetSeats
     */
    private void resetMemberList(long updateTime, VoiceChatRoomResetSeatsEntity[] resetSeats) {
        // Moves existing entities into the slots given by 1-based seat numbers. For example, with
        // A at slot 0 and B at slot 1, an entry B→1, A→2 gives [B, A]. Members not listed, or
        // given a seat number outside 1 to 8, are left out of the new array. The lock is still
        // held when updateMemberList runs with reason 13, and its timestamp check passes because
        // the time has not been stored yet.
        if (updateTime > 0 && resetSeats != null && resetSeats.length != 0 && (updateTime > membersTimestamp)) {
            mLock.lock();
            try {
                if (updateTime > membersTimestamp) {
                    int currentSeatLen = members.length;// 当前座位长度
                    VoiceChatRoomMemberEntity[] members = new VoiceChatRoomMemberEntity[currentSeatLen];
                    for (int i = 0; i < this.members.length; i++) {
                        VoiceChatRoomMemberEntity member = this.members[i];
                        if (member != null) {
                            for (VoiceChatRoomResetSeatsEntity resetSeatsEntity : resetSeats) {
                                if (resetSeatsEntity.getUserId() == member.getUserId()) {
                                    int position = resetSeatsEntity.getSeatNo() - 1;
                                    if (position >= 0 && position < currentSeatLen) {
                                        members[position] = member;
                                        member.updateSeatNo(resetSeatsEntity.getSeatNo());
                                        // Moved entities are removed from the live array, so the
                                        // diff in updateMemberList does not find them in their old
                                        // slots. The entity's own seat number is updated too.
                                        this.members[i] = null;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    updateMemberList(false, updateTime, members, 13, exclusives);
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     *
     * @param fullSync
     * @param updateTime
     * @param exclusives 独立麦成员信息
     * @param reason
     * @param members 席位麦成员信息
     */
    private void updateExclusiveList(boolean fullSync, long updateTime, VoiceChatRoomMemberEntity[] exclusives, int reason,
                                    VoiceChatRoomMemberEntity[] members) {
        // Exclusive lists must have exactly two entries. Unlike the member list, an update time of
        // 0 is accepted. The rest follows updateMemberList: a locked double check of the time,
        // then in-place updates or a slot-by-slot diff, without the VIP, actor, prepared or medal
        // handling.
        if (updateTime >= 0 && exclusives != null && exclusives.length == 2) {
            if (updateTime > exclusivesTimestamp) {
                mLock.lock();
                try {
                    if (updateTime > exclusivesTimestamp) {
                        exclusivesTimestamp = updateTime;
                        int[] indexChanges = null;
                        boolean exclusivesChanged = false;
                        int ownerId = -1;
                        // 逐个比较新旧独立麦成员
                        for (int i = 0; i < exclusives.length; i++) {
                            //旧的成员和新的成员都是null、旧的成员id和新的id都相等是不进入；
                            //旧的成员和新的成员不都是null；有一个是null或者跟新的id不相等就进入；
                            VoiceChatRoomMemberEntity exclusive = this.exclusives[i];
                            // Both arrays have two entries here, so this index is always valid.
                            VoiceChatRoomMemberEntity newOne = exclusives[i];
                            if ((exclusive == null && newOne != null)
                                    || (exclusive != null && newOne == null)
                                    || (exclusive != null && newOne != null && exclusive.getUserId() != newOne.getUserId())) {
                                exclusivesChanged = true;
                                break;
                            }

                            // 处理权限控制的变更回调流程
                            if (exclusive == null && newOne == null) { // 都为空，跳过
                            } else {
                                checkMemberForbiddenMicStateChanged(exclusive, newOne);

                                // Exclusive-mic entities are always updated with vipMember false.
                                exclusive.update(newOne, false);

                                if (exclusive.isOwner()) {
                                    ownerId = exclusive.getUserId();
                                }
                            }
                        }

                        if (exclusivesChanged) {
                            indexChanges = new int[exclusives.length];
                            SparseBooleanArray userIds = new SparseBooleanArray();

                            for (int i = 0; i < this.exclusives.length; i++) {
                                VoiceChatRoomMemberEntity member = this.exclusives[i];
                                VoiceChatRoomMemberEntity newOne = exclusives[i];

                                if (member != null) {
                                    int userId = member.getUserId();
                                    if (member.isSpeaking()) {
                                        userIds.append(userId, true);
                                    }
                                }

                                if (member == null && newOne == null) {//判断类型1跟0的区别
                                    indexChanges[i] = 0; // 不变化
                                } else if (member != null && newOne != null && member.getUserId() == newOne.getUserId()) {
                                    // 两个都不为空且id相同时也要判断禁麦状态
                                    indexChanges[i] = 0;
                                    // The same user on the same slot gets code 0, but the
                                    // forbidden-mic state is still compared.
                                    checkMemberForbiddenMicStateChanged(member, newOne);
                                } else if (newOne != null) {
                                    boolean existed = false;
                                    for (VoiceChatRoomMemberEntity o : this.exclusives) {
                                        if (o != null && o.getUserId() == newOne.getUserId()) {
                                            existed = true;
                                            checkMemberForbiddenMicStateChanged(o, newOne);
                                            break;
                                        }
                                    }
                                    if (existed) {
                                        indexChanges[i] = 1; //移动
                                    } else { //新增
                                        indexChanges[i] = fullSync ? 0 : 2;
                                    }
                                } else if (member != null) {
                                    boolean deleted = true;
                                    for (VoiceChatRoomMemberEntity entity : exclusives) {
                                        if (entity != null && entity.getUserId() == member.getUserId()) {
                                            deleted = false;
                                            break;
                                        }
                                    }

                                    if (deleted) {
                                        indexChanges[i] = 3; // 删除
                                    } else {
                                        indexChanges[i] = 1; // 移动
                                    }
                                }
                            }

                            // Copies the two incoming entries over the stored slots; from then on
                            // both arrays refer to the same entity objects.
                            System.arraycopy(exclusives, 0, this.exclusives, 0, exclusives.length);

                            for (VoiceChatRoomMemberEntity exclusive : this.exclusives) {
                                if (exclusive != null) {
                                    int userId = exclusive.getUserId();
                                    if (exclusive.isOwner()) {
                                        ownerId = userId;
                                    }

                                    if (mBlacklistMemberIds.get(userId, false)) {
                                        exclusive.updateBlacklistStatus(true);
                                        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                                        VoiceChatRoomMemberModuleSubscriber subscriber;
                                        while (iterator.hasNext()) {
                                            subscriber = iterator.next();
                                            if (subscriber == null) {
                                                iterator.remove();
                                            } else {
                                                subscriber.onAudioBlacklistMemberNeedAddOnceMore(userId);
                                            }
                                        }
                                    }

                                    if (userIds.get(userId, false)) {
                                        // Speaking flags read from the old entities before the
                                        // copy are applied again to the new ones.
                                        exclusive.updateSpeakingStatus(true);
                                    }
                                    // 上独立麦的成员移出观众黑名单
                                    if (mBlacklistWatcherIds.get(userId, false)) {
                                        // Taking the exclusive mic removes the user from the
                                        // watcher blacklist.
                                        mBlacklistWatcherIds.delete(userId);
                                    }
                                }
                            }
                        }

                        // If self has left the exclusive mic while its identity is 3, it becomes 1
                        // when the incoming member list passed in holds self, otherwise 2. Newly
                        // appearing on the mic sets 3; if already 3, the inner subscriber
                        // calibrates self's microphone.
                        VoiceChatRoomMemberEntity self = findExclusiveByUserId(mUserId);
                        if (!isPreviewMode) {
                            if (self == null) {
                                if (mIdentity == 3) {// 当前身份为独立麦成员
                                    boolean isSeat = false;
                                    if (members != null && members.length > 0) {
                                        for (VoiceChatRoomMemberEntity entity : members) {
                                            if (entity != null && entity.getUserId() == mUserId) {
                                                isSeat = true;
                                                break;
                                            }
                                        }
                                    }
                                    // 1：座位成员，2：观众
                                    updateIdentity(isSeat ? 1 : 2, fullSync, reason);
                                }
                            } else {
                                if (mIdentity != 3) {
                                    updateIdentity(3, fullSync, reason);
                                } else if (mInnerModuleSubscriber != null) {
                                    mInnerModuleSubscriber.onCalibrationSelfMicrophoneStatus(self);
                                }
                            }
                        }

                        boolean isOwnerChanged = ownerId != -1 && ownerId != mOwnerUserId;
                        if (isOwnerChanged) {
                            mOwnerUserId = ownerId;
                        }

                        // Unlike the member list, the inner subscriber is also skipped while
                        // intercepting. Both receive the caller's array, not this.exclusives;
                        // after an unchanged full sync the two hold different entity objects.
                        if ((exclusivesChanged || fullSync) && !isIntercepting) {
                            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                            VoiceChatRoomMemberModuleSubscriber subscriber;
                            while (iterator.hasNext()) {
                                subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                } else {
                                    subscriber.onExclusiveListChanged(exclusives, indexChanges);
                                }
                            }

                            if (mInnerModuleSubscriber != null) {
                                mInnerModuleSubscriber.onExclusiveListChanged(exclusives, indexChanges);
                            }
                        }
                    }
                } finally {
                    mLock.unlock();
                }
            }
        }
    }

    void updateWatcherList(long updateTime, int memberCount) {
        // A strictly newer time is always stored, but subscribers hear only about a changed count.
        if (updateTime > mWatchUserTimestamp) {
            mLock.lock();
            try {
                boolean needMemberChange = false;
                if (updateTime > mWatchUserTimestamp) {
                    needMemberChange = true;
                }

                if (needMemberChange) {
                    if (needMemberChange) {
                        mWatchUserTimestamp = updateTime;
                    }
                    if (mMemberCount != memberCount) {
                        mMemberCount = memberCount;
                        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                        VoiceChatRoomMemberModuleSubscriber subscriber;
                        while (iterator.hasNext()) {
                            subscriber = iterator.next();
                            if (subscriber == null) {
                                iterator.remove();
                            } else {
                                subscriber.onMemberCountChanged(mMemberCount);
                            }
                        }
                    }
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Starts at 0 and is never reset by release. Equal times are accepted, so of two updates with
     * the same time the later call wins.
     */
    private long applyTimestamp;

    private void updateSeatApplyNumList(long updateTime, int applyNum) {
        // Negative apply counts are ignored without moving the timestamp.
        if (updateTime >= applyTimestamp && applyNum >= 0) {
            mLock.lock();
            try {
                if (updateTime >= applyTimestamp) {
                    this.applyTimestamp = updateTime;
                    syncSeatApplyNum(applyNum);
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    /** 座位相关管理 */
    void updateLockSeats(long lockSeatUpdateTime, List<Integer> lockedSeats) {
        // Lists with the same size and elements in any order count as equal. In that case no
        // callback fires, but the stored order and the timestamp are still replaced: stored [2, 5]
        // with incoming [5, 2] becomes [5, 2] silently. isIntercepting is not checked here.
        if (lockSeatUpdateTime > lockSeatTimestamp) {
            mLock.lock();
            try {
                boolean seatEqual = !CollectionUtils.isEmpty(lockedSeats) && lockedSeatsNumbers.size() == lockedSeats.size() && lockedSeatsNumbers.containsAll(lockedSeats);
                seatEqual = seatEqual || (CollectionUtils.isEmpty(lockedSeats) && lockedSeatsNumbers.size() == 0);
                lockSeatTimestamp = lockSeatUpdateTime;
                lockedSeatsNumbers.clear();
                if (!CollectionUtils.isEmpty(lockedSeats)) {
                    lockedSeatsNumbers.addAll(lockedSeats);
                }
                if (!seatEqual) {
                    int[] arr = new int[lockedSeatsNumbers.size()];
                    for (int i = 0; i < lockedSeatsNumbers.size(); i++) {
                        arr[i] = lockedSeatsNumbers.get(i);
                    }
                    // Subscribers receive the live lockedSeatsNumbers list, while the inner
                    // subscriber gets a separate int array copy.
                    VoiceChatRoomMemberEntity[] newMembers = provideMembers();
                    VoiceChatRoomMemberEntity self = findMemberByUserId(mUserId);
                    boolean isOwner = mOwnerUserId == mUserId;
                    boolean isPrepared = self != null && self.isPrepared();
                    boolean isLeader = self != null && self.isLeader();
                    Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
                    VoiceChatRoomMemberModuleSubscriber subscriber;
                    while (iterator.hasNext()) {
                        subscriber = iterator.next();
                        if (subscriber == null) {
                            iterator.remove();
                        } else {
                            subscriber.onMemberListChanged(isOwner, isPrepared, isLeader, newMembers, null, lockedSeatsNumbers);
                        }
                    }
                    if (mInnerModuleSubscriber != null) {
                        mInnerModuleSubscriber.onLockedSeatsUpdated(arr);
                    }
                }
            } finally {
                mLock.unlock();
            }
        }
    }


    /**
     * 按座位排序的数据取的方法虽然不是直接取数组的数据而是拷贝，数据却依然是之前存下的元素的引用，在没有整项进行替换的情况，并非全部是新替换的一组数据
     *
     * @param userId 用户id
     * @return 对应的座位成员，没有则为null
     */
    private VoiceChatRoomMemberEntity findMemberByUserId(int userId) {
        // Scans all eight slots, whatever mMaxMemberCount is, and returns the first match.
        mLock.lock();
        try {
            VoiceChatRoomMemberEntity[] members = this.members;
            for (VoiceChatRoomMemberEntity entity : members) {
                if (entity != null && entity.getUserId() == userId) {
                    return entity;
                }
            }
            return null;
        } finally {
            mLock.unlock();
        }
    }

    private VoiceChatRoomMemberEntity findExclusiveByUserId(int userId) {
        mLock.lock();
        try {
            VoiceChatRoomMemberEntity[] exclusives = this.exclusives;
            for (VoiceChatRoomMemberEntity exclusive : exclusives) {
                if (exclusive != null && exclusive.getUserId() == userId) {
                    return exclusive;
                }
            }
            return null;
        } finally {
            mLock.unlock();
        }
    }

    private VoiceChatRoomMemberEntity findMemberBySeatIndex(int seatIndex) {
        mLock.lock();
        VoiceChatRoomMemberEntity result = null;
        try {
            // The index is 0-based; anything outside 0 to 7 gives null.
            if (seatIndex >= 0 && seatIndex < members.length) {
                result = members[seatIndex];
            }
        } finally {
            mLock.unlock();
        }
        return result;
    }

    private VoiceChatRoomMemberEntity findExclusiveBySeatIndex(int seatIndex) {
        mLock.lock();
        VoiceChatRoomMemberEntity result = null;
        try {
            if (seatIndex >= 0 && seatIndex < exclusives.length) {
                result = exclusives[seatIndex];
            }
        } finally {
            mLock.unlock();
        }
        return result;
    }

    VoiceChatRoomMemberEntity findMemberBySeatNo(int seatNo) {
        mLock.lock();
        VoiceChatRoomMemberEntity result = null;
        try {
            // The seat number is 1-based: seat 1 reads slot 0, and 0 or 9 give null.
            if (seatNo >= 1 && seatNo <= members.length) {
                result = members[seatNo - 1];
            }
        } finally {
            mLock.unlock();
        }
        return result;
    }

    // 房间中蓝队是否有未锁定的空位
    boolean provideBlueTeamAnyIdleNoLockSeat() {
        // Team membership here comes from the slot position (index + 1), unlike
        // provideTeamAvatarUrls, which uses each member's own seat number.
        boolean isIdle = false;
        VoiceChatRoomMemberEntity[] members = provideMembers();
        if (members != null && members.length > 0) {
            for (int i = 0; i < members.length; i++) {
                int seatNo = i + 1;
                if (VoiceChatRoomConfig.isBlueTeam(seatNo) && members[i] == null && !lockedSeatsNumbers.contains(seatNo)) {
                    isIdle = true;
                    break;
                }
            }
        }
        return isIdle;
    }

    // 房间中红队是否有未锁定的空位
    boolean provideRedTeamAnyIdleNoLockSeat() {
        // Same as the blue-team check, using VoiceChatRoomConfig.isRedTeam for the slot's seat
        // number.
        boolean isIdle = false;
        VoiceChatRoomMemberEntity[] members = provideMembers();
        if (members != null && members.length > 0) {
            for (int i = 0; i < members.length; i++) {
                int seatNo = i + 1;
                if (VoiceChatRoomConfig.isRedTeam(seatNo) && members[i] == null && !lockedSeatsNumbers.contains(seatNo)) {
                    isIdle = true;
                    break;
                }
            }
        }
        return isIdle;
    }

    /**
     * Marks the matching seated member as actor and clears the flag on all others. The online
     * callback fires only if the actor is seated, is not the local user, and their state differs
     * from the stored one.
     */
    private void updateActorStatus(boolean isNewAdded, int actorUserId) {
        mLock.lock();
        try {
            int userId = -1;
            int onlineState = 1;
            for (VoiceChatRoomMemberEntity entity : members) {
                if (entity != null) {
                    if (entity.getUserId() == actorUserId) {
                        entity.updateActorStatus(true);
                        if (actorUserId != mUserId) {
                            userId = actorUserId;
                            onlineState = entity.getState();
                        }
                    } else {
                        entity.updateActorStatus(false);
                    }
                }
            }

            if (userId != -1) {
                updateActorOnlineStatus(isNewAdded, userId, onlineState);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Callers always pass two non-null entities. Subscribers get the target's new forbidden state
     * together with the target entity.
     */
    private void checkMemberForbiddenMicStateChanged(VoiceChatRoomMemberEntity origin, VoiceChatRoomMemberEntity target) {
        // 禁麦状态变化时通知订阅者
        if (origin.isForbiddenVoice() != target.isForbiddenVoice()) {
            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
            VoiceChatRoomMemberModuleSubscriber subscriber;
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onReceivedForbiddenMicStateChanged(target.isForbiddenVoice(), target);
                }
            }
        }
    }

    /**
     * Passes the apply request on to every subscriber; no stored state changes.
     */
    void onReceivedSeatApplied(MicApplyUserEntity msg) {
        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
        VoiceChatRoomMemberModuleSubscriber subscriber;
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onReceivedSeatApplied(msg);
            }
        }
    }

    /**
     * Passes the guess-song apply request on to every subscriber; no stored state changes.
     */
    void onReceivedGuessSongSeatApplied(MicApplyUserEntity msg) {
        Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
        VoiceChatRoomMemberModuleSubscriber subscriber;
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
            } else {
                subscriber.onReceivedGuessSongSeatApplied(msg);
            }
        }
    }

    void onReceivedGuessSongSubjectAnswerCorrect(GuessSongRoomAnswerMessage msg) {
        // Invalid answers are dropped. The seat number in the message is 1-based, and the callback
        // carries that seat's occupant, which need not be the sender; it is skipped when the seat
        // is empty or there is no sender.
        if (!msg.isValid()) {
            return;
        }
        VoiceChatRoomMemberEntity member = findMemberBySeatNo(msg.getSeatNo());
        if (member != null) {
            BaseUserEntity sender = msg.getSender();
            if (sender == null) {
                return;
            }
            Iterator<VoiceChatRoomMemberModuleSubscriber> iterator = mSubscribers.iterator();
            VoiceChatRoomMemberModuleSubscriber subscriber;
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                } else {
                    subscriber.onReceivedGuessSongSubjectAnswerCorrect(member, msg);
                }
            }
        }
    }

    // 观察者模式
    private static class MemberSubscriptionImpl extends SubscriptionImpl<MemberModule, VoiceChatRoomMemberModuleSubscriber> {

        /**
         * A subscription handle tied to the public subscriber queue.
         */
        private MemberSubscriptionImpl(MemberModule module, VoiceChatRoomMemberModuleSubscriber subscriber) {
            super(module, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(MemberModule module, VoiceChatRoomMemberModuleSubscriber subscriber) {
            // Unsubscribed as soon as the queue no longer holds this subscriber, including after
            // the notify loops removed it.
            return !module.mSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(MemberModule module, VoiceChatRoomMemberModuleSubscriber subscriber) {
            module.mSubscribers.remove(subscriber);
        }
    }

    private static class MemberInnerSubscriptionImpl extends SubscriptionImpl<MemberModule, InnerModuleSubscriber> {

        private MemberInnerSubscriptionImpl(MemberModule module, InnerModuleSubscriber subscriber) {
            super(module, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(MemberModule module, InnerModuleSubscriber subscriber) {
            // Also counts as unsubscribed once a later subscribeInnerModule call has replaced this
            // subscriber.
            return module.mInnerModuleSubscriber != subscriber;
        }

        @Override
        protected void unsubscribe(MemberModule module, InnerModuleSubscriber subscriber) {
            // Clears the slot without checking whether it still holds this subscriber.
            module.mInnerModuleSubscriber = null;
        }
    }

    // 鲨鱼快跑房间预加载状态
    public void onReceivedResourceStatusChangedMessage(SharkBiteGameResourceStatusChangedMessage msg) {
        // Only the message's update time and preparing users are used; both go through the same
        // newer-time check as the snapshot in init.
        updateResourceStatusChangedMessage(msg.getUpdateTime(), msg.getPreparingUsers());
    }

    private void updateResourceStatusChangedMessage(long updateTime, int[] preparingUsers) {
        // Strictly newer times only. The array is copied, so later changes by the caller do not
        // affect the stored list, and the inner subscriber is sent the stored copy.
        if (updateTime > mResourceUpdateTime) {
            mResourceUpdateTime = updateTime;
            if (preparingUsers != null) {
                mPreparingUsers = Arrays.copyOf(preparingUsers, preparingUsers.length);
            } else {
                mPreparingUsers = null;
            }

            if (mInnerModuleSubscriber != null) {
                mInnerModuleSubscriber.onResourcePreparingUsersChanged(mPreparingUsers);
            }
        }
    }

    // 进入游戏阶段移除状态
    void clearResourceStatesByGameStarted() {
        // Notifies only when a non-empty list existed; an empty array is left as it is, and the
        // timestamp is kept.
        if (mPreparingUsers != null && mPreparingUsers.length > 0) {
            mPreparingUsers = null;
            if (mInnerModuleSubscriber != null) {
                mInnerModuleSubscriber.onResourcePreparingUsersChanged(null);
            }
        }
    }

    int[] provideSourcePreparingUsers() {
        // Returns the stored array itself, not a copy; onReceivedMemberPreparedMessage swaps in a
        // new array rather than changing this one.
        return mPreparingUsers;
    }

    /**
     * The single internal listener. Unlike public subscribers, it gets raw reasons and index
     * changes, locked seats as an int array, SharkBite preparing users and calls to calibrate
     * self's microphone.
     */
    interface InnerModuleSubscriber {

        void onSelfIdentityChanged(int identity, VoiceChatRoomMemberEntity entity, int reason);

        void onMemberListChanged(int reason, VoiceChatRoomMemberEntity[] members, @VoiceChatRoomSeatChangeReason int[] indexChanges);

        void onExclusiveListChanged(VoiceChatRoomMemberEntity[] exclusives, int[] indexChanges);

        void onLockedSeatsUpdated(int[] lockedSeats);

        void onResourcePreparingUsersChanged(int[] preparingUsers);

        void onCalibrationSelfMicrophoneStatus(VoiceChatRoomMemberEntity entity);

    }
}
