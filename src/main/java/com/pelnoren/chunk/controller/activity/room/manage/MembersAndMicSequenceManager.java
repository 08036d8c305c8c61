/*
 * Keeps a room's member list and its stored mic queue in step with server snapshots and IM
 * messages, and reports changes to one mic-queue subscriber and one singer subscriber. Incoming
 * queues pass timestamp gates that compare their mic-queue, singer and duet times with the last
 * accepted ones, so older data is dropped. A newer singer time takes the full singer-change path,
 * a newer duet time refreshes the head task's deputy, and otherwise only the stored list is
 * replaced. It also tracks the local user's own queued tasks, duet-deputy applicants for the head
 * task, collected accompaniment ids for the head song's collect status, and a main-looper timeout.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.ChatMessageTextUtil;
import com.pelnoren.chunk.app.im.message.MemberPreloadDressMessage;
import com.pelnoren.chunk.app.im.message.MicDuetChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetLowLatencyChangedMessage;
import com.pelnoren.chunk.app.im.message.MicDuetModeChangedMessage;
import com.pelnoren.chunk.app.im.message.MicPreInviteDuetDeputyFullInformationMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAbstractMessage;
import com.pelnoren.chunk.app.im.message.MicQueueAddMessage;
import com.pelnoren.chunk.app.im.message.MicQueueChangedMessage;
import com.pelnoren.chunk.app.im.message.MicQueueDeleteMessage;
import com.pelnoren.chunk.app.im.message.MicQueuePriorityMessage;
import com.pelnoren.chunk.app.im.message.MicQueueReplacedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedMessage;
import com.pelnoren.chunk.app.im.message.MicSingerChangedRemindMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetApplyMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetInviteReceiptMessage;
import com.pelnoren.chunk.app.im.message.RoomDuetPreInviteMessage;
import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.variational.VariationalSubscriber;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.MembersObservable2;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationEntity;
import com.pelnoren.chunk.model.room.LastTaskEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.SingerExtraInfoEntity;
import com.pelnoren.chunk.model.room.StreamConfigEntity;
import com.pelnoren.chunk.model.room.dress.AnchorOrDuetDeputyDressInfo;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.duet.DuetAppliedUserEntity;
import com.pelnoren.chunk.model.room.duet.PreDuetDeputyUserEntity;
import com.pelnoren.chunk.model.room.micqueue.RtcConfigEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Index 0 of the stored queue is the task that every duet, collect-status and singer check treats
 * as current. Separate ReentrantLocks guard the queue, the own-task cache, the three timestamps
 * and the collected ids. syncNewMicQueue and initMicSequence rely on reentrancy because they lock
 * mMicQueueLock again while the caller already holds it.
 */
public class MembersAndMicSequenceManager {
    /**
     * Read once from RoomConfig. It caps the members subscription and is the threshold for the
     * member-count mismatch check in the quit and kick handlers.
     */
    private final int MAX_MEMBERS_COUNT;
    /**
     * Replaced wholesale by syncNewMicQueue with whatever list the server sent, so its length is
     * not limited here. Read and written under mMicQueueLock.
     */
    private final List<MicQueueUserEntity> mTopThreeMicQueue;
    private final MembersObservable2 mMembers;
    /**
     * Maps each of the local user's task ids to its accompaniment id, or to 0 for compere entries.
     * Only touched under mOwnCacheLock.
     */
    private final HashMap<String, Integer> mOwnMicSequenceCache;
    /**
     * Mirrors the number of keys in mOwnMicSequenceCache. It is changed only under mOwnCacheLock,
     * but isSelfOrderedInMicSequence reads it without the lock.
     */
    private final AtomicInteger mOwnMicCount;
    private final ICheckSinger mICheckSinger;
    private final ReentrantLock mMicQueueLock = new ReentrantLock();
    private final ReentrantLock mOwnCacheLock = new ReentrantLock();
    /**
     * Guards mPreMicQueueTime, mPreSingerTime and mPreDeputyTime. Every write to those three
     * fields happens with this lock held.
     */
    private final ReentrantLock mMicQueueTimeLock = new ReentrantLock();
    private final ReentrantLock mCollectedAccompaniesLock = new ReentrantLock();
    /**
     * Applicants for duet deputy on the head task, with the newest at the tail. Subscribers
     * receive peekLast() and size() as the latest applicant and the count.
     */
    private final LinkedBlockingDeque<BaseUserEntity> mDuetDeputyAppliedUsers = new LinkedBlockingDeque<>();
    /**
     * Single slot: each subscribe call replaces the previous subscriber instead of adding to it.
     */
    private MicSequenceChangedSubscriber mMicQueueSubscriber;
    private SingerChangedSubscriber mSingerChangedSubscriber;
    /**
     * The last accepted mic-queue time. A server queue is applied only when its time is strictly
     * larger than this value.
     */
    private volatile long mPreMicQueueTime;
    /**
     * The last accepted singer-change time, compared in isFirstMicChanged.
     * processMicSequenceChangedMessage may roll it back.
     */
    private volatile long mPreSingerTime;
    /**
     * The last accepted duet-change time, compared in isDuetDeputyChanged.
     */
    private volatile long mPreDeputyTime;
    /**
     * Starts at 1000 and can be replaced through updateDelayCutoffTime. In this class it is only
     * handed back by provideDelayCutoffTime.
     */
    private long mDelayCutoffTime = 1000;
    /**
     * Extra info for the head singer, set on each singer change and cleared when the queue
     * empties. getProcessedFirstMicAnchorExtraInfo enriches it once, in place.
     */
    private SingerExtraInfoEntity mSingerExtraInfo;
    /**
     * True while the local user is among the duet applicants. It is set in
     * appendDuetDeputyAppliedUser, cleared when that applicant is removed, and reset on every
     * singer change.
     */
    private boolean isSelfAppliedDuetDeputy;
    /**
     * Collect status of the head song. It is 0 when there is nothing collectable, 1 when the song
     * is collectable but not in the collected ids, and 2 when it was found there.
     */
    private int mCurrentSongCollectStatus;
    /**
     * Replaced whole by updateCollectedAccompanies or grown by one through a copy. Guarded by
     * mCollectedAccompaniesLock.
     */
    private int[] mCollectedAccompaniesIds;
    /**
     * Created lazily by getHandler and set back to null by releaseHandler.
     */
    private InnerHandler mHandler;
    /**
     * Task id of the queue head at the last singer change, or null after the queue emptied.
     * startOwnMicNetworkInstabilityTimeCountDown compares against it.
     */
    private String mLastReceivedTaskId;

    /**
     * Protected, so instances come from a subclass or this package. The MAX_MEMBERS_COUNT cap is
     * fixed here at construction.
     */
    protected MembersAndMicSequenceManager(ICheckSinger checkSinger) {
        mICheckSinger = checkSinger;
        mTopThreeMicQueue = new ArrayList<>();
        mMembers = new MembersObservable2();
        mOwnMicSequenceCache = new HashMap<>();
        MAX_MEMBERS_COUNT = RoomConfig.Params.MAX_DISPLAY_MEMBER_COUNT;
        mOwnMicCount = new AtomicInteger(0);
    }

    /**
     * Supplied by the owner. isSelf decides which queue events belong to the local user, and
     * foundCommonInterestCount fills the shared-interest count when extra info is processed.
     */
    public static interface ICheckSinger {
        boolean isSelf(int guestId);

        boolean isCurrentTimeout(String taskId, long sendTime);

        int foundCommonInterestCount(int[] target);
    }

    /**
     * Receives copies of the stored queue list plus one-off queue events. onMicSequenceChanged may
     * run while mMicQueueLock is held, because notifyMicSequenceChanged is called under that lock.
     */
    public static interface MicSequenceChangedSubscriber {
        void onMicSequenceChanged(List<MicQueueUserEntity> micSequence);

        void onMicSequenceRemoved(int removedUserId, String removedUserNickname, int operatorUserId, String operatorUserNickname, String accompanyName);

        void onMicSequenceAutoBring(String anchorNickname, String accompanyName, long operateTime);

        void onMicSequenceReplaced(String anchorNickname, AccompanyEntity newAccompany, AccompanyEntity oldAccompany, long operateTime);

        void onMicSequencePrior(int priorUserId, String priorAnchorNickname, int operatorUserId, String operatorUserNickname, String accompanyName);

        void onMembersCountMismatching();

        void onPreloadDressInfo(List<MemberPreloadDressInfo> preloadDressInfos);
    }

    /**
     * Receives singer, duet, collect-status and timeout events. Many of its calls are made while
     * mMicQueueLock is held.
     */
    public static interface SingerChangedSubscriber {
        void onSyncServerMicSequenceFinishedWithoutSingerChange();

        void onNoneNextSinger(LastTaskEntity previousTask, StreamConfigEntity streamConfig);

        void onSelfMicRemovedByThirdPartyReason(long priorityTime);

        void onNextSingerPreparing(LastTaskEntity previousTask, MicQueueUserEntity micQueue,
                                   DecorationEntity decoration, int anchorCertificationGradeId,
                                   StreamConfigEntity streamConfig,
                                   boolean isFollowed, AnchorOrDuetDeputyDressInfo preloadDressInfo, int currentSongCollectStatus, boolean showDressInfo);

