/*
 * Keeps the private, AI and group chat message stores up to date as messages are received, sent,
 * synced, updated and deleted, and tells registered subscribers about each change on the main
 * thread. Each write method goes through one of three DAOs and then posts an android Message to
 * InnerHandler, which walks the subscriber queue and calls the matching callback. A per-group sync
 * status map, guarded by a ReentrantLock, records for each group the sync-flag message found on
 * first touch and a none/syncing/synced state; startGroupMessageSync and finishGroupMessageSync
 * bracket one sync run. After release() the handler is gone, so writes still reach the database
 * but no notifications are posted.
 */
package com.pelnoren.chunk.app.im.chat.module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseBooleanArray;

import com.pelnoren.chunk.app.database.chat.AIChatConversationMessageDAO;
import com.pelnoren.chunk.app.database.chat.GroupChatDAO;
import com.pelnoren.chunk.app.database.chat.PrivateChatConversationMessageDAO;
import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.im.message.PrivateSingerDuelInvitationMessage;
import com.pelnoren.chunk.app.im.message.ai.AIChatTextMessage;
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatMessageConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.activity.chat.ai.entity.Ai2MessageEntity;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance owns the subscriber queue, the handler and the group sync map. The three DAOs and
 * the AI-enabled map are kept by reference exactly as the constructor receives them.
 */
public class ConversationMessageModule {
    private final PrivateChatConversationMessageDAO mDao;
    private final AIChatConversationMessageDAO mAIChatDao;
    private final GroupChatDAO mGroupChatDAO;
    /**
     * LinkedBlockingQueue is thread-safe and its iterator is weakly consistent. Subscribers can
     * therefore be added or removed from any thread, including from inside a callback while
     * InnerHandler is iterating, without a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<ConversationMessageSubscriber> mSubscribers;
    /**
     * Keyed by AI user id. AI inserts and updates are announced to subscribers only when this
     * user's entry is true, and a missing key counts as false. AI deletes ignore this map.
     */
    private final SparseBooleanArray aiChatEnabledMap;
    /**
     * Not final because release() sets it to null. Each notify method copies it to a local before
     * the null check, so a release between the check and the send cannot cause a
     * NullPointerException.
     */
    private InnerHandler mHandler;
    /**
     * Keyed by group id. Entries are added only by initOrFindGroupMessageSyncStatus and nothing in
     * this class removes them, so each group keeps its first status object for the life of the
     * module. finishGroupMessageSyncStatus relies on this when it compares objects by identity.
     */
    private final HashMap<String, GroupMessageSyncStatus> mGroupMessageSyncStatus;
    /**
     * Guards the status map and every state change. It must be reentrant because
     * startGroupMessageSync holds it while calling initOrFindGroupMessageSyncStatus, which locks
     * it again.
     */
    private final ReentrantLock mGroupMessageSyncStatusLock;

    public ConversationMessageModule(PrivateChatConversationMessageDAO dao, AIChatConversationMessageDAO aiDao,GroupChatDAO groupDao,SparseBooleanArray enabledMap) {
        mDao = dao;
        mAIChatDao = aiDao;
        mGroupChatDAO = groupDao;
        // The handler is bound to the main looper, whatever thread builds the module, and holds
        // the module only weakly.
        mHandler = new InnerHandler(this);
        aiChatEnabledMap = enabledMap;
        mSubscribers = new LinkedBlockingQueue<>();
        mGroupMessageSyncStatus = new HashMap<>();
        mGroupMessageSyncStatusLock = new ReentrantLock();
    }

    /**
     * A null subscriber is not queued, but it still gets a Subscription that reports itself as
     * already unsubscribed. Subscribing the same object twice queues it twice, so it receives
     * every callback twice. Each unsubscribe removes only one of those entries.
     */
    public Subscription subscribe(ConversationMessageSubscriber s) {
        if( s != null ){
            mSubscribers.offer(s);
        }
        return new ConversationMessageSubscription(this,s);
    }

