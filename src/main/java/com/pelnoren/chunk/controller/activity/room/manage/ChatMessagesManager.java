package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage;
import com.pelnoren.chunk.app.im.message.RoomQuitMessage;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.blocking.BlockingSubscriber;
import com.pelnoren.chunk.app.tools.memory.sticky.StickyObservable;
import com.pelnoren.chunk.app.tools.memory.sticky.StickySubscriber;
import com.pelnoren.chunk.app.tools.memory.track.LoopLaunchTrackObservable;
import com.pelnoren.chunk.app.tools.memory.track.LoopLaunchTrackSubscriber;
import com.pelnoren.chunk.app.widget.richtext.AtUserSpan;
import com.pelnoren.chunk.controller.activity.room.observable.BarragesObservable;
import com.pelnoren.chunk.model.room.AtUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatMessagesManager {
    private ChatMessagesSubscriber mSubscriber;
    private Subscription mGroupChatMessagesSubscription;
    private Subscription mBroadcastChatMessagesSubscription;
    private Subscription mBarrageSubscription;
    private ChatMessagesStickerSubscriber mStickerSubscriber;
    private Subscription mStickerSubscription;
    private ChatMessagesResponseSubscriber mResponseSubscriber;

    private int mOtherNoBubbleAtHighLightColor;
    private int mOtherHasBubbleAtHighLightColor;
    private int mSelfHighLightColor;

    private int mUserId;

    private volatile boolean isCareBarrages = true;

    private volatile boolean isCareStickers = true;
    private volatile boolean isStickersServerSwitchOn = false;

    private boolean isNeedProcessAtMessage;

    ChatMessagesManager() {}

    public void setNeedProcessAtMessage(boolean needProcessAtMessage) {
        this.isNeedProcessAtMessage = needProcessAtMessage;
    }

    public void closeBarrage() {
        // The flag drops immediately so that new messages bypass the barrage queue. The queue is
        // emptied on a background task.
        isCareBarrages = false;
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int what, Object[] params) {
                mBarrageMessages.reset();

            }
        }).postToBackground();
    }

    public void openBarrage() {
        isCareBarrages = true;
    }

    public boolean isCareBarrages() {
        return isCareBarrages;
    }

    public void setStickerServerSwitch(boolean switchOn, int trackCount, long updateInterval) {
        // Stickers are shown only when both the server switch and the local switch are on.
        // Switching either one off releases the observable, and the observable is rebuilt when
        // both are on again. A call that leaves the flag unchanged does nothing, so new track or
        // interval values are ignored until the flag actually flips.
        if (isStickersServerSwitchOn != switchOn) {
            isStickersServerSwitchOn = switchOn;
            if (isStickersServerSwitchOn && (isCareStickers)) {
                openStickers(trackCount, updateInterval);
            } else {
                closeStickers();
            }
        }
    }

    public void setStickerLocalSwitch(boolean isCare, int trackCount, long updateInterval) {
        if (isCareStickers != isCare) {
            isCareStickers = isCare;
            if (isStickersServerSwitchOn && (isCareStickers)) {
                openStickers(trackCount, updateInterval);
            } else {
                closeStickers();
            }
        }
    }

    private LoopLaunchTrackObservable<RoomChatStickerMessage> initStickers(int trackCount, long updateInterval) {
        // The queue holds at most 200 stickers, spread across trackCount display tracks.
        return new LoopLaunchTrackObservable<RoomChatStickerMessage>(200, RoomChatStickerMessage.class, trackCount, updateInterval, "pa-chat-msg-m") {
            // This is the sticker-side half of the recycle pairing used by the chat list
            // observables below.
            @Override
            protected void onRecycleElement(RoomChatStickerMessage element) {
                element.setAnotherDisplayFlavourUnused(true);
                if (element.isChatListUnused()) {
                    MessageFactory.instance().recover(element);
                }
            }

            @Override
            protected boolean onPreprocessElement(RoomChatStickerMessage element) {
                String url = element.getEffectImage();
                return ImageLoader.ins().loadGifImageSync(url);
            }
        };
    }

    private void openStickers(int trackCount, long updateInterval) {
        // A change in track count needs a new observable, because the count is fixed at
        // construction. A change in interval alone is applied to the existing one in place. The
        // inner subscriber is attached only when an outside sticker subscriber exists.
        LoopLaunchTrackObservable<RoomChatStickerMessage> preObservable = mStickerMessagesObservable;
        if (preObservable == null) {
            preObservable = mStickerMessagesObservable = initStickers(trackCount, updateInterval);
            if (mStickerSubscriber != null) {
                preObservable.subscribe(mInnerStickerSubscriber);
            }
        } else {
            int preTrackCount = preObservable.getTrackCount();
            if (preTrackCount != trackCount) {
                preObservable.release();
                preObservable = mStickerMessagesObservable = initStickers(trackCount, updateInterval);
                if (mStickerSubscriber != null) {
                    preObservable.subscribe(mInnerStickerSubscriber);
                }
            } else {
                if (preObservable.getCurrentUpdateInterval() != updateInterval) {
                    mStickerMessagesObservable.changeUpdateInterval(updateInterval);
                }
            }
        }
    }

    private void closeStickers() {
        // The field is cleared first, so incoming stickers stop reaching the observable. The
        // release then runs off the calling thread.
        final LoopLaunchTrackObservable<RoomChatStickerMessage> stickerObservable = mStickerMessagesObservable;
        mStickerMessagesObservable = null;

        if (stickerObservable != null) {
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] params) {
                    stickerObservable.release();
                }
            }).postToBackground();

        }
    }

    public boolean isCareStickers() {
        return isCareStickers;
    }

    public void changeBarrageInterval(long barrageInterval) {
        if (mBarrageMessages != null) {
            mBarrageMessages.setSpacingInterval(barrageInterval);
        }
    }

    private final LoopLaunchTrackSubscriber<RoomChatStickerMessage> mInnerStickerSubscriber = new LoopLaunchTrackSubscriber<RoomChatStickerMessage>() {

        @Override
        public void onInsert(RoomChatStickerMessage element, int track) {
            ChatMessagesStickerSubscriber subscriber = mStickerSubscriber;
            if (subscriber != null) {
                subscriber.onInsertSticker(element, track);
            }
        }

        @Override
        public void onReplace(RoomChatStickerMessage element, int track) {
            ChatMessagesStickerSubscriber subscriber = mStickerSubscriber;
            if (subscriber != null) {
                subscriber.onReplaceSticker(element, track);
            }
        }

        @Override
        public void onRemove(int track) {
            ChatMessagesStickerSubscriber subscriber = mStickerSubscriber;
            if (subscriber != null) {
                subscriber.onRemoveSticker(track);
            }
        }

        @Override
        public void onClear() {
            ChatMessagesStickerSubscriber subscriber = mStickerSubscriber;
            if (subscriber != null) {
                subscriber.onClearSticker();
            }
        }
    };
    private LoopLaunchTrackObservable<RoomChatStickerMessage> mStickerMessagesObservable;

    private final StickyObservable<AbsRoomChatMessage> mGroupChatMessages = new StickyObservable<AbsRoomChatMessage>(300) {
        // A message is shared between the chat list and a second display, which is either the
        // barrage or the sticker tracks. Each side marks its own half unused when it lets the
        // message go, and only the side that finds the other half already unused hands the message
        // back to MessageFactory. Removing either flag breaks this pairing and can leak a message
        // or reuse it twice.
        @Override
        protected void recycleElement(AbsRoomChatMessage element) {
            element.setChatListUnused(true);
            if (element.isAnotherDisplayFlavourUnused()) {
                MessageFactory.instance().recover(element);
            }
        }
    };
    private final StickyObservable<AbsRoomChatMessage> mBroadcastChatMessages = new StickyObservable<AbsRoomChatMessage>(20) {
        @Override
        protected void recycleElement(AbsRoomChatMessage element) {
            element.setChatListUnused(true);
            if (element.isAnotherDisplayFlavourUnused()) {
                MessageFactory.instance().recover(element);
            }
        }
    };
    private final BarragesObservable mBarrageMessages = new BarragesObservable(50);

    private final LinkedBlockingQueue<AtomicInteger> mAtIndexes = new LinkedBlockingQueue<>();

    private void processAtIndexes() {
        // Tracks the group list's scroll position for each unread @-me mention. Called before a
        // new message is appended: once the 300-slot list is full, the new message evicts the
        // oldest, so every stored index has to shift down by one. An index that is already 0
        // belongs to the message about to fall off, so it is dropped.
        if (!isNeedProcessAtMessage) {
            return;
        }
        if (mGroupChatMessages.isFull()) {
            Iterator<AtomicInteger> iterator = mAtIndexes.iterator();
            int firstAtIndex = -1;
            boolean isBreakEmpty = false;
            while (iterator.hasNext()) {
                AtomicInteger atIndex = iterator.next();
                if (atIndex == null) {
                    iterator.remove();
                    continue;
                }
                int index = atIndex.get();
                if (index <= 0) {
                    iterator.remove();
                    isBreakEmpty = true;
                    continue;
                }
                index = atIndex.decrementAndGet();
                if (firstAtIndex == -1) {
                    firstAtIndex = index;
                }
            }

            // The subscriber is told only when a mention was evicted. It then receives the index
            // of the first surviving mention, or -1 when none is left. For example, indexes {0, 5}
            // become {4}, and 4 is reported.
            if (isBreakEmpty) {
                ChatMessagesSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedFirstAtMeIndexChanged(firstAtIndex);
                }
            }
        }
    }

    public void processGroupTextChatMessage(AbsRoomChatMessage<?> message, boolean group, boolean barrage) {
        if (group) {
            processAtIndexes();
            if (message instanceof MemberChatMessage) {
                // The index is computed before next() appends the message. While the list has
                // room, the message will land at size(). Once the list is full, it will land at
                // the last slot, maxSize() - 1, which is 299.
                processMessageAtInfo((MemberChatMessage) message, mGroupChatMessages.isFull() ? mGroupChatMessages.maxSize() - 1 : mGroupChatMessages.size());
            }

            mGroupChatMessages.next(message);
        }

        if (barrage && isCareBarrages) {
            // process system text message
            if (message.isSystem() && (mBarrageSubscription != null && !mBarrageSubscription.isUnsubscribed())) {
                ChatMessagesSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedBarrageMessage(message);
                }
            } else {
                mBarrageMessages.next(message);
            }
        } else {
            // The message never reaches a second display, so its second half is marked unused now.
            // Without this, chat-list eviction would never return it to MessageFactory. The same
            // applies to every setAnotherDisplayFlavourUnused(true) in the else branches below.
            message.setAnotherDisplayFlavourUnused(true);
        }

    }

    public void processGroupImageChatMessage(MemberImageChatMessage message, boolean group, boolean barrage) {
        if (group) {
            processAtIndexes();
            mGroupChatMessages.next(message);
        }

        if (barrage && isCareBarrages) {
            // process system image message
            if (message.isSystem() && (mBarrageSubscription != null && !mBarrageSubscription.isUnsubscribed())) {
                ChatMessagesSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedBarrageMessage(message);
                }
            } else {
                mBarrageMessages.next(message);
            }
        } else {
            message.setAnotherDisplayFlavourUnused(true);
        }

    }

    public void processGroupStickerChatMessage(RoomChatStickerMessage message) {
        processAtIndexes();
        mGroupChatMessages.next(message);
        if (isStickersServerSwitchOn && isCareStickers) {
            LoopLaunchTrackObservable<RoomChatStickerMessage> stickerObservable = mStickerMessagesObservable;
            if (stickerObservable != null) {
                BaseUserEntity sender = message.getSender();
                if (sender != null) {
                    int senderId = sender.getUserId();
                    // The user's own stickers jump the queue through nextPriority.
                    if (senderId == mUserId) {
                        stickerObservable.nextPriority(message);
                        return;
                    }
                }
                stickerObservable.next(message);
            } else {
                message.setAnotherDisplayFlavourUnused(true);
            }
        } else {
            message.setAnotherDisplayFlavourUnused(true);
        }
    }

    public void processGroupAccompanyShareChatMessage(MemberAccompanyShareMessage message) {
        processAtIndexes();
        mGroupChatMessages.next(message);

        if (isCareBarrages) {
            if (mBarrageSubscription != null && !mBarrageSubscription.isUnsubscribed()) {
                ChatMessagesSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedBarrageMessage(message);
                }
            } else {
                mBarrageMessages.next(message);
            }
        } else {
            message.setAnotherDisplayFlavourUnused(true);
        }

    }

    public void processGroupAccompanyGroupShareChatMessage(MemberAccompanyGroupShareMessage message) {
        processAtIndexes();
        mGroupChatMessages.next(message);
        if (isCareBarrages) {
            if (mBarrageSubscription != null && !mBarrageSubscription.isUnsubscribed()) {
                ChatMessagesSubscriber subscriber = mSubscriber;
                if (subscriber != null) {
                    subscriber.onReceivedBarrageMessage(message);
                }
            } else {
                mBarrageMessages.next(message);
            }
        } else {
            message.setAnotherDisplayFlavourUnused(true);
        }

    }

    public void processBroadcastTextChatMessage(MemberChatMessage message, boolean broadcast, boolean barrage) {
        if (broadcast) {
            mBroadcastChatMessages.next(message);
        }

        if (barrage && isCareBarrages) {
            // process system text message
            if (message.isSystem() && (mBarrageSubscription != null && !mBarrageSubscription.isUnsubscribed())) {
                ChatMessagesSubscriber currentSubscriber = mSubscriber;
                if (currentSubscriber != null) {
                    currentSubscriber.onReceivedBarrageMessage(message);
                }
            } else {
                mBarrageMessages.next(message);
            }
        } else {
            message.setAnotherDisplayFlavourUnused(true);
        }

    }

    private void processMessageAtInfo(MemberChatMessage message, int index) {
        if (!isNeedProcessAtMessage) {
            return;
        }
        BaseUserEntity sender = message.getSender();
        List<AtUserEntity> atInfo = message.getAtInfo();
        if (atInfo != null && atInfo.size() > 0) {
            try {
                SpannableString spSpannableString = new SpannableString(message.getMessage());
                Iterator<AtUserEntity> it = atInfo.iterator();
                boolean notifyAtMeOuterStrategy = false;
                while (it.hasNext()) {
                    AtUserEntity atUserEntity = it.next();
                    if (atUserEntity == null) {
                        it.remove();
                        continue;
                    }
                    AtUserSpan atUserSpan;
                    String effectId = message.getChatEffectId();
                    if (!TextUtils.isEmpty(effectId)) {
                        // The sender's own mentions use the self colour, and everyone else's use
                        // the other-user colour. A non-empty chat effect id picks the bubble
                        // variant of the other-user colour. A missing sender is looked up as user
                        // 0, which gives the self colour only when the current user id is also 0.
                        atUserSpan = (sender != null ? new AtUserSpan(getHasBubbleAtHighLightColor(sender.getUserId())) : new AtUserSpan(getHasBubbleAtHighLightColor(0)));
                    } else {
                        atUserSpan = (sender != null ? new AtUserSpan(getNoBubbleAtHighLightColor(sender.getUserId())) : new AtUserSpan(getNoBubbleAtHighLightColor(0)));
                    }
                    // The end is clamped to the text length because the server-supplied range may
                    // run past it. A bad start index still throws IndexOutOfBoundsException, which
                    // the catch below swallows. When that happens, the message keeps its plain
                    // text, and mentions queued earlier in the loop stay queued.
                    spSpannableString.setSpan(atUserSpan, atUserEntity.getStartIndex(), Math.min(atUserEntity.getEndIndex(), spSpannableString.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int atUserId = atUserEntity.getUserId();
                    if (atUserId == mUserId && sender != null && sender.getUserId() != mUserId) {
                        if (!notifyAtMeOuterStrategy) {
                            // The first-mention callback fires only when the queue was empty
                            // before this message. Otherwise the earliest mention, and the index
                            // already reported for it, stays the same.
                            notifyAtMeOuterStrategy = (mAtIndexes.size() == 0);
                        }
                        // Only mentions of the current user by someone else are queued; a
                        // self-mention is never queued. The same index may be queued more than
                        // once when one message mentions the user repeatedly.
                        mAtIndexes.offer(new AtomicInteger(index));
                    }
                }
                message.setMessage(spSpannableString);

                if (notifyAtMeOuterStrategy) {
                    ChatMessagesSubscriber subscriber = mSubscriber;
                    if (subscriber != null) {
                        subscriber.onReceivedFirstAtMeIndexChanged(index);
                    }
                }
            } catch (IndexOutOfBoundsException e) {

            }

        }
    }

    void processChatMessageResponse(AbsRoomChatMessage message) {
        ChatMessagesResponseSubscriber responseSubscriber = mResponseSubscriber;
        if (responseSubscriber != null) {
            responseSubscriber.onReceivedChatMessageResponse(message);
        }
    }

    void processRoomQuitMessage(RoomQuitMessage message) {
        // When a user leaves, their stickers still queued are discarded, along with any queued
        // entries that are null or have no sender.
        LoopLaunchTrackObservable<RoomChatStickerMessage> stickerObservable = mStickerMessagesObservable;
        if (stickerObservable != null) {
            if (isStickersServerSwitchOn && isCareStickers && message != null) {
                final BaseUserEntity sender = message.getSender();
                if (sender != null) {
                    stickerObservable.filterQueue(new LoopLaunchTrackObservable.FilterQueueListener<RoomChatStickerMessage>() {
                        @Override
                        public boolean shouldRemoveElement(RoomChatStickerMessage element) {
                            if (element == null) {
                                return true;
                            }

                            BaseUserEntity elementSender = element.getSender();
                            if (elementSender == null) {
                                return true;
                            }

                            if (sender.getUserId() == elementSender.getUserId()) {
                                return true;
                            }

                            return false;
                        }
                    });
                }
            }
        }
    }


    /**
     * The group argument is not used.
     */
    void refreshUserIdAndColor(final int userId, int noBubbleAtHighLightColor, int hasBubbleAtHighLightColor, int selfHighLightColor, int group) {
        mUserId = userId;
        mOtherNoBubbleAtHighLightColor = noBubbleAtHighLightColor;
        mOtherHasBubbleAtHighLightColor = hasBubbleAtHighLightColor;
        mSelfHighLightColor = selfHighLightColor;
    }

    /**
     * The user id and colours are updated before the lists are emptied. The pending @-me indexes
     * are cleared as well, because they point into the emptied group list.
     */
    void reset(int userId, int otherNoBubbleAtColor, int otherHasBubbleAtColor, int atHighLightColor) {

        // refresh user id and highlight colors
        mUserId = userId;
        mOtherNoBubbleAtHighLightColor = otherNoBubbleAtColor;
        mOtherHasBubbleAtHighLightColor = otherHasBubbleAtColor;
        mSelfHighLightColor = atHighLightColor;

        mGroupChatMessages.reset();
        mBroadcastChatMessages.reset();
        mBarrageMessages.reset();
        mAtIndexes.clear();

    }

    void clearBarrage() {
        mBarrageMessages.reset();
    }

    /**
     * The @-me indexes are cleared together with the group list, since they refer to positions
     * within it.
     */
    public void clearChatHistories() {
        mGroupChatMessages.reset();
        mBroadcastChatMessages.reset();
        if (mStickerMessagesObservable != null) {
            mStickerMessagesObservable.reset();
        }
        mAtIndexes.clear();
    }

    void release() {
        if (mStickerMessagesObservable != null) {
            mStickerMessagesObservable.release();
        }


        mBarrageMessages.release();
        mGroupChatMessages.release();
        mBroadcastChatMessages.release();
    }

    Subscription subscribeChatMessages(boolean forBarrage, ChatMessagesSubscriber subscriber) {
        // Only one chat subscriber is active at a time. Subscribing drops any previous group,
        // broadcast and barrage subscriptions.
        unsubscribeAll();
        mSubscriber = subscriber;
        if (forBarrage) {
            mBarrageSubscription = mBarrageMessages.subscribeSequence(new BlockingSubscriber<AbsRoomChatMessage>() {
                @Override
                public void onNext(AbsRoomChatMessage element) {
                    ChatMessagesSubscriber currentSubscriber = mSubscriber;
                    if (currentSubscriber != null) {
                        currentSubscriber.onReceivedBarrageMessage(element);
                    }
                }
            });
        } else {
            // The group and broadcast subscriptions are made on a background task, so their sticky
            // history arrives asynchronously. The pending @-me index below is reported
            // synchronously, before any history is delivered.
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int what, Object[] params) {
                    mGroupChatMessagesSubscription = mGroupChatMessages.subscribe(new StickySubscriber<AbsRoomChatMessage>() {
                        @Override
                        public void onSticky(List<AbsRoomChatMessage> elements) {
                            ChatMessagesSubscriber currentSubscriber = mSubscriber;
                            if (currentSubscriber != null) {
                                currentSubscriber.onReceivedHistoryGroupChatMessages(elements);
                            }
                        }

                        @Override
                        public void onNext(AbsRoomChatMessage element) {
                            ChatMessagesSubscriber currentSubscriber = mSubscriber;
                            if (currentSubscriber != null) {
                                currentSubscriber.onReceivedNewGroupChatMessage(element);
                            }
                        }
                    });
                    mBroadcastChatMessagesSubscription = mBroadcastChatMessages.subscribe(new StickySubscriber<AbsRoomChatMessage>() {
                        @Override
                        public void onSticky(List<AbsRoomChatMessage> elements) {
                            ChatMessagesSubscriber currentSubscriber = mSubscriber;
                            if (currentSubscriber != null) {
                                currentSubscriber.onReceivedHistoryBroadcastChatMessages(elements);
                            }
                        }

                        @Override
                        public void onNext(AbsRoomChatMessage element) {
                            ChatMessagesSubscriber currentSubscriber = mSubscriber;
                            if (currentSubscriber != null) {
                                currentSubscriber.onReceivedNewBroadcastChatMessage(element);
                            }

                        }
                    });
                }
            }).postToBackground();
            if (subscriber != null) {
                AtomicInteger firstAtend = mAtIndexes.peek();
                if (firstAtend != null) {
                    subscriber.onReceivedFirstAtMeIndexChanged(firstAtend.get());
                }
            }

        }

        return new ChatMessagesSubscription(subscriber);
    }


    public Subscription subscribeStickerMessages(ChatMessagesStickerSubscriber subscriber) {
        // Only one sticker subscriber is active at a time. If no sticker observable exists yet,
        // openStickers attaches the inner subscriber once one is created.
        Subscription preStickerSubscription = mStickerSubscription;
        if (preStickerSubscription != null) {
            preStickerSubscription.unsubscribe();
        }
        mStickerSubscriber = subscriber;
        if (mStickerMessagesObservable != null) {
            mStickerSubscription = mStickerMessagesObservable.subscribe(mInnerStickerSubscriber);
        }
        return new ChatMessagesStickerSubscription(subscriber);
    }

    Subscription subscribeChatMessagesResponse(ChatMessagesResponseSubscriber subscriber) {
        mResponseSubscriber = subscriber;
        return new ChatMessagesResponseSubscription(subscriber);
    }

    private void unsubscribeAll() {
        if (mGroupChatMessagesSubscription != null && !mGroupChatMessagesSubscription.isUnsubscribed()) {
            mGroupChatMessagesSubscription.unsubscribe();
            mGroupChatMessagesSubscription = null;
        }


        if (mBroadcastChatMessagesSubscription != null && !mBroadcastChatMessagesSubscription.isUnsubscribed()) {
            mBroadcastChatMessagesSubscription.unsubscribe();
            mBroadcastChatMessagesSubscription = null;
        }

        if (mBarrageSubscription != null && !mBarrageSubscription.isUnsubscribed()) {
            mBarrageSubscription.unsubscribe();
            mBarrageSubscription = null;
        }

    }

    public void clearAtMeIndexes() {
        mAtIndexes.clear();
        ChatMessagesSubscriber subscriber = mSubscriber;
        if (subscriber != null) {
            // -1 tells the subscriber that no @-me mention is pending.
            subscriber.onReceivedFirstAtMeIndexChanged(-1);
        }
    }

    private int getHasBubbleAtHighLightColor(int userId) {
        if (userId == mUserId) {
            return mSelfHighLightColor;
        }
        return mOtherHasBubbleAtHighLightColor;
    }

    private int getNoBubbleAtHighLightColor(int userId) {
        if (userId == mUserId) {
            return mSelfHighLightColor;
        }
        return mOtherNoBubbleAtHighLightColor;
    }

    private class ChatMessagesSubscription implements Subscription {
        private ChatMessagesSubscriber subscriber;

        public ChatMessagesSubscription(ChatMessagesSubscriber subscriber) {
            this.subscriber = subscriber;
        }


        @Override
        public boolean isUnsubscribed() {
            // A handle counts as unsubscribed once a newer subscriber replaces it. This keeps a
            // stale handle from detaching the current subscriber.
            return subscriber == null || (subscriber != mSubscriber);
        }

        @Override
        public void unsubscribe() {
            if (!isUnsubscribed()) {
                mSubscriber = null;
                unsubscribeAll();
                subscriber = null;
            }
        }
    }

    private class ChatMessagesStickerSubscription implements Subscription {
        private ChatMessagesStickerSubscriber subscriber;

        public ChatMessagesStickerSubscription(ChatMessagesStickerSubscriber subscriber) {
            this.subscriber = subscriber;
        }


        @Override
        public boolean isUnsubscribed() {
            return subscriber == null || (subscriber != mStickerSubscriber);
        }

        @Override
        public void unsubscribe() {
            if (!isUnsubscribed()) {
                mStickerSubscriber = null;
                subscriber = null;
            }
        }
    }

    private class ChatMessagesResponseSubscription implements Subscription {
        private ChatMessagesResponseSubscriber subscriber;

        public ChatMessagesResponseSubscription(ChatMessagesResponseSubscriber subscriber) {
            this.subscriber = subscriber;
        }


        @Override
        public boolean isUnsubscribed() {
            return subscriber == null || (subscriber != mResponseSubscriber);
        }

        @Override
        public void unsubscribe() {
            if (!isUnsubscribed()) {
                mResponseSubscriber = null;
                subscriber = null;
            }
        }
    }

    public interface ChatMessagesSubscriber {
        void onReceivedHistoryGroupChatMessages(List<AbsRoomChatMessage> messages);

        void onReceivedNewGroupChatMessage(AbsRoomChatMessage message);

        void onReceivedHistoryBroadcastChatMessages(List<AbsRoomChatMessage> messages);

        void onReceivedNewBroadcastChatMessage(AbsRoomChatMessage message);

        void onReceivedBarrageMessage(AbsRoomChatMessage message);

        void onReceivedFirstAtMeIndexChanged(int index);
    }

    public interface ChatMessagesResponseSubscriber {
        void onReceivedChatMessageResponse(AbsRoomChatMessage message);
    }

    public interface ChatMessagesStickerSubscriber {
        void onInsertSticker(RoomChatStickerMessage message, int track);

        void onReplaceSticker(RoomChatStickerMessage message, int track);

        void onRemoveSticker(int track);

        void onClearSticker();
    }
}
