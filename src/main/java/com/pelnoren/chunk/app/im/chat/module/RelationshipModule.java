/*
 * Caches the current user's friends, backed by a DAO table, along with in-memory sets of
 * blacklisted, shielded and do-not-disturb user ids. It also broadcasts every change to
 * subscribers through a main-looper handler. A single read-write lock guards the maps and the
 * per-user fields, so queries can come from any thread while updates run one at a time. init loads
 * a user's friends from the database, and startRelationshipSynchronize then pulls remote pages one
 * after another. Each page is merged into the cache and the table, and its cursors are persisted
 * so the next run resumes from them. Sync callbacks and list syncs compare their user id against
 * the current one, so results for a previous user are dropped; release wipes the state and stops
 * all notifications.
 */
package com.pelnoren.chunk.app.im.chat.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.database.chat.PrivateChatRelationshipDAO;
import com.pelnoren.chunk.app.im.enity.RelationshipSynchronizePage;
import com.pelnoren.chunk.app.im.module.RelationshipSynchronizeModule;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.ChatBaseUserEntity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An instance can be given to init again after release and still serves queries and updates.
 * However, release nulls the handler and only the constructor creates one, so a released instance
 * posts no further notifications.
 */
public class RelationshipModule {

    /**
     * 同步状态-未同步
     */
    public static final int RELATIONSHIP_SYNCHRONIZE_STATUS_NONE = 0;
    /**
     * 同步状态-同步中
     */
    public static final int RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCING = 1;
    /**
     * 同步状态-已同步
     */
    public static final int RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCED = 2;
    /**
     * 同步状态-同步失败
     */
    public static final int RELATIONSHIP_SYNCHRONIZE_STATUS_FAILED = 3;

    /**
     * Persists friend rows only: every friend added, updated or removed in the cache is mirrored
     * through it, while the blacklist, shield and disturb sets are never written here.
     */
    private final PrivateChatRelationshipDAO mDao;

    /**
     * Subscribers in registration order; the thread-safe queue lets subscribe and unsubscribe run
     * on any thread while the handler iterates it on the main thread.
     */
    private final LinkedBlockingQueue<RelationshipModuleSubscriber> mSubscribers;
    /**
     * Friend cache keyed by user id; it also holds the assistant entries merged during sync, so
     * they count as friends for every query.
     */
    private final SparseArray<ChatBaseUserEntity> mFriendsMap;
    /**
     * These three sets store only true flags and an absent id reads as false. They are filled by
     * the append calls or replaced wholesale by syncBlackList and syncShieldList.
     */
    private final SparseBooleanArray mBlacklistMap;
    private final SparseBooleanArray mShieldListMap;
    private final SparseBooleanArray mDisturbListMap;
    /**
     * Main-looper handler that fans change messages out to subscribers; release sets it to null,
     * so every poster copies it into a local and null-checks before sending.
     */
    private Handler mHandler;
    /**
     * One lock covers all four maps and the per-user fields written by init, release and page
     * processing; reads share it, writes are exclusive.
     */
    private final ReentrantReadWriteLock mFriendsMapLock;
    /**
     * Current user id, 0 after release; sync callbacks and the list-sync methods compare their
     * captured id with it to discard results that arrive after a user switch.
     */
    private int mUserId;
    /**
     * Persisted flag read in init. Once true, the status getter reports SYNCED, per-friend events
     * are sent during sync, and the finished and failed events are no longer posted.
     */
    private boolean hasRelationshipSynchronizeSucceedBefore;
    /**
     * Live status of this session's sync: NONE after init, then SYNCING, ending in SYNCED or
     * FAILED; only NONE and FAILED allow a new run to start.
     */
    private int mRelationshipSynchronizeStatus;
    /**
     * Records whether a page's assistants have been merged; init, release and a forced full sync
     * reset it, so assistants are merged once per session.
     */
    private boolean hasProcessAssistant;

    /**
     * Starts with empty maps and status NONE; nothing is loaded until init is called with a user
     * id.
     */
    public RelationshipModule(final PrivateChatRelationshipDAO dao) {
        mDao = dao;
        mSubscribers = new LinkedBlockingQueue<>();
        mFriendsMap = new SparseArray<>();
        mBlacklistMap = new SparseBooleanArray();
        mShieldListMap = new SparseBooleanArray();
        mDisturbListMap = new SparseBooleanArray();
        mHandler = new InnerHandler(this);
        mFriendsMapLock = new ReentrantReadWriteLock();
        mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_NONE;
    }