    /**
     * Clears the subscribers, then detaches and empties the handler so that notifications already
     * queued but not yet delivered are dropped. mHandler is never assigned again, so a released
     * module cannot notify anyone. A later subscribe still queues the subscriber, but nothing will
     * call it.
     */
    public void release() {
        mSubscribers.clear();
        Handler handler = mHandler;
        mHandler = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns 0 when the message or its sender is null. Otherwise it returns the DAO's value for
     * the sender's user id.
     */
    public long queryLastConversationMessageFraudTime(PrivateAbstractMessage exceptMessage) {
        if (exceptMessage != null) {
            BaseUserEntity sender = exceptMessage.getSender();
            if (sender != null) {
                int userId = sender.getUserId();
                return mDao.queryLastConversationMessageFraudTime(userId);
            }
        }
        return 0;
    }

    /**
     * Returns 0 only for a null message. The message's group id is passed to the DAO as is, even
     * if it is null.
     */
    public long queryLastConversationGroupMessageFraudTime(AbsGroupChatMessage exceptMessage) {
        if (exceptMessage != null) {
            String groupId = exceptMessage.getGroupId();
            return mGroupChatDAO.queryLastConversationMessageGroupFraudTime(groupId);
        }
        return 0;
    }

    /**
     * Requests the group's status with expected state NONE. initOrFindGroupMessageSyncStatus
     * returns an existing entry only when its state matches, and nothing resets a state to NONE,
     * so each group can start a sync at most once per module. For example, the first call for "g"
     * creates the entry with state 0, sets it to 1 (syncing) and returns it. A second call finds
     * state 1, which is not 0, and gets null, as does any call after finish has set state 2. A
     * null or empty group id also returns null.
     */
    public GroupMessageSyncStatus startGroupMessageSync(long currentMills, String groupId) {
        mGroupMessageSyncStatusLock.lock();
        try {
            GroupMessageSyncStatus status = initOrFindGroupMessageSyncStatus(currentMills, groupId, GroupMessageSyncStatus.STATE_NONE);
            if (status != null) {
                status.state = GroupMessageSyncStatus.STATE_SYNCING;
            }
            return status;
        } finally {
            mGroupMessageSyncStatusLock.unlock();
        }
    }

    /**
     * Marks the run synced and clears the DAO's sync flag, but only if this object is the one
     * stored for its group. A null argument is ignored.
     */
    public void finishGroupMessageSync(GroupMessageSyncStatus groupMessageSyncStatus) {
        finishGroupMessageSyncStatus(groupMessageSyncStatus);
    }


    /**
     * The status must be non-null, because its groupId is read directly after the finish step. The
     * group's login time is cleared even when the finish step did nothing because the object was
     * not the stored one.
     */
    public void finishGroupMessageSyncWithoutAnyAnyData(GroupMessageSyncStatus groupMessageSyncStatus) {
        finishGroupMessageSyncStatus(groupMessageSyncStatus);
        mGroupChatDAO.clearGroupMessagesLoginTime(groupMessageSyncStatus.groupId);
    }

    /**
     * Rows are keyed by the sender's user id. A null message or null sender returns false and
     * posts nothing. The null last argument means no earlier message is passed for replacement,
     * unlike updateBySendMessage.
     */
    public boolean updateByReceiveMessage(final long currentMills, final PrivateAbstractMessage newMessage) {
        boolean updatedOrInserted = false;
        if (newMessage != null) {
            BaseUserEntity sender = newMessage.getSender();
            if (sender != null) {
                int userId = sender.getUserId();
                updatedOrInserted = mDao.insertConversationMessage(userId, currentMills, newMessage, null);
                if (updatedOrInserted) {
                    notifyMessageInserted(userId, newMessage);
                }
            }
        }
        return updatedOrInserted;
    }

    /**
     * Returns a NewMessageResult code. A successful insert gives INSERTED, and subscribers hear
     * about it only if AI chat is enabled for the sender. When the insert reports false, the
     * sender is the AI user currently being chatted with and the message is text, the stored copy
     * is refreshed from the incoming message and UPDATED is returned. In every other case,
     * including a null message or sender, the result is NONE.
     */
    public int updateByReceiveAIChatMessage(final AbsAIChatMessage newMessage) {
        int updateOrInserted = NewMessageResult.NONE;
        if (newMessage != null) {
            BaseUserEntity sender = newMessage.getSender();
            if (sender != null) {
                int userId = sender.getUserId();
                boolean inserted = mAIChatDao.insertAIChatConversationMessage(userId, newMessage);
                if (inserted) {
                    updateOrInserted = NewMessageResult.INSERTED;
                    if (aiChatEnabledMap.get(userId, false)) {
                        notifyAIChatMessageInserted(userId, newMessage);
                    }
                } else if ( IMConstant.isChattingAiUser(userId) && newMessage instanceof AIChatTextMessage ) {
                    AIChatTextMessage message = (AIChatTextMessage) newMessage;
                    AbsAIChatMessage databaseMessage = mAIChatDao.queryAIChatConversationMessage(userId, newMessage);
                    if ( databaseMessage instanceof AIChatTextMessage ) {
                        AIChatTextMessage databaseTextMessage = (AIChatTextMessage) databaseMessage;

                        // Gives the incoming object the stored row id. Later calls that act by row
                        // id, such as updateByDeleteAIChatMessage, then address the existing row.
                        newMessage.setDatabaseRowId(databaseMessage.getDatabaseRowId());

                        // The stored copy, not the incoming one, is edited and saved. It takes the
                        // new text, has its change-loading flag turned off and has its own info
                        // cleared.
                        databaseTextMessage.setText(message.getText());
                        databaseTextMessage.updateChangeLoading(false);
                        databaseTextMessage.getInfo().clear();

                        // The remaining change count is read from the incoming info before that
                        // info is cleared. It is then written onto the stored message, whose info
                        // was already emptied above.
                        Ai2MessageEntity remoteInfo = message.getInfo();
                        int changeCount = remoteInfo.remainChangeCount();

                        remoteInfo.clear();
                        databaseTextMessage.updateRemainChangeCount(changeCount);
                        // This saves the stored message and, if AI chat is enabled for this user,
                        // notifies subscribers with the stored object. Its boolean result is not
                        // checked, so UPDATED is returned whatever the DAO update reports.
                        updateByUpdateAIChatMessage(userId, databaseTextMessage);

                        updateOrInserted = NewMessageResult.UPDATED;
                    }
                }
            }
        }
        return updateOrInserted;
    }

    /**
     * The sync status is touched before the insert. A status created here therefore records the
     * sync-flag message as the database held it before this message was written.
     */
    public boolean updateByReceiveGroupChatMessage(AbsGroupChatMessage newMessage, long currentMills) {
        boolean updatedOrInserted = false;
        if (newMessage != null) {
            String groupId = newMessage.getGroupId();
            initOrFindGroupMessageSyncStatus(currentMills, groupId, GroupMessageSyncStatus.STATE_NONE);
            //将新消息写入数据库
            updatedOrInserted = mGroupChatDAO.insertGroupMessage(newMessage.getGroupId(), newMessage, currentMills, null);
            if (updatedOrInserted) {
                notifyGroupChatMessageInserted(groupId, newMessage);
            }
        }
        return updatedOrInserted;
    }

    /**
     * oldMessage is handed to the DAO along with the new one. On success, subscribers get a delete
     * for the old message (flagged true) and then an insert for the new one. Both go through the
     * same handler from the same thread, so they arrive in that order.
     */
    public boolean updateBySendMessage(final int userId, final long currentMills, final PrivateAbstractMessage newMessage, PrivateAbstractMessage oldMessage) {
        boolean updatedOrInserted = false;
        if (newMessage != null) {
            updatedOrInserted = mDao.insertConversationMessage(userId, currentMills, newMessage, oldMessage);
            if (updatedOrInserted) {
                if (oldMessage != null) {
                    notifyMessageDeleted(userId, oldMessage, true);
                }
                notifyMessageInserted(userId, newMessage);
            }
        }
        return updatedOrInserted;
    }

    /**
     * Returns false without touching the database when the group id or the new message is null.
     * Otherwise it follows the same replace-then-announce order as updateBySendMessage, after
     * first touching the group's sync status.
     */
    public boolean updateBySendGroupMessage(String groupId, long currentMills, AbsGroupChatMessage newMessage, AbsGroupChatMessage oldMessage) {
        boolean updatedOrInserted = false;
        if (newMessage != null && groupId != null) {
            initOrFindGroupMessageSyncStatus(currentMills, groupId, GroupMessageSyncStatus.STATE_NONE);
            updatedOrInserted = mGroupChatDAO.insertGroupMessage(groupId, newMessage, currentMills, oldMessage);
            if (updatedOrInserted) {
                if (oldMessage != null) {
                    notifyMessageGroupDeleted(groupId, oldMessage, true);
                }
                notifyMessageGroupInserted(groupId, newMessage);
            }
        }
        return updatedOrInserted;
    }

    /**
     * A null or empty list or a null group id returns false with no DAO call. The DAO result -1
     * counts as failure and posts nothing. Any other value counts as success, and only 1 is
     * reported as syncedNewly. For example, a result of 0 returns true and calls
     * onGroupMessageSynced(groupId, false), while 1 calls it with true.
     */
    public boolean updateBySyncGroupMessage(String groupId, long currentMills, List<AbsGroupChatMessage> syncMessages, boolean isSyncNewly) {
        boolean updatedOrInserted = false;
        if (syncMessages != null && syncMessages.size() > 0 && groupId != null) {
            initOrFindGroupMessageSyncStatus(currentMills, groupId, GroupMessageSyncStatus.STATE_NONE);
            int result = mGroupChatDAO.mergeGroupSyncedMessages(groupId, syncMessages, currentMills, isSyncNewly);
            if (result != -1) {
                updatedOrInserted = true;
                notifyGroupMessagesSynced(groupId, result == 1);
            }
        }

        return updatedOrInserted;
    }

    /**
     * The caller supplies the owner id rather than taking it from the sender. Subscribers are told
     * only when the insert succeeds and AI chat is enabled for that id.
     */
    public boolean updateBySendAIChatMessage(int userId, AbsAIChatMessage message) {
        boolean inserted = false;
        if (message != null) {
            inserted = mAIChatDao.insertAIChatConversationMessage(userId, message);
            if (inserted && aiChatEnabledMap.get(userId, false)) {
                notifyAIChatMessageInserted(userId, message);
            }
        }
        return inserted;
    }

    /**
     * The row is identified by the message's send time and icon type code, and its stored status
     * is set to the message's current status. Subscribers are told only when the DAO reports an
     * update.
     */
    public boolean updateByMessageSendStatusUpdated(final int userId, PrivateAbstractMessage message) {
        boolean updated = false;
        if (message != null) {
            updated = mDao.updateConversationMessageStatus(userId, message.getSendTime(), message.getIconType().Code, message.getStatus());

            if (updated) {
                notifyMessageUpdated(userId, message);
            }
        }
        return updated;
    }

    /**
     * saveTime and syncTime go straight to the DAO. The DAO is called even for a null group id,
     * but notifyGroupMessageUpdated then posts nothing.
     */
    public boolean updateByGroupMessageSendStatusUpdated(String groupId, AbsGroupChatMessage message, long saveTime, long syncTime) {
        boolean updated = false;
        if (message != null) {
            updated = mGroupChatDAO.updateGroupChatMessageSendStatus(groupId, message, saveTime, syncTime);

            if (updated) {
                notifyGroupMessageUpdated(groupId, message);
            }
        }
        return updated;
    }

    /**
     * The row is found by icon type code and send time. Subscribers are notified whether or not
     * the delete succeeded, and the result is carried as the callback's boolean.
     */
    public boolean updateByDeleteMessage(final int userId, PrivateAbstractMessage message) {
        boolean deleted = false;
        if (message != null) {
            deleted = mDao.deleteConversationMessage(userId, message.getIconType().Code, message.getSendTime());

            notifyMessageDeleted(userId, message, deleted);
        }
        return deleted;
    }

    /**
     * Deletes by the message's database row id. Subscribers are notified with the result whether
     * or not AI chat is enabled for the user, unlike inserts and updates.
     */
    public boolean updateByDeleteAIChatMessage(final int userId, AbsAIChatMessage message) {
        boolean deleted = false;
        if (message != null) {
            deleted = mAIChatDao.deleteAIChatConversationMessage(userId, message.getDatabaseRowId());

            notifyAIChatMessageDeleted(userId, message, deleted);
        }
        return deleted;
    }

    /**
     * The notification depends only on the enabled flag, not on whether the update succeeded. The
     * DAO's result is passed as the callback's boolean.
     */
    public boolean updateByUpdateAIChatMessage(int userId, AbsAIChatMessage message) {
        boolean updated = false;
        if ( message != null ) {
            updated = mAIChatDao.updateAIChatConversationMessage(userId, message);
            if ( aiChatEnabledMap.get(userId, false) ) {
                notifyAIChatMessageUpdate(userId, message, updated);
            }
        }
        return updated;
    }

    /**
     * Subscribers are notified with the delete result even when nothing was deleted. The group id
     * is carried in the slot that notifyMessageGroupDeleted names creatorId.
     */
    public boolean updateGroupByDeleteMessage(String groupId, AbsGroupChatMessage message) {
        boolean deleted = false;
        if (message != null) {
            deleted = mGroupChatDAO.deleteConversationGroupMessage(groupId, message);

            notifyMessageGroupDeleted(groupId, message, deleted);
        }
        return deleted;
    }

    /**
     * A straight pass-through. No subscriber notification is posted here, so results come back
     * only through the return value and the DAO callback.
     */
    public boolean mergeTrustedMessages(final int userId,long currentMills, List<PrivateAbstractMessage> messageList, PrivateChatConversationMessageDAO.MessageMergeCallback callback) {
        return mDao.mergeTrustedMessages(userId,currentMills,messageList,callback);
    }

    /**
     * Touches the group's sync status before merging, as the other group write paths do. Like the
     * private merge, it posts no notification.
     */
    public boolean mergeGroupTrustedMessages(String groupId,long currentMills, List<AbsGroupChatMessage> messageList, GroupChatDAO.MessageGroupMergeCallback callback) {
        initOrFindGroupMessageSyncStatus(currentMills, groupId, GroupMessageSyncStatus.STATE_NONE);
        return mGroupChatDAO.mergeGroupTrustedMessages(groupId,currentMills,messageList,callback);
    }

    /**
     * Read-only pass-through to the group DAO.
     */
    public AbsGroupChatMessage queryGroupMessage(String groupId, long msgId,long msgTime) {
        return mGroupChatDAO.queryGroupMessage(groupId,msgId,msgTime);
    }

    /**
     * Writes the message's raw data through the DAO without notifying subscribers.
     */
    public boolean updateGroupMessageRawData(String groupId, AbsGroupChatMessage message) {
        return mGroupChatDAO.updateGroupChatMessageRawData(groupId,message);
    }

    /**
     * Pass-through. `from` and the two users are forwarded unchanged to select the last message of
     * the DAO's chosen type.
     */
    public PrivateAbstractMessage queryLastSpecifiedTypeConversationMessage(final long from, final BaseUserEntity owner, final BaseUserEntity other) {
        return mDao.queryLastSpecifiedTypeConversationMessage(from, owner, other);
    }

    /**
     * Pass-through to the group DAO, with the owner message and group entity forwarded unchanged.
     */
    public AbsGroupChatMessage queryLastSpecifiedTypeConversationGroupMessage(final long from, AbsGroupChatMessage ownerMsg, AbsChatGroupEntity chatGroupEntity) {
        return mGroupChatDAO.queryLastSpecifiedTypeConversationGroupMessage(from,ownerMsg,chatGroupEntity);
    }


    /**
     * Returns whatever the AI DAO finds as the owner's last message not marked deleted.
     */
    public AbsAIChatMessage queryLastSpecifiedTypeConversationAIChatMessage(final BaseUserEntity owner) {
        return mAIChatDao.queryLastNotDeletedAIChatMessage(owner);
    }

    /**
     * Pass-through paging query for the newest private messages. Here the send-time offset is an
     * int, while queryMoreMessages takes a long.
     */
    public List<PrivateAbstractMessage> queryNewestMessages(final long from, final BaseUserEntity owner, final BaseUserEntity other, int offsetSendTime, int limit) {
        return mDao.queryNewestMessages(from, owner, other, offsetSendTime, limit);
    }

    /**
     * An opTime of 0 selects the plain newest-messages query and ignores msgId. Any other opTime
     * uses the second query, which also takes opTime and msgId. For example, (opTime 0, msgId 42)
     * never passes 42 to the DAO.
     */
    public ArrayList<AbsGroupChatMessage> queryGroupNewestMessages(final long from, String groupId, long opTime,long msgId, int limit) {
        if (opTime == 0) {
            return mGroupChatDAO.queryGroupNewestMessages(from,groupId, limit);
        }
        return mGroupChatDAO.queryGroupNewestMessages2(from,groupId,opTime, msgId, limit);
    }

    /**
     * Pass-through for loading older private messages from the given send-time offset.
     */
    public List<PrivateAbstractMessage> queryMoreMessages(final long from, final BaseUserEntity owner, final BaseUserEntity other, long offsetSendTime, int limit) {
        return mDao.queryMoreMessages(from, owner, other, offsetSendTime, limit);
    }

    /**
     * Pass-through for loading older group messages around msgId and the send-time offset.
     */
    public ArrayList<AbsGroupChatMessage> queryGroupMoreMessages(final long from, String groupId, long msgId,long offsetSendTime, int limit) {
        return mGroupChatDAO.queryGroupMoreMessages(from,groupId, msgId,offsetSendTime, limit);
    }

    /**
     * Pass-through that returns private messages between the newer and older send-time bounds.
     */
    public List<PrivateAbstractMessage> queryMessagesBetween(final long from, final BaseUserEntity owner, final BaseUserEntity other, long newOffsetSendTime, long oldOffsetSendTime) {
        return mDao.queryMessagesBetween(from, owner, other, newOffsetSendTime, oldOffsetSendTime);
    }

    /**
     * Pass-through that also forwards the operating user's id and update time to the group DAO.
     */
    public ArrayList<AbsGroupChatMessage> queryGroupMessagesBetween(final long from,String groupId,long opUserId,long opUserUpdateTime, long newOffsetSendTime, long oldOffsetSendTime) {
        return mGroupChatDAO.queryGroupMessagesBetween(from,groupId,opUserId,opUserUpdateTime, newOffsetSendTime, oldOffsetSendTime);
    }

    /**
     * Pass-through paging by numeric offset and limit.
     */
    public List<AbsAIChatMessage> queryNewestAIChatMessages(final BaseUserEntity owner, int offset, int limit) {
        return mAIChatDao.queryNewestAIChatMessages(owner, offset, limit);
    }

    /**
     * Pass-through that pages older AI messages relative to exceptMessage.
     */
    public List<AbsAIChatMessage> queryMoreAIChatMessages(final BaseUserEntity owner, AbsAIChatMessage exceptMessage, int limit) {
        return mAIChatDao.queryMoreAIChatMessages(owner, exceptMessage, limit);
    }

    /**
     * Moves every row for this owner from oldStatus to newStatus through the DAO. No subscriber is
     * notified.
     */
    public void updateConversationMessagesUnreadStatus(int ownerUserId, PrivateAbstractMessage.ReadStatus oldStatus, PrivateAbstractMessage.ReadStatus newStatus) {
        mDao.updateConversationMessagesReadStatus(ownerUserId, oldStatus, newStatus);
    }

    /**
     * Same as the private variant but for the AI table. No notification is posted.
     */
    public void updateAIChatConversationMessagesUnreadStatus(int ownerUserId, PrivateAbstractMessage.ReadStatus oldStatus, PrivateAbstractMessage.ReadStatus newStatus) {
        mAIChatDao.updateAIChatConversationMessagesReadStatus(ownerUserId, oldStatus, newStatus);
    }

    /**
     * The statuses are int constants from FamilyChatMessageConfig.ReadStatus, not the enum used by
     * the private and AI variants. No notification is posted.
     */
    public void updateGroupConversationMessagesUnreadStatus(String groupId,@FamilyChatMessageConfig.ReadStatus int oldStatus,@FamilyChatMessageConfig.ReadStatus int newStatus) {
        mGroupChatDAO.updateGroupMessagesReadStatus(groupId, oldStatus, newStatus);
    }

    /**
     * The DAO returns the updated invitation or null. Only a non-null result posts an update,
     * keyed by the other user's id, so otherEntity must be non-null whenever the DAO finds the
     * message.
     */
    public void updateSingerDuelInviteStatus(BaseUserEntity ownerEntity,BaseUserEntity otherEntity, long sendTime, String groupId,int status) {
        PrivateSingerDuelInvitationMessage message = mDao.updateSingerDuelInviteMessageStatus(ownerEntity,otherEntity,sendTime,groupId,status);
        if (message != null) {
            notifyMessageUpdated(otherEntity.getUserId(),message);
        }
    }

    /**
     * Every callback runs on the main thread from InnerHandler.handleMessage, once for each queued
     * entry of the subscriber. For group deletions, the first argument receives the group id that
     * the module passes in.
     */
    public interface ConversationMessageSubscriber {
        void onMessageInserted(int ownerUserId, PrivateAbstractMessage message);

        void onMessageUpdated(int ownerUserId, PrivateAbstractMessage message);

        void onMessageDeleted(int ownerUserId,PrivateAbstractMessage message, boolean deleted);

        void onAIChatMessageInserted(int ownerUserId,AbsAIChatMessage message);

        void onAIChatMessageDeleted(int ownerUserId,AbsAIChatMessage message,boolean deleted);

        void onAIChatMessageUpdate(int ownerUserId,AbsAIChatMessage aiMessage,boolean deleted);

        void onGroupMessageInserted(String groupId, AbsGroupChatMessage message);

        void onGroupMessageDeleted(String creatorId, AbsGroupChatMessage message,boolean deleted);

        void onGroupMessageSynced(String groupId, boolean syncdNewly);

        void onGroupMessageUpdated(String groupId, AbsGroupChatMessage message);
    }

    /**
     * The owner id travels in arg1 and the message in obj. With no handler (after release), the
     * notification is silently dropped.
     */
    private void notifyMessageInserted(final int ownerUserId, PrivateAbstractMessage message) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_INSERT_MESSAGE_SUCCEED, ownerUserId, 0, message);
            handler.sendMessage(msg);
        }
    }

    private void notifyAIChatMessageInserted(final int ownerUserId, AbsAIChatMessage message) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_INSERT_AI_CHAT_MESSAGE_SUCCEED, ownerUserId, 0, message);
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends the same message code and two-element array as notifyMessageGroupInserted. This
     * variant does not filter out a null group id.
     */
    private void notifyGroupChatMessageInserted(final String groupId, AbsGroupChatMessage message) {
        InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_INSERT_GROUP_MESSAGE_SUCCEED, new Object[]{groupId, message});
            handler.sendMessage(msg);
        }
    }

    /**
     * Skips a null id, so updateBySendGroupMessage never posts an insert with a null group.
     */
    private void notifyMessageGroupInserted(final String creatorId, AbsGroupChatMessage message) {
        final InnerHandler handler = mHandler;
        if (handler != null && creatorId != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_INSERT_GROUP_MESSAGE_SUCCEED, new Object[]{creatorId, message});
            handler.sendMessage(msg);
        }
    }

    /**
     * The syncedNewly flag is encoded as arg1 = 1 or 0, and the group id travels in obj. A null
     * group id posts nothing, which the handler's unchecked cast depends on.
     */
    private void notifyGroupMessagesSynced(final String groupId, boolean syncdNewly) {
        final InnerHandler handler = mHandler;
        if (handler != null && groupId != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_SYNC_GROUP_MESSAGE_SUCCEED, syncdNewly ? 1 : 0, 0, groupId);
            handler.sendMessage(msg);
        }
    }

    /**
     * The owner id travels in arg1 and the message in obj, matching the MSG_UPDATE_MESSAGE_SUCCEED
     * branch.
     */
    private void notifyMessageUpdated(final int ownerUserId, PrivateAbstractMessage message) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_UPDATE_MESSAGE_SUCCEED, ownerUserId, 0, message);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts a two-element array of group id and message. A null group id is filtered out here.
     */
    private void notifyGroupMessageUpdated(final String groupId, AbsGroupChatMessage message) {
        final InnerHandler handler = mHandler;
        if (handler != null && groupId != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_UPDATE_GROUP_MESSAGE_SUCCEED, new Object[]{groupId, message});
            handler.sendMessage(msg);
        }
    }

    /**
     * The delete result is encoded in arg2 as 1 or 0. The handler turns it back into a boolean
     * with arg2 == 1.
     */
    private void notifyMessageDeleted(final int ownerUserId, PrivateAbstractMessage message, boolean result) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_DELETE_MESSAGE_SUCCEED, ownerUserId, result ? 1 : 0, message);
            handler.sendMessage(msg);
        }
    }

    /**
     * Same encoding as the private delete, with arg2 carrying the delete result.
     */
    private void notifyAIChatMessageDeleted(final int ownerUserId, AbsAIChatMessage message, boolean result) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_DELETE_AI_CHAT_MESSAGE_SUCCEED, ownerUserId, result ? 1 : 0, message);
            handler.sendMessage(msg);
        }
    }

    /**
     * arg2 carries the DAO update result, which reaches subscribers as the callback's third
     * argument.
     */
    private void notifyAIChatMessageUpdate(final int ownerUserId, AbsAIChatMessage message, boolean result) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_UPDATE_AI_2_CHAT_MESSAGE_SUCCEED, ownerUserId, result ? 1 : 0, message);
            handler.sendMessage(msg);
        }
    }

    /**
     * A three-element array whose third slot is a boxed Boolean. The handler checks for length 3
     * and unboxes it. The id is not null-checked here.
     */
    private void notifyMessageGroupDeleted(final String creatorId, AbsGroupChatMessage message,boolean deleted) {
        final InnerHandler handler = mHandler;
        if (handler != null) {
            Message msg = Message.obtain(handler, InnerHandler.MSG_DELETE_GROUP_MESSAGE_SUCCEED, new Object[]{creatorId, message, deleted});
            handler.sendMessage(msg);
        }
    }

    /**
     * Delivers every notification on the main thread. It holds the module weakly so that queued
     * messages do not keep it alive, and once the module is collected, pending messages are
     * ignored.
     */
    private static class InnerHandler extends Handler {
        /**
         * Each code pairs one notify method with one branch of handleMessage. Code 7 is shared by
         * both group-insert notify methods.
         */
        private static final int MSG_INSERT_MESSAGE_SUCCEED = 1;
        private static final int MSG_UPDATE_MESSAGE_SUCCEED = 2;
        private static final int MSG_DELETE_MESSAGE_SUCCEED = 3;
        private static final int MSG_INSERT_AI_CHAT_MESSAGE_SUCCEED = 4;
        private static final int MSG_DELETE_AI_CHAT_MESSAGE_SUCCEED = 5;
        private static final int MSG_DELETE_GROUP_MESSAGE_SUCCEED = 6;
        private static final int MSG_INSERT_GROUP_MESSAGE_SUCCEED = 7;
        private static final int MSG_SYNC_GROUP_MESSAGE_SUCCEED = 8;
        private static final int MSG_UPDATE_GROUP_MESSAGE_SUCCEED = 9;
        private static final int MSG_UPDATE_AI_2_CHAT_MESSAGE_SUCCEED = 10;

        private final WeakReference<ConversationMessageModule> mModuleReference;

        private InnerHandler(ConversationMessageModule module) {
            // Binding to the main looper makes all subscriber callbacks run on the UI thread,
            // whatever thread performed the database write.
            super(Looper.getMainLooper());
            mModuleReference = new WeakReference<>(module);
        }

        @Override
        public void handleMessage(Message msg) {
            // A collected module means there are no subscribers left to reach, so the message is
            // dropped.
            ConversationMessageModule module = mModuleReference.get();
            if (module != null) {
                if (msg.what == MSG_INSERT_MESSAGE_SUCCEED) {
                    if (msg.obj instanceof PrivateAbstractMessage) {
                        // Each branch repeats this pattern: iterate the live queue, remove any
                        // null entry and pass the unpacked payload to the matching callback.
                        Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageSubscriber next = iterator.next();
                            if (next == null) {
                                iterator.remove();
                            } else {
                                next.onMessageInserted(msg.arg1, (PrivateAbstractMessage) msg.obj);
                            }
                        }
                    }
                } else if (msg.what == MSG_INSERT_AI_CHAT_MESSAGE_SUCCEED) {
                    if (msg.obj instanceof AbsAIChatMessage) {
                        Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageSubscriber next = iterator.next();
                            if (next == null) {
                                iterator.remove();
                            } else {
                                next.onAIChatMessageInserted(msg.arg1, (AbsAIChatMessage) msg.obj);
                            }
                        }
                    }
                } else if (msg.what == MSG_UPDATE_MESSAGE_SUCCEED) {

                    // The instanceof check guards the cast. Any other payload is ignored without
                    // calling subscribers.
                    if (msg.obj instanceof PrivateAbstractMessage) {
                        Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageSubscriber next = iterator.next();
                            if (next == null) {
                                iterator.remove();
                            } else {
                                next.onMessageUpdated(msg.arg1, (PrivateAbstractMessage) msg.obj);
                            }
                        }
                    }
                } else if (msg.what == MSG_DELETE_MESSAGE_SUCCEED) {

                    if (msg.obj instanceof PrivateAbstractMessage) {
                        Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageSubscriber next = iterator.next();
                            if (next == null) {
                                iterator.remove();
                            } else {
                                // arg2 carries the delete result encoded by notifyMessageDeleted.
                                next.onMessageDeleted(msg.arg1, (PrivateAbstractMessage) msg.obj, msg.arg2 == 1);
                            }
                        }
                    }
                } else if (msg.what == MSG_DELETE_AI_CHAT_MESSAGE_SUCCEED) {
                    if (msg.obj instanceof AbsAIChatMessage) {
                        Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageSubscriber next = iterator.next();
                            if (next == null) {
                                iterator.remove();
                            } else {
                                next.onAIChatMessageDeleted(msg.arg1, (AbsAIChatMessage) msg.obj, msg.arg2 == 1);
                            }
                        }
                    }
                } else if (msg.what == MSG_UPDATE_AI_2_CHAT_MESSAGE_SUCCEED) {
                    if ( msg.obj instanceof AbsAIChatMessage ) {
                        Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                        while (iterator.hasNext()) {
                            ConversationMessageSubscriber next = iterator.next();
                            if (next == null) {
                                iterator.remove();
                            } else {
                                next.onAIChatMessageUpdate(msg.arg1, (AbsAIChatMessage) msg.obj, msg.arg2 == 1);
                            }
                        }
                    }
                } else if (msg.what == MSG_DELETE_GROUP_MESSAGE_SUCCEED) {

                    // The array shape is checked by length before the unchecked casts. A wrongly
                    // sized array is ignored.
                    if (msg.obj instanceof Object[]) {
                        Object[] objs = (Object[]) msg.obj;
                        if (objs.length == 3) {
                            String groupId = (String) objs[0];
                            AbsGroupChatMessage message = (AbsGroupChatMessage) objs[1];
                            // Unboxes the Boolean put in the third slot by
                            // notifyMessageGroupDeleted.
                            boolean deleted = (boolean) objs[2];

                            Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                ConversationMessageSubscriber next = iterator.next();
                                if (next == null) {
                                    iterator.remove();
                                } else {
                                    next.onGroupMessageDeleted(groupId, message,deleted);
                                }
                            }
                        }
                    }
                } else if (msg.what == MSG_INSERT_GROUP_MESSAGE_SUCCEED) {
                    if (msg.obj instanceof Object[]) {
                        Object[] objs = (Object[]) msg.obj;
                        // Two elements are expected: group id, then message. This matches both
                        // insert notify methods.
                        if (objs.length == 2) {
                            String groupId = (String) objs[0];
                            AbsGroupChatMessage message = (AbsGroupChatMessage) objs[1];
                            Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                ConversationMessageSubscriber next = iterator.next();
                                if (next == null) {
                                    iterator.remove();
                                } else {
                                    next.onGroupMessageInserted(groupId, message);
                                }
                            }
                        }
                    }
                } else if (msg.what == MSG_SYNC_GROUP_MESSAGE_SUCCEED) {
                    // There is no instanceof check here. obj comes from notifyGroupMessagesSynced,
                    // which only posts a non-null String.
                    String groupId = (String) msg.obj;
                    boolean syncdNewly = msg.arg1 == 1;
                    Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                    while (iterator.hasNext()) {
                        ConversationMessageSubscriber next = iterator.next();
                        if (next == null) {
                            iterator.remove();
                        } else {
                            next.onGroupMessageSynced(groupId, syncdNewly);
                        }
                    }
                } else if (msg.what == MSG_UPDATE_GROUP_MESSAGE_SUCCEED) {
                    // Same two-element layout as the insert branch, produced by
                    // notifyGroupMessageUpdated.
                    if (msg.obj instanceof Object[]) {
                        Object[] objs = (Object[]) msg.obj;
                        if (objs.length == 2) {
                            String groupId = (String) objs[0];
                            AbsGroupChatMessage message = (AbsGroupChatMessage) objs[1];
                            Iterator<ConversationMessageSubscriber> iterator = module.mSubscribers.iterator();
                            while (iterator.hasNext()) {
                                ConversationMessageSubscriber next = iterator.next();
                                if (next == null) {
                                    iterator.remove();
                                } else {
                                    next.onGroupMessageUpdated(groupId, message);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The handle returned by subscribe. It holds the module weakly, so an outstanding subscription
     * does not keep the module alive.
     */
    private static class ConversationMessageSubscription implements Subscription {
        private boolean isUnsubscribed;
        private final ConversationMessageSubscriber mSubscriber;
        private final WeakReference<ConversationMessageModule> mModuleReference;

        /**
         * A null subscriber starts out unsubscribed, with an empty weak reference, so unsubscribe
         * has nothing to remove.
         */
        private ConversationMessageSubscription(ConversationMessageModule module, ConversationMessageSubscriber s) {
            mSubscriber = s;
            isUnsubscribed = s == null;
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
            if (!isUnsubscribed()) {
                ConversationMessageModule module = mModuleReference.get();
                if (module != null) {
                    module.mSubscribers.remove(mSubscriber);
                }
                isUnsubscribed = true;
            }
        }
    }


    /**
     * Tracks one group's sync. newestMessage is the DAO's sync-flag message captured when the
     * entry was created and never refreshed. state only moves from NONE (0) to SYNCING (1) to
     * SYNCED (2), always under the module's lock.
     */
    public static final class GroupMessageSyncStatus {
        private static final int STATE_NONE = 0;
        private static final int STATE_SYNCING = 1;
        private static final int STATE_SYNCED = 2;
        public final String groupId;
        public final AbsGroupChatMessage newestMessage;
        private int state;

        private GroupMessageSyncStatus(String groupId, AbsGroupChatMessage message) {
            this.groupId = groupId;
            this.newestMessage = message;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * Int result codes returned by updateByReceiveAIChatMessage.
     */
    public @interface NewMessageResult {
        int NONE = 0;
        int INSERTED = 1;
        int UPDATED = 2;
    }

    /**
     * Returns a newly created entry, or an existing entry whose state equals forceState, and
     * otherwise null. forceState only sets the state of a new entry and never changes an existing
     * one. The DAO query runs inside the lock, so two threads touching a new group at once create
     * only one entry. For example, with "g" absent and forceState 0, the DAO is queried and an
     * entry with state 0 is stored and returned. Once "g" is syncing (state 1), the same call
     * returns null and leaves the entry alone.
     */
    private GroupMessageSyncStatus initOrFindGroupMessageSyncStatus(long currentMills, String groupId, int forceState) {
        GroupMessageSyncStatus status = null;
        // A null or empty id returns null without taking the lock or querying the DAO.
        if (groupId != null && groupId.length() > 0) {
            mGroupMessageSyncStatusLock.lock();
            try {
                GroupMessageSyncStatus temp = mGroupMessageSyncStatus.get(groupId);
                if (temp == null) {
                    AbsGroupChatMessage message = mGroupChatDAO.queryMessageSyncFlagMessage(currentMills, groupId);
                    temp = new GroupMessageSyncStatus(groupId, message);
                    temp.state = forceState;
                    mGroupMessageSyncStatus.put(groupId, temp);
                    status = temp;
                } else if (temp.state == forceState) {
                    status = temp;
                }
            } finally {
                mGroupMessageSyncStatusLock.unlock();
            }
        }
        return status;
    }


    /**
     * Acts only when the argument is the very object stored for its group. It then sets SYNCED and
     * clears the DAO's sync flag while holding the lock. Calling it again with the same object
     * repeats both steps.
     */
    private void finishGroupMessageSyncStatus(GroupMessageSyncStatus status) {
        if (status == null) {
            return;
        }
        mGroupMessageSyncStatusLock.lock();
        try {
            GroupMessageSyncStatus temp = mGroupMessageSyncStatus.get((status.groupId));
            if (temp == status) {
                temp.state = GroupMessageSyncStatus.STATE_SYNCED;
                mGroupChatDAO.clearMessageSyncFlag(status.groupId);
            }
        } finally {
            mGroupMessageSyncStatusLock.unlock();
        }
    }
}
