/*
 * Keeps the state of one group chat and relays its events. Pages of messages are loaded through a
 * weakly held IMManagerPartyExtChat, and each sender is added to a member cache keyed by user id,
 * together with the message it came from. Most calls return early, return empty, or do nothing
 * once that extension has been collected. A single ReentrantLock guards both cache maps. Message
 * and member events are passed to every queued ConversationSubscriber, and most of those callbacks
 * run after the lock is released.
 */
package com.pelnoren.chunk.app.im.chat;

import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;

import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.family.FamilyConfig;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupAttributes;
import com.pelnoren.chunk.model.chat.group.family.FamilyChatGroupEntity;
import com.pelnoren.chunk.model.family.GroupRoleEntity;
import com.pelnoren.chunk.model.family.GroupUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The conversation's target is its ChatGroupAttributes. Its sender type is
 * ConversationGroupMessageSender, created once in the constructor and returned by messageSender().
 */
public final class ConversationGroup implements AbsConversation<ChatGroupAttributes, ConversationGroupMessageSender> {

    private final ChatGroupAttributes chatGroupAttributes;
    /**
     * Changed only by addReferenceCount and removeReferenceCount. Nothing else in this class reads
     * it.
     */
    private final AtomicInteger mReferenceCount;
    /**
     * Read once at construction. It caps queryNewestMessages and queryMoreMessages, but
     * queryMessagesBetween passes no limit.
     */
    private final int mMessagePageSize;
    /**
     * A WeakReference does not keep the extension reachable, so every method that needs it calls
     * get() and handles null first.
     */
    private final WeakReference<IMManagerPartyExtChat> mIMExtChat;
    private final ConversationGroupMessageSender mMessageSender;
    /**
     * The queue is thread-safe and its iterator is weakly consistent. Notification loops can
     * therefore run while other threads subscribe or unsubscribe, without a
     * ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<ConversationSubscriber> mSubscribers;

    /**
     * Guards both SparseArrays below. It is reentrant, so a thread that already holds it, as
     * onFamilyMemberInformationUpdated does, can call queryMember.
     */
    private final ReentrantLock mGroupMembersLock = new ReentrantLock();
    /**
     * Maps user id to member. Filled from message senders, from onFamilyMembersUpdated, and from
     * single member updates.
     */
    private final SparseArray<GroupUserEntity> mGroupMembersMap;
    /**
     * Maps user id to the message whose sender data last filled or refreshed that member.
     * tryUpdateGroupMember reads it to rewrite the message. onFamilyMembersUpdated clears only the
     * member map, so entries here can outlive their member entry.
     */
    private final SparseArray<AbsGroupChatMessage> mGroupMemberSourceMsgMap;


    /**
     * imExtChat must be non-null, because its page size is read right away.
     */
    ConversationGroup(ChatGroupAttributes chatGroupAttributes, IMManagerPartyExtChat imExtChat) {
        this.chatGroupAttributes = chatGroupAttributes;
        this.mReferenceCount = new AtomicInteger();
        this.mMessagePageSize = imExtChat.getGroupMessagePageSize();
        this.mIMExtChat = new WeakReference<>(imExtChat);
        this.mMessageSender = new ConversationGroupMessageSender(imExtChat, chatGroupAttributes);
        this.mSubscribers = new LinkedBlockingQueue<>();
        mGroupMembersMap = new SparseArray<>();
        mGroupMemberSourceMsgMap = new SparseArray<>();
    }