    /**
     * A null subscriber is not queued and gets a subscription that is already unsubscribed.
     * Registering the same subscriber twice queues it twice, so it receives each event twice and
     * one unsubscribe removes only one copy.
     */
    public Subscription subscribe(RelationshipModuleSubscriber subscriber) {
        if (subscriber != null) {
            mSubscribers.offer(subscriber);
        }
        return new RelationshipModuleSubscription(this, subscriber);
    }

    /**
     * Switches the cache to the given user under the write lock. The blacklist, shield and disturb
     * sets are not cleared here, only in release.
     */
    public void init(int userId) {
        lockMapWrite();
        try {
            mUserId = userId;
            // The persisted flag is loaded before any sync runs, so
            // getRelationshipSynchronizeStatus can already report SYNCED right after init.
            hasRelationshipSynchronizeSucceedBefore = HelperUtils.getHelperInstance().hasRelationshipSynchronizeSucceed();
            mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_NONE;
            hasProcessAssistant = false;
            mFriendsMap.clear();
            List<ChatBaseUserEntity> list;
            // The table is loaded only when this user's stored follow cursor is zero or more; a
            // negative cursor clears the friend table instead and leaves the map empty until a
            // sync fills it.
            if (HelperUtils.getHelperAppInstance().getUserRelationshipSynchronizedFollowTimeMillis(userId)
                    >= 0L) {
                list = mDao.queryFriends();
            } else {
                mDao.clearFriends();
                list = null;
            }
            if (!CollectionUtils.isEmpty(list)) {
                for (ChatBaseUserEntity item : list) {
                    if (item != null && item.isValid()) {
                        // The map keeps a copy while the message carries the DAO's own item, so
                        // subscribers never receive the cached instance from this path.
                        mFriendsMap.append(item.getUserId(), item.copy());
                        Handler handler = mHandler;
                        if (handler != null) {
                            // One FRIEND_ADDED message is queued per loaded friend; delivery
                            // happens later on the main looper, not inside this call.
                            handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FRIEND_ADDED, item));
                        }
                    }
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Subscribers are cleared first and outside the lock, so any message handled before the queue
     * is purged below reaches nobody.
     */
    public void release() {
        mSubscribers.clear();
        lockMapWrite();
        try {
            mBlacklistMap.clear();
            mShieldListMap.clear();
            mDisturbListMap.clear();
            mUserId = 0;
            hasRelationshipSynchronizeSucceedBefore = false;
            mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_NONE;
            hasProcessAssistant = false;
            mFriendsMap.clear();
            Handler handler = mHandler;
            mHandler = null;
            if (handler != null) {
                // Passing null drops every queued message of this handler, so events posted before
                // release are never delivered.
                handler.removeCallbacksAndMessages(null);
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Example: with the persisted flag true and a live status of FAILED (3) this returns SYNCED
     * (2); with the flag false it returns the live status as is.
     */
    public int getRelationshipSynchronizeStatus() {
        return hasRelationshipSynchronizeSucceedBefore ? RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCED : mRelationshipSynchronizeStatus;
    }

    /**
     * Runs only for the current user and a non-null context. For example, a status of FAILED (3)
     * lets a retry proceed, while SYNCING (1) or SYNCED (2) returns at once until init resets the
     * status to NONE.
     */
    public void startRelationshipSynchronize(final Context context, final int userId) {
        if (context != null && userId == mUserId) {
            int status = mRelationshipSynchronizeStatus;
            if (status != RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCING &&
                    status != RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCED) {
                mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCING;
                Handler handler = mHandler;
                if (handler != null) {
                    // STARTED goes out on every run, retries included, with the user id in arg1
                    // and regardless of the persisted flag.
                    handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_RELATIONSHIP_SYNCHRONIZE_STARTED, userId, 0));
                }
                // One sync module instance serves all pages; the callback hands itself back as
                // this to request the next page.
                final RelationshipSynchronizeModule synchronizeModule = new RelationshipSynchronizeModule();
                // The first request starts from the cursors persisted by earlier runs, so
                // synchronisation carries on where the last stored page ended.
                synchronizeModule.startSynchronize(context, HelperUtils.getHelperAppInstance()
                                .getUserRelationshipSynchronizedFollowTimeMillis(userId),
                        HelperUtils.getHelperAppInstance().getUserRelationshipSynchronizedUnfollowTimeMillis(userId),
                        new RelationshipSynchronizeModule.RelationshipSynchronizeModuleCallback() {
                            @Override
                            public void onSynchronizeSucceed(boolean hasNext, long nextFollowTimeMillis, long nextUnFollowTimeMillis,
                                                             RelationshipSynchronizePage page) {
                                // A page is applied only while the callback's hasNext flag is true
                                // and the user is unchanged; otherwise this call has no effect.
                                if (hasNext && mUserId == userId) {
                                    processRelationshipSynchronizePage(userId, page);
                                    // The page decides whether more follow; the next request
                                    // starts from this page's max follow and unfollow times, which
                                    // processRelationshipSynchronizePage has just persisted.
                                    if (page.hasNext()) {
                                        mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCING;
                                        synchronizeModule.startSynchronize(context, page.getMaxFollowTime(),
                                                page.getMaxUnFollowTime(), this);
                                    } else {
                                        // The old flag is captured before it is set, so FINISHED
                                        // is posted only the first time a sync ever completes;
                                        // later completions finish silently.
                                        boolean hasSynchronizedBefore = hasRelationshipSynchronizeSucceedBefore;
                                        hasRelationshipSynchronizeSucceedBefore = true;
                                        // Persisting the success means the next init loads the
                                        // flag as true.
                                        HelperUtils.getHelperInstance().setRelationshipSynchronizeSucceed();
                                        mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_SYNCED;
                                        if (!hasSynchronizedBefore) {
                                            Handler handler = mHandler;
                                            if (handler != null) {
                                                handler.sendMessage(Message.obtain(handler,
                                                        InnerHandler.MSG_RELATIONSHIP_SYNCHRONIZE_FINISHED, userId, 0));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onSynchronizeFailed(long nextFollowTimeMillis, long nextUnFollowTimeMillis, int errorCode,
                                                            String errorMessage) {
                                // A failure that belongs to a previous user is ignored, because
                                // the state now belongs to someone else.
                                if (mUserId != userId) {
                                    return;
                                }
                                // Setting FAILED reopens the gate in startRelationshipSynchronize
                                // so the caller can retry; pages already applied keep their
                                // persisted cursors.
                                mRelationshipSynchronizeStatus = RELATIONSHIP_SYNCHRONIZE_STATUS_FAILED;
                                // Subscribers hear of the failure only if no sync has ever
                                // succeeded; otherwise the status getter keeps reporting SYNCED.
                                if (!hasRelationshipSynchronizeSucceedBefore) {
                                    Handler handler = mHandler;
                                    if (handler != null) {
                                        handler.sendMessage(Message.obtain(handler,
                                                InnerHandler.MSG_RELATIONSHIP_SYNCHRONIZE_FAILED, userId, 0));
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * True for any cached entry, including assistant entries merged during sync.
     */
    public boolean queryIsFriend(int userId) {
        lockMapRead();
        try {
            return mFriendsMap.get(userId) != null;
        } finally {
            unlockMapRead();
        }
    }

    /**
     * Returns the instance held in the map, not a copy, or null when absent.
     */
    public ChatBaseUserEntity queryFriend(int userId) {
        lockMapRead();
        try {
            return mFriendsMap.get(userId);
        } finally {
            unlockMapRead();
        }
    }

    /**
     * An absent id reads false; the set is empty after release until appends or syncBlackList fill
     * it.
     */
    public boolean queryIsInBlacklist(int userId) {
        lockMapRead();
        try {
            return mBlacklistMap.get(userId, false);
        } finally {
            unlockMapRead();
        }
    }

    public boolean queryIsInDisturbList(int userId) {
        lockMapRead();
        try {
            return mDisturbListMap.get(userId, false);
        } finally {
            unlockMapRead();
        }
    }

    public boolean queryIsInShieldList(int userId) {
        lockMapRead();
        try {
            return mShieldListMap.get(userId, false);
        } finally {
            unlockMapRead();
        }
    }

    /**
     * For an already cached user, the DAO is written only when update() reports a change, and no
     * event is sent. A new user is put into the map before the insert and stays there even if the
     * insert fails. In that case false is returned and no FRIEND_ADDED is posted. The stored
     * object is the argument itself.
     */
    public boolean appendFriend(final ChatBaseUserEntity userEntity) {
        if (userEntity == null) {
            return false;
        }
        boolean success = false;
        int userId = userEntity.getUserId();
        lockMapWrite();
        try {
            ChatBaseUserEntity chatBaseUserEntity = mFriendsMap.get(userId);
            if (chatBaseUserEntity != null) {
                if (chatBaseUserEntity.update(userEntity)) {
                    success = mDao.updateFriend(userEntity);
                }
            } else {
                mFriendsMap.append(userId, userEntity);
                success = mDao.insertFriend(userEntity);
                if (success) {
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FRIEND_ADDED, userEntity));
                    }
                }
            }
        } finally {
            unlockMapWrite();
        }
        return success;
    }

    /**
     * Returns the cached entity, or null when the id is not a friend; only an actual removal
     * touches the DAO and notifies.
     */
    public ChatBaseUserEntity removeFriend(int userId) {
        lockMapWrite();
        try {
            ChatBaseUserEntity removed = mFriendsMap.get(userId);
            if (removed != null) {
                mFriendsMap.delete(userId);
                mDao.deleteFriend(userId);
                Handler handler = mHandler;
                if (handler != null) {
                    // The int is boxed to an Integer and sent as obj, which the handler's
                    // instanceof Integer check requires.
                    handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FRIEND_REMOVED, userId));
                }
            }
            return removed;
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Adding an id that is already present does nothing and sends no event.
     */
    public void appendShieldList(int userId) {
        lockMapWrite();
        try {
            if (!mShieldListMap.get(userId)) {
                mShieldListMap.append(userId, true);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_SHIELD_ADDED, userId));
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Follows the same rule as appendShieldList: a duplicate id is ignored without an event.
     */
    public void appendDisturbList(int userId) {
        lockMapWrite();
        try {
            if (!mDisturbListMap.get(userId)) {
                mDisturbListMap.append(userId, true);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_DISTURB_ADDED, userId));
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Friendship is dropped first, under its own lock acquisition, so the two steps are not
     * atomic. Subscribers get FRIEND_REMOVED, if the user was a friend, before BLACKLIST_ADDED.
     * The id is blacklisted even when it was not a friend.
     */
    public void appendBlackList(int userId) {
        removeFriend(userId);
        lockMapWrite();
        try {
            if (!mBlacklistMap.get(userId)) {
                mBlacklistMap.append(userId, true);
                Handler handler = mHandler;
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_BLACKLIST_ADDED, userId));
                }
            }
        } finally {
            unlockMapWrite();
        }
    }


    /**
     * Drops the friendship and posts BLACKLIST_BE_ADDED but leaves mBlacklistMap untouched, so
     * queryIsInBlacklist answers as before.
     */
    public void beappendBlackList(int userId) {
        removeFriend(userId);

        Handler handler = mHandler;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_BLACKLIST_BE_ADDED, userId));
        }

    }

    /**
     * Deletes and notifies even when the id was absent, unlike the append methods, which skip
     * duplicates.
     */
    public void removeShieldList(int userId) {
        lockMapWrite();
        try {
            mShieldListMap.delete(userId);
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_SHIELD_REMOVED, userId));
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Same rule as removeShieldList: the event is posted whether or not the id was in the set.
     */
    public void removeDisturbList(int userId) {
        lockMapWrite();
        try {
            mDisturbListMap.delete(userId);
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_DISTURB_REMOVED, userId));
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Same rule again: BLACKLIST_REMOVED is posted even for an id that was never blacklisted.
     */
    public void removeBlackList(int userId) {
        lockMapWrite();
        try {
            mBlacklistMap.delete(userId);
            Handler handler = mHandler;
            if (handler != null) {
                handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_BLACKLIST_REMOVED, userId));
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Replaces the blacklist with the given ids, and a null or empty array simply clears it; no
     * events are posted. The user is checked once before locking for a cheap exit and again
     * inside, because init or release may change mUserId in between.
     */
    public void syncBlackList(int userId, int[] userIds) {
        if (userId != mUserId) {
            return;
        }
        lockMapWrite();
        try {
            if (userId != mUserId) {
                return;
            }
            mBlacklistMap.clear();
            if (userIds != null && userIds.length > 0) {
                for (int id : userIds) {
                    mBlacklistMap.append(id, true);
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Each array replaces its own set independently. For example, a null shield array clears the
     * shield set even when the disturb array has ids; no events are posted.
     */
    public void syncShieldList(int userId, int[] shieldUserIds, int[] disturbUserIds) {
        if (userId != mUserId) {
            return;
        }
        lockMapWrite();
        try {
            if (userId != mUserId) {
                return;
            }
            mShieldListMap.clear();
            if (shieldUserIds != null && shieldUserIds.length > 0) {
                for (int id : shieldUserIds) {
                    mShieldListMap.append(id, true);
                }
            }
            mDisturbListMap.clear();
            if (disturbUserIds != null && disturbUserIds.length > 0) {
                for (int id : disturbUserIds) {
                    mDisturbListMap.append(id, true);
                }
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * Reads the DAO directly, bypassing the cache and the lock, so the result reflects what has
     * been persisted.
     */
    public List<BaseUserEntity> queryFriendsForInvite(int excludeUserId) {
        return mDao.queryFriendsForInvite(excludeUserId);
    }

    /**
     * Also reads the table rather than the map, so it returns fresh DAO objects and not the cached
     * instances.
     */
    public List<ChatBaseUserEntity> queryFriendsForAll() {
        return mDao.queryFriends();
    }

    /**
     * Applies one sync page under the write lock; the user is re-checked because a page can arrive
     * after a user switch. If any check fails, nothing is written, not even the cursors.
     */
    private void processRelationshipSynchronizePage(int userId, RelationshipSynchronizePage page) {
        lockMapWrite();
        try {
            if (mUserId == userId && page != null && page.assertSelfNonNull()) {
                List<ChatBaseUserEntity> friends = page.getFriends();
                // A forced page wipes both the cache and the table and rebuilds them from the
                // page's friends. No per-friend events are posted, and the page's unfollow list is
                // not read in this branch.
                if (page.isForceSyncAll()) {
                    mFriendsMap.clear();
                    mDao.clearFriends();
                    // The reset makes this page's assistants merge again after the wipe.
                    hasProcessAssistant = false;
                    for (ChatBaseUserEntity item : friends) {
                        if (item != null && item.isValid()) {
                            // As in init, the cache gets a copy and the DAO the page's item;
                            // invalid items are skipped.
                            mFriendsMap.append(item.getUserId(), item.copy());
                            mDao.insertFriend(item);
                        }
                    }
                } else {
                    if (friends != null && friends.size() > 0) {
                        for (ChatBaseUserEntity item : friends) {
                            // In an incremental page, known friends are merged through update()
                            // and written only when it reports a change; new friends are stored as
                            // the page's own object.
                            ChatBaseUserEntity chatBaseUserEntity = mFriendsMap.get(item.getUserId());
                            if (chatBaseUserEntity != null) {
                                if (chatBaseUserEntity.update(item)) {
                                    mDao.updateFriend(item);
                                }
                            } else {
                                mFriendsMap.append(item.getUserId(), item);
                                mDao.insertFriend(item);
                                // Per-friend events are sent only after an earlier success, so the
                                // first full sync adds friends silently and subscribers learn of
                                // it through FINISHED instead.
                                if (hasRelationshipSynchronizeSucceedBefore) {
                                    Handler handler = mHandler;
                                    if (handler != null) {
                                        handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FRIEND_ADDED, item));
                                    }
                                }
                            }
                        }
                    }
                    // Unfollowed ids that are not cached are ignored; cached ones leave both the
                    // map and the table.
                    int[] unFollow = page.getUnfollow();
                    if (unFollow != null && unFollow.length > 0) {
                        for (int id : unFollow) {
                            ChatBaseUserEntity chatBaseUserEntity = mFriendsMap.get(id);
                            if (chatBaseUserEntity != null) {
                                mFriendsMap.delete(id);
                                mDao.deleteFriend(id);
                                if (hasRelationshipSynchronizeSucceedBefore) {
                                    Handler handler = mHandler;
                                    if (handler != null) {
                                        // the handler expects the removed user's id
                                        handler.sendMessage(Message.obtain(handler,
                                                InnerHandler.MSG_FRIEND_REMOVED, id));
                                    }
                                }
                            }
                        }
                    }
                }
                // Only the first processed page of a session merges assistants. Each one replaces
                // its map entry unconditionally and is inserted or updated in the DAO without an
                // update() comparison. For example, an assistant who is already a friend gets the
                // page's object in the map, an updateFriend call and no event.
                if (!hasProcessAssistant) {
                    ChatBaseUserEntity[] assistants = page.getAssistants();
                    if (assistants != null && assistants.length > 0) {
                        for (ChatBaseUserEntity item : assistants) {
                            if (item != null) {
                                ChatBaseUserEntity chatBaseUserEntity = mFriendsMap.get(item.getUserId());
                                mFriendsMap.append(item.getUserId(), item);
                                if (chatBaseUserEntity == null) {
                                    mDao.insertFriend(item);
                                    if (hasRelationshipSynchronizeSucceedBefore) {
                                        Handler handler = mHandler;
                                        if (handler != null) {
                                            handler.sendMessage(Message.obtain(handler, InnerHandler.MSG_FRIEND_ADDED, item));
                                        }
                                    }
                                } else {
                                    mDao.updateFriend(item);
                                }
                            }
                        }
                    }
                    hasProcessAssistant = true;
                }
                // Cursors are written after the page is applied and while the lock is still held;
                // the next page request and init's zero-or-more check both use them.
                HelperUtils.getHelperAppInstance().updateUserRelationshipSynchronizedFollowTimeMillis(
                        userId, page.getMaxFollowTime());
                HelperUtils.getHelperAppInstance().updateUserRelationshipSynchronizedUnfollowTimeMillis(
                        userId, page.getMaxUnFollowTime());
            }
        } finally {
            unlockMapWrite();
        }
    }

    /**
     * These helpers wrap the shared lock. A read lock cannot be upgraded, so calling a write
     * method while holding the read lock on the same thread would block forever.
     */
    private void lockMapRead() {
        mFriendsMapLock.readLock().lock();
    }

    private void unlockMapRead() {
        mFriendsMapLock.readLock().unlock();
    }

    private void lockMapWrite() {
        mFriendsMapLock.writeLock().lock();
    }

    private void unlockMapWrite() {
        mFriendsMapLock.writeLock().unlock();
    }

    /**
     * Callbacks run on the main thread, in subscription order; the sync callbacks receive the user
     * id the run was started for.
     */
    public static interface RelationshipModuleSubscriber {

        void onFriendAdded(ChatBaseUserEntity entity);

        void onFriendRemoved(int userId);

        void onBlacklistAdded(int userId);

        void onShieldListAdded(int userId);

        void onDisturbListAdded(int userId);

        void onBlacklistRemoved(int userId);

        void onShieldListRemoved(int userId);

        void onDisturbListRemoved(int userId);

        void onBlacklistBeAdded(int userId);

        void onRelationshipSynchronizeFinished(int userId);

        void onRelationshipSynchronizeFailed(int userId);

        void onRelationshipSynchronizeStarted(int userId);
    }

    /**
     * Handle returned by subscribe. It holds the module weakly so an outstanding subscription does
     * not keep it reachable; if the module is gone, unsubscribe only marks itself.
     */
    private static class RelationshipModuleSubscription implements Subscription {

        private final WeakReference<RelationshipModule> mModuleReference;
        private final RelationshipModuleSubscriber mSubscriber;
        private boolean isUnsubscribed;

        private RelationshipModuleSubscription(RelationshipModule module, RelationshipModuleSubscriber subscriber) {
            mSubscriber = subscriber;
            // A null subscriber starts out unsubscribed with an empty reference, so unsubscribe
            // has nothing to remove.
            isUnsubscribed = mSubscriber == null;
            if (isUnsubscribed) {
                mModuleReference = new WeakReference<>(null);
            } else {
                mModuleReference = new WeakReference<>(module);
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return isUnsubscribed;
        }

        @Override
        public void unsubscribe() {
            // A second call is a no-op; the first removes one queued copy of the subscriber.
            if (!isUnsubscribed()) {
                RelationshipModule module = mModuleReference.get();
                if (module != null) {
                    module.mSubscribers.remove(mSubscriber);
                }
                isUnsubscribed = true;
            }
        }
    }

    /**
     * Bound to the main looper and holding the module weakly, so queued messages do not keep it
     * alive; messages for a collected module are dropped.
     */
    private static class InnerHandler extends Handler {

        /**
         * These codes define the payloads. Friend-added messages carry the entity in obj, removal
         * and list events carry a boxed user id in obj, and the three sync events carry the user
         * id in arg1.
         */
        private static final int MSG_FRIEND_ADDED = 1;
        private static final int MSG_FRIEND_REMOVED = 2;
        private static final int MSG_BLACKLIST_ADDED = 3;
        private static final int MSG_SHIELD_ADDED = 4;
        private static final int MSG_DISTURB_ADDED = 5;
        private static final int MSG_BLACKLIST_REMOVED = 6;
        private static final int MSG_SHIELD_REMOVED = 7;
        private static final int MSG_DISTURB_REMOVED = 8;
        private static final int MSG_BLACKLIST_BE_ADDED = 9;
        private static final int MSG_RELATIONSHIP_SYNCHRONIZE_STARTED = 10;
        private static final int MSG_RELATIONSHIP_SYNCHRONIZE_FAILED = 11;
        private static final int MSG_RELATIONSHIP_SYNCHRONIZE_FINISHED = 12;

        private final WeakReference<RelationshipModule> mModuleReference;

        private InnerHandler(RelationshipModule module) {
            super(Looper.getMainLooper());
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            RelationshipModule module = mModuleReference.get();
            if (module != null) {
                // Each case walks the live queue. Its iterator is weakly consistent, so a
                // subscriber may unsubscribe during a callback without a
                // ConcurrentModificationException, and one added mid-iteration may or may not get
                // that event.
                switch (msg.what) {
                    case MSG_FRIEND_ADDED:
                        // A message whose obj has the wrong type is dropped silently, and no
                        // subscriber is called.
                        if (msg.obj instanceof ChatBaseUserEntity) {
                            ChatBaseUserEntity entity = (ChatBaseUserEntity) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onFriendAdded(entity);
                            }
                        }
                        break;
                    case MSG_FRIEND_REMOVED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onFriendRemoved(userId);
                            }
                        }
                        break;
                    case MSG_BLACKLIST_ADDED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onBlacklistAdded(userId);
                            }
                        }
                        break;
                    case MSG_SHIELD_ADDED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onShieldListAdded(userId);
                            }
                        }
                        break;
                    case MSG_DISTURB_ADDED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onDisturbListAdded(userId);
                            }
                        }
                        break;
                    case MSG_BLACKLIST_REMOVED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onBlacklistRemoved(userId);
                            }
                        }
                        break;
                    case MSG_SHIELD_REMOVED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onShieldListRemoved(userId);
                            }
                        }
                        break;
                    case MSG_DISTURB_REMOVED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onDisturbListRemoved(userId);
                            }
                        }
                        break;
                    case MSG_BLACKLIST_BE_ADDED:
                        if (msg.obj instanceof Integer) {
                            int userId = (Integer) msg.obj;
                            Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                RelationshipModuleSubscriber subscriber = iterator.next();
                                if (subscriber == null) {
                                    iterator.remove();
                                    continue;
                                }
                                subscriber.onBlacklistBeAdded(userId);
                            }
                        }
                        break;
                    // The sync cases read the user id from arg1 rather than obj, matching how
                    // those events are posted.
                    case MSG_RELATIONSHIP_SYNCHRONIZE_STARTED: {
                        Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            RelationshipModuleSubscriber subscriber = iterator.next();
                            if (subscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            subscriber.onRelationshipSynchronizeStarted(msg.arg1);
                        }
                    }
                    break;
                    case MSG_RELATIONSHIP_SYNCHRONIZE_FAILED: {
                        Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            RelationshipModuleSubscriber subscriber = iterator.next();
                            if (subscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            subscriber.onRelationshipSynchronizeFailed(msg.arg1);
                        }
                    }
                    break;
                    case MSG_RELATIONSHIP_SYNCHRONIZE_FINISHED: {
                        Iterator<RelationshipModuleSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            RelationshipModuleSubscriber subscriber = iterator.next();
                            if (subscriber == null) {
                                iterator.remove();
                                continue;
                            }
                            subscriber.onRelationshipSynchronizeFinished(msg.arg1);
                        }
                    }
                    break;
                }
            }
        }
    }
}
