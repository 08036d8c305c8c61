/*
 * Represents a one-to-one chat with a single target user. It hands storage queries, unread
 * counting and deletion to an IMManagerPartyExtChat that it holds only weakly, so the methods that
 * need it quietly do nothing, or return null or an empty list, once it has been collected.
 * Package-level on* callbacks pass events to every subscriber queued through subscribe(), and the
 * returned Subscription removes that subscriber again. Block-list answers from IMManagerParty come
 * in through one listener built in the constructor and reach subscribers as block-status changes.
 */
package com.pelnoren.chunk.app.im.chat;

import android.content.Context;

import com.pelnoren.chunk.app.im.IMConstant;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.model.chat.RecentExtraInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class Conversation implements AbsConversation<BaseUserEntity, ConversationMessageSender> {
    private final BaseUserEntity mTargetUser;
    private final int mTargetUserId;
    /**
     * Starts at zero and is changed only by addReferenceCount and removeReferenceCount, which
     * return the new value to their package-level callers.
     */
    private final AtomicInteger mReferenceCount;
    private final int mMessagePageSize;
    /**
     * Held weakly so this conversation does not keep the manager alive; every use first checks
     * get() for null.
     */
    private final WeakReference<IMManagerPartyExtChat> mIMExtChat;
    private final ConversationMessageSender mMessageSender;
    /**
     * The iterator of a LinkedBlockingQueue is weakly consistent, so subscribers may be added or
     * removed while a notification loop runs without causing a ConcurrentModificationException.
     */
    private final LinkedBlockingQueue<ConversationSubscriber> mSubscribers;
    /**
     * Built once and reused by forceNotifyBlockStatus, so every block-list query reports back to
     * this conversation's subscribers.
     */
    private final IMManagerParty.IBlackListListener mBlockStatusListener;

    Conversation(BaseUserEntity targetUser, IMManagerPartyExtChat imExtChat) {
        this.mTargetUser = targetUser;
        this.mTargetUserId = targetUser.getUserId();
        this.mReferenceCount = new AtomicInteger();
        // Read once here; every later message query uses this snapshot as its page size.
        this.mMessagePageSize = imExtChat.getMessagePageSize();
        this.mIMExtChat = new WeakReference<>(imExtChat);
        this.mMessageSender = new ConversationMessageSender(imExtChat, targetUser);
        this.mSubscribers = new LinkedBlockingQueue<>();
        this.mBlockStatusListener = new IMManagerParty.IBlackListListener() {
            @Override
            public void addBlackListResult(int result) {
                Iterator<ConversationSubscriber> iterator;
                ConversationSubscriber subscriber;
                iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    // Result codes 1 and 2 are reported as blocked (true); any other code, for
                    // example 0, is reported as false.
                    subscriber.onBlockStatusChanged(result == 1 || result == 2);
                }
            }

            @Override
            public void removeBlackListResult(int result) {
                Iterator<ConversationSubscriber> iterator;
                ConversationSubscriber subscriber;
                iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    // Reports true unless the result is 1 or 3; for example, result 2 gives true
                    // and result 3 gives false.
                    subscriber.onBlockStatusChanged(result != 1 && result != 3);
                }
            }

            @Override
            public void isInBlackList(boolean inBlackList) {
                Iterator<ConversationSubscriber> iterator;
                ConversationSubscriber subscriber;
                iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    subscriber.onBlockStatusChanged(inBlackList);
                }
            }

            @Override
            public void isInDisturbList(boolean inDisturbList) {
                Iterator<ConversationSubscriber> iterator;
                ConversationSubscriber subscriber;
                iterator = mSubscribers.iterator();
                while (iterator.hasNext()) {
                    subscriber = iterator.next();
                    if (subscriber == null) {
                        iterator.remove();
                        continue;
                    }
                    // The disturb-list answer goes to onBlacklistedOrBeDisturbListed rather than
                    // onBlockStatusChanged.
                    subscriber.onBlacklistedOrBeDisturbListed(inDisturbList);
                }
            }
        };
    }

    /**
     * The null check matters because LinkedBlockingQueue.offer(null) throws. A null subscriber
     * still gets a Subscription, and it reports itself as already unsubscribed. Subscribing the
     * same object twice queues it twice, so it is notified twice per event.
     */
    public Subscription subscribe(ConversationSubscriber subscriber) {
        if (subscriber != null) {
            this.mSubscribers.offer(subscriber);
        }
        return new ConversationSubscription(Conversation.this, subscriber);
    }

    public int getTargetUserId() {
        return mTargetUserId;
    }

    public BaseUserEntity getTargetUser() {
        return mTargetUser;
    }

    public int getMessagePageSize() {
        return mMessagePageSize;
    }

    @Override
    public BaseUserEntity getTarget() {
        return mTargetUser;
    }

    @Override
    public void resumeUnreadCount() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return;
        }
        // Tells the manager to start counting unread messages for this target user again.
        imExtChat.callResumeUnreadCount(getTargetUserId());
    }

    @Override
    public void pauseUnreadCount() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return;
        }
        // Stops unread counting for this target, then marks its UNREAD messages as READ so no
        // backlog stays unread.
        imExtChat.callPauseUnreadCount(getTargetUserId());
        imExtChat.updateConversationMessagesReadStatus(getTargetUserId(), PrivateAbstractMessage.ReadStatus.UNREAD, PrivateAbstractMessage.ReadStatus.READ);
    }

    @Override
    public ConversationMessageSender messageSender() {
        return mMessageSender;
    }

    public RecentExtraInfo catchRecentConversationExtraInfo() {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        return imExtChat != null ? imExtChat.catchRecentConversationExtraInfo(mTargetUser) : null;
    }

    public void forceNotifyBlockStatus() {
        // The answer comes back asynchronously through mBlockStatusListener.isInBlackList, which
        // passes it to each subscriber's onBlockStatusChanged.
        IMManagerParty.instance().isInBlackList(String.valueOf(mTargetUserId), mBlockStatusListener);
    }

    public void deleteMessage(final Context context, final BaseUserEntity self, final PrivateAbstractMessage message) {
        // Returns without doing anything if the message or self is missing, or if the target id
        // fails IMConstant's validity check.
        if (message == null || self == null || !IMConstant.hasValidUserId(getTargetUserId())) {
            return;
        }
        final IMManagerPartyExtChat partyExtChat = mIMExtChat.get();
        if (partyExtChat == null) {
            return;
        }
        // TEL_UNBOUND messages are removed locally only, with no server request.
        if (message.getContentType() == PrivateAbstractMessage.ContentType.TEL_UNBOUND) {
            message.setDeleted(true);
            partyExtChat.callDeleteMessage(mTargetUser, message, self);
            return;
        }
        // Other messages are first deleted on the server, identified by the target user id and the
        // message send time. They are marked deleted and removed locally only in onRequestSuccess,
        // so a failed request leaves the local copy unchanged.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected void onRequestSuccess(Object o) {
                message.setDeleted(true);
                partyExtChat.callDeleteMessage(mTargetUser, message, self);
            }
        }).interfaceName("/v2/api/user/chat/messages")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .param("userId", mTargetUser.getUserIdString())
                .param("sendTime", Long.toString(message.getSendTime()))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).buildOwn()
                .enqueue();
    }

    /**
     * Passes the page index through with the fixed page size, so the manager decides which slice
     * counts as newest.
     */
    public List<PrivateAbstractMessage> queryNewestMessages(final int page, final BaseUserEntity self) {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return new ArrayList<>();
        }
        return imExtChat.queryNewestMessages(page, mMessagePageSize, mTargetUser, self);
    }

    /**
     * Loads one more page of messages before or after startTime, as the manager defines it, again
     * using mMessagePageSize.
     */
    public List<PrivateAbstractMessage> queryMoreMessages(final BaseUserEntity self, final long startTime) {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return new ArrayList<>();
        }
        return imExtChat.queryMoreMessages(startTime, mMessagePageSize, mTargetUser, self);
    }

    /**
     * Unlike the paged queries, this passes no page size, so the number of messages returned is
     * set only by the time range.
     */
    public List<PrivateAbstractMessage> queryMessagesBetween(final BaseUserEntity self, final long startTime, final long endTime) {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return new ArrayList<>();
        }
        return imExtChat.queryMessagesBetween(startTime, endTime, mTargetUser, self);
    }

    /**
     * Returns the count after incrementing; AtomicInteger makes this correct under concurrent
     * callers.
     */
    int addReferenceCount() {
        return this.mReferenceCount.incrementAndGet();
    }

    int removeReferenceCount() {
        return this.mReferenceCount.decrementAndGet();
    }

    /**
     * Called by package code. Each subscriber is invoked on the caller's thread, in the order it
     * subscribed.
     */
    void onMessageInserted(PrivateAbstractMessage message) {
        Iterator<ConversationSubscriber> iterator;
        ConversationSubscriber subscriber;
        iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onMessageInserted(message);
        }
    }

    void onMessageUpdated(PrivateAbstractMessage message) {
        Iterator<ConversationSubscriber> iterator;
        ConversationSubscriber subscriber;
        iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onMessageUpdated(message);
        }
    }

    /**
     * The self flag is passed through unchanged to each subscriber's onMessageDeleted.
     */
    void onMessageDeleted(boolean self, PrivateAbstractMessage message) {
        Iterator<ConversationSubscriber> iterator;
        ConversationSubscriber subscriber;
        iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onMessageDeleted(self, message);
        }
    }

    void onBlacklistedOrBeBlacklisted(boolean isBlacklisted) {
        Iterator<ConversationSubscriber> iterator;
        ConversationSubscriber subscriber;
        iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onBlacklistedOrBeBlacklisted(isBlacklisted);
        }
    }

    /**
     * Forwards an externally pushed block status through the same onBlockStatusChanged callback
     * that the listener uses.
     */
    void onBlacklistedOrBeShieldListed(boolean isBlockStatus) {
        Iterator<ConversationSubscriber> iterator;
        ConversationSubscriber subscriber;
        iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onBlockStatusChanged(isBlockStatus);
        }
    }

    void onBlacklistedOrBeDisturbListed(boolean isDisturbListed) {
        Iterator<ConversationSubscriber> iterator;
        ConversationSubscriber subscriber;
        iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            subscriber = iterator.next();
            if (subscriber == null) {
                iterator.remove();
                continue;
            }
            subscriber.onBlacklistedOrBeDisturbListed(isDisturbListed);
        }
    }

    void onTargetUserInformationUpdated(BaseUserEntity targetUser) {
        // update() returns whether anything changed, and subscribers are notified only then. They
        // receive the held mTargetUser, not the argument.
        if (mTargetUser.update(targetUser)) {
            Iterator<ConversationSubscriber> iterator;
            ConversationSubscriber subscriber;
            iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onTargetUserInformationUpdated(mTargetUser);
            }
        }
    }

    /**
     * Forwards to the manager along with this conversation's target user, and does nothing if the
     * manager is gone.
     */
    public void updateSingerDuelInviteStatus(BaseUserEntity self, long id, String urlkey, int status) {
        IMManagerPartyExtChat imExtChat = mIMExtChat.get();
        if (imExtChat == null) {
            return;
        }
        imExtChat.updateSingerDuelInviteStatus(self, mTargetUser, id, urlkey, status);
    }

    /**
     * Every method is called from Conversation's notification loops.
     */
    public interface ConversationSubscriber {
        void onMessageInserted(PrivateAbstractMessage message);

        void onMessageUpdated(PrivateAbstractMessage message);

        void onMessageDeleted(boolean self, PrivateAbstractMessage message);

        void onBlacklistedOrBeBlacklisted(boolean isBlacklisted);

        void onBlockStatusChanged(boolean isBlockStatus);

        void onBlacklistedOrBeDisturbListed(boolean isDisturbListed);

        void onTargetUserInformationUpdated(BaseUserEntity targetUser);
    }

    /**
     * Holds the conversation weakly so that an unreleased subscription does not keep it alive.
     */
    private static class ConversationSubscription implements Subscription {
        private final WeakReference<Conversation> mConversationReference;
        private ConversationSubscriber subscriber;

        private ConversationSubscription(Conversation conversation, ConversationSubscriber subscriber) {
            this.mConversationReference = new WeakReference<>(conversation);
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // True after unsubscribe(), for a subscription created with null, or once the
            // conversation has been collected.
            return subscriber == null || mConversationReference.get() == null;
        }

        @Override
        public void unsubscribe() {
            Conversation conversation;
            // Running unsubscribe twice is harmless: the second call finds subscriber null and
            // does nothing. If the conversation is already collected, only the local reference is
            // dropped.
            if (subscriber != null) {
                conversation = mConversationReference.get();
                if (conversation != null) {
                    // Removes one queued occurrence, so a subscriber added twice needs both of its
                    // subscriptions unsubscribed.
                    conversation.mSubscribers.remove(subscriber);
                    mConversationReference.clear();
                }
                subscriber = null;
            }
        }
    }
}