    /**
     * A null subscriber is not queued, but it still gets a subscription, and isUnsubscribed()
     * reports true for it. When the cache is not empty, a new subscriber at once receives a sorted
     * snapshot with complete=false. That callback runs while the lock is held, so it must not wait
     * on another thread that needs the lock.
     */
    public Subscription subscribe(ConversationSubscriber subscriber) {
        if (subscriber != null) {
            mSubscribers.offer(subscriber);
            mGroupMembersLock.lock();
            try {
                int size = mGroupMembersMap.size();
                if (size > 0) {
                    ArrayList<GroupUserEntity> groupUserEntities = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        groupUserEntities.add(mGroupMembersMap.valueAt(i));
                    }
                    sort(groupUserEntities);
                    subscriber.onGroupMembersUpdated(groupUserEntities, false);
                }
            } finally {
                mGroupMembersLock.unlock();
            }
        }
        return new ConversationSubscription(this, subscriber);
    }

    public int getMessagePageSize() {
        return mMessagePageSize;
    }

    @Override
    public ChatGroupAttributes getTarget() {
        return chatGroupAttributes;
    }

    /**
     * Acts only for FamilyChatGroupEntity groups. Other group kinds do nothing, and so does a
     * collected extension.
     */
    public void initGroupMembers() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        AbsChatGroupEntity chatGroup = chatGroupAttributes.getChatGroup();
        if (imExtChat != null && chatGroup instanceof FamilyChatGroupEntity) {
            imExtChat.initFamilyGroupMembers(((FamilyChatGroupEntity) chatGroup).getFamily());
        }
    }

    /**
     * Mirrors initGroupMembers and has the same family-only guard.
     */
    public void destroyGroupMembers() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        AbsChatGroupEntity chatGroup = chatGroupAttributes.getChatGroup();
        if (imExtChat != null && chatGroup instanceof FamilyChatGroupEntity) {
            imExtChat.destroyFamilyGroupMembers(((FamilyChatGroupEntity) chatGroup).getFamily());
        }
    }

    @Override
    public void resumeUnreadCount() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (null != imExtChat) {
            imExtChat.callResumeChatFamilyGroupUnreadCount(chatGroupAttributes.getChatGroup());
        }
    }

    /**
     * Besides pausing the unread count, this asks the extension to update message read status for
     * this group id. resumeUnreadCount does no such step.
     */
    @Override
    public void pauseUnreadCount() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (null != imExtChat) {
            AbsChatGroupEntity chatGroup = chatGroupAttributes.getChatGroup();
            imExtChat.callPauseChatFamilyGroupUnreadCount(chatGroup);
            imExtChat.updateGroupConversationMessagesReadStatus(chatGroup.getGroupId()
                    , 1, 2);
        }
    }

    /**
     * Returns null rather than an empty list when the extension is gone, so callers must check for
     * null.
     */
    public ArrayList<Long> getSomeoneAtSeq() {
        IMManagerPartyExtChat chatExtBase = mIMExtChat.get();
        if (null != chatExtBase) {
            return chatExtBase.getSomeoneAtSeq(chatGroupAttributes.getChatGroup().getGroupId());
        }
        return null;
    }

    @Override
    public ConversationGroupMessageSender messageSender() {
        return mMessageSender;
    }


    /**
     * The extension's preDeleteGroupMessage takes a success runnable and a failure runnable. On
     * success, a message with a nonzero sequence extension is marked deleted locally. Any other
     * message is deleted on the server first, and is marked deleted only once that request
     * succeeds.
     */
    public void deleteMessage(Context context, final AbsGroupChatMessage message) {
        if (message == null) {
            return;
        }
        final IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return;
        }
        final AbsChatGroupEntity chatGroup = chatGroupAttributes.getChatGroup();
        imExtChat.preDeleteGroupMessage(message, chatGroup, () -> {
            // A nonzero getMesSeqExt takes the local-only path, with no server call.
            if (message.getMesSeqExt() != 0) {
                message.setDeleted(true);
                imExtChat.callDeleteGroupMessage(message, chatGroup);
            } else {
                // Only onRequestSuccess is overridden, so a failed DELETE leaves the message
                // unmarked and never calls callDeleteGroupMessage.
                new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
                    @Override
                    protected void onRequestSuccess(Object entity) {
                        message.setDeleted(true);
                        imExtChat.callDeleteGroupMessage(message, chatGroup);
                    }
                }).interfaceName("/v2/api/group/chat/messages")
                        .httpMethodEnum(HttpMethodEnum.DELETE)
                        .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                        .param("msgSeq", String.valueOf(message.getMesSeq()))
                        .param("groupId", message.getGroupId())
                        .buildOwn()
                        .enqueue();
            }
        }, () -> {
            // The failure toast is shown only if this runnable runs on the main looper. On any
            // other thread the failure is silent.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ToastUtils.showText(R.string.http_request_fail);
            }
        });
    }

    /**
     * Loads up to mMessagePageSize messages anchored at the given sequence pair. Returns a new
     * empty list when the extension is gone.
     */
    public ArrayList<AbsGroupChatMessage> queryNewestMessages(long sequence, long sequenceExt) {
        IMManagerPartyExtChat chatExtBase = mIMExtChat.get();
        if (null == chatExtBase) {
            return new ArrayList<>();
        }
        ArrayList<AbsGroupChatMessage> absGroupChatMessageArrayList = chatExtBase.queryGroupNewestMessages(sequence,
                sequenceExt, mMessagePageSize, chatGroupAttributes.getChatGroup().getGroupId());
        // For every group type other than 1, each sender is merged into the cache. An unknown user
        // is added to both maps. A known user is refreshed only when the incoming lastUpdateTime
        // is strictly greater. For example, a cached 100 against an incoming 150 updates the entry
        // and records this message as its source, but 100 against 100 is ignored.
        if (chatGroupAttributes.getChatGroup().getGroupType() != 1) {
            mGroupMembersLock.lock();
            try {
                for (AbsGroupChatMessage absGroupChatMessage : absGroupChatMessageArrayList) {
                    GroupUserEntity groupUserEntity = absGroupChatMessage.getSenderLikeGroupMember();
                    if (groupUserEntity != null) {
                        GroupUserEntity item = mGroupMembersMap.get(groupUserEntity.getUserId());
                        if (item == null) {
                            mGroupMembersMap.append(groupUserEntity.getUserId(), groupUserEntity);
                            mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), absGroupChatMessage);
                        } else {
                            if (groupUserEntity.getLastUpdateTime() > item.getLastUpdateTime()) {
                                item.update(groupUserEntity);
                                // SparseArray.append falls back to put when the key is not above
                                // the largest key, so an existing user's source message is
                                // replaced, not duplicated.
                                mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), absGroupChatMessage);
                            }
                        }
                    }
                }
            } finally {
                mGroupMembersLock.unlock();
            }
        }
        return absGroupChatMessageArrayList;
    }

    /**
     * A null anchor message returns an empty list. Otherwise the page continues from the anchor's
     * sequence pair and uses the same sender merge rule as queryNewestMessages.
     */
    public ArrayList<AbsGroupChatMessage> queryMoreMessages(AbsGroupChatMessage lastGroupMessage) {
        IMManagerPartyExtChat chatExtBase = mIMExtChat.get();
        if (null == chatExtBase || lastGroupMessage == null) {
            return new ArrayList<>();
        }
        ArrayList<AbsGroupChatMessage> absGroupChatMessageArrayList = chatExtBase.queryGroupMoreMessages(lastGroupMessage.getMesSeq(),
                lastGroupMessage.getMesSeqExt(), mMessagePageSize, chatGroupAttributes.getChatGroup().getGroupId());

        if (chatGroupAttributes.getChatGroup().getGroupType() != 1) {
            mGroupMembersLock.lock();
            try {
                for (AbsGroupChatMessage absGroupChatMessage : absGroupChatMessageArrayList) {
                    GroupUserEntity groupUserEntity = absGroupChatMessage.getSenderLikeGroupMember();
                    if (groupUserEntity != null) {
                        GroupUserEntity item = mGroupMembersMap.get(groupUserEntity.getUserId());
                        if (item == null) {
                            mGroupMembersMap.append(groupUserEntity.getUserId(), groupUserEntity);
                            mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), absGroupChatMessage);
                        } else {
                            if (groupUserEntity.getLastUpdateTime() > item.getLastUpdateTime()) {
                                item.update(groupUserEntity);
                                mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), absGroupChatMessage);
                            }
                        }
                    }
                }
            } finally {
                mGroupMembersLock.unlock();
            }
        }

        return absGroupChatMessageArrayList;
    }

    /**
     * A null start or end message is sent to the extension as 0 for both of its sequence parts. No
     * page size is passed, so the extension alone decides how many messages to return.
     */
    public ArrayList<AbsGroupChatMessage> queryMessagesBetween(AbsGroupChatMessage startMessage, AbsGroupChatMessage endMessage) {
        IMManagerPartyExtChat chatExtBase = mIMExtChat.get();
        if (null == chatExtBase) {
            return new ArrayList<>();
        }
        long startMesSeq = 0;
        long startMesSeqExt = 0;
        if (startMessage != null) {
            startMesSeq = startMessage.getMesSeq();
            startMesSeqExt = startMessage.getMesSeqExt();
        }
        long endMesSeq = 0;
        long endMesSeqExt = 0;
        if (endMessage != null) {
            endMesSeq = endMessage.getMesSeq();
            endMesSeqExt = endMessage.getMesSeqExt();
        }

        // The merge below follows the same lastUpdateTime rule as the other two queries.
        ArrayList<AbsGroupChatMessage> absGroupChatMessageArrayList = chatExtBase.queryGroupMessagesBetween(startMesSeq, startMesSeqExt, endMesSeq, endMesSeqExt, chatGroupAttributes.getChatGroup().getGroupId());

        if (chatGroupAttributes.getChatGroup().getGroupType() != 1) {
            mGroupMembersLock.lock();
            try {
                for (AbsGroupChatMessage absGroupChatMessage : absGroupChatMessageArrayList) {
                    GroupUserEntity groupUserEntity = absGroupChatMessage.getSenderLikeGroupMember();
                    if (groupUserEntity != null) {
                        GroupUserEntity item = mGroupMembersMap.get(groupUserEntity.getUserId());
                        if (item == null) {
                            mGroupMembersMap.append(groupUserEntity.getUserId(), groupUserEntity);
                            mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), absGroupChatMessage);
                        } else {
                            if (groupUserEntity.getLastUpdateTime() > item.getLastUpdateTime()) {
                                item.update(groupUserEntity);
                                mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), absGroupChatMessage);
                            }
                        }
                    }
                }
            } finally {
                mGroupMembersLock.unlock();
            }
        }
        return absGroupChatMessageArrayList;
    }

    /**
     * Returns the updated count. For example, the first call on a new conversation returns 1.
     */
    int addReferenceCount() {
        return mReferenceCount.incrementAndGet();
    }

    /**
     * Returns the updated count, so a call matching a single add returns 0.
     */
    int removeReferenceCount() {
        return mReferenceCount.decrementAndGet();
    }


    /**
     * The cache is updated before subscribers are notified. A subscriber that calls queryMember
     * from onMessageInserted therefore already finds the sender.
     */
    void onMessageInserted(AbsGroupChatMessage message) {
        if (chatGroupAttributes.getChatGroup().getGroupType() != 1) {
            mGroupMembersLock.lock();
            try {
                GroupUserEntity groupUserEntity = message.getSenderLikeGroupMember();
                if (groupUserEntity != null) {
                    GroupUserEntity item = mGroupMembersMap.get(groupUserEntity.getUserId());
                    if (item == null) {
                        mGroupMembersMap.append(groupUserEntity.getUserId(), groupUserEntity);
                        mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), message);
                    } else {
                        if (groupUserEntity.getLastUpdateTime() > item.getLastUpdateTime()) {
                            item.update(groupUserEntity);
                            mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), message);
                        }
                    }
                }
            } finally {
                mGroupMembersLock.unlock();
            }
        }
        // Subscribers are notified after the lock is released, so callbacks can take the lock
        // again without holding up other cache users.
        Iterator<ConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            ConversationSubscriber next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else {
                next.onMessageInserted(message);
            }
        }
    }

    /**
     * Passes the sync flag to every queued subscriber. The member cache is untouched.
     */
    void onMessageSynced(boolean complete) {
        Iterator<ConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            ConversationSubscriber next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else {
                next.onMessageSynced(complete);
            }
        }
    }

    /**
     * A plain fan-out. Updated messages do not refresh the member cache.
     */
    void onMessageUpdated(AbsGroupChatMessage message) {
        Iterator<ConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            ConversationSubscriber next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else {
                next.onMessageUpdated(message);
            }
        }
    }

    /**
     * Relays both the result flag and the message to each subscriber. The cache keeps any entry
     * taken from that message's sender.
     */
    void onMessageDeleted(boolean result, AbsGroupChatMessage message) {
        Iterator<ConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            ConversationSubscriber next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else {
                next.onMessageDeleted(result, message);
            }
        }
    }


    /**
     * Counts every cache entry, including senders taken from messages, not only members delivered
     * by onFamilyMembersUpdated.
     */
    public int getFamilyMembersSize() {
        return mGroupMembersMap.size();
    }

    /**
     * Replaces the whole member cache. A null list counts as empty, and null entries are skipped.
     * Because put is used, a later entry with a duplicate id wins.
     */
    void onFamilyMembersUpdated(ArrayList<GroupUserEntity> familyMembers, boolean complete) {
        if (familyMembers == null) {
            familyMembers = new ArrayList<>();
        }

        mGroupMembersLock.lock();
        try {
            mGroupMembersMap.clear();
            for (GroupUserEntity groupUserEntity : familyMembers) {
                if (groupUserEntity == null) {
                    continue;
                }
                mGroupMembersMap.put(groupUserEntity.getUserId(), groupUserEntity);
            }
            // The caller's list is sorted in place, and that same instance is handed to every
            // subscriber.
            sort(familyMembers);
        } finally {
            mGroupMembersLock.unlock();
        }

        Iterator<ConversationSubscriber> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            ConversationSubscriber next = iterator.next();
            if (next == null) {
                iterator.remove();
            } else {
                next.onGroupMembersUpdated(familyMembers, complete);
            }
        }
    }

    /**
     * Subscribers hear about it only when the member is new or update() reports a change. Each one
     * receives the single incoming entity, not the sorted snapshot.
     */
    void onFamilyMemberInformationUpdated(GroupUserEntity groupUserEntity) {
        if (groupUserEntity == null) {
            return;
        }

        ArrayList<GroupUserEntity> groupUserEntities = null;

        mGroupMembersLock.lock();
        try {
            boolean updated = false;
            // A null message makes queryMember a pure lookup, so it cannot add an entry here.
            GroupUserEntity item = queryMember(groupUserEntity.getUserId(), null);
            if (item != null) {
                updated = item.update(groupUserEntity);
            } else {
                mGroupMembersMap.append(groupUserEntity.getUserId(), groupUserEntity);
                updated = true;
            }
            if (updated) {
                int size = mGroupMembersMap.size();
                if (size > 0) {
                    groupUserEntities = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        groupUserEntities.add(mGroupMembersMap.valueAt(i));
                    }
                }
            }
        } finally {
            mGroupMembersLock.unlock();
        }

        if (groupUserEntities != null && groupUserEntities.size() > 0) {
            sort(groupUserEntities);

            Iterator<ConversationSubscriber> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                ConversationSubscriber next = iterator.next();
                if (next == null) {
                    iterator.remove();
                } else {
                    next.onFamilyMemberInformationUpdated(groupUserEntity);
                }
            }
        }
    }

    /**
     * A cache hit returns the cached member. On a miss with a message, the message's sender is
     * returned and cached under the sender's own user id, which may differ from userId. On a miss
     * without a message, it returns null.
     */
    public GroupUserEntity queryMember(int userId, AbsGroupChatMessage message) {
        GroupUserEntity groupUserEntity = null;
        mGroupMembersLock.lock();
        try {
            groupUserEntity = mGroupMembersMap.get(userId);
            if (message != null && groupUserEntity == null) {
                groupUserEntity = message.getSenderLikeGroupMember();
                if (groupUserEntity != null) {
                    mGroupMembersMap.append(groupUserEntity.getUserId(), groupUserEntity);
                    mGroupMemberSourceMsgMap.append(groupUserEntity.getUserId(), message);
                }
            }
        } finally {
            mGroupMembersLock.unlock();
        }
        return groupUserEntity;
    }

    /**
     * Orders members by role weight, lower first. Ties are broken by join time, later first. For
     * example, weights 1 and 3 put the weight-1 member first. At equal weight, join times 200 and
     * 100 put the 200 member first.
     */
    private void sort(ArrayList<GroupUserEntity> groupUserEntities) {
        if (groupUserEntities == null) {
            return;
        }
        Collections.sort(groupUserEntities, (lhs, rhs) -> {
            final GroupRoleEntity roleLhs = lhs.getRole();
            final GroupRoleEntity roleRhs = rhs.getRole();
            // A missing role, or a role that look() does not resolve, leaves null and sends the
            // member to the unknown-role group.
            FamilyConfig.MemberRole memberLhs = roleLhs == null ? null : FamilyConfig.MemberRole.look(roleLhs.getRole());
            FamilyConfig.MemberRole memberRhs = roleRhs == null ? null : FamilyConfig.MemberRole.look(roleRhs.getRole());
            if (memberLhs != null && memberRhs != null) {

                int compare = localCompare(memberLhs.weight, memberRhs.weight);
                if (compare == 0) {
                    return localCompare(rhs.getJoinTime(), lhs.getJoinTime());
                }
                return compare;
            }
            // Members whose role is missing or unknown are placed after all known roles, and
            // among themselves are ordered by join time, later first.
            if (memberLhs == null && memberRhs == null) {
                return localCompare(rhs.getJoinTime(), lhs.getJoinTime());
            }
            // When exactly one side has a known role, that side comes first.
            return memberLhs == null ? 1 : -1;
        });
    }

    /**
     * Passes the group's type and id together with both disturb values to the extension, which
     * does nothing if it has been collected.
     */
    public void updateGroupDisturb(boolean disturb, long originalDisturb) {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return;
        }
        final AbsChatGroupEntity chatGroup = chatGroupAttributes.getChatGroup();
        imExtChat.callDisturbGroup(chatGroup.getGroupType(), chatGroup.getGroupId(), disturb, originalDisturb);
    }

    /**
     * Acts only on users already in the cache. The cached entry is updated under the lock. If that
     * changed anything, the source message is rewritten and persisted after the lock is released.
     */
    public void tryUpdateGroupMember(BaseUserEntity userEntity, String signature) {
        if (userEntity == null) {
            return;
        }
        AbsGroupChatMessage needUpdateSourceMessage = null;
        mGroupMembersLock.lock();
        try {
            GroupUserEntity groupUserEntity = mGroupMembersMap.get(userEntity.getUserId());
            if (groupUserEntity != null) {
                boolean update = groupUserEntity.updateByServerRequest(userEntity, signature);
                if (update) {
                    // Members that arrived through onFamilyMembersUpdated may have no source
                    // message. For them only the cache entry changes.
                    needUpdateSourceMessage = mGroupMemberSourceMsgMap.get(userEntity.getUserId(), null);
                }
            }
        } finally {
            mGroupMembersLock.unlock();
        }
        if (needUpdateSourceMessage != null) {
            // The message is written back through the extension only when updateSender reports a
            // change.
            boolean update = needUpdateSourceMessage.updateSender(userEntity, signature);
            if (update) {
                IMManagerPartyExtChat imExtChat = mIMExtChat.get();
                if (imExtChat != null) {
                    imExtChat.callUpdateGroupMessageRawdata(chatGroupAttributes.getChatGroup(), needUpdateSourceMessage);
                }
            }

        }
    }


    /**
     * Callbacks run on the thread that triggers the notification. onGroupMembersUpdated from
     * subscribe runs while the member lock is held.
     */
    public interface ConversationSubscriber {

        void onMessageInserted(AbsGroupChatMessage message);


        void onMessageSynced(boolean result);

        void onMessageUpdated(AbsGroupChatMessage message);

        void onFamilyMemberInformationUpdated(GroupUserEntity groupUserEntity);


        void onGroupMembersUpdated(ArrayList<GroupUserEntity> familyMembers, boolean complete);

        void onMessageDeleted(boolean result, AbsGroupChatMessage message);
    }


    /**
     * Holds the conversation weakly, so the handle does not keep the conversation reachable.
     */
    private static class ConversationSubscription implements Subscription {

        private final WeakReference<ConversationGroup> mConversationReference;
        private ConversationSubscriber subscriber;

        private ConversationSubscription(ConversationGroup conversation, ConversationSubscriber subscriber) {
            mConversationReference = new WeakReference<>(conversation);
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // Reports true once unsubscribe has run, once the conversation has been collected, or
            // when the subscriber was null from the start.
            return subscriber == null || mConversationReference.get() == null;
        }

        @Override
        public void unsubscribe() {
            // Repeat calls do nothing. If the conversation is already gone, only the local
            // subscriber reference is dropped.
            if (subscriber != null) {
                ConversationGroup conversation = mConversationReference.get();
                if (conversation != null) {
                    // LinkedBlockingQueue.remove removes one matching instance, so a subscriber
                    // queued twice stays queued once.
                    conversation.mSubscribers.remove(subscriber);
                    mConversationReference.clear();
                }
                subscriber = null;
            }
        }
    }

    /**
     * A three-way comparison that avoids subtraction, so large join times cannot overflow an int
     * result. For example, (5, 9) gives -1 and (9, 9) gives 0.
     */
    private int localCompare(long lhs, long rhs) {
        return lhs < rhs ? -1 : lhs > rhs ? 1 : 0;
    }
}
