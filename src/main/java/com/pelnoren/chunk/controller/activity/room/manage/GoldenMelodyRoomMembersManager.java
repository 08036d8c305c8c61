/*
 * Keeps the golden-melody room's member list and member count in step with room snapshots and with
 * enter, quit and kick messages, and pushes the changes to a single subscriber. Whole lists arrive
 * through init, refreshMembers and appendMembers. Single changes come through the process*Message
 * methods, which adjust the count under mLock and remove entries from the observable list. The
 * subscriber registered in subscribeMembers receives each list emission, with the owner stripped
 * when filterOwner is set, plus count changes and a mismatch signal when the loaded list falls
 * below the subscribed size while the room still has enough people. A separate snapshot is taken
 * on a play-mode switch and guarded by its own lock; it puts one chosen user first and is kept in
 * step with later departures.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;

import com.pelnoren.chunk.app.im.message.RoomEnterMessage;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.variational.VariationalSubscriber;
import com.pelnoren.chunk.controller.activity.groom.model.GoldenMelodyMembersObservervle;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MembersUserEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 金曲房间的成员的管理器，可按需从成员列表中过滤房主
 */
public class GoldenMelodyRoomMembersManager {

    /**
     * Matched against members by userId; it changes the emitted list only while filterOwner is
     * set.
     */
    private BaseUserEntity mOwner;//房主
    /**
     * Guards mMemberCount, mOwner, filterOwner and interceptMatchMemberRemove; subscriber
     * callbacks and forceNotify run while it is held.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * Room-wide count taken from the server or adjusted by messages; it can be larger than the
     * number of entries loaded into mMembers.
     */
    private int mMemberCount;
    private final GoldenMelodyMembersObservervle mMembers = new GoldenMelodyMembersObservervle();
    private GoldenMelodyGrabCampaignRoomMembersSubscriber mMembersSubscriber;
    /**
     * Page size passed to subscribeFixed, and also the threshold for the count-mismatch check
     * after a removal.
     */
    private int subscribeSize;
    private boolean filterOwner;
    /**
     * When true, quit messages whose play mode equals the visitor share mode are ignored entirely.
     */
    private boolean interceptMatchMemberRemove;

    /**
     * 组队模式切换时的成员快照，指定的用户置顶
     */
    private List<GoldenMelodyRoomMembersUserEntity> mMembersFromTeamFight;
    /**
     * Separate lock for mMembersFromTeamFight, so snapshot edits do not take mLock.
     */
    private final ReentrantLock mMembersFromTeamFightLock = new ReentrantLock();

