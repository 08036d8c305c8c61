/*
 * Routes voice-chat room gift messages into a GiftLoopLaunchTrackObservable and forwards its
 * insert, replace and clear events to every registered GiftSubscriber. init must run before gifts
 * can be queued. Until then, or after release, processGiftMessage skips queueing but still reports
 * the ranking. Subscribers live in one shared queue, and a single internal subscriber is attached
 * to the observable. init attaches it when subscribers already exist, and subscribeGiftMessages
 * attaches it when the observable already exists. Within each message, the first gift addressed to
 * the logged-in user is queued ahead of the others.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.manage.module;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.im.message.guess.VoiceChatRoomGiftMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.SubscriptionImpl;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.GiftLoopLaunchTrackObservable;
import com.pelnoren.chunk.controller.activity.voicechat.room.tools.GiftLoopLaunchTrackSubscriber;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity;
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftUserEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

public class GiftModule {

    /**
     * Created by init and cleared by release; while it is null, gifts are not queued.
     */
    private GiftLoopLaunchTrackObservable<VoiceChatSendGiftEntity> mGiftLoopLaunchTrackObservable;
    /**
     * Attachment of mGiftMessageSubscriber to the current observable. subscribeGiftMessages
     * unsubscribes it before re-subscribing, which keeps a single attachment of the forwarding
     * subscriber.
     */
    private Subscription mGiftSubscription;
    /**
     * The only link between the observable and the subscriber queue: each callback is passed on
     * unchanged, in queue order, to every subscriber, and null entries are dropped along the way.
     */
    private final GiftLoopLaunchTrackSubscriber<VoiceChatSendGiftEntity> mGiftMessageSubscriber = new GiftLoopLaunchTrackSubscriber<VoiceChatSendGiftEntity>() {
        @Override
        public void onInsert(VoiceChatSendGiftEntity gift, int i, Runnable runnable) {
            for (Iterator<GiftSubscriber> iterator = mGiftSubscribers.iterator(); iterator.hasNext(); ) {
                GiftSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onInsert(gift, i, runnable);
            }
        }

        @Override
        public void onReplace(VoiceChatSendGiftEntity gift, int i, Runnable runnable) {
            for (Iterator<GiftSubscriber> iterator = mGiftSubscribers.iterator(); iterator.hasNext(); ) {
                GiftSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onReplace(gift, i, runnable);
            }
        }

        @Override
        public void onClear() {
            for (Iterator<GiftSubscriber> iterator = mGiftSubscribers.iterator(); iterator.hasNext(); ) {
                GiftSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onClear();
            }
        }
    };

    /**
     * Shared by the forwarding subscriber, processGiftMessage and GiftSubscriptionImpl.
     * LinkedBlockingQueue iterators are weakly consistent, so a loop does not throw if the queue
     * changes while it runs.
     */
    private final LinkedBlockingQueue<GiftSubscriber> mGiftSubscribers = new LinkedBlockingQueue<>();

    /**
     * Replaces any existing observable; the old one is released first, so only one gift queue is
     * live.
     */
    public void init(int cacheSize) {
        release();
        // A non-positive size falls back to 50, e.g. init(0) builds a cache of 50 entries.
        if (cacheSize <= 0) {
            cacheSize = 50;
        }
        mGiftLoopLaunchTrackObservable = new GiftLoopLaunchTrackObservable<VoiceChatSendGiftEntity>(cacheSize, VoiceChatSendGiftEntity.class, 2, "voice_chat_gift-msg") {
            @Override
            protected boolean isSelfSend(VoiceChatSendGiftEntity gift) {
                if (gift != null) {
                    BaseUserEntity sender = gift.getSender();
                    if (sender != null && BaseUserConfig.ins().isLogin(sender.getUserId())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected boolean isSendToMe(VoiceChatSendGiftEntity gift) {
                if (gift != null) {
                    VoiceChatSendGiftUserEntity receiver = gift.getReceiver();
                    if (receiver != null && BaseUserConfig.ins().isLogin(receiver.getUserId())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onRecycleElement(VoiceChatSendGiftEntity element) {
            }
        };
        // With no subscribers yet, attaching is deferred to the first subscribeGiftMessages call.
        if (mGiftSubscribers.size() > 0) {
            mGiftSubscription = mGiftLoopLaunchTrackObservable.subscribe(mGiftMessageSubscriber);
        }
    }

    /**
     * Adds the subscriber and re-attaches the forwarding subscriber to the current observable. The
     * returned Subscription detaches only this subscriber, by removing it from the queue, and
     * leaves the forwarding subscriber attached.
     */
    public Subscription subscribeGiftMessages(GiftSubscriber subscriber) {
        if (mGiftSubscription != null) {
            mGiftSubscription.unsubscribe();
        }
        mGiftSubscribers.offer(subscriber);
        if (mGiftLoopLaunchTrackObservable != null) {
            mGiftSubscription = mGiftLoopLaunchTrackObservable.subscribe(mGiftMessageSubscriber);
        }
        return new GiftSubscriptionImpl(this, subscriber);
    }

    /**
     * isUnsubscribed reports true as soon as the subscriber is no longer in the queue, whatever
     * removed it.
     */
    private static class GiftSubscriptionImpl extends SubscriptionImpl<GiftModule, GiftSubscriber> {

        private GiftSubscriptionImpl(GiftModule observable, GiftSubscriber subscriber) {
            super(observable, subscriber);
        }

        @Override
        protected boolean isUnsubscribed(GiftModule observable, GiftSubscriber subscriber) {
            return !observable.mGiftSubscribers.contains(subscriber);
        }

        @Override
        protected void unsubscribe(GiftModule observable, GiftSubscriber subscriber) {
            observable.mGiftSubscribers.remove(subscriber);
        }
    }

    /**
     * A null or invalid message is ignored entirely, including its ranking update.
     */
    public void processGiftMessage(VoiceChatRoomGiftMessage gift) {
        if (gift != null && gift.isValid()) {
            // Read once into a local so a concurrent release, which nulls the field, cannot switch
            // observables partway through.
            GiftLoopLaunchTrackObservable<VoiceChatSendGiftEntity> giftLoopLaunchTrackObservable = mGiftLoopLaunchTrackObservable;
            if (giftLoopLaunchTrackObservable != null) {
                // Copied so entries can be removed without touching the message's own list.
                ArrayList<VoiceChatSendGiftEntity> userGifts = new ArrayList<>(gift.getUserGifts());
                int size = userGifts.size();
                if (size > 0) {
                    // Finds the first valid gift whose receiver is the logged-in user and queues
                    // it first. Invalid entries before it are removed here; invalid ones after it
                    // stay and are skipped by the second loop. Example: [g1 to another user, g2 to
                    // me, g3 to another user] queues g2, then g1, then g3.
                    for (Iterator<VoiceChatSendGiftEntity> iterator = userGifts.iterator(); iterator.hasNext(); ) {
                        VoiceChatSendGiftEntity userGift = iterator.next();
                        if (userGift == null || !userGift.assertSelfNonNull()) {
                            iterator.remove();
                            continue;
                        }
                        VoiceChatSendGiftUserEntity receiver = userGift.getReceiver();
                        boolean isReceiver = false;
                        if (receiver != null) {
                            isReceiver = BaseUserConfig.ins().isLogin(receiver.getUserId());
                        }
                        if (isReceiver) {
                            giftLoopLaunchTrackObservable.next(userGift);
                            iterator.remove();
                            long giftTotalValue = userGift.giftTotalValue();
                            // At a total value of 30 or more, subscribers are asked to show a
                            // follow guide for the sender. This happens only if the sender is not
                            // the logged-in user, not a friend and not blacklisted.
                            if (giftTotalValue >= 30) {
                                BaseUserEntity sender = userGift.getSender();
                                if (sender != null) {
                                    IMManagerPartyExtChat extChat = IMManagerParty.instance().getExtChat();
                                    int userId = sender.getUserId();
                                    boolean isNonFriend = !BaseUserConfig.ins().isLogin(userId)
                                            && !extChat.hasFriend(userId)
                                            && !extChat.isInBlacklist(userId);
                                    if (isNonFriend) {
                                        for (Iterator<GiftSubscriber> into = mGiftSubscribers.iterator(); into.hasNext(); ) {
                                            GiftSubscriber subscriber = into.next();
                                            if (subscriber == null) {
                                                into.remove();
                                                continue;
                                            }
                                            subscriber.onShowGuessSongFollowGuideOfSceneGift(sender);
                                        }
                                    }
                                }
                            }
                            // Only the first gift to the current user gets this priority and the
                            // follow-guide check.
                            break;
                        }
                    }
                    // Recounted because the loop removed entries; 0 here means nothing is left to
                    // queue.
                    size = userGifts.size();
                }
                if (size > 0) {
                    for (int i = 0, len = userGifts.size(); i < len; i++) {
                        VoiceChatSendGiftEntity userGift = userGifts.get(i);
                        if (userGift != null && userGift.assertSelfNonNull()) {
                            giftLoopLaunchTrackObservable.next(userGift);
                        }
                    }
                }
            }
            // Runs even when no observable exists, so rankings still update before init or after
            // release.
            for (Iterator<GiftSubscriber> iterator = mGiftSubscribers.iterator(); iterator.hasNext(); ) {
                GiftSubscriber subscriber = iterator.next();
                if (subscriber == null) {
                    iterator.remove();
                    continue;
                }
                subscriber.onGiftRankingChanged(gift.getRanking());
            }
        }
    }

    public void reset() {
        // Delegates to the observable. Unlike release, it leaves the field set, so later gifts are
        // still queued.
        if (mGiftLoopLaunchTrackObservable != null) {
            mGiftLoopLaunchTrackObservable.reset();
        }
    }

    public void release() {
        // The field is cleared before releasing, so any later read sees null and stops queueing.
        GiftLoopLaunchTrackObservable<VoiceChatSendGiftEntity> observable = mGiftLoopLaunchTrackObservable;
        mGiftLoopLaunchTrackObservable = null;
        if (observable != null) {
            observable.release();
        }
    }

    /**
     * The first three callbacks are forwarded from the observable by mGiftMessageSubscriber; the
     * last two are called directly from processGiftMessage.
     */
    public interface GiftSubscriber {

        void onInsert(VoiceChatSendGiftEntity gift, int percent, Runnable exeCallback);

        void onReplace(VoiceChatSendGiftEntity gift, int percent, Runnable finish);

        void onClear();

        void onGiftRankingChanged(ArrayList<BaseUserEntity> ranking);

        void onShowGuessSongFollowGuideOfSceneGift(BaseUserEntity sender);
    }
}
