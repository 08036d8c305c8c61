/*
 * Keeps the room's members as an observable queue ordered newest arrival first, with lookup and
 * removal by string or numeric user id. Additions go through the base next(), and the hooks at the
 * end define a duplicate as the same numeric user id, which only refreshes the entry time. Every
 * scan of mQueue here runs under mObserveLock. A removal sets the shared mObserverChangedFlag and
 * then calls notifyCompare.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelnoren.chunk.app.tools.memory.variational.CustomVariationalObservable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.MembersUserEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MembersObservable2 extends CustomVariationalObservable<MembersUserEntity> {
    /**
     * For example, entries with intoTime 5 and 9 sort as 9, then 5.
     */
    private final Comparator<MembersUserEntity> mNoneMicComparator = new Comparator<MembersUserEntity>() {
        @Override
        public int compare(MembersUserEntity lhs, MembersUserEntity rhs) {
            // Newest entry time first; equal entry times compare as 0.
            return rhs.getIntoTime() < lhs.getIntoTime() ? -1 : (rhs.getIntoTime() == lhs.getIntoTime() ? 0 : 1);
        }
    };

    /**
     * Returns whatever the base next() returns. What counts as an already present member is
     * decided by the hooks below.
     */
    public final boolean appendMember(MembersUserEntity membersUserEntity) {
        return super.next(membersUserEntity);
    }

    /**
     * A null entity is ignored. Otherwise removal goes by its string id, and the result is
     * dropped.
     */
    public final void removeMember(MembersUserEntity entity) {
        if (entity != null) {
            removeMember(entity.getUserIdString());
        }
    }

    /**
     * Removes only the first entry whose string id matches. A null or empty id returns false
     * without taking the lock. Iterator.remove lets the queue change during the scan.
     */
    public final boolean removeMember(String userIdStr) {
        boolean isRemoved = false;
        if (!TextUtils.isEmpty(userIdStr)) {
            synchronized (mObserveLock) {
                MembersUserEntity element = null;
                for (Iterator<MembersUserEntity> iterator = mQueue.iterator();iterator.hasNext();) {
                    element = iterator.next();
                    if (element != null && TextUtils.equals(element.getUserIdString(), userIdStr)) {
                        iterator.remove();
                        isRemoved = true;
                        mObserverChangedFlag = true;
                        break;
                    }
                }
                // The flag may already be set by an earlier change, so notifyCompare can run here
                // even when this call removed nothing.
                if (mObserverChangedFlag) {
                    notifyCompare();
                }
            }
        }
        return isRemoved;
    }

    /**
     * Numeric form of the removal above. Ids of zero or below return false without scanning.
     */
    public final boolean removeMember(int userId) {
        boolean isRemoved = false;
        if (userId > 0) {
            synchronized (mObserveLock) {
                MembersUserEntity element = null;
                for (Iterator<MembersUserEntity> iterator = mQueue.iterator();iterator.hasNext();) {
                    element = iterator.next();
                    if (element != null && element.getUserId() == userId) {
                        iterator.remove();
                        isRemoved = true;
                        mObserverChangedFlag = true;
                        break;
                    }
                }
                if (mObserverChangedFlag) {
                    notifyCompare();
                }
            }
        }
        return isRemoved;
    }

    /**
     * Returns the first entry with a matching string id, or null when the id is empty or not
     * present. The lock keeps the scan from overlapping the removals above.
     */
    public final MembersUserEntity queryMember(String userIdStr) {
        MembersUserEntity result = null;
        if (!TextUtils.isEmpty(userIdStr)) {
            synchronized (mObserveLock) {
                MembersUserEntity element = null;
                for (Iterator<MembersUserEntity> iterator = mQueue.iterator();iterator.hasNext();) {
                    element = iterator.next();
                    if (element != null && TextUtils.equals(element.getUserIdString(), userIdStr)) {
                        result = element;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Numeric form of the lookup. Ids of zero or below return null.
     */
    public final MembersUserEntity queryMember(int userId) {
        MembersUserEntity result = null;
        if (userId > 0) {
            synchronized (mObserveLock) {
                MembersUserEntity element = null;
                for (Iterator<MembersUserEntity> iterator = mQueue.iterator();iterator.hasNext();) {
                    element = iterator.next();
                    if (element != null && element.getUserId() == userId) {
                        result = element;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sorts in place with the newest-first comparator, and skips an empty queue.
     */
    @Override
    protected void sort(List<MembersUserEntity> queue) {
        if (!CollectionUtils.isEmpty(queue)) {
            Collections.sort(queue, mNoneMicComparator);
        }
    }

    /**
     * Removal and addition both treat two entries as the same member when their numeric user ids
     * are equal, whatever their other fields hold.
     */
    @Override
    protected boolean isSameOnRemove(@NonNull MembersUserEntity dst, @NonNull MembersUserEntity src) {
        return dst != null && src != null && dst.getUserId() == src.getUserId();
    }

    @Override
    protected boolean isSameOnAdd(@NonNull MembersUserEntity dst, @NonNull MembersUserEntity src) {
        return dst != null && src != null && dst.getUserId() == src.getUserId();
    }

    /**
     * On a repeated add, only the entry time is copied over, so the next sort moves the member by
     * that time. The method always returns true.
     */
    @Override
    protected boolean updateElementOnSameAdd(@NonNull MembersUserEntity dst, @NonNull MembersUserEntity src) {
        dst.setIntoTime(src.getIntoTime());
        return true;
    }
}
