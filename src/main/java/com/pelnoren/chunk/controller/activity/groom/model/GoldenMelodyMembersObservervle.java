/*
 * Keeps the room's member list in the base observable's queue and sorts it with one of two
 * comparators, chosen by a mode flag. Adds go through the base `next`, which uses the numeric user
 * id to spot duplicates and merges them with the entity's `update`. Removal and lookup work by
 * string or numeric id under the shared `mObserveLock`. Removal sets `mObserverChangedFlag` and
 * calls `notifyCompare` unless `mNotifyIntercept` is set. `resetExtraData` clears each entry in
 * place without notifying.
 */
package com.pelnoren.chunk.controller.activity.groom.model;

import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.memory.variational.CustomVariationalObservable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyRoomMembersUserEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GoldenMelodyMembersObservervle extends CustomVariationalObservable<GoldenMelodyRoomMembersUserEntity> {
    /**
     * Puts more grab passes first, then higher score, then later `intoTime`. For example, with A
     * at 3 passes and B at 5, compare(A, B) computes 5 - 3 = 2 and returns 1, so B sorts ahead of
     * A. Each difference is reduced to its sign, and the long time difference can't be returned as
     * an int anyway.
     */
    private final Comparator<GoldenMelodyRoomMembersUserEntity> mDescendingSequenceComparator = new Comparator<GoldenMelodyRoomMembersUserEntity>() {
        @Override
        public int compare(GoldenMelodyRoomMembersUserEntity o1, GoldenMelodyRoomMembersUserEntity o2) {
            int minorTemp = o2.getGrabPassedTimes() - o1.getGrabPassedTimes();
            if (minorTemp != 0) {
                return minorTemp > 0 ? 1 : -1;
            }
            minorTemp = o2.getHighestScore() - o1.getHighestScore();
            if (minorTemp != 0) {
                return minorTemp > 0 ? 1 : -1;
            }
            long temp = o2.getIntoTime() - o1.getIntoTime();
            if (temp == 0) {
                return 0;
            }
            return temp > 0 ? 1 : -1;
        }
    };

    /**
     * Orders only by `intoTime`, earliest first: if o1 joined later, o2 - o1 is negative and the
     * comparator returns 1, placing o1 after o2.
     */
    private final Comparator<GoldenMelodyRoomMembersUserEntity> mAscendingSequenceComparator = new Comparator<GoldenMelodyRoomMembersUserEntity>() {
        @Override
        public int compare(GoldenMelodyRoomMembersUserEntity o1, GoldenMelodyRoomMembersUserEntity o2) {
            long temp = o2.getIntoTime() - o1.getIntoTime();
            if (temp == 0) {
                return 0;
            }
            return temp < 0 ? 1 : -1;
        }
    };

    private boolean isDescendingSequence = true ;

    /**
     * `forceNotify` runs only when the mode actually changes, so repeating the same value triggers
     * nothing.
     */
    public final void setSortMode(boolean isDescendingSequence) {
        if (this.isDescendingSequence != isDescendingSequence) {
            this.isDescendingSequence = isDescendingSequence;
            forceNotify();
        }
    }

    /**
     * Calls `clear` on every non-null entry under the lock but sets no change flag and sends no
     * notification.
     */
    public final void resetExtraData() {
        synchronized (mObserveLock) {
            for (GoldenMelodyRoomMembersUserEntity data : mQueue) {
                if (data == null) {
                    continue;
                }
                data.clear();
            }
        }
    }

    public final boolean appendMember(GoldenMelodyRoomMembersUserEntity member) {
        return super.next(member);
    }

    public final boolean appendMember(List<GoldenMelodyRoomMembersUserEntity> memberList) {
        return super.next(memberList);
    }

    /**
     * Delegates to the id overload and discards its result; a null member is ignored.
     */
    public final void removeMember(GoldenMelodyRoomMembersUserEntity needRemoveMember) {
        if (needRemoveMember != null) {
            removeMember(needRemoveMember.getUserId());
        }
    }

    /**
     * Matches on `getUserIdString` and removes only the first match. An empty id returns false
     * without taking the lock.
     */
    public final boolean removeMember(String userId) {
        boolean removed = false;
        if (!TextUtils.isEmpty(userId)) {
            synchronized (mObserveLock) {
                Iterator<GoldenMelodyRoomMembersUserEntity> iterator = mQueue.iterator();
                GoldenMelodyRoomMembersUserEntity temp;
                while (iterator.hasNext()) {
                    temp = iterator.next();
                    if (temp == null) {
                        continue;
                    }
                    if (TextUtils.equals(temp.getUserIdString(), userId)) {
                        iterator.remove();

                        mObserverChangedFlag = true;
                        removed = true;
                        break;
                    }
                }
                // Notification is decided by the shared change flag rather than by `removed`, and
                // it is skipped while notifications are intercepted.
                if (mObserverChangedFlag && !mNotifyIntercept) {
                    notifyCompare();
                }
            }
        }
        return removed;
    }

    /**
     * Ids of zero or less are rejected up front and return false.
     */
    public final boolean removeMember(int userId) {
        boolean removed = false;
        if (userId > 0) {
            synchronized (mObserveLock) {
                Iterator<GoldenMelodyRoomMembersUserEntity> iterator = mQueue.iterator();
                GoldenMelodyRoomMembersUserEntity temp;
                while (iterator.hasNext()) {
                    temp = iterator.next();
                    if (temp == null) {
                        continue;
                    }
                    if (temp.getUserId() == userId) {
                        iterator.remove();

                        mObserverChangedFlag = true;
                        removed = true;
                        break;
                    }
                }
                if (mObserverChangedFlag && !mNotifyIntercept) {
                    notifyCompare();
                }
            }
        }
        return removed;
    }

    /**
     * Returns the entry held in the queue itself, so changes to it affect the observed list
     * directly. Returns null for an empty id or when nothing matches.
     */
    public final GoldenMelodyRoomMembersUserEntity queryMember(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            synchronized (mObserveLock) {
                for (GoldenMelodyRoomMembersUserEntity temp : mQueue) {
                    if (temp == null) {
                        continue;
                    }
                    if (TextUtils.equals(temp.getUserIdString(), userId)) {
                        return temp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup by numeric id; ids of zero or less return null.
     */
    public final GoldenMelodyRoomMembersUserEntity queryMember(int userId) {
        if (userId > 0) {
            synchronized (mObserveLock) {
                for (GoldenMelodyRoomMembersUserEntity temp : mQueue) {
                    if (temp == null) {
                        continue;
                    }
                    if (temp.getUserId() == userId) {
                        return temp;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void sort(List<GoldenMelodyRoomMembersUserEntity> list) {
        // Lists of size 0 or 1 are already ordered, so sorting is skipped.
        if (CollectionUtils.isEmpty(list) || list.size() == 1) {
            return;
        }
        Collections.sort(list, isDescendingSequence ?mDescendingSequenceComparator : mAscendingSequenceComparator);
    }

    @Override
    protected boolean isSameOnRemove(GoldenMelodyRoomMembersUserEntity data, GoldenMelodyRoomMembersUserEntity needRemoveData) {
        // Identity is the numeric user id; a null on either side never counts as the same.
        return (data != null && needRemoveData != null && data.getUserId() == needRemoveData.getUserId());
    }

    @Override
    protected boolean isSameOnAdd(GoldenMelodyRoomMembersUserEntity data, GoldenMelodyRoomMembersUserEntity needRemoveData) {
        return (data != null && needRemoveData != null && data.getUserId() == needRemoveData.getUserId());
    }

    @Override
    protected boolean updateElementOnSameAdd(GoldenMelodyRoomMembersUserEntity data, GoldenMelodyRoomMembersUserEntity needAddData) {
        // Merges the incoming data into the existing entry and passes back `update`'s result.
        return data.update(needAddData);
    }
}