        void onNextDuetDeputyPreparing(MicQueueUserEntity micQueue, CurrentDuetDeputyUserEntity deputyUser,
                                       PreDuetDeputyUserEntity preDeputyUser, int deputyCertificationGradeId);

        void onReceivedDuetApplyAppended(String taskId, DuetAppliedUserEntity appliedUser);

        void onReceivedDuetApplyRemoved(String taskId, int userId);

        void onReceivedDuetApplyUpdated(String taskId, DuetAppliedUserEntity appliedUser);

        void onReceivedDuetInvitedSelf(String taskId, String inviteId, BaseUserEntity invitedUser, BaseUserEntity inviteUser);

        void onReceivedDuetPreInvitedSelf(String taskId, int accompanyId, String accompanyName, String lyricUrl, String inviteId, BaseUserEntity invitedUser, BaseUserEntity inviteUser);

        void onReceivedDuetPreJoinRemovedSelf(MicQueueUserEntity micQueue, String removeReason);

        void onReceivedPreInviteDuetDeputyFullInformation(MicQueueUserEntity micQueue, CurrentDuetDeputyUserEntity deputy);

        void onReceivedDuetAppliedUsersChanged(String duetId, boolean isSelfApplied, BaseUserEntity previousUser, int availableUserCount);

        void onReceivedCurrentSongCollectStatusChanged(int beatId, int collectStatus);

        void onReceivedSelfDuetInvitedReceipt(String taskId, String inviteId, BaseUserEntity receiptUser, int statusCode);

        void onReceivedDuetModeChanged(String taskId, int duetMode, int changeSource);

        void onReceivedCurrentSongLowLatencyModeChanged(boolean isUserOperate, BaseUserEntity operatorUser, MicQueueUserEntity micQueue);

        void onSingingEnded(BaseUserEntity previousUser);

        void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity currentTask);

        void onReceivedDuetDeputyRemovedButMismatchAnchor(BaseUserEntity currentTask, PreDuetDeputyUserEntity deputyUser);

        void onAnchorBeRemoved(int previousAnchorUserId, String previousAnchorNickname, int operatorUserId, String operatorUserNickname);

        void onSelfNetworkUnstable();

        void onMicNetworkInstabilityCheckTimeout();

