/*
 * Keeps an in-memory member cache per group (group id mapped to members keyed by user id) in step
 * with a DAO-backed table. Both are filled by paged server synchronization and by single-member
 * edits, and subscribers hear of changes on the main thread. init sets the active user and clears
 * every family's sync state; startFamilyUserSynchronize or initFamilyMembers then move a family
 * from NONE through SYNCING to SYNCED or FAILED. The member mutators act only once a family is
 * SYNCED. Cache writes and the DAO calls beside them run under the write lock of one read-write
 * lock, and cache copies take its read lock. Notifications become messages on a main-looper
 * handler; release clears subscribers, cache and handler, after which later notifications are
 * dropped.
 */
package com.pelnoren.chunk.app.im.chat.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.database.chat.GroupUserDAO;
import com.pelnoren.chunk.app.im.enity.FamilyUserSynchronizePage;
import com.pelnoren.chunk.app.im.module.FamilyUserSynchronizeModule;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.family.FamilyEntity;
import com.pelnoren.chunk.model.family.GroupUserEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FamilyUserModule {

    /**
     * Per-family synchronization states stored in mFamilyUserSynchronizeStatus; a family with no
     * entry reads as NONE.
     */
    public static final int FAMILY_USER_SYNCHRONIZE_STATUS_NONE = 0;
    public static final int FAMILY_USER_SYNCHRONIZE_STATUS_SYNCING = 1;
    public static final int FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED = 2;
    public static final int FAMILY_USER_SYNCHRONIZE_STATUS_FAILED = 3;

    /**
     * Active user set by init and reset to 0 by release; sync results for any other user id are
     * ignored.
     */
    private int mUserId;
    private final GroupUserDAO mDao;
    /**
     * Subscribers notified by InnerHandler; a concurrent queue lets subscribe, unsubscribe and the
     * main-thread iteration run on different threads.
     */
    private final LinkedBlockingQueue<FamilyUserModuleSubscriber> mSubscribers;
    /**
     * Only groups loaded by initFamilyMembers or rebuilt by a full sync have an entry; edits to
     * other groups go to the DAO alone.
     */
    private final HashMap<String, SparseArray<GroupUserEntity>> mFamilyUserMap;
    /**
     * Set to null by release; every user copies it into a local first, so a concurrent release
     * cannot null it between the check and the call.
     */
    private Handler mHandler;
    private final ReentrantReadWriteLock mFamilyMapLock;
    /**
     * Keyed by family id, while the cache and DAO are keyed by group id.
     */
    private final SparseIntArray mFamilyUserSynchronizeStatus;

    public FamilyUserModule(GroupUserDAO dao) {
        mDao = dao;
        mSubscribers = new LinkedBlockingQueue<>();
        mFamilyUserMap = new HashMap<>();
        mHandler = new InnerHandler(this);
        mFamilyMapLock = new ReentrantReadWriteLock();
        mFamilyUserSynchronizeStatus = new SparseIntArray();
    }

    /**
     * A null subscriber is not queued, but it still gets a handle, which reports itself as already
     * unsubscribed.
     */
    public Subscription subscribe(FamilyUserModuleSubscriber subscriber) {
        if (subscriber != null) {
            mSubscribers.offer(subscriber);
        }
        return new FamilyUserModuleSubscription(this, subscriber);
    }

    /**
     * Switching user forgets every family's sync state, so the next initFamilyMembers starts a new
     * sync; cached members are kept.
     */
    public void init(int userId) {
        lockMapWrite();
        try {
            mUserId = userId;
            mFamilyUserSynchronizeStatus.clear();
        } finally {
            unlockMapWrite();
        }
    }

    public void release() {
        // Subscribers are cleared first, so no message still in flight can reach them; removing
        // queued messages then drops updates already posted.
        mSubscribers.clear();
        lockMapWrite();
        try {
            mUserId = 0;
            mFamilyUserSynchronizeStatus.clear();
            mFamilyUserMap.clear();
            Handler handler = mHandler;
            mHandler = null;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Marks the family SYNCING, tells subscribers a sync started, then pulls pages starting from
     * the join and remove times stored for this family and user. Each applied page with more to
     * come asks for the next one from that page's max times. The loop ends on the last page with
     * SYNCED and a members update, or on a failure with FAILED and an error update.
     */
    public void startFamilyUserSynchronize(
            final Context context, final int userId, final FamilyEntity family,
            final IFamilyUserModuleListener mIFamilyUserModuleListener) {
        // Calls made for a user other than the one set by init are ignored, e.g. after a user
        // switch.
        if (context == null || userId != mUserId) {
            return;
        }
        int status = mFamilyUserSynchronizeStatus.get(family.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_NONE);
        // Blocks a second concurrent sync and a repeat after success; NONE and FAILED fall
        // through, so a failed family can be retried.
        if (status == FAMILY_USER_SYNCHRONIZE_STATUS_SYNCING || status == FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED) {
            return; // 当前正在同步或者已经同步成功
        }
        mFamilyUserSynchronizeStatus.put(family.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_SYNCING);
        Handler handler = mHandler; // 在方法回调时可能已经释放了Module，此处必须赋值一个局部变量，避免后续调用时出现空指针
        if (handler != null) {
            // arg1 carries the user id handed to onFamilyUserSynchronizeStarted.
            handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FAMILY_USER_SYNCHRONIZE_STARTED, userId, 0));
        }
        final FamilyUserSynchronizeModule module = new FamilyUserSynchronizeModule();
        module.startSynchronize(
                context, family,
                HelperUtils.getHelperAppInstance().getSynchronizedJoinTimeMillis(family, userId),
                HelperUtils.getHelperAppInstance().getSynchronizedRemoveTimeMillis(family, userId),
                new FamilyUserSynchronizeModule.FamilyUserSynchronizeModuleCallback() {
                    @Override
                    public void onSynchronizeSucceed(
                            boolean isForceSyncAll, long joinTime, long removeTime, FamilyUserSynchronizePage page) {
                        // A page is applied only if the sync is a full sync, the listener still
                        // reports the family as current and the user is unchanged; otherwise the
                        // callback returns and the status is left as it was.
                        if (isForceSyncAll && mIFamilyUserModuleListener.hasCurrentlyFamily(family) && mUserId == userId) {
                            // The user id is checked again under the write lock there, since
                            // release or init may run between this check and the write.
                            processFamilyUserSynchronizePage(userId, family, page);
                            if (page.isHasNext()) {
                                mFamilyUserSynchronizeStatus.put(family.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_SYNCING);

                                // Passing this reuses the same callback, so pages are fetched one
                                // after another until a page reports no next page.
                                module.startSynchronize(
                                        context, family,
                                        page.getMaxJoinTime(),
                                        page.getMaxRemoveTime(),
                                        this);
                            } else {
                                mFamilyUserSynchronizeStatus.put(family.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED);
                                // The list sent to subscribers is read when the message is built,
                                // after all pages are stored.
                                notifyFamilyMembersUpdated(family.getGroupId(), false);
                            }
                        }
                    }

                    @Override
                    public void onSynchronizeFailed(long joinTime, long removeTime, int errorCode, String error) {
                        // FAILED lets initFamilyMembers or a later call start the sync again.
                        mFamilyUserSynchronizeStatus.put(family.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_FAILED);
                        notifyFamilyMembersUpdated(family.getGroupId(), true);
                    }
                });
    }

    /**
     * 加入成员进群
     *
     * @return true表示数据库操作成功，false表示数据库操作失败
     */
    public boolean appendGroupUser(int familyId, String groupId, GroupUserEntity entity) {
        if (entity == null || groupId == null) {
            return false;
        }
        // Edits are refused until the family is SYNCED; NONE, SYNCING and FAILED all return false.
        int status = mFamilyUserSynchronizeStatus.get(familyId, FAMILY_USER_SYNCHRONIZE_STATUS_NONE);
        if (status != FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED) {
            return false;
        }
        boolean insert = false;
        int userId = entity.getUserId();
        lockMapWrite();
        try {
            SparseArray<GroupUserEntity> members = mFamilyUserMap.get(groupId);
            // If the group is cached, an existing member is merged or a new one added; if not,
            // only the DAO row is written, and initFamilyMembers later loads it from there.
            if (members != null) {
                GroupUserEntity origin = members.get(userId);
                if (origin != null) {
                    // update reports whether anything changed; an unchanged member skips the
                    // write, so the method returns false for a user who is already present.
                    if (origin.update(entity)) {
                        insert = mDao.updateGroupUser(groupId, entity);
                    }
                } else {
                    // The cache gains the entry even if the insert that follows fails.
                    members.append(userId, entity);
                    insert = mDao.insertGroupUser(groupId, entity);
                    // Only a new member changes the count, so only this branch posts a members
                    // update.
                    if (insert) { // 总数发生变化
                        notifyFamilyMembersUpdated(groupId, false);
                    }
                }
            } else {
                insert = mDao.insertGroupUser(groupId, entity);
            }
        } finally {
            unlockMapWrite();
        }
        return insert;
    }

    /**
     * 更新成员信息
     */
    public void updateGroupUser(int familyId, String groupId, GroupUserEntity entity) {
        if (entity == null || groupId == null) {
            return;
        }
        int status = mFamilyUserSynchronizeStatus.get(familyId, FAMILY_USER_SYNCHRONIZE_STATUS_NONE);
        if (status != FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED) {
            return;
        }
        int userId = entity.getUserId();
        lockMapWrite();
        try {
            // The row is written whenever the family is SYNCED, even if the group is not cached or
            // nothing changed.
            mDao.updateGroupUser(groupId, entity);
            SparseArray<GroupUserEntity> members = mFamilyUserMap.get(groupId);
            if (members != null) {
                GroupUserEntity origin = members.get(userId);
                // Subscribers hear of it only when a cached member actually changed.
                if (origin != null && origin.update(entity)) {
                    notifyFamilyMemberInformationUpdated(groupId, entity);
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * 更新群成员信息列表
     */
    public void updateGroupUserList(FamilyEntity entity, ArrayList<GroupUserEntity> users) {
        if (users == null || entity == null) {
            return;
        }
        if (mFamilyUserSynchronizeStatus.get(entity.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_NONE) != FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED) {
            return;
        }
        String groupId = entity.getGroupId();

        lockMapWrite();
        try {
            SparseArray<GroupUserEntity> members = mFamilyUserMap.get(groupId);
            // Uncached groups are skipped entirely: unlike the single-member methods, nothing is
            // written to the DAO.
            if (members != null) {
                for (int i = 0; i < users.size(); i++) {
                    GroupUserEntity user = users.get(i);
                    if (user != null) {
                        GroupUserEntity origin = members.get(user.getUserId());
                        if (origin != null) {
                            if (origin.update(user)) {
                                // The merged cached entity is written, not the incoming one.
                                mDao.updateGroupUser(groupId, origin);
                                notifyFamilyMemberInformationUpdated(groupId, origin);
                            }
                        } else {
                            // A user not yet cached is added and inserted, and is reported as an
                            // information update rather than a members update.
                            members.append(user.getUserId(), user);
                            mDao.insertGroupUser(groupId, user);
                            notifyFamilyMemberInformationUpdated(groupId, user);
                        }
                    }
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * 将成员移除出群
     *
     * @return 移除成功后的成员实体，null表示移除失败
     */
    public GroupUserEntity removeGroupUser(int familyId, String groupId, int userId) {
        if (groupId == null) {
            return null;
        }
        int status = mFamilyUserSynchronizeStatus.get(familyId, FAMILY_USER_SYNCHRONIZE_STATUS_NONE);
        if (status != FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED) {
            return null;
        }
        GroupUserEntity origin = null;
        lockMapWrite();
        try {
            // The row is deleted before the cache is checked. When the group or user was not
            // cached, the method returns null although the row is gone.
            mDao.deleteGroupUser(groupId, userId);
            SparseArray<GroupUserEntity> members = mFamilyUserMap.get(groupId);
            if (members != null) {
                origin = members.get(userId);
                if (origin != null) {
                    members.delete(userId);
                    // The posted list is read after this write lock is released or, off the main
                    // thread, under a read lock the writer can also take.
                    notifyFamilyMembersUpdated(groupId, false);
                }
            }
        } finally {
            unlockMapWrite();
        }
        return origin;
    }

    /**
     * 初始化家族成员列表
     */
    public void initFamilyMembers(Context context, FamilyEntity family, IFamilyUserModuleListener familyUserModuleListener) {
        if (family == null) {
            return;
        }
        // FAILED retries when a context is given, else posts an error update; NONE starts a sync;
        // SYNCING returns and leaves the running sync to post its own update; only SYNCED reaches
        // the cache load.
        int status = mFamilyUserSynchronizeStatus.get(family.getFamilyId(), FAMILY_USER_SYNCHRONIZE_STATUS_NONE);
        if (status == FAMILY_USER_SYNCHRONIZE_STATUS_FAILED) {
            if (context != null) {
                // Passes the module's own user id, so the user check in startFamilyUserSynchronize
                // compares against the same field.
                startFamilyUserSynchronize(context, mUserId, family, familyUserModuleListener);
            } else {
                notifyFamilyMembersUpdated(family.getGroupId(), true);
            }
            return;
        } else if (status == FAMILY_USER_SYNCHRONIZE_STATUS_NONE) {
            if (context != null) {
                startFamilyUserSynchronize(context, mUserId, family, familyUserModuleListener);
            }
            return;
        } else if (status != FAMILY_USER_SYNCHRONIZE_STATUS_SYNCED) {
            return;
        }
        // 当家族成员列表被释放后，则从数据库中重新加载到内存
        lockMapWrite();
        try {
            SparseArray<GroupUserEntity> members = mFamilyUserMap.get(family.getGroupId());
            // An empty cached array is treated as not loaded and is refilled from the DAO.
            if (members == null || members.size() == 0) {
                // 创建一个新的内存缓存区域
                SparseArray<GroupUserEntity> newMembers = new SparseArray<>();
                List<GroupUserEntity> list = mDao.queryGroupUser(family.getGroupId());
                // If the DAO returns null, no entry is created; the update that follows reads the
                // DAO again through queryInitialedFamilyMembers.
                if (list != null) {
                    for (GroupUserEntity entity : list) {
                        newMembers.put(entity.getUserId(), entity);
                    }
                    mFamilyUserMap.put(family.getGroupId(), newMembers);
                }
                notifyFamilyMembersUpdated(family.getGroupId(), false);
            } else {
                notifyFamilyMembersUpdated(family.getGroupId(), false);
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * 将家族成员列表从内存中释放
     */
    public void destroyFamilyMembers(String groupId) {
        // Only the memory copy is dropped; DAO rows and sync state stay, so initFamilyMembers
        // rebuilds the cache from the DAO.
        lockMapWrite();
        try {
            mFamilyUserMap.remove(groupId);
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * 查询初始化群成员
     */
    public ArrayList<GroupUserEntity> queryInitialedFamilyMembers(String groupId) {
        // The result is never null: a fresh list holding either a copy of the cached members in
        // ascending user-id order or, when nothing is cached, the DAO rows.
        ArrayList<GroupUserEntity> users = new ArrayList<GroupUserEntity>();
        // A read lock lets several readers copy at once, and a thread already holding the write
        // lock may take it as well.
        lockMapRead();
        try {
            SparseArray<GroupUserEntity> members;
            if (mFamilyUserMap != null) {
                members = mFamilyUserMap.get(groupId);
                if (members != null) {
                    int size = members.size();
                    users = new ArrayList<GroupUserEntity>(size);
                    for (int i = 0; i < size; i++) {
                        users.add(members.valueAt(i));
                    }
                }
            }
            // Falls back to the DAO when the group was never loaded, was dropped by
            // destroyFamilyMembers or has an empty array.
            if (users.size() == 0) {
                List<GroupUserEntity> memberList = mDao
                        .queryGroupUser(groupId);
                if (memberList != null && memberList.size() != 0) {
                    users.addAll(memberList);
                }
            }
        } finally {
            unlockMapRead();
        }
        return users;
    }

    /**
     * 处理家族成员同步分页数据，写入内存缓存与数据库。
     */
    private void processFamilyUserSynchronizePage(int userId, FamilyEntity family, FamilyUserSynchronizePage page) {
        lockMapWrite();
        try {
            // A release or user switch after the page was requested makes it stale, so it is
            // dropped without moving the stored sync times.
            if (mUserId != userId || page == null || !page.assertSelfNonNull()) {
                return;
            }
            List<GroupUserEntity> joinMembers = page.getJoinMembers();
            // A full sync replaces both the cached array and the table with the page's joined
            // members, skipping null or invalid entries.
            if (page.isForceSyncAll()) {
                // 全量更新
                SparseArray<GroupUserEntity> members = dropAndCreateFamilyMembers(family.getGroupId());
                mDao.clearGroupUser(family.getGroupId());
                for (GroupUserEntity entity : joinMembers) {
                    if (entity != null && entity.isValid()) {
                        members.append(entity.getUserId(), entity);
                        mDao.insertGroupUser(family.getGroupId(), entity);
                    }
                }
            } else {
                // members is null when the group is not cached, and then only the DAO is changed.
                SparseArray<GroupUserEntity> members = mFamilyUserMap.get(family.getGroupId());
                // 首先，将家族成员加入
                if (joinMembers != null && joinMembers.size() > 0) {
                    for (GroupUserEntity entity : joinMembers) {
                        if (members != null) {
                            GroupUserEntity origin = members.get(entity.getUserId());
                            if (origin != null) {
                                if (origin.update(entity)) {
                                    mDao.updateGroupUser(family.getGroupId(), entity);
                                }
                            } else {
                                members.append(entity.getUserId(), entity);
                                mDao.insertGroupUser(family.getGroupId(), entity);
                            }
                        } else {
                            mDao.insertGroupUser(family.getGroupId(), entity);
                        }
                    }
                }
                // 然后，移除家族成员
                ArrayList<Integer> removeMembers = page.getRemoveMembers();
                if (removeMembers != null && removeMembers.size() > 0) {
                    for (Integer m : removeMembers) {
                        if (members != null) {
                            // With a cache present, the row is deleted only for a cached user;
                            // with no cache, the DAO delete runs for every id.
                            GroupUserEntity user = members.get(m);
                            if (user != null) {
                                members.delete(m);
                                mDao.deleteGroupUser(family.getGroupId(), m);
                            }
                        } else {
                            mDao.deleteGroupUser(family.getGroupId(), m);
                        }
                    }
                }
            }
            // These stored times become the start point of the next startFamilyUserSynchronize for
            // this family and user.
            HelperUtils.getHelperAppInstance().updateSynchronizedJoinTimeMillis(family, userId ,page.getMaxJoinTime());
            HelperUtils.getHelperAppInstance().updateSynchronizedRemoveTimeMillis(family, userId, page.getMaxRemoveTime());
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Replaces the group's cache entry with a new empty array and returns it for the caller to
     * fill; it is called only under the write lock, which is the map's only guard.
     */
    private SparseArray<GroupUserEntity> dropAndCreateFamilyMembers(String groupId) {
        mFamilyUserMap.remove(groupId);
        SparseArray<GroupUserEntity> members = new SparseArray<>();
        mFamilyUserMap.put(groupId, members);
        return members;
    }

    /**
     * 通知家族成员发生变化
     */
    private void notifyFamilyMembersUpdated(String groupId, boolean isErrorResponse) {
        Handler handler = mHandler; // Module可能已经被释放，此处必须赋值一个局部变量，避免Runnable执行时出现空指针
        // While a members-updated message is queued, later ones are dropped, so bursts of changes
        // collapse into one callback; the check ignores the group id, so a pending update for one
        // group also skips one for another.
        if (handler != null && !handler.hasMessages(InnerHandler.MSG_FAMILY_MEMBERS_UPDATED)) {
            if (isErrorResponse) {
                // Payload is {flag, groupId, users}; flag 1 marks an error and carries no list.
                handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FAMILY_MEMBERS_UPDATED, new Object[]{1, groupId, null})); // 请求发生错误
            } else if (Looper.myLooper() == Looper.getMainLooper()) {
                // On the main thread the list is built in a background task, since
                // queryInitialedFamilyMembers takes the read lock and may query the DAO; the
                // message is still handled on the main looper.
                new Task(0, (task, integer, data) ->
                        handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FAMILY_MEMBERS_UPDATED,
                                new Object[]{0, groupId, queryInitialedFamilyMembers(groupId)}))).postToBackground();
            } else {
                // Off the main thread the list is built here; a caller that holds the write lock
                // can take the read lock of the same ReentrantReadWriteLock.
                handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FAMILY_MEMBERS_UPDATED,
                        new Object[]{0, groupId, queryInitialedFamilyMembers(groupId)}));
            }
        }
    }

    /**
     * Posts one changed member to subscribers; unlike members updates these are not coalesced, so
     * each call yields one callback.
     */
    private void notifyFamilyMemberInformationUpdated(String groupId, GroupUserEntity entity) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FAMILY_MEMBER_INFORMATION_UPDATED, new Object[]{groupId, entity}));
        }
    }

    private void lockMapRead() {
        mFamilyMapLock.readLock().lock();
    }

    private void unlockMapRead() {
        mFamilyMapLock.readLock().unlock();
    }

    private void lockMapWrite() {
        mFamilyMapLock.writeLock().lock();
    }

    private void unlockMapWrite() {
        mFamilyMapLock.writeLock().unlock();
    }

    /**
     * Runs every subscriber callback on the main thread. It holds the module weakly, so a queued
     * message does not keep the module alive and is ignored once the module is collected.
     */
    private static class InnerHandler extends Handler {

        private static final int MSG_FAMILY_USER_SYNCHRONIZE_STARTED = 1;
        private static final int MSG_FAMILY_MEMBERS_UPDATED = 2;
        private static final int MSG_FAMILY_MEMBER_INFORMATION_UPDATED = 3;

        private final WeakReference<FamilyUserModule> mModuleReference;

        private InnerHandler(FamilyUserModule module) {
            super(Looper.getMainLooper());
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            FamilyUserModule module = mModuleReference.get();
            if (module != null) {
                switch (msg.what) {
                    case MSG_FAMILY_USER_SYNCHRONIZE_STARTED:
                        // The queue's iterator tolerates concurrent unsubscribe; removed entries
                        // simply stop being visited.
                        Iterator<FamilyUserModuleSubscriber> filterIterator = module.mSubscribers.iterator();
                        while (filterIterator.hasNext()) {
                            FamilyUserModuleSubscriber subscriber = filterIterator.next();
                            if (subscriber != null) {
                                subscriber.onFamilyUserSynchronizeStarted(msg.arg1);
                            } else {
                                filterIterator.remove();
                            }
                        }
                        break;
                    case MSG_FAMILY_MEMBERS_UPDATED: {
                        Object[] params = (Object[]) msg.obj;
                        // Accepts only the three-element payload from notifyFamilyMembersUpdated,
                        // where [0] is 1 for an error and 0 for success.
                        if (params.length == 3 && params[0] instanceof Integer && params[1] instanceof String) {
                            boolean isErrorResponse = (Integer) params[0] == 1;
                            String groupId = (String) params[1];
                            ArrayList<GroupUserEntity> users = null;
                            if (params[2] != null) {
                                try {
                                    // A payload that is not an ArrayList is caught and leaves
                                    // users null; element types are not checked.
                                    users = (ArrayList<GroupUserEntity>) params[2];
                                } catch (Exception e) {
                                }
                            }
                            // A success message without a list reaches no subscriber.
                            if (isErrorResponse || users != null) {
                                filterIterator = module.mSubscribers.iterator();
                                while (filterIterator.hasNext()) {
                                    FamilyUserModuleSubscriber subscriber = filterIterator.next();
                                    if (subscriber != null) {
                                        subscriber.onFamilyMembersUpdated(groupId, users, isErrorResponse);
                                    } else {
                                        filterIterator.remove();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case MSG_FAMILY_MEMBER_INFORMATION_UPDATED:
                        if (msg.obj instanceof Object[]) {
                            Object[] params = (Object[]) msg.obj;
                            // Expects the {groupId, entity} pair from
                            // notifyFamilyMemberInformationUpdated.
                            if (params.length == 2 && params[0] instanceof String && params[1] instanceof GroupUserEntity) {
                                String groupId = (String) params[0];
                                GroupUserEntity entity = (GroupUserEntity) params[1];
                                filterIterator = module.mSubscribers.iterator();
                                while (filterIterator.hasNext()) {
                                    FamilyUserModuleSubscriber subscriber = filterIterator.next();
                                    if (subscriber != null) {
                                        subscriber.onFamilyMemberInformationUpdated(groupId, entity);
                                    } else {
                                        filterIterator.remove();
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Handle returned by subscribe; it removes its subscriber from the module's queue once, and
     * holds the module weakly so the handle does not keep it alive.
     */
    private static class FamilyUserModuleSubscription implements Subscription {

        private final FamilyUserModuleSubscriber mSubscriber;

        private boolean isUnsubscribed;

        private final WeakReference<FamilyUserModule> mModuleReference;

        private FamilyUserModuleSubscription(FamilyUserModule module, FamilyUserModuleSubscriber subscriber) {
            mSubscriber = subscriber;
            // A null subscriber yields a handle that starts unsubscribed and refers to no module.
            if (subscriber == null) {
                isUnsubscribed = true;
                mModuleReference = new WeakReference<>(null);
            } else {
                isUnsubscribed = false;
                mModuleReference = new WeakReference<>(module);
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return isUnsubscribed;
        }

        @Override
        public void unsubscribe() {
            // Later calls do nothing; if the module was already collected, only the flag is set.
            if (!isUnsubscribed()) {
                FamilyUserModule module = mModuleReference.get();
                if (module != null) {
                    module.mSubscribers.remove(mSubscriber);
                }
                isUnsubscribed = true;
            }
        }
    }

    /**
     * Callbacks arrive on the main thread via InnerHandler; onFamilyMembersUpdated gets a null
     * list when isErrorResponse is true.
     */
    public interface FamilyUserModuleSubscriber {

        void onFamilyUserSynchronizeStarted(int userId);

        void onFamilyMembersUpdated(String groupId, ArrayList<GroupUserEntity> users, boolean isErrorResponse);

        void onFamilyMemberInformationUpdated(String groupId, GroupUserEntity entity);
    }

    /**
     * Asked on each successful page whether the family is still current; false stops pages from
     * being applied.
     */
    public interface IFamilyUserModuleListener{
        boolean hasCurrentlyFamily(FamilyEntity family);
    }
}
