/*
 * Holds a room's member list in the observable queue of `CustomVariationalObservable`. Members are
 * added through `next`, and removed or looked up by string user id or numeric user id under
 * `mObserveLock`. Both add and remove treat entries with the same numeric user id as the same
 * member. When an added entry matches an existing one, only the existing entry's into-time is
 * updated. `sort` orders members with the latest into-time first.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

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
     * The sign of the long difference is returned instead of casting it, because a cast to int can
     * lose the sign. For example, o1 at 100 and o2 at 200 gives 100 > 0, so 1, and o1 goes after
     * o2.
     */
    private final Comparator<MembersUserEntity> mNoneMicComparator = new Comparator<MembersUserEntity>() {
        @Override
        public int compare(MembersUserEntity o1, MembersUserEntity o2) {
            //最新的再前边，最早的在后边
            final long difference = o2.getIntoTime() - o1.getIntoTime();
            return difference == 0 ? 0 : (difference > 0) ? 1 : -1;
        }
    };

    public MembersObservable2() {

    }

    /**
     * Returns whatever `next` reports for this member.
     */
    public final boolean appendMember(MembersUserEntity bean) {
        return next(bean);
    }

    /**
     * A null member is ignored; removal goes by its string user id.
     */
    public final void removeMember(MembersUserEntity bean) {
        if (bean != null) {
            removeMember(bean.getUserIdString());
        }
    }

    /**
     * Removes only the first member whose string id matches and returns true if one was removed.
     * `notifyCompare` runs whenever the changed flag is set and notification isn't intercepted,
     * which can include changes that were not yet notified when nothing matched here. An empty or
     * null id returns false.
     */
    public final boolean removeMember(String userCode) {
        if (!TextUtils.isEmpty(userCode)) {
            synchronized (mObserveLock) {
                MembersUserEntity element;
                boolean flag = false;
                for (final Iterator<MembersUserEntity> iterator = mQueue.iterator(); iterator.hasNext(); ) {
                    element = iterator.next();
                    if (element != null && TextUtils.equals(element.getUserIdString(), userCode)) {
                        iterator.remove();
                        if (!flag) {
                            flag = true;
                        }
                        if (!mObserverChangedFlag) {
                            mObserverChangedFlag = true;
                        }
                        break;
                    }
                }
                if (mObserverChangedFlag && !mNotifyIntercept) {
                    notifyCompare();
                }

                return flag;
            }
        }
        return false;
    }

    /**
     * Same as the string version, keyed by numeric id; ids of zero or below return false without
     * scanning.
     */
    public final boolean removeMember(int userId) {
        if (userId > 0) {
            synchronized (mObserveLock) {
                MembersUserEntity element;
                boolean flag = false;
                for (final Iterator<MembersUserEntity> iterator = mQueue.iterator(); iterator.hasNext(); ) {
                    element = iterator.next();
                    if (element != null && element.getUserId() == userId) {
                        iterator.remove();
                        if (!flag) {
                            flag = true;
                        }
                        if (!mObserverChangedFlag) {
                            mObserverChangedFlag = true;
                        }
                        break;
                    }
                }
                if (mObserverChangedFlag && !mNotifyIntercept) {
                    notifyCompare();
                }

                return flag;
            }
        }
        return false;
    }

    /**
     * Linear scan under the lock; returns the first matching member, or null when none matches or
     * the id is empty.
     */
    public final MembersUserEntity queryMember(String userCode) {
        if (!TextUtils.isEmpty(userCode)) {
            synchronized (mObserveLock) {
                MembersUserEntity element = null;
                for (final MembersUserEntity entity : mQueue) {
                    if (entity != null && TextUtils.equals(entity.getUserIdString(), userCode)) {
                        element = entity;
                        break;
                    }
                }
                return element;
            }
        }
        return null;
    }

    /**
     * Numeric-id lookup; ids of zero or below return null without scanning.
     */
    public final MembersUserEntity queryMember(int userId) {
        if (userId > 0) {
            synchronized (mObserveLock) {
                MembersUserEntity element = null;
                for (final MembersUserEntity entity : mQueue) {
                    if (entity != null && entity.getUserId() == userId) {
                        element = entity;
                        break;
                    }
                }
                return element;
            }
        }
        return null;
    }

    @Override
    protected void sort(List<MembersUserEntity> source) {
        // Empty lists and single-member lists are already in order. `Collections.sort` is stable,
        // so members with equal into-times keep their order.
        if (CollectionUtils.isEmpty(source) || source.size() == 1) {
            return;
        }
        Collections.sort(source, mNoneMicComparator);
    }

    @Override
    protected boolean isSameOnRemove(MembersUserEntity entity1, MembersUserEntity entity2) {
        // Members match by numeric user id only, not by string id.
        return entity1 != null && entity2 != null && entity1.getUserId() == entity2.getUserId();
    }

    @Override
    protected boolean isSameOnAdd(MembersUserEntity entity1, MembersUserEntity entity2) {
        return entity1 != null && entity2 != null && entity1.getUserId() == entity2.getUserId();
    }

    /**
     * The existing entry is kept and takes the new into-time, so a re-entering member sorts to the
     * front; always returns true.
     */
    @Override
    protected boolean updateElementOnSameAdd(MembersUserEntity source, MembersUserEntity target) {
        source.setIntoTime(target.getIntoTime());
        return true;
    }
}