        void onSingerMismatchingByMicSequenceChanged();
    }

    /**
     * Overwrites the single subscriber slot. The returned handle's unsubscribe empties the slot
     * only if this subscriber still occupies it.
     */
    public SingerChangedSubscription subscribeSingerChanged(SingerChangedSubscriber subscriber) {
        mSingerChangedSubscriber = subscriber;
        return new SingerChangedSubscription(subscriber);
    }

    /**
     * Member updates are delivered through MembersObservable2 with the MAX_MEMBERS_COUNT cap.
     */
    public final Subscription subscribeMembers(final VariationalSubscriber<MembersUserEntity> subscriber) {
        return mMembers.subscribeFixed(subscriber, MAX_MEMBERS_COUNT);
    }

    /**
     * When the subscriber differs from the previous one, a background Task sends it the current
     * queue at once, so it does not wait for the next change. Subscribing the same instance again
     * does not replay the queue.
     */
    public final Subscription subscribeMicSequence(final MicSequenceChangedSubscriber subscriber) {
        final MicSequenceChangedSubscriber lastSubscriber = mMicQueueSubscriber;
        mMicQueueSubscriber = subscriber;
        if (lastSubscriber != mMicQueueSubscriber) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] args) {
                    // The entries are copied while the lock is held so the callback below can run
                    // without it.
                    ArrayList<MicQueueUserEntity> micQueue = new ArrayList<>();
                    mMicQueueLock.lock();
                    try {
                        for (MicQueueUserEntity entity : mTopThreeMicQueue) {
                            micQueue.add(entity);
                        }
                    } finally {
                        mMicQueueLock.unlock();
                    }
                    // Runs on the background task's thread and outside mMicQueueLock.
                    subscriber.onMicSequenceChanged(micQueue);
                }
            }).postToBackground();
        }
        return new MicSequenceChangedSubscription(subscriber);
    }

    /**
     * Pending handler messages are dropped first, so onMicNetworkInstabilityCheckTimeout cannot
     * fire after both subscribers have been cleared.
     */
    public final void release() {
        releaseHandler();
        mMembers.release();
        mMicQueueSubscriber = null;
        mSingerChangedSubscriber = null;
        mOwnCacheLock.lock();
        try {
            mOwnMicSequenceCache.clear();
            mOwnMicCount.set(0);
        } finally {
            mOwnCacheLock.unlock();
        }
        mMicQueueLock.lock();
        try {
            mTopThreeMicQueue.clear();
        } finally {
            mMicQueueLock.unlock();
        }
    }

    public final void initMembers(List<MembersUserEntity> members) {
        mMembers.refresh(members);
    }

    public final void refreshMembers(List<MembersUserEntity> members) {
        mMembers.refresh(members);
    }

    /**
     * Applies the queue and all three times unconditionally, skipping the newer-than checks. Any
     * later message must therefore carry strictly larger times to get through those gates.
     */
    public final void initMicSequence(List<MicQueueUserEntity> micQueue, long latestMicChangeTime,
                                      long latestSingerChangeTime, long latestDuetChangeTime) {
        mMicQueueLock.lock();
        try {
            syncNewMicQueue(micQueue, false);
            setMicQueueTime(latestMicChangeTime, latestSingerChangeTime, latestDuetChangeTime);
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * Dispatch order matters because each gate advances its own stored time. For example, with a
     * stored singer time of 100 and a snapshot at 120, the singer-change path runs. At an equal or
     * older singer time the duet time is checked next, and the plain queue refresh runs last.
     */
    public final void syncServerMicSequence(LastTaskEntity lastTask, ArrayList<MicQueueUserEntity> micQueue, long latestMicChangeTime,
                                            BaseUserEntity sender, DecorationEntity decoration, SingerExtraInfoEntity singerExtraInfo, StreamConfigEntity streamConfig, int anchorCertificationGradeId,
                                            long latestSingerChangeTime, long latestDuetChangeTime) {
        if (isFirstMicChanged(micQueue, latestSingerChangeTime)) {
            refreshMicSequenceWithSingerChanged(lastTask, micQueue, latestMicChangeTime,
                    sender, decoration, singerExtraInfo, anchorCertificationGradeId,
                    streamConfig, latestSingerChangeTime, latestDuetChangeTime, null, false);
        } else if (isDuetDeputyChanged(micQueue, latestDuetChangeTime)) {
            // refreshDuet runs before the stored list is replaced, so it matches the snapshot's
            // head against the current head by task id.
            if (micQueue != null && micQueue.size() > 0) {
                MicQueueUserEntity task = micQueue.get(0);
                if (task != null) {
                    refreshDuet(task.getTaskId(), anchorCertificationGradeId, task, task.getCurrentDuetDeputyUser(), null, task.getDuetMode());
                }
            }

            // The duet time has already been advanced by isDuetDeputyChanged. Here only the
            // mic-queue time decides whether the list is replaced.
            refreshMicSequence(micQueue, latestMicChangeTime, latestSingerChangeTime, latestDuetChangeTime, false);
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onSyncServerMicSequenceFinishedWithoutSingerChange();
            }
        } else {
            refreshMicSequence(micQueue, latestMicChangeTime, latestSingerChangeTime, latestDuetChangeTime, false);
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onSyncServerMicSequenceFinishedWithoutSingerChange();
            }
        }
    }

    /**
     * Nothing happens unless latestMicChangeTime is strictly newer. When the sizes are equal,
     * entries are compared in order by user id and task id, and the whole list is replaced at the
     * first mismatch. With stored [A/t1, B/t2] and incoming [A/t1, C/t3], index 1 differs and the
     * list is swapped. If every pair matches, the old entry objects stay and no change is
     * reported.
     */
    public final void refreshMicSequence(List<MicQueueUserEntity> micQueue, long latestMicChangeTime,
                                         long latestSingerChangeTime, long latestDuetChangeTime, boolean withDataSync) {
        if (checkAndUpdateMicQueueTime(latestMicChangeTime, latestSingerChangeTime, latestDuetChangeTime, withDataSync)) {
            mMicQueueLock.lock();
            try {
                // An empty or null incoming queue clears the stored list, and notifies the
                // subscriber, only when the stored list still has entries.
                if (micQueue == null || micQueue.size() == 0) {
                    if (mTopThreeMicQueue.size() != 0) {
                        syncNewMicQueue(null, withDataSync);
                    }
                } else {
                    int newSize = micQueue.size();
                    int oleSize = mTopThreeMicQueue.size();
                    if (newSize == oleSize) {
                        for (int j = 0; j < oleSize; j++) {
                            MicQueueUserEntity oldEntity = mTopThreeMicQueue.get(j);
                            if (j >= newSize) {
                                syncNewMicQueue(micQueue, withDataSync);
                                break;
                            }
                            MicQueueUserEntity newEntity = micQueue.get(j);
                            // A null incoming entry is skipped rather than treated as a
                            // difference.
                            if (newEntity != null) {
                                if (newEntity.getUserId() != oldEntity.getUserId() ||
                                        !TextUtils.equals(newEntity.getTaskId(), oldEntity.getTaskId())) {
                                    syncNewMicQueue(micQueue, withDataSync);
                                    break;
                                }
                            }
                        }
                    } else {
                        // Any difference in length replaces the list outright.
                        syncNewMicQueue(micQueue, withDataSync);
                    }
                }
            } finally {
                mMicQueueLock.unlock();
            }
        }
    }

    void updateDelayCutoffTime(long delayCutoffTime) {
        mDelayCutoffTime = delayCutoffTime;
    }

    public long provideDelayCutoffTime() {
        return mDelayCutoffTime;
    }

    /**
     * Linear scan of the cache values. Compere tasks are stored as 0, so a beatId of 0 matches
     * whenever the local user has a compere entry.
     */
    public final boolean isBeatInMicSequence(int beatId) {
        mOwnCacheLock.lock();
        try {
            Set<String> taskIds = mOwnMicSequenceCache.keySet();
            for (String taskId : taskIds) {
                Integer aid = mOwnMicSequenceCache.get(taskId);
                if (aid != null && aid == beatId) {
                    return true;
                }
            }
            return false;
        } finally {
            mOwnCacheLock.unlock();
        }
    }

    /**
     * True only when the local user has applied and the head task's accompaniment id equals
     * beatId. Both the flag and the head are read under mMicQueueLock.
     */
    public final boolean isBeatInDuetDeputyApply(int beatId) {
        mMicQueueLock.lock();
        try {
            if (isSelfAppliedDuetDeputy && mTopThreeMicQueue.size() > 0) {
                MicQueueUserEntity entity = mTopThreeMicQueue.get(0);
                if (entity != null) {
                    AccompanyEntity accompany = entity.getAccompany();
                    return accompany != null && accompany.getAccompanyId() == beatId;
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }
        return false;
    }

    public boolean isSelfOrderedInMicSequence() {
        return mOwnMicCount.get() > 0;
    }

    public boolean isSelfAppliedDuetDeputy() {
        return isSelfAppliedDuetDeputy;
    }

    /**
     * The head is read under the queue lock and compared after the lock is released.
     */
    public boolean isMicSequenceFirstUser(int userId) {
        MicQueueUserEntity firstMicSequence = getFirstMicSequence();
        return firstMicSequence != null && firstMicSequence.getUserId() == userId;
    }

    public boolean isMicSequenceFirstDuetDeputyUser(int userId) {
        MicQueueUserEntity firstMicSequence = getFirstMicSequence();
        return firstMicSequence != null
                && firstMicSequence.getCurrentDuetDeputyUser() != null
                && firstMicSequence.getCurrentDuetDeputyUser().getUserId() == userId;
    }

    /**
     * Scans every stored entry, not just the head. Null entries are skipped.
     */
    public final boolean isUserInTopThreeMicQueue(int userId) {
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                for (MicQueueUserEntity topThree : mTopThreeMicQueue) {
                    if (topThree != null && topThree.getUserId() == userId) {
                        return true;
                    }
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }
        return false;
    }

    /**
     * put overwrites the value for an existing task id, and the count grows only for a new key.
     * append("t1", 5) followed by append("t1", 7) leaves {t1: 7} with a count of 1. A null or
     * empty task id is ignored.
     */
    public final void appendOwnMicSequenceCache(String taskId, int accompanyId) {
        if (!TextUtils.isEmpty(taskId)) {
            mOwnCacheLock.lock();
            try {
                Integer beatId = mOwnMicSequenceCache.get(taskId);
                mOwnMicSequenceCache.put(taskId, accompanyId);
                if (beatId == null) {
                    mOwnMicCount.addAndGet(1);
                }
            } finally {
                mOwnCacheLock.unlock();
            }
        }
    }

    /**
     * Same bookkeeping as appendOwnMicSequenceCache, but the stored value is always 0.
     */
    public final void appendOwnCompereCache(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            mOwnCacheLock.lock();
            try {
                Integer beatId = mOwnMicSequenceCache.get(taskId);
                mOwnMicSequenceCache.put(taskId, 0);
                if (beatId == null) {
                    mOwnMicCount.addAndGet(1);
                }
            } finally {
                mOwnCacheLock.unlock();
            }
        }
    }

    /**
     * The count drops only when the key was actually present, so removing the same task twice
     * decrements once.
     */
    public final void removeOwnMicSequenceCache(String taskId) {
        if (!TextUtils.isEmpty(taskId)) {
            mOwnCacheLock.lock();
            try {
                Integer beatId = mOwnMicSequenceCache.remove(taskId);
                if (beatId != null) {
                    mOwnMicCount.addAndGet(-1);
                }
            } finally {
                mOwnCacheLock.unlock();
            }
        }
    }

    public final void clearOwnMicSequenceCache() {
        mOwnCacheLock.lock();
        try {
            mOwnMicSequenceCache.clear();
            mOwnMicCount.set(0);
        } finally {
            mOwnCacheLock.unlock();
        }
    }

    /**
     * Recomputes collect status of the head song against the new id list and notifies only on a
     * change. For the singer themself the plain accompaniment id also counts as collected. The
     * head is read through getFirstMicSequence before the collected-ids lock is taken.
     */
    public void updateCollectedAccompanies(int[] accompanyIds) {
        // The head is taken from getFirstMicSequence, which locks mMicQueueLock and releases it
        // again, so the two locks are never held together here.
        MicQueueUserEntity topOne = getFirstMicSequence();
        mCollectedAccompaniesLock.lock();
        try {
            // The new array is stored even when there is no head, so later queries and singer
            // changes use it.
            mCollectedAccompaniesIds = accompanyIds;
            if (topOne == null || topOne.getAccompany() == null) {
                return;
            }

            boolean isSelf = BaseUserConfig.ins().isLogin(topOne.getUserId());
            AccompanyEntity accompany = topOne.getAccompany();
            int oldCollectStatus = mCurrentSongCollectStatus;
            int accompanyId = accompany.getAccompanyId();
            int beatIdForCollect = accompany.getBeatIdForCollect(isSelf);
            // Case order: a beat id of 0 or less gives 0, a null list gives 1, and a match gives
            // 2. With beatIdForCollect 30, accompanyId 12, the local user singing and a list of
            // [12], the plain id matches and the status becomes 2.
            if (beatIdForCollect <= 0) {
                mCurrentSongCollectStatus = 0;
            } else if (accompanyIds != null) {
                mCurrentSongCollectStatus = 1;
                for (int collectedId : accompanyIds) {
                    if ((collectedId == beatIdForCollect) || (isSelf && collectedId == accompanyId)) {
                        mCurrentSongCollectStatus = 2;
                        break;
                    }
                }
            } else {
                mCurrentSongCollectStatus = 1;
            }

            int newCollectStatus = mCurrentSongCollectStatus;
            if (oldCollectStatus != newCollectStatus && mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedCurrentSongCollectStatusChanged(beatIdForCollect, newCollectStatus);
            }
        } finally {
            mCollectedAccompaniesLock.unlock();
        }
    }

    /**
     * Growth is by copying: [4, 9] plus 7 becomes [4, 9, 7]. The status is only raised to 2, and
     * only on a beat-id match for the head.
     */
    public void appendCollectedAccompanyId(int beatId) {
        MicQueueUserEntity topOne = getFirstMicSequence();
        mCollectedAccompaniesLock.lock();
        try {
            if (mCollectedAccompaniesIds == null) {
                // On the first id the array is just created. The status check lives in the else
                // branch.
                mCollectedAccompaniesIds = new int[]{beatId};
            } else {
                int len = mCollectedAccompaniesIds.length;
                len += 1;
                mCollectedAccompaniesIds = Arrays.copyOf(mCollectedAccompaniesIds, len);
                mCollectedAccompaniesIds[len - 1] = beatId;
                int oldCollectStatus = mCurrentSongCollectStatus;
                // Returning here still unlocks through finally. The grown array is kept.
                if (topOne == null || topOne.getAccompany() == null) {
                    return;
                }
                if (topOne.getAccompany().getBeatIdForCollect(BaseUserConfig.ins().isLogin(topOne.getUserId())) == beatId) {
                    mCurrentSongCollectStatus = 2;
                    if (oldCollectStatus != mCurrentSongCollectStatus && mSingerChangedSubscriber != null) {
                        mSingerChangedSubscriber.onReceivedCurrentSongCollectStatusChanged(beatId, mCurrentSongCollectStatus);
                    }
                }
            }
        } finally {
            mCollectedAccompaniesLock.unlock();
        }
    }

    /**
     * Returns 0 when accompanyId is 0 or less or no ids are known, 1 when nothing matches, and 2
     * on a match. A match is either the beat id, or the plain accompaniment id when singerId is
     * the logged-in user.
     */
    public int queryCollectedAccompanyIdCollectStatus(int singerId, int accompanyId, int beatId) {
        mCollectedAccompaniesLock.lock();
        try {
            if (accompanyId <= 0 || mCollectedAccompaniesIds == null || mCollectedAccompaniesIds.length <= 0) {
                return 0;
            }
            final boolean isSelf = BaseUserConfig.ins().isLogin(singerId);
            int collectState = 1;
            for (int collectedId : mCollectedAccompaniesIds) {
                if ((collectedId == beatId) || (isSelf && collectedId == accompanyId)) {
                    collectState = 2;
                    break;
                }
            }
            return collectState;
        } finally {
            mCollectedAccompaniesLock.unlock();
        }
    }

    /**
     * The member is stamped with the message send time. The return value is whatever
     * mMembers.appendMember reports.
     */
    public final boolean processRoomEnterMessage(RoomEnterMessage message) {
        BaseUserEntity sender = message.getSender();
        MembersUserEntity entity = sender != null ? new MembersUserEntity(sender, message.getSendTime()) : null;
        return appendMember(entity);
    }

    /**
     * Returns 1 when the sender was removed from the members list, 0 otherwise.
     */
    public final int processRoomQuitMessage(RoomQuitMessage message, int currentMembersSize) {
        int removedCount = 0;
        BaseUserEntity sender = message.getSender();
        if (sender != null && sender.assertSelfNonNull() && removeMember(sender.getUserId())) {
            removedCount += 1;
        }
        // Fires when the local list fell below the cap while the caller's count was still at or
        // above it. With a cap of 20, a current size of 20 and 19 after removal, the subscriber is
        // told.
        if (mMembers.getSize() < MAX_MEMBERS_COUNT && currentMembersSize >= MAX_MEMBERS_COUNT && mMicQueueSubscriber != null) {
            mMicQueueSubscriber.onMembersCountMismatching();
        }
        // 移除离开用户的合唱申请
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
                if (topOne != null) {
                    BaseUserEntity duetDeputyUser = message.getSender();
                    // The subscriber hears about the applicant change only when the sender was
                    // actually in the applicant deque.
                    if (duetDeputyUser != null && removeDuetDeputyAppliedUser(topOne.getTaskId(), duetDeputyUser.getUserId()) && mSingerChangedSubscriber != null) {
                        mSingerChangedSubscriber.onReceivedDuetAppliedUsersChanged(topOne.getTaskId(), isSelfAppliedDuetDeputy, mDuetDeputyAppliedUsers.peekLast(), mDuetDeputyAppliedUsers.size());
                    }
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }
        return removedCount;
    }

    /**
     * Same flow as processRoomQuitMessage, but keyed on the message's user instead of its sender.
     */
    public final int processRoomKickedMessage(RoomKickedMessage message, int currentMembersSize) {
        int removedCount = 0;
        BaseUserEntity user = message.getUser();
        if (user != null && user.assertSelfNonNull() && removeMember(user.getUserId())) {
            removedCount += 1;
        }
        if (mMembers.getSize() < MAX_MEMBERS_COUNT && currentMembersSize >= MAX_MEMBERS_COUNT && mMicQueueSubscriber != null) {
            mMicQueueSubscriber.onMembersCountMismatching();
        }
        // 移除被踢用户的合唱申请
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
                // user is checked for null here, as in the member removal above.
                if (topOne != null && user != null && removeDuetDeputyAppliedUser(topOne.getTaskId(), user.getUserId()) && mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onReceivedDuetAppliedUsersChanged(topOne.getTaskId(), isSelfAppliedDuetDeputy, mDuetDeputyAppliedUsers.peekLast(), mDuetDeputyAppliedUsers.size());
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }
        return removedCount;
    }

    /**
     * Like syncServerMicSequence, except the singer gate and the singer time handed to
     * refreshMicSequence both come from the message send time. The plain-refresh branch sends no
     * completion notice. Dress info is forwarded only from this handler.
     */
    public final void processSingerChangedMessage(MicSingerChangedMessage message) {
        if (message == null) {
            return;
        }
        ArrayList<MicQueueUserEntity> micQueue = message.getMicQueue();
        long latestMicChangeTime = message.getMicQueueUpdateTime();
        if (isFirstMicChanged(micQueue, message.getSendTime())) {
            refreshMicSequenceWithSingerChanged(message.getOldTask(), micQueue, latestMicChangeTime,
                    message.getSender(), message.getPendant(),
                    message.getSingerExtraInfo(), message.getStreamIdentifier(), message.getStreamConfig(),
                    message.getLatestSingerChangeTime(), message.getLatestDuetChangeTime(), message.getDressInfo(), message.isShowDressInfo());
        } else if (isDuetDeputyChanged(micQueue, message.getLatestDuetChangeTime())) {
            if (micQueue != null && micQueue.size() > 0) {
                MicQueueUserEntity task = micQueue.get(0);
                if (task != null) {
                    refreshDuet(task.getTaskId(), message.getStreamIdentifier(), task, task.getCurrentDuetDeputyUser(), null, task.getDuetMode());
                }
            }

            refreshMicSequence(micQueue, latestMicChangeTime, message.getSendTime(), message.getLatestDuetChangeTime(), false);
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onSyncServerMicSequenceFinishedWithoutSingerChange();
            }
        } else {
            refreshMicSequence(micQueue, latestMicChangeTime, message.getSendTime(), message.getLatestDuetChangeTime(), false);
        }
    }

    /**
     * Passing a null queue means no head swap happens in isDuetDeputyChanged. Only the duet time
     * gate decides, and the message's pre-deputy user is forwarded.
     */
    public void processDuetChangedMessage(MicDuetChangedMessage message) {
        if (message != null) {
            if (isDuetDeputyChanged(null, message.getLastDuetChangeTime())) {
                refreshDuet(message.getTaskId(), message.getStreamIdentifier(), message.getTaskUser(), message.getCurrentDuetDeputyUser(), message.getPreDuetDeputyUser(), message.getDuetMode());
            }
        }
    }

    public void processPreInviteDuetDeputyFullInformationMessage(MicPreInviteDuetDeputyFullInformationMessage message) {
        if (message != null) {
            refreshPreInviteDuetDeputyFullInformation(message.getTaskId(), message.getCurrentDuetDeputyUser());
        }
    }

    /**
     * Ignored unless the message's task is the head task. An apply moves or adds the sender to the
     * tail, and a withdrawal removes them. The applicant summary is sent even when nothing
     * changed.
     */
    public void processDuetApplyMessage(RoomDuetApplyMessage message) {
        if (message == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() <= 0) {
                return;
            }
            final String taskId = message.getTaskId();
            MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
            if (topOne == null || !TextUtils.equals(topOne.getTaskId(), taskId)) {
                return;
            }
            boolean isApply = message.isApply();
            BaseUserEntity sender = message.getSender();
            DuetAppliedUserEntity appliedUser = new DuetAppliedUserEntity(sender, message.getHeadset().serverValue, message.getCliOs().serverValue);
            if (isApply) {
                appendDuetDeputyAppliedUser(taskId, appliedUser);
            } else {
                removeDuetDeputyAppliedUser(taskId, sender.getUserId());
            }
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedDuetAppliedUsersChanged(message.getTaskId(), isSelfAppliedDuetDeputy, mDuetDeputyAppliedUsers.peekLast(), mDuetDeputyAppliedUsers.size());
            }
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * Requires a complete message and a task matching the head. The invited user is passed first
     * and the sender second.
     */
    public void processDuetInviteMessage(RoomDuetInviteMessage message) {
        if (message == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() <= 0) {
                return;
            }
            final String taskId = message.getTaskId();
            final String inviteId = message.getInviteId();
            BaseUserEntity sender = message.getSender();
            BaseUserEntity inviteUser = message.getInviteUser();
            if (taskId == null || inviteId == null || sender == null || !sender.assertSelfNonNull() || inviteUser == null || !inviteUser.assertSelfNonNull()) {
                return;
            }
            MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
            if (topOne == null || !TextUtils.equals(topOne.getTaskId(), taskId)) {
                return;
            }
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedDuetInvitedSelf(taskId, inviteId, message.getInviteUser(), sender);
            }
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * Unlike the invite handler, it does not consult the stored queue. Only non-null fields and
     * valid users are required.
     */
    public void processDuetPreInviteMessage(RoomDuetPreInviteMessage message) {
        if (message == null) {
            return;
        }
        final String taskId = message.getTaskId();
        final String inviteId = message.getInviteId();
        String accompanyName = message.getAccompanyName();
        BaseUserEntity sender = message.getSender();
        BaseUserEntity inviteUser = message.getInviteUser();

        String lyricUrl = message.getLyricUrl();
        if (taskId == null || accompanyName == null || lyricUrl == null || inviteId == null ||
                sender == null || !sender.assertSelfNonNull() || inviteUser == null || !inviteUser.assertSelfNonNull()) {
            return;
        }

        if (mSingerChangedSubscriber != null) {
            mSingerChangedSubscriber.onReceivedDuetPreInvitedSelf(taskId, message.getAccompanyId(), accompanyName, lyricUrl, inviteId, message.getInviteUser(), sender);
        }
    }

    /**
     * Only deputy-change messages count, and only when the leaving deputy is the logged-in user.
     */
    public void processMicQueueChanged(MicQueueChangedMessage message) {
        if (message == null) {
            return;
        }
        if (message.isDuetDeputyChangedMessage()) {
            MicQueueUserEntity micQueue = message.getMicQueueUser();
            if (micQueue != null) {
                if (BaseUserConfig.ins().isLogin(message.getLeaveDeputyUserId()) && mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onReceivedDuetPreJoinRemovedSelf(micQueue, message.getReason());
                }
            }
        }
    }

    /**
     * Two stages, with at most one delivery. If the local user owns the head task named in the
     * message, the receipt goes out. Otherwise it goes out only for a pre-invite whose inviter is
     * the local user.
     */
    public void processDuetInviteReceiptMessage(RoomDuetInviteReceiptMessage message) {
        if (message == null) {
            return;
        }
        boolean handled = false;
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                final String taskId = message.getTaskId();
                final String inviteId = message.getInviteId();
                BaseUserEntity sender = message.getSender();
                if (taskId != null && inviteId != null && sender != null && sender.assertSelfNonNull()) {
                    MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
                    if (topOne != null && TextUtils.equals(topOne.getTaskId(), taskId)) {
                        boolean isSelfInvitation = BaseUserConfig.ins().isLogin(topOne.getUserId());
                        if (isSelfInvitation) {
                            handled = true;
                            if (mSingerChangedSubscriber != null) {
                                mSingerChangedSubscriber.onReceivedSelfDuetInvitedReceipt(taskId, inviteId, sender, message.getStatusCode());
                            }
                        }
                    }
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }

        if (!handled) {
            final String taskId = message.getTaskId();
            final String inviteId = message.getInviteId();
            BaseUserEntity sender = message.getSender();
            if (taskId == null || inviteId == null || sender == null || !sender.assertSelfNonNull()) {
                return;
            }
            if (message.isPreInvite() && BaseUserConfig.ins().isLogin(message.getInviterUserId()) && mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedSelfDuetInvitedReceipt(taskId, inviteId, sender, message.getStatusCode());
            }
        }
    }

    /**
     * The head's mode is changed and change source 1 is reported, but only when the mode actually
     * differs. refreshDuet reports source 0 instead.
     */
    public void processDuetModeChangedMessage(MicDuetModeChangedMessage message) {
        if (message == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() <= 0) {
                return;
            }
            final String taskId = message.getTaskId();
            MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
            if (topOne == null || !TextUtils.equals(topOne.getTaskId(), taskId)) {
                return;
            }
            int duetMode = message.getDuetMode();
            if (topOne.getDuetMode() == duetMode) {
                return;
            }
            topOne.updateDuetMode(duetMode);
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedDuetModeChanged(taskId, duetMode, 1);
            }
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * The subscriber is notified only when updateLoLatencyModeEnabled returns true on the head's
     * RTC config.
     */
    public void processDuetLowLatencyChangedMessage(MicDuetLowLatencyChangedMessage message) {
        if (message == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() <= 0) {
                return;
            }
            final String taskId = message.getTaskId();
            MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
            if (topOne == null || !TextUtils.equals(topOne.getTaskId(), taskId)) {
                return;
            }
            boolean enabled = message.isEnabled();
            RtcConfigEntity rtcConfigEntity = topOne.getRtcConfig();
            if (rtcConfigEntity != null && rtcConfigEntity.updateLoLatencyModeEnabled(enabled)) {
                if (mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onReceivedCurrentSongLowLatencyModeChanged(message.isUserOperate(), message.getSender(), topOne);
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * Sets the head task's duet mode to 0 without notifying any subscriber.
     */
    public void processDuetProgressCrossedHalfModeDuration(MicQueueUserEntity micQueueUser) {
        if (micQueueUser == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() <= 0) {
                return;
            }
            MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
            if (topOne == null || !TextUtils.equals(topOne.getTaskId(), micQueueUser.getTaskId())) {
                return;
            }
            topOne.updateDuetMode(0);
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * The subscriber is called while mMicQueueLock is held.
     */
    public void processPreloadDress(MemberPreloadDressMessage message) {
        if (message == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mMicQueueSubscriber != null) {
                mMicQueueSubscriber.onPreloadDressInfo(message.getPreloadDressInfo());
            }
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * When the head is a duet with the same task id, its deputy is replaced, the new deputy leaves
     * the applicants, and the mode is synced with source 0. Otherwise, a pre-deputy who is the
     * local user gets the mismatch notice. After the lock is released, an unprocessed call with
     * both a pre-deputy and a sender also reports the mismatch, even when the queue was empty.
     */
    private void refreshDuet(String taskId, int anchorCertificationGradeId, BaseUserEntity sender, CurrentDuetDeputyUserEntity currentDuetDeputyUser, PreDuetDeputyUserEntity duetPreDeputyUser, int duetMode) {
        boolean processed = false;
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
                if (topOne != null && topOne.isDuet() && TextUtils.equals(topOne.getTaskId(), taskId)) {
                    processed = true;
                    topOne.updateCurrentDuetDeputyUser(currentDuetDeputyUser);
                    if (mSingerChangedSubscriber != null) {
                        mSingerChangedSubscriber.onNextDuetDeputyPreparing(topOne, currentDuetDeputyUser, duetPreDeputyUser, anchorCertificationGradeId);
                    }
                    if (currentDuetDeputyUser != null) {
                        // A deputy who has been chosen no longer counts as an applicant, and this
                        // may also clear the local applied flag.
                        removeDuetDeputyAppliedUser(taskId, currentDuetDeputyUser.getUserId());
                    }
                    if (mSingerChangedSubscriber != null) {
                        mSingerChangedSubscriber.onReceivedDuetAppliedUsersChanged(topOne.getTaskId(), isSelfAppliedDuetDeputy, mDuetDeputyAppliedUsers.peekLast(), mDuetDeputyAppliedUsers.size());
                    }
                    if (topOne.getDuetMode() != duetMode) {
                        topOne.updateDuetMode(duetMode);
                        if (mSingerChangedSubscriber != null) {
                            mSingerChangedSubscriber.onReceivedDuetModeChanged(taskId, duetMode, 0);
                        }
                    }
                } else {
                    if (duetPreDeputyUser != null && BaseUserConfig.ins().isLogin(duetPreDeputyUser.getUserId())) {
                        if (mSingerChangedSubscriber != null) {
                            mSingerChangedSubscriber.onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum.look(duetPreDeputyUser.getReason()), sender);
                        }
                    }
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }

        if (!processed && duetPreDeputyUser != null && sender != null) {
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedDuetDeputyRemovedButMismatchAnchor(sender, duetPreDeputyUser);
            }
        }
    }

    /**
     * Fills in the head's deputy only when the head task and the stored deputy's duet id both
     * match. Any other message is dropped. Early returns still unlock through finally.
     */
    private void refreshPreInviteDuetDeputyFullInformation(String taskId, CurrentDuetDeputyUserEntity currentDuetDeputyUser) {
        if (currentDuetDeputyUser == null) {
            return;
        }
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                MicQueueUserEntity topOne = mTopThreeMicQueue.get(0);
                if (topOne == null || !TextUtils.equals(topOne.getTaskId(), taskId)) {
                    return;
                }
                CurrentDuetDeputyUserEntity duetDeputyUser = topOne.getCurrentDuetDeputyUser();
                if (duetDeputyUser == null) {
                    return;
                }
                if (!TextUtils.equals(duetDeputyUser.getDuetId(), currentDuetDeputyUser.getDuetId())) {
                    return;
                }
                topOne.updateCurrentDuetDeputyUser(currentDuetDeputyUser);
                if (mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onReceivedPreInviteDuetDeputyFullInformation(topOne, currentDuetDeputyUser);
                }
            }
        } finally {
            mMicQueueLock.unlock();
        }
    }


    /**
     * Same dispatch as processSingerChangedMessage, but no dress info is passed and dress display
     * is turned off.
     */
    public void processSingerChangedRemindMessage(MicSingerChangedRemindMessage message) {
        if (message == null) {
            return;
        }
        ArrayList<MicQueueUserEntity> micQueue = message.getMicQueue();
        long latestMicChangeTime = message.getMicQueueUpdateTime();
        if (isFirstMicChanged(micQueue, message.getSendTime())) {
            refreshMicSequenceWithSingerChanged(message.getOldTask(), micQueue, latestMicChangeTime,
                    message.getSender(), message.getPendant(),
                    message.getSingerExtraInfo(), message.getStreamIdentifier(), message.getStreamConfig(),
                    message.getLatestSingerChangeTime(), message.getLatestDuetChangeTime(), null, false);
        } else if (isDuetDeputyChanged(micQueue, message.getLatestDuetChangeTime())) {
            if (micQueue != null && micQueue.size() > 0) {
                MicQueueUserEntity task = micQueue.get(0);
                if (task != null) {
                    refreshDuet(task.getTaskId(), message.getStreamIdentifier(), task, task.getCurrentDuetDeputyUser(), null, task.getDuetMode());
                }
            }

            refreshMicSequence(micQueue, latestMicChangeTime, message.getSendTime(), message.getLatestDuetChangeTime(), false);
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onSyncServerMicSequenceFinishedWithoutSingerChange();
            }
        } else {
            refreshMicSequence(micQueue, latestMicChangeTime, message.getSendTime(), message.getLatestDuetChangeTime(), false);
        }
    }

    /**
     * The singer and deputy times are saved first. If a gate finds a newer singer or duet time, it
     * has already advanced the stored value, and the rollback lets the later singer message still
     * pass. For example, a stored 100 and an incoming 130 is rolled back to 100. The queue is left
     * unchanged and a mismatch is reported. Otherwise the list is refreshed with data sync on.
     */
    public void processMicSequenceChangedMessage(MicQueueAbstractMessage message) {
        if (message == null) {
            return;
        }
        ArrayList<MicQueueUserEntity> micQueue = message.getMicQueue();
        long latestMicChangeTime = message.getMicQueueUpdateTime();
        long latestSingerChangeTime = message.getLatestSingerChangeTime();
        long preSingerTime = mPreSingerTime;
        long preDeputyTime = mPreDeputyTime;
        if (isFirstMicChanged(micQueue, latestSingerChangeTime)) {
            restoreSingerAndDeputyTime(preSingerTime, preDeputyTime);
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onSingerMismatchingByMicSequenceChanged();
            }
        } else {
            if (isDuetDeputyChanged(micQueue, message.getLatestDuetChangeTime())) {
                restoreSingerAndDeputyTime(preSingerTime, preDeputyTime);
                if (mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onSingerMismatchingByMicSequenceChanged();
                }
            } else {
                refreshMicSequence(micQueue, latestMicChangeTime, latestSingerChangeTime, message.getLatestDuetChangeTime(), true);
            }
        }
        // A delete with no deleteUser means a single task was removed: it is announced and dropped
        // from the own cache if it is the local user's. A deleteUser equal to the local user
        // empties the whole own cache.
        if (message instanceof MicQueueDeleteMessage) {
            MicQueueUserEntity task = message.getTask();
            BaseUserEntity sender = message.getSender();
            BaseUserEntity deleteUser = ((MicQueueDeleteMessage) message).getDeleteUser();
            if (task != null && sender != null && deleteUser == null) {
                if (mMicQueueSubscriber != null) {
                    int operatorUserId = sender.getUserId();
                    mMicQueueSubscriber.onMicSequenceRemoved(task.getUserId(), task.getNickname(),
                            operatorUserId, sender.getNickname(),
                            ChatMessageTextUtil.createMicSequenceMessageAccompanyName(message));
                }
                if (mICheckSinger.isSelf(task.getUserId())) {
                    removeOwnMicSequenceCache(task.getTaskId());
                }
            } else if (deleteUser != null && mICheckSinger.isSelf(deleteUser.getUserId())) {
                clearOwnMicSequenceCache();
            }
        } else if (message instanceof MicQueuePriorityMessage) {
            MicQueueUserEntity task = message.getTask();
            BaseUserEntity sender = message.getSender();
            if (task != null && sender != null) {
                if (mMicQueueSubscriber != null) {
                    int operatorUserId = sender.getUserId();
                    mMicQueueSubscriber.onMicSequencePrior(task.getUserId(), task.getNickname(),
                            operatorUserId, sender.getNickname(),
                            ChatMessageTextUtil.createMicSequenceMessageAccompanyName(message));
                }
            }
        } else if (message instanceof MicQueueAddMessage) {

            // A local user's task is recorded in the own cache. Compere tasks and tasks without an
            // accompaniment are stored as 0.
            MicQueueAddMessage addMessage = (MicQueueAddMessage) message;
            MicQueueUserEntity task = message.getTask();
            if (task != null) {
                if (addMessage.isAutoPriority() && mMicQueueSubscriber != null) {
                    mMicQueueSubscriber.onMicSequenceAutoBring(task.getNickname(),
                            ChatMessageTextUtil.createMicSequenceMessageAccompanyName(message), message.getSendTime());
                }
                if (mICheckSinger.isSelf(task.getUserId())) {
                    String taskId = task.getTaskId();
                    AccompanyEntity accompany = task.getAccompany();
                    if (task.isCompere() || accompany == null) {
                        appendOwnCompereCache(taskId);
                    } else {
                        int accompanyId = accompany.getAccompanyId();
                        appendOwnMicSequenceCache(taskId, accompanyId);
                    }
                }
            }
        } else if (message instanceof MicQueueReplacedMessage) {
            // The new accompaniment id overwrites the cache value for the task id when the task is
            // the local user's. The replaced accompaniment is only passed on to the subscriber.
            MicQueueUserEntity task = message.getTask();
            MicQueueUserEntity oldTask = ((MicQueueReplacedMessage) message).getOldTask();
            if (mMicQueueSubscriber != null) {
                mMicQueueSubscriber.onMicSequenceReplaced(task.getNickname(), task.getAccompany(), oldTask.getAccompany(), message.getSendTime());
            }
            if (mICheckSinger.isSelf(task.getUserId())) {
                String taskId = task.getTaskId();
                AccompanyEntity accompany = task.getAccompany();
                if (accompany != null) {
                    int accompanyId = accompany.getAccompanyId();
                    appendOwnMicSequenceCache(taskId, accompanyId);
                }
            }
        }
    }

    /**
     * Returns the stored entry itself, so changes made by a caller show up in the queue.
     */
    public final MicQueueUserEntity getFirstMicSequence() {
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                return mTopThreeMicQueue.get(0);
            }
        } finally {
            mMicQueueLock.unlock();
        }
        return null;
    }

    /**
     * Reads the concurrent deque's size without taking mMicQueueLock.
     */
    public final int getAppliedDuetDeputyUsersCount() {
        return mDuetDeputyAppliedUsers.size();
    }

    /**
     * The field is read under the lock, and processing then runs on the shared object outside it.
     * The isProcessed flag makes the enrichment run once. A location is shown only when the switch
     * is on and LocationUtil returns a non-empty text.
     */
    public final SingerExtraInfoEntity getProcessedFirstMicAnchorExtraInfo() {
        SingerExtraInfoEntity entity = null;
        mMicQueueLock.lock();
        try {
            entity = mSingerExtraInfo;
        } finally {
            mMicQueueLock.unlock();
        }
        if (entity != null) {
            if (!entity.isProcessed()) {
                boolean shouldDisplay = entity.isLocationSwitchOn();
                String displayLocation = null;
                if (shouldDisplay) {
                    displayLocation = LocationUtil.getDisplayLocation(entity.getLocation());
                    shouldDisplay = !TextUtils.isEmpty(displayLocation);
                    entity.setDisplayLocation(displayLocation);
                }
                entity.setShouldDisplayLocation(shouldDisplay);
                int interestCount = mICheckSinger.foundCommonInterestCount(entity.getInterests());
                entity.setSameInterestsCount(interestCount);

                ProfileEntity profile = entity.getProfile();
                if (profile != null) {
                    entity.setZodic(ZodiacEnum.look(profile.getZodiacId()));
                }
                entity.setProcessed(true);
            }
        }
        return entity;
    }

    /**
     * Same one-time enrichment as the anchor version, applied to the head task's current deputy
     * extra info.
     */
    public final SingerExtraInfoEntity getProcessedFirstMicDeputyExtraInfo() {
        SingerExtraInfoEntity entity = null;
        MicQueueUserEntity firstMicSequence = getFirstMicSequence();
        if (firstMicSequence != null) {
            CurrentDuetDeputyUserEntity currentDuetDeputyUser = firstMicSequence.getCurrentDuetDeputyUser();
            if (currentDuetDeputyUser != null) {
                entity = currentDuetDeputyUser.getExtra();
            }
        }
        if (entity != null) {
            if (!entity.isProcessed()) {
                boolean shouldDisplay = entity.isLocationSwitchOn();
                String displayLocation = null;
                if (shouldDisplay) {
                    displayLocation = LocationUtil.getDisplayLocation(entity.getLocation());
                    shouldDisplay = !TextUtils.isEmpty(displayLocation);
                    entity.setDisplayLocation(displayLocation);
                }
                entity.setShouldDisplayLocation(shouldDisplay);
                int result = mICheckSinger.foundCommonInterestCount(entity.getInterests());
                entity.setSameInterestsCount(result);

                ProfileEntity profile = entity.getProfile();
                if (profile != null) {
                    entity.setZodic(ZodiacEnum.look(profile.getZodiacId()));
                }
                entity.setProcessed(true);
            }
        }
        return entity;
    }

    public final boolean isFirstTask(String taskId) {
        MicQueueUserEntity firstMicSequence = getFirstMicSequence();
        return firstMicSequence != null && TextUtils.equals(firstMicSequence.getTaskId(), taskId);
    }

    /**
     * The head is removed only when both user id and task id match. The subscriber is notified
     * whenever the queue is non-empty, even if nothing was removed.
     */
    public final MicQueueUserEntity removeFirstMicSequence(int singerId, String taskId) {
        MicQueueUserEntity res = null;
        mMicQueueLock.lock();
        try {
            if (mTopThreeMicQueue.size() > 0) {
                MicQueueUserEntity entity = mTopThreeMicQueue.get(0);
                if (entity != null && entity.getUserId() == singerId && TextUtils.equals(entity.getTaskId(), taskId)) {
                    res = mTopThreeMicQueue.remove(0);
                }
                notifyMicSequenceChanged();
            }
        } finally {
            mMicQueueLock.unlock();
        }
        return res;
    }

    /**
     * A strictly newer singer time is stored and returns true. Otherwise, when the head task and
     * deputy duet id are unchanged, a stored head in half-song mode takes the incoming non-half
     * mode and source 1 is reported. This branch only moves the mode out of half-song mode.
     */
    private boolean isFirstMicChanged(ArrayList<MicQueueUserEntity> micQueue, long singerChangeTime) {
        boolean isMicLatest = false;
        mMicQueueTimeLock.lock();
        try {
            if (mPreSingerTime < singerChangeTime) {
                mPreSingerTime = singerChangeTime;
                isMicLatest = true;
            }
        } finally {
            mMicQueueTimeLock.unlock();
        }
        // 检测是否有调换优先导致的用户演唱形态的改变
        if (!isMicLatest) {
            mMicQueueLock.lock();
            try {
                if (mTopThreeMicQueue.size() > 0 && micQueue != null && micQueue.size() > 0) {
                    MicQueueUserEntity currentMic = mTopThreeMicQueue.get(0);
                    MicQueueUserEntity newFirstMic = micQueue.get(0);
                    if (currentMic != null && newFirstMic != null) {
                        if (TextUtils.equals(currentMic.getTaskId(), newFirstMic.getTaskId())) {
                            CurrentDuetDeputyUserEntity currentDuetDeputyUser = currentMic.getCurrentDuetDeputyUser();
                            CurrentDuetDeputyUserEntity newCurrentDuetDeputyUser = newFirstMic.getCurrentDuetDeputyUser();
                            if (currentDuetDeputyUser != null && newCurrentDuetDeputyUser != null) {
                                if (TextUtils.equals(currentDuetDeputyUser.getDuetId(), newCurrentDuetDeputyUser.getDuetId())) {
                                    if (currentMic.isDuetHalfSongMode() && !newFirstMic.isDuetHalfSongMode()) {
                                        currentMic.updateDuetMode(newFirstMic.getDuetMode());
                                        if (mSingerChangedSubscriber != null) {
                                            mSingerChangedSubscriber.onReceivedDuetModeChanged(currentMic.getTaskId(), currentMic.getDuetMode(), 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                mMicQueueLock.unlock();
            }
        }
        return isMicLatest;
    }

    /**
     * A strictly newer duet time is stored and returns true. Otherwise, if the same head task has
     * a deputy stored but none in the incoming data, the caller's list gets the stored head at
     * index 0. This keeps the deputy when that list is applied later.
     */
    private boolean isDuetDeputyChanged(ArrayList<MicQueueUserEntity> micQueue, long duetChangedTime) {
        boolean isDeputyChanged = false;
        mMicQueueTimeLock.lock();
        try {
            if (mPreDeputyTime < duetChangedTime) {
                mPreDeputyTime = duetChangedTime;
                isDeputyChanged = true;
            }
        } finally {
            mMicQueueTimeLock.unlock();
        }
        // 检测是否有调换优先导致的用户演唱形态的改变
        if (!isDeputyChanged && micQueue != null) {
            mMicQueueLock.lock();
            try {
                if (mTopThreeMicQueue.size() > 0 && micQueue.size() > 0) {
                    MicQueueUserEntity currentMic = mTopThreeMicQueue.get(0);
                    MicQueueUserEntity newFirstMic = micQueue.get(0);
                    if (currentMic != null && newFirstMic != null) {
                        if (TextUtils.equals(currentMic.getTaskId(), newFirstMic.getTaskId())) {
                            CurrentDuetDeputyUserEntity currentDuetDeputyUser = currentMic.getCurrentDuetDeputyUser();
                            CurrentDuetDeputyUserEntity newCurrentDuetDeputyUser = newFirstMic.getCurrentDuetDeputyUser();
                            if (currentDuetDeputyUser != null && newCurrentDuetDeputyUser == null) {
                                micQueue.remove(0);
                                micQueue.add(0, currentMic);
                            }
                        }
                    }
                }
            } finally {
                mMicQueueLock.unlock();
            }
        }
        return isDeputyChanged;
    }

    /**
     * The previous task is handled first: for the local user the stop reason is logged, the task
     * is dropped from the own cache, and a priority time above 0 is reported. An APP_REMOVE by a
     * different user is reported as the anchor being removed. Then the applicants are reset, the
     * queue is refreshed, and the head song's follow and collect state are computed for the
     * subscriber.
     */
    private void refreshMicSequenceWithSingerChanged(LastTaskEntity lastTask, ArrayList<MicQueueUserEntity> micQueue,
                                                     long latestMicChangeTime, BaseUserEntity sender,
                                                     DecorationEntity decoration, SingerExtraInfoEntity singerExtraInfo, int anchorCertificationGradeId,
                                                     StreamConfigEntity streamConfig, long latestSingerChangeTime, long latestDuetChangeTime,
                                                     AnchorOrDuetDeputyDressInfo dressInfo, boolean showDressInfo) {
        if (lastTask != null) {
            String moveReason = lastTask.getMoveReason();
            if (mICheckSinger.isSelf(lastTask.getUserId())) {
                if (TextUtils.equals(moveReason, MicSequenceData.MoveReasonEnum.APP_USER_SELF.getReason())) {
                    // Logged at info level when the local user moved the task themselves, and at
                    // error level for any other reason.
                    AudioLogManager.instance().addInfo(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, moveReason);
                } else {
                    AudioLogManager.instance().addError(AudioLogManager.TypeEnum.PUSH, AudioLogManager.ContentEnum.STOP_PUSH_WITH_REASON, moveReason);
                }
                removeOwnMicSequenceCache(lastTask.getTaskId());
                long priorityTime = lastTask.getPriorityTime();
                if (priorityTime > 0 && mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onSelfMicRemovedByThirdPartyReason(priorityTime);
                }
            }
            if (MicSequenceData.MoveReasonEnum.APP_REMOVE.getReason().equals(moveReason)) {
                if (sender != null && sender.getUserId() > 0 && sender.getUserId() != lastTask.getUserId()) {
                    if (mSingerChangedSubscriber != null) {
                        mSingerChangedSubscriber.onAnchorBeRemoved(lastTask.getUserId(), lastTask.getNickname(), sender.getUserId(), sender.getNickname());
                    }
                }
            }
        }
        // Records whether the applicant reset changed anything, so the subscriber gets an
        // applicant update only in that case.
        boolean notifyDuetDeputyChanged = false;

        if (mDuetDeputyAppliedUsers.size() > 0) {
            notifyDuetDeputyChanged = true;
            mDuetDeputyAppliedUsers.clear();
        }

        if (isSelfAppliedDuetDeputy) {
            notifyDuetDeputyChanged = true;
            isSelfAppliedDuetDeputy = false;
        }

        // This may skip replacing the list when the mic time is not newer. The steps below still
        // use the incoming micQueue.
        refreshMicSequence(micQueue, latestMicChangeTime, latestSingerChangeTime, latestDuetChangeTime, false);

        if (micQueue == null || micQueue.size() == 0) {
            mSingerExtraInfo = null;
            mLastReceivedTaskId = null;
            mCurrentSongCollectStatus = 0;
            // The end notices need a previous task. Without one, only the fields above are
            // cleared.
            if (lastTask != null) {
                clearOwnMicSequenceCache();
                if (mSingerChangedSubscriber != null) {
                    mSingerChangedSubscriber.onSingingEnded(lastTask);
                    mSingerChangedSubscriber.onNoneNextSinger(lastTask, streamConfig);
                }
            }
        } else {
            mSingerExtraInfo = singerExtraInfo;
            MicQueueUserEntity mic = micQueue.get(0);

            mLastReceivedTaskId = mic.getTaskId();

            // Defaults to true. The friend lookup runs only when extra info exists and its result
            // is stored on that info.
            boolean isFollowed = true;
            if (singerExtraInfo != null) {
                isFollowed = IMManagerParty.instance().getExtChat().hasFriend(mic.getUserId());
                singerExtraInfo.setFollowed(isFollowed);
            }

            boolean isSelf = mICheckSinger.isSelf(mic.getUserId());
            // When the local user is the new head, any pending network-instability timeout is
            // cancelled.
            if (isSelf) {
                clearHandler();
            }
            if (mic.isCompere()) {
                mCurrentSongCollectStatus = 0;
            } else {
                AccompanyEntity accompany = mic.getAccompany();
                if (accompany != null) {
                    int beatIdForCollect = accompany.getBeatIdForCollect(isSelf);
                    if (beatIdForCollect <= 0) {
                        mCurrentSongCollectStatus = 0;
                    } else {
                        mCurrentSongCollectStatus = 1;
                        mCollectedAccompaniesLock.lock();
                        try {
                            if (mCollectedAccompaniesIds != null) {
                                for (int id : mCollectedAccompaniesIds) {
                                    if (id == beatIdForCollect || (isSelf && id == accompany.getAccompanyId())) {
                                        mCurrentSongCollectStatus = 2;
                                        break;
                                    }
                                }
                            }
                        } finally {
                            mCollectedAccompaniesLock.unlock();
                        }
                    }
                } else {
                    mCurrentSongCollectStatus = 0;
                }

            }
            if (mSingerChangedSubscriber != null) {
                // Passes mic.copy() rather than the stored entry. The applicant update that
                // follows reports the now-empty deque and a cleared flag.
                mSingerChangedSubscriber.onNextSingerPreparing(lastTask, mic.copy(), decoration,
                        anchorCertificationGradeId, streamConfig, isFollowed, dressInfo, mCurrentSongCollectStatus, showDressInfo);
                if (notifyDuetDeputyChanged) {
                    mSingerChangedSubscriber.onReceivedDuetAppliedUsersChanged(mic.getTaskId(), isSelfAppliedDuetDeputy, mDuetDeputyAppliedUsers.peekLast(), mDuetDeputyAppliedUsers.size());
                }
            }
        }
    }

    private boolean appendMember(MembersUserEntity newMember) {
        return mMembers.appendMember(newMember);
    }

    /**
     * A null entity returns false without touching the members list.
     */
    private boolean removeMember(MicQueueUserEntity entity) {
        return entity != null ? removeMember(entity.getUserId()) : false;
    }

    private boolean removeMember(int userId) {
        return mMembers.removeMember(userId);
    }

    /**
     * Removes an existing entry for the same user and appends the new one at the tail. [A, B, C]
     * plus a new B becomes [A, C, B] and sends an update notice, while a new user sends an
     * appended notice. Nulls seen before the match are dropped too.
     */
    private void appendDuetDeputyAppliedUser(String duetId, DuetAppliedUserEntity appliedUser) {
        boolean isContained = false;
        Iterator<BaseUserEntity> iterator = mDuetDeputyAppliedUsers.iterator();
        while (iterator.hasNext()) {
            BaseUserEntity user = iterator.next();

            if (user == null) {
                iterator.remove();
            } else if (user.getUserId() == appliedUser.getUserId()) {
                iterator.remove();
                isContained = true;
                break;
            }
        }

        mDuetDeputyAppliedUsers.offer(appliedUser);

        if (!isContained) {
            if (mICheckSinger.isSelf(appliedUser.getUserId())) {
                isSelfAppliedDuetDeputy = true;
            }
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedDuetApplyAppended(duetId, appliedUser);
            }
        } else {
            if (mSingerChangedSubscriber != null) {
                mSingerChangedSubscriber.onReceivedDuetApplyUpdated(duetId, appliedUser);
            }
        }
    }

    /**
     * Stops at the first entry for userId. The local applied flag is cleared only when the removed
     * user is the local user. Returns whether anything was removed.
     */
    private boolean removeDuetDeputyAppliedUser(String taskId, int userId) {
        boolean isContained = false;
        Iterator<BaseUserEntity> iterator = mDuetDeputyAppliedUsers.iterator();
        while (iterator.hasNext()) {
            BaseUserEntity user = iterator.next();
            if (user == null) {
                iterator.remove();
            } else if (user.getUserId() == userId) {
                iterator.remove();
                isContained = true;
                break;
            }
        }

        if (isContained && mICheckSinger.isSelf(userId)) {
            isSelfAppliedDuetDeputy = false;
        }
        if (isContained && mSingerChangedSubscriber != null) {
            mSingerChangedSubscriber.onReceivedDuetApplyRemoved(taskId, userId);
        }

        return isContained;
    }

    /**
     * Entries count as the same task by task id alone. A null on either side is never the same.
     */
    private boolean isSameMic(MicQueueUserEntity mic1, MicQueueUserEntity mic2) {
        if (mic1 == null || mic2 == null) {
            return false;
        }
        return TextUtils.equals(mic1.getTaskId(), mic2.getTaskId());
    }

    /**
     * When the mic time is newer, the flag picks how the other two times move. With true they only
     * move forward, so max(150, 200) keeps 200. With false they take the incoming values, even
     * lower ones.
     */
    private boolean checkAndUpdateMicQueueTime(long micQueueTime, long singerChangeTime, long duetChangeTime,
                                               boolean withClearDuetDeputyTime) {
        mMicQueueTimeLock.lock();
        try {
            boolean isServerMicNewly = mPreMicQueueTime < micQueueTime;
            if (isServerMicNewly) {
                mPreMicQueueTime = micQueueTime;
                if (withClearDuetDeputyTime) {
                    mPreSingerTime = Math.max(singerChangeTime, mPreSingerTime);
                    mPreDeputyTime = Math.max(duetChangeTime, mPreDeputyTime);
                } else {
                    mPreSingerTime = singerChangeTime;
                    mPreDeputyTime = duetChangeTime;
                }
            }
            return isServerMicNewly;
        } finally {
            mMicQueueTimeLock.unlock();
        }
    }

    /**
     * Puts back the values that processMicSequenceChangedMessage saved before its gates advanced
     * them.
     */
    private void restoreSingerAndDeputyTime(long singerChangeTime, long duetChangeTime) {
        mMicQueueTimeLock.lock();
        try {
            mPreSingerTime = singerChangeTime;
            mPreDeputyTime = duetChangeTime;
        } finally {
            mMicQueueTimeLock.unlock();
        }
    }

    private void setMicQueueTime(long micQueueTime, long singerChangeTime, long duetChangeTime) {
        mMicQueueTimeLock.lock();
        try {
            mPreMicQueueTime = micQueueTime;
            mPreSingerTime = singerChangeTime;
            mPreDeputyTime = duetChangeTime;
        } finally {
            mMicQueueTimeLock.unlock();
        }
    }

    /**
     * With data sync, the old head is passed to iOSSupportDataSync on the new head before the
     * subscriber is told. The subscriber is notified after every replacement, including one that
     * empties the list.
     */
    private void syncNewMicQueue(List<MicQueueUserEntity> newMicQueue, boolean withDataSync) {
        mMicQueueLock.lock();
        try {
            if (withDataSync) {
                MicQueueUserEntity oldFirst = null;
                if (mTopThreeMicQueue.size() > 0) {
                    oldFirst = mTopThreeMicQueue.get(0);
                }
                mTopThreeMicQueue.clear();
                if (newMicQueue != null && newMicQueue.size() > 0) {
                    MicQueueUserEntity newFirst = newMicQueue.get(0);
                    mTopThreeMicQueue.addAll(newMicQueue);
                    if (oldFirst != null && newFirst != null) {
                        newFirst.iOSSupportDataSync(oldFirst);
                    }
                }
            } else {
                mTopThreeMicQueue.clear();
                if (newMicQueue != null && newMicQueue.size() > 0) {
                    mTopThreeMicQueue.addAll(newMicQueue);
                }
            }
            notifyMicSequenceChanged();
        } finally {
            mMicQueueLock.unlock();
        }
    }

    /**
     * Must be called with mMicQueueLock held, since it walks the stored list. The second null
     * check reads the slot again, which unsubscribe or release may clear.
     */
    private void notifyMicSequenceChanged() {
        if (mMicQueueSubscriber != null) {
            ArrayList<MicQueueUserEntity> micQueue = new ArrayList<>();
            for (MicQueueUserEntity entity : mTopThreeMicQueue) {
                micQueue.add(entity);
            }
            if (mMicQueueSubscriber != null) {
                mMicQueueSubscriber.onMicSequenceChanged(micQueue);
            }
        }
    }

    /**
     * Posts message 0 to fire after 2000 ms unless taskId equals the last head task id; two nulls
     * count as equal. If no singer change makes the local user head before then, InnerHandler
     * reports onMicNetworkInstabilityCheckTimeout.
     */
    public void startOwnMicNetworkInstabilityTimeCountDown(String taskId) {
        if (!TextUtils.equals(mLastReceivedTaskId, taskId)) {
            getHandler().sendEmptyMessageDelayed(0, 2000L);
        }
    }



    /**
     * Double-checked creation on this object's monitor, so concurrent callers share one handler.
     */
    private Handler getHandler() {
        if (mHandler == null) {
            synchronized (this) {
                if (mHandler == null) {
                    mHandler = new InnerHandler(this);
                }
            }
        }
        return mHandler;
    }

    /**
     * Cancels pending messages but keeps the handler for later countdowns.
     */
    private void clearHandler() {
        if (mHandler != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Cancels pending messages and drops the handler, so the next getHandler call builds a new
     * one.
     */
    private void releaseHandler() {
        if (mHandler != null) {
            synchronized (this) {
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler = null;
                }
            }
        }
    }


    /**
     * Counts as unsubscribed once the slot holds some other subscriber. unsubscribe clears the
     * slot only while it still holds this one, so an old handle cannot remove a newer subscriber.
     */
    public class MicSequenceChangedSubscription implements Subscription {
        private MicSequenceChangedSubscriber mSubscriber;

        public MicSequenceChangedSubscription(MicSequenceChangedSubscriber subscriber) {
            mSubscriber = subscriber;
        }


        @Override
        public boolean isUnsubscribed() {
            return mMicQueueSubscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            if (mMicQueueSubscriber == mSubscriber) {
                mMicQueueSubscriber = null;
            }
            mSubscriber = null;
        }
    }


    /**
     * Also reports unsubscribed after its own unsubscribe, because mSubscriber is then null. Like
     * the mic-queue handle, it clears the slot only if this subscriber still occupies it.
     */
    class SingerChangedSubscription implements Subscription {
        private SingerChangedSubscriber mSubscriber;

        public SingerChangedSubscription(SingerChangedSubscriber subscriber) {
            mSubscriber = subscriber;
        }


        @Override
        public boolean isUnsubscribed() {
            return mSubscriber == null || mSubscriber != mSingerChangedSubscriber;
        }

        @Override
        public void unsubscribe() {
            if (!isUnsubscribed()) {
                mSingerChangedSubscriber = null;
            }
            mSubscriber = null;
        }
    }


    /**
     * Runs on the main looper and holds the manager through a weak reference, so a queued message
     * does not keep the manager reachable. Every message it receives is treated as the
     * network-instability timeout.
     */
    private static class InnerHandler extends Handler {
        private final WeakReference<MembersAndMicSequenceManager> mManagerRef;

        private
        InnerHandler(MembersAndMicSequenceManager manager) {
            super(Looper.getMainLooper());
            mManagerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            MembersAndMicSequenceManager manager = mManagerRef.get();
            if (manager != null) {
                if (manager.mSingerChangedSubscriber != null) {
                    manager.mSingerChangedSubscriber.onMicNetworkInstabilityCheckTimeout();
                }
            }
        }
    }
}