    int getMemberCount() {
        mLock.lock();

        try {
            return mMemberCount;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Replaces the list with the room's members and takes the count from getMemberNum; the count
     * callback fires only when the value actually changes, and a null room is ignored.
     */
    void init(GoldenMelodyRoomEntity room) {
        if (room != null) {
            mLock.lock();

            try {
                List<GoldenMelodyRoomMembersUserEntity> members = room.getMembers();
                mMembers.refresh(members);

                int oldMemberCount = mMemberCount;
                int newMemberCount = room.getMemberNum();
                mMemberCount = newMemberCount;

                if (oldMemberCount != newMemberCount && mMembersSubscriber != null) {
                    mMembersSubscriber.onGoldenMelodyGrabCampaignRoomMembersCountChanged(newMemberCount);
                }
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * Clears the count, owner and filter flag and empties the list; no count callback is sent, and
     * the team-fight snapshot and subscriber are left as they are.
     */
    void reset() {
        mLock.lock();

        try {
            mMemberCount = 0;
            mOwner = null;
            filterOwner = false;
            mMembers.refresh(null);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * A change is detected in three cases: the owner is cleared, the userId differs, or update()
     * returns true for the same user. A notify is forced only when filterOwner is on, because
     * otherwise the owner has no effect on the emitted list.
     */
    void updateOwner(BaseUserEntity owner) {
        mLock.lock();

        boolean notify = false;//避免重复通知

        try {
            if (owner == null) {
                if (mOwner != null) {
                    mOwner = null;
                    notify = filterOwner;
                }
            } else {
                if (mOwner == null || mOwner.getUserId() != owner.getUserId()) {
                    mOwner =owner;
                    notify = filterOwner;
                } else {
                    if (mOwner != null && mOwner.update(owner)) {
                        notify = filterOwner;
                    }
                }
            }

            if (notify) {
                forceNotify();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Sets the filter flag and owner without forcing a list emission.
     */
    void initOwnerWithoutNotify(boolean filterOwner, BaseUserEntity owner) {
        mLock.lock();

        try {
            this.filterOwner = filterOwner;
            mOwner = owner;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 是否过滤房主
     */
    void setFilterOwner(boolean filterOwner) {
        mLock.lock();

        boolean notify = false;

        try {
            // Only turning the filter on with a known owner re-emits; turning it off forces
            // nothing, so the owner reappears on the next emission.
            if (this.filterOwner != filterOwner) {
                this.filterOwner = filterOwner;

                if (filterOwner && mOwner != null) {
                    notify = true;
                }
            }

            if (notify) {
                forceNotify();
            }
        } finally {
            mLock.unlock();
        }
    }

    void setFilterOwnerWithoutNotify(boolean filterOwner) {
        mLock.lock();

        try {
            if (this.filterOwner != filterOwner) {
                this.filterOwner = filterOwner;
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Passed straight to the observable list without taking mLock.
     */
    void setDescendingSort(boolean descendingSort) {
        mMembers.setSortMode(descendingSort);
    }

    void setInterceptMatchMemberRemove(boolean interceptMatchLeave) {
        mLock.lock();

        try {
            this.interceptMatchMemberRemove = interceptMatchLeave;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Same steps as init, but it takes the list and count directly; the count callback fires only
     * on a real change.
     */
    void refreshMembers(List<GoldenMelodyRoomMembersUserEntity> members, int memberNum) {
        mLock.lock();

        try {
            mMembers.refresh(members);

            int oldMemberCount = mMemberCount;
            mMemberCount = memberNum;

            if (oldMemberCount != memberNum && mMembersSubscriber != null) {
                mMembersSubscriber.onGoldenMelodyGrabCampaignRoomMembersCountChanged(memberNum);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Null or incomplete members are skipped, and mMemberCount is left unchanged.
     */
    void appendMember(GoldenMelodyRoomMembersUserEntity member) {
        mLock.lock();

        try {
            if (null != member &&member.assertSelfNonNull()) {
                mMembers.appendMember(member);
            }
        } finally {

            mLock.unlock();
        }
    }

    /**
     * Each valid entry is wrapped with its intoTime and zero grab-success times and highest score,
     * in the argument order used for enter messages, and then the count becomes memberNum. The
     * members list itself must be non-null.
     */
    void appendMembers(List<MembersUserEntity> members, int memberNum) {
        mLock.lock();
        try {
            GoldenMelodyRoomMembersUserEntity grabCampaignRoomMember;
            for (MembersUserEntity member : members) {
                if (member != null && member.assertSelfNonNull()) {
                    grabCampaignRoomMember = new GoldenMelodyRoomMembersUserEntity(member, member.getIntoTime(), 0, 0);
                    mMembers.appendMember(grabCampaignRoomMember);
                }
            }

            int oldMemberCount = mMemberCount;
            mMemberCount = memberNum;

            if (oldMemberCount != memberNum && mMembersSubscriber != null) {
                mMembersSubscriber.onGoldenMelodyGrabCampaignRoomMembersCountChanged(memberNum);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Stores the subscriber and size, immediately hands the subscriber a copy of the team-fight
     * snapshot (empty if none exists), then subscribes to a fixed-size view of mMembers. The
     * returned subscription wraps both handles.
     */
    Subscription subscribeMembers(GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber, int size) {
        mMembersSubscriber = subscriber;
        subscribeSize = size;

        mMembersFromTeamFightLock.lock();
        try {
            if (subscriber != null) {
                subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(
                        mMembersFromTeamFight == null
                        ? new ArrayList<GoldenMelodyRoomMembersUserEntity>()
                        : new ArrayList<>(mMembersFromTeamFight));
            }
        } finally {
            mMembersFromTeamFightLock.unlock();
        }
        return new GoldenMelodyGrabCampaignRoomMembersSubscription(mMembers.subscribeFixed(new VariationalSubscriber<GoldenMelodyRoomMembersUserEntity>() {
            @Override
            public void onNext(List<GoldenMelodyRoomMembersUserEntity> observerables) {
                // Owner and subscriber are read once into locals, so the filter and the callback
                // use the same values within one emission.
                BaseUserEntity owner = mOwner;

                // Removes only the first entry whose userId equals the owner's; for example,
                // [owner, A, B] becomes [A, B].
                if (filterOwner && owner != null) {
                    Iterator<GoldenMelodyRoomMembersUserEntity> iterator = observerables.iterator();

                    while (iterator.hasNext()) {
                        GoldenMelodyRoomMembersUserEntity temp = iterator.next();
                        if (temp != null && temp.getUserId() == owner.getUserId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }

                GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber = mMembersSubscriber;
                if (subscriber != null) {
                    subscriber.onGoldenMelodyGrabCampaignRoomMembersChanged(owner, observerables, mMemberCount);
                }
            }
        }, size), subscriber);
    }

    /**
     * 处理 进入房间消息
     *
     * @param message
     */
    void processRoomEnterMessage(RoomEnterMessage message) {
        RoomEnterMessage roomEnterMessage = message;
        mLock.lock();

        try {
            GoldenMelodyRoomMembersUserEntity
                    grabCampaignRoomMember = new GoldenMelodyRoomMembersUserEntity(
                    roomEnterMessage.getSender(), roomEnterMessage.getSendTime(), roomEnterMessage.getGrabSuccessTimes(), roomEnterMessage.getHighestScore());
            // The count is incremented and reported only when appendMember returns true; otherwise
            // neither the count nor the callback changes.
            if (mMembers.appendMember(grabCampaignRoomMember)) {// 添加到成员列表

                int memberNum = ++mMemberCount;

                GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber = mMembersSubscriber;

                if (subscriber != null) {
                    subscriber.onGoldenMelodyGrabCampaignRoomMembersCountChanged(memberNum);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    //处理 离开房间消息
    void processRoomQuitMessage(RoomQuitMessage message) {

        // Visitor-mode quits are dropped before any state changes while interceptMatchMemberRemove
        // is on.
        RoomQuitMessage msg = message;

        // 拦截匹配成员移除时，忽略观众模式的退出房间消息
        if (interceptMatchMemberRemove && TextUtils.equals(msg.getPlayMode(),
                RoomConfig.RoleEnum.VISITOR.grabRoomShareMode)) {
            return;
        }

        BaseUserEntity msgUser = msg.getSender();
        if (msgUser == null || !msgUser.assertSelfNonNull()) {
            return;
        }

        boolean contains = false;
        GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber = mMembersSubscriber;
        int memberCount;
        mLock.lock();
        try {
            // Decrements for every valid quit, even when the user is not in the loaded list, and
            // clamps at zero, so a count of 0 stays 0.
            memberCount = mMemberCount - 1;

            if (memberCount < 0) {
                memberCount = 0;
            }

            mMemberCount = memberCount;

            if (subscriber != null) {
                subscriber.onGoldenMelodyGrabCampaignRoomMembersCountChanged(memberCount);
            }
        } finally {
            mLock.unlock();
        }

        // Removal runs outside mLock; only a found member leads on to the mismatch check and the
        // snapshot update.
        if (mMembers.removeMember(msgUser.getUserId())) {
            contains = true;
        }

        if (contains) {
            int memSize = mMembers.getSize();
            // Example: with subscribeSize 20, a list that shrinks to 19 and a room count of 30, 19
            // < 20 and 30 ≥ 20, so the subscriber is told the loaded list is short.
            if (memSize < subscribeSize && memberCount >= subscribeSize && subscriber != null) {
                subscriber.onGoldenMelodyGrabCampaignRoomMembersCountMismatched();
            }

            boolean matchedTeamTableChanged = false;

            mMembersFromTeamFightLock.lock();
            try {
                // Drops null entries met before the departing user, and that user's entry, then
                // publishes a copy; nulls after the match stay because the loop stops there.
                if (mMembersFromTeamFight != null && mMembersFromTeamFight.size() > 0) {
                    Iterator<GoldenMelodyRoomMembersUserEntity> iterator = mMembersFromTeamFight.iterator();
                    while (iterator.hasNext()) {
                        GoldenMelodyRoomMembersUserEntity temp = iterator.next();
                        if (temp == null) {
                            iterator.remove();
                            matchedTeamTableChanged = true;
                            continue;
                        }
                        if (temp.getUserId() == msgUser.getUserId()) {
                            iterator.remove();
                            matchedTeamTableChanged = true;
                            break;
                        }
                    }
                    if (matchedTeamTableChanged && subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(new ArrayList<>(mMembersFromTeamFight));
                    }
                }
            } finally {
                mMembersFromTeamFightLock.unlock();
            }
        }
    }

    public void processRoomKickedMessage(RoomKickedMessage message) {
        RoomKickedMessage msg = message;

        BaseUserEntity msgUser = msg.getSender();

        if (msgUser == null || !msgUser.assertSelfNonNull()) {
            return;
        }

        GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber = mMembersSubscriber;
        // A relogin kick leaves the count unchanged; any other reason decrements it, clamped at
        // zero.
        if (msg.getKickedReason() != RoomKickedMessage.KickedReasonEnum.RELOGIN) {
            mLock.lock();
            try {
                mMemberCount--;
                if (mMemberCount < 0) {
                    mMemberCount = 0;
                }
                if (subscriber != null) {
                    subscriber.onGoldenMelodyGrabCampaignRoomMembersCountChanged(mMemberCount);
                }
            } finally {
                mLock.unlock();
            }
        }

        boolean contains = false;
        // Same removal, mismatch and snapshot handling as a quit, but here the mismatch check
        // reads mMemberCount directly, outside the lock.
        if (mMembers.removeMember(msgUser.getUserId())) {
            contains = true;
        }

        if (contains) {
            int memSize = mMembers.getSize();
            if (memSize < subscribeSize && mMemberCount >= subscribeSize && subscriber != null) {
                subscriber.onGoldenMelodyGrabCampaignRoomMembersCountMismatched();
            }

            boolean matchedTeamTableChanged = false;

            mMembersFromTeamFightLock.lock();
            try {
                if (mMembersFromTeamFight != null && mMembersFromTeamFight.size() > 0) {
                    Iterator<GoldenMelodyRoomMembersUserEntity> iterator = mMembersFromTeamFight.iterator();
                    while (iterator.hasNext()) {
                        GoldenMelodyRoomMembersUserEntity temp = iterator.next();
                        if (temp == null) {
                            iterator.remove();
                            matchedTeamTableChanged = true;
                            continue;
                        }
                        if (temp.getUserId() == msgUser.getUserId()) {
                            iterator.remove();
                            matchedTeamTableChanged = true;
                            break;
                        }
                    }
                    if (matchedTeamTableChanged && subscriber != null) {
                        subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(new ArrayList<>(mMembersFromTeamFight));
                    }
                }
            } finally {
                mMembersFromTeamFightLock.unlock();
            }
        }
    }

    /**
     * Delegates to the observable list; inside this class it is called while mLock is held.
     */
    public void forceNotify() {
        mMembers.forceNotify();
    }

    public void clearRoundScores() {
        mMembers.resetExtraData();
    }

    public void setInterceptNotify(boolean activityResumed, boolean needNotify) {
        mMembers.setInterceptNotify(activityResumed, needNotify);
    }

    /**
     * 切换到组队模式时，复制当前成员列表并将指定用户置顶
     */
    public void processPlayModeChanged(int targetPlayMode, int fromPlayMode,int targetUserId) {
        // A snapshot is taken only on the switch to mode 3 from mode 2 or 6. For example, the copy
        // [A, B, T, C] with target T becomes [T, A, B, C]; if no entry matches, the copy keeps its
        // order.
        if ((targetPlayMode == 3) &&
                (fromPlayMode == 2 || fromPlayMode == 6)) {
            mMembersFromTeamFightLock.lock();
            try {
                mMembersFromTeamFight = mMembers.getCopy();
                Iterator<GoldenMelodyRoomMembersUserEntity> iterator = mMembersFromTeamFight.iterator();
                GoldenMelodyRoomMembersUserEntity targetMember = null;
                while (iterator.hasNext()) {
                    GoldenMelodyRoomMembersUserEntity temp = iterator.next();
                    if (temp == null) {
                        iterator.remove();
                        continue;
                    }
                    if (temp.getUserId() == targetUserId) {
                        iterator.remove();
                        targetMember = temp;
                        break;
                    }
                }
                if (targetMember != null) {
                    mMembersFromTeamFight.add(0, targetMember);
                }

                GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber = mMembersSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(new ArrayList<>(mMembersFromTeamFight));
                }
            } finally {
                mMembersFromTeamFightLock.unlock();
            }
        }
    }

    /**
     * Callbacks run on whichever thread calls the manager; several of them are made while mLock or
     * the snapshot lock is held.
     */
    public interface GoldenMelodyGrabCampaignRoomMembersSubscriber {
        void onGoldenMelodyGrabCampaignRoomMembersCountChanged(int memberCount);
        void onGoldenMelodyGrabCampaignRoomMembersChanged(BaseUserEntity owner, List<GoldenMelodyRoomMembersUserEntity> snapshot, int memberCount);
        void onGoldenMelodyGrabCampaignRoomMembersCountMismatched();
        void onReceivedGoldenMelodyGrabCampaignRoomMembersFromTeamFightChanged(List<GoldenMelodyRoomMembersUserEntity> snapshot);
    }

    private class GoldenMelodyGrabCampaignRoomMembersSubscription implements Subscription {
        private final GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber;
        private final Subscription subscription;

        public GoldenMelodyGrabCampaignRoomMembersSubscription(Subscription subscription,
                                                               GoldenMelodyGrabCampaignRoomMembersSubscriber subscriber) {
            this.subscriber = subscriber;
            this.subscription = subscription;
        }

        @Override
        public boolean isUnsubscribed() {
            // Reports unsubscribed only when this subscriber is no longer the current one and the
            // inner list subscription is closed.
            return subscriber != mMembersSubscriber && subscription.isUnsubscribed();
        }

        @Override
        public void unsubscribe() {

            subscription.unsubscribe();

            // Clears the shared subscriber only if no later subscribeMembers call has replaced it.
            if (subscriber == mMembersSubscriber) {
                mMembersSubscriber = null;
            }
        }
    }
}
