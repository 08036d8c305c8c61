/*
 * Turns incoming room gift messages into entries for one GiftMessagesObservable queue and reports
 * reward critical hits to a single subscriber. A single gift message goes into the queue as it is,
 * with priority 2 when BaseUserConfig reports the anchor's id as logged in and 1 otherwise. A
 * multi-gift message is sorted by gift priority, and each gift is cut into pooled
 * MultiGiftMessageAdapter pieces whose delays rise step by step, so the shown count climbs over
 * the send interval. Messages are queued only between the observable's prepare callback and
 * release(). Adapters go back to the recycle pool when the observable calls recycle(), and an
 * optional anchor/deputy checker decides which queued entries the observable processes.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.im.message.OtherGiftMessage;
import com.pelnoren.chunk.app.im.message.OtherMultiGiftMessage;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.memory.special.UpdateFixedObservable;
import com.pelnoren.chunk.app.tools.memory.special.UpdatedFixedSubscriber;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.GiftMessagesObservable;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SendGiftsResponseUserEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.SketchyPresentMultiMessageEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentPriority;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class GiftMessagesManager {

    public static final int NO_SINGER_B_USER_ID = -1;
    /**
     * Total time over which the small-count split spreads one gift's pieces.
     */
    private final long mMultiSendGiftInterval;
    /**
     * Number of pieces a large gift is cut into; for example, an interval of 3000 ms with the 100
     * ms step gives 30.
     */
    private final int mMultiGiftMinCounts;
    /**
     * Delay step between pieces in the large-count split, fixed at 100 ms.
     */
    private final long mGiftUpdateInterval;
    /**
     * Adapters returned by recycle(); polled before a new adapter is allocated.
     */
    private final LinkedBlockingQueue<MultiGiftMessageAdapter> mRecyclePool;
    private final GiftMessagesObservable mGiftMessages;
    /**
     * Holds one critical-hit subscriber at a time; subscribing again replaces the previous one.
     */
    private GiftRewardCriticalHitSubscriber mSubscriber;
    private AnchorAndDeputyConditionChecker mAnchorAndDeputyConditionChecker;
    /**
     * Set by the observable's prepare callback and cleared by release(); every enqueue path checks
     * it first, while critical-hit reporting does not.
     */
    private volatile boolean isPrepared = false;

    public GiftMessagesManager(long multiSendGiftInterval) {
        mMultiSendGiftInterval = multiSendGiftInterval;
        mGiftUpdateInterval = 100;
        mMultiGiftMinCounts = (int) (multiSendGiftInterval / mGiftUpdateInterval);
        mRecyclePool = new LinkedBlockingQueue<>();
        mGiftMessages = new GiftMessagesObservable(3, 4000, 100, 50, new UpdateFixedObservable.PrepareListener() {
            @Override
            public void onPrepared() {
                isPrepared = true;
            }
        }, new GiftMessagesObservable.ConditionChecker() {
            @Override
            public boolean shouldProcessElement(GiftMessagesObservable.GiftMessageInterface giftMessage) {
                // Copied into a local so a concurrent setAnchorAndDeputyChecker cannot swap the
                // checker between the null test and its use.
                AnchorAndDeputyConditionChecker checker = mAnchorAndDeputyConditionChecker;
                if (checker == null) {
                    // With no checker set, every element is processed.
                    return true;
                }
                RoomConfig.RoomSendGiftMode sendGiftMode = giftMessage.getSendMode();
                if (sendGiftMode == RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC) {
                    return checker.isAnchor(giftMessage.getTaskId(), giftMessage.getReceiveUserId());
                } else if (sendGiftMode == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC) {
                    return checker.isDeputy(giftMessage.getTaskId(), giftMessage.getReceiveUserId());
                }
                // Once a checker exists, any send mode other than lead or deputy mic is rejected.
                return false;
            }
        });
    }

    public void setAnchorAndDeputyChecker(AnchorAndDeputyConditionChecker checker) {
        mAnchorAndDeputyConditionChecker = checker;
    }

    public void setHighTrackModel(long addInterval, long delayInterval, long continuousInterval, int initialCount, int individualCount) {
        mGiftMessages.setHighTrackModel(addInterval, delayInterval, continuousInterval, initialCount, individualCount);
    }

    public void removeHighTrackModel() {
        mGiftMessages.removeHighTrackModel();
    }

    public void processOtherGiftMessage(OtherGiftMessage giftMessage, BaseUserEntity anchor) {
        checkGiftRewardCriticalHit(giftMessage, false);
        if (isPrepared) {
            // Critical hits are reported above even when the manager is not prepared; only queuing
            // waits for the prepare callback.
            giftMessage.setPriority(BaseUserConfig.ins().isLogin(anchor.getUserId()) ? 2 : 1);
            mGiftMessages.next(giftMessage);
        }
    }

    /**
     * Queues at priority 3 through highPriorNext and skips critical-hit reporting altogether.
     */
    public void processPriorGiftMessageWithoutCheckCriticalHit(OtherGiftMessage giftMessage) {
        if (isPrepared) {
            giftMessage.setPriority(3);
            mGiftMessages.highPriorNext(giftMessage);
        }
    }

    /**
     * Passes multi=true, so level 1 rewards are reported as well as level 2; nothing is queued.
     */
    public void processMultiGiftMessageCriticalHit(OtherMultiGiftMessage giftMessage) {
        checkGiftRewardCriticalHit(giftMessage, true);
    }

    public void processOtherMultiGiftMessage(OtherMultiGiftMessage multiGiftMessage, BaseUserEntity anchor) {
        checkGiftRewardCriticalHit(multiGiftMessage, false);
        if (isPrepared) {
            ArrayList<SketchyPresentMultiMessageEntity> gifts = multiGiftMessage.getGifts();
            final BaseUserEntity sender = multiGiftMessage.getSender();
            final int selfUserId = BaseUserConfig.ins().getUserIdInt();
            final NormalRoomPresentReceiveUser anchorReceiver = anchor;
            // Arguments are compared as (o2, o1), so gifts with higher priority come first and get
            // their pieces queued first.
            Collections.sort(gifts, new Comparator<SketchyPresentMultiMessageEntity>() {
                @Override
                public int compare(SketchyPresentMultiMessageEntity o1, SketchyPresentMultiMessageEntity o2) {
                    return Integer.compare(NormalRoomPresentPriority.Companion.queryGiftPriority(o2, sender, selfUserId, anchor.getUserId()), NormalRoomPresentPriority.Companion.queryGiftPriority(o1, sender, selfUserId, anchor.getUserId()));
                }
            });
            for (SketchyPresentMultiMessageEntity messageEntity : gifts) {
                int receiveUserId;
                NormalRoomPresentReceiveUser receiver;
                RoomConfig.RoomSendGiftMode sendGiftMode;
                // The first id in the gift's user list is the receiver, and its entity is looked
                // up in the message's user list; if no match is found the receiver stays null and
                // the gift is skipped.
                int[] users = messageEntity.getUsers();
                if (users != null && users.length > 0) {
                    receiveUserId = users[0];
                    sendGiftMode = RoomConfig.RoomSendGiftMode.look(messageEntity.getSendMode());
                    receiver = null;
                    for (SendGiftsResponseUserEntity entity : multiGiftMessage.getUsers()) {
                        if (entity != null && (entity.getId() == receiveUserId)) {
                            receiver = entity;
                            break;
                        }
                    }
                } else {
                    // A gift with no user list goes to the anchor in lead-mic mode.
                    receiveUserId = anchor.getUserId();
                    sendGiftMode = RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;
                    receiver = anchorReceiver;
                }
                // Skipped when the send mode value is not recognised or no receiver entity was
                // found.
                if (sendGiftMode != null && receiver != null) {
                    // Only deputy-mic gifts are filtered here; lead-mic gifts are left to the
                    // observable's condition checker.
                    if (sendGiftMode == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC) {
                        if (mAnchorAndDeputyConditionChecker != null && !mAnchorAndDeputyConditionChecker.isDeputy(
                                multiGiftMessage.getTaskId(), receiveUserId)) {
                            continue;
                        }
                    }
                    @NormalRoomPresentPriority
                    int giftPriority = BaseUserConfig.ins().isLogin(receiver.getId()) ? 2 : 1;

                    final int giftCounts = messageEntity.getNumber();
                    int lastHits = messageEntity.getLastHits();
                    // Small split, one piece per gift; for example, with a 3000 ms interval (30
                    // pieces) a count of 10 is at most 60, so it becomes 10 pieces of 1, queued
                    // 300 ms apart.
                    if (giftCounts <= mMultiGiftMinCounts * 2) {
                        //拆分
                        List<RewardEntity> rewardEntities = messageEntity.getReward();
                        long delayedInterval = mMultiSendGiftInterval / giftCounts;
                        for (int i = 0; i < giftCounts; i++) {
                            MultiGiftMessageAdapter adapter = provideMultiGiftMessageAdapter();
                            adapter.taskId = multiGiftMessage.getTaskId();
                            adapter.lastHits = lastHits;
                            adapter.sendTime = multiGiftMessage.getSendTime();
                            adapter.number = 1;
                            adapter.gift = messageEntity;
                            adapter.sender = sender;
                            adapter.sendMode = sendGiftMode;
                            adapter.priority = giftPriority;
                            adapter.receiveUser = receiver;
                            //清空之前遗留下来的礼物消息对应的奖励
                            adapter.reward = null;
                            adapter.giftPrice = messageEntity.getPrice();
                            //根据下标index来区分哪一个打中了奖
                            if (rewardEntities != null) {
                                for (Iterator<RewardEntity> iterator = rewardEntities.iterator(); iterator.hasNext(); ) {
                                    RewardEntity reward = iterator.next();
                                    if (reward.getIndex() == i) {
                                        adapter.reward = reward;
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }

                            // lastHits carries the running total, so with a starting lastHits of 5
                            // the pieces report counts 6, 7, 8 and so on through getCount.
                            lastHits += adapter.number;
                            mGiftMessages.nextWithDelay(adapter, i * delayedInterval);
                        }
                    } else {
                        // Large split into exactly mMultiGiftMinCounts pieces; for example, a
                        // count of 95 with 30 pieces gives 3 each plus 1 extra on the first 5, so
                        // 5×4 + 25×3 = 95, queued 0 to 2900 ms apart.
                        List<RewardEntity> rewardEntities = messageEntity.getReward();
                        //拆分
                        int giftEveryCount = giftCounts / mMultiGiftMinCounts;
                        int patchCount = giftCounts % mMultiGiftMinCounts;
                        int currentGiftRange = 0;
                        for (int i = 0; i < mMultiGiftMinCounts; i++) {
                            MultiGiftMessageAdapter adapter = provideMultiGiftMessageAdapter();
                            adapter.taskId = multiGiftMessage.getTaskId();
                            adapter.lastHits = lastHits;
                            adapter.sendTime = multiGiftMessage.getSendTime();
                            adapter.number = (i < patchCount ? 1 : 0) + giftEveryCount;
                            adapter.gift = messageEntity;
                            adapter.sender = sender;
                            adapter.sendMode = sendGiftMode;
                            adapter.priority = giftPriority;
                            adapter.receiveUser = receiver;
                            //清空之前遗留下来的礼物消息对应的奖励
                            adapter.reward = null;
                            adapter.giftPrice = messageEntity.getPrice();
                            //根据下标index来区分哪一个打中了奖
                            if (rewardEntities != null) {
                                for (Iterator<RewardEntity> iterator = rewardEntities.iterator(); iterator.hasNext(); ) {
                                    RewardEntity reward = iterator.next();
                                    // A reward belongs to the piece whose half-open range of gift
                                    // indices [currentGiftRange, currentGiftRange + number)
                                    // contains its index.
                                    if (reward.getIndex() < currentGiftRange + adapter.number && reward.getIndex() >= currentGiftRange) {
                                        adapter.reward = reward;
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                            currentGiftRange += adapter.number;
                            lastHits += adapter.number;
                            mGiftMessages.nextWithDelay(adapter, i * mGiftUpdateInterval);
                        }
                    }
                }
            }
        }
        // The message is handed back to MessageFactory on every path, whether or not anything was
        // queued.
        MessageFactory.instance().recover(multiGiftMessage);
    }

    public Subscription subscribeGiftMessages(UpdatedFixedSubscriber<GiftMessagesObservable.GiftMessageInterface> subscriber) {
        return mGiftMessages.subscribe(subscriber);
    }

    /**
     * Stores the subscriber as the only current one; the returned handle stays active until it is
     * replaced or unsubscribed.
     */
    public Subscription subscribeGiftRewardCriticalHit(GiftRewardCriticalHitSubscriber subscriber) {
        mSubscriber = subscriber;
        return new GiftRewardCriticalHitSubscription(subscriber);
    }

    public void release() {
        // Cleared before the observable is released so that later process calls stop queuing.
        isPrepared = false;
        mGiftMessages.release();
    }

    public void reset() {
        mGiftMessages.reset();
    }

    public void reset(int queueSize) {
        mGiftMessages.resetWithNewSize(queueSize);
    }

    public void clearPreDeputyGiftMessages() {
        mGiftMessages.trimElements();
    }

    /**
     * For a single message, level 2 is always reported and level 1 only when multi is true; a
     * sender failing assertSelfNonNull suppresses the report.
     */
    private void checkGiftRewardCriticalHit(OtherGiftMessage giftMessage, boolean multi) {
        if (giftMessage == null) {
            return;
        }
        if (mSubscriber == null) {
            return;
        }
        int rewardLevel = giftMessage.getRewardLevel();
        if (rewardLevel == 2 || (multi && rewardLevel == 1)) {
            final BaseUserEntity sender = giftMessage.getSender();
            if (sender == null || !sender.assertSelfNonNull()) {
                return;
            }
            mSubscriber.onGiftRewardCriticalHit(
                    giftMessage.getSendTime(),
                    rewardLevel,
                    sender.getUserId(),
                    sender.getNickname(),
                    giftMessage.getRewardMultiple(),
                    giftMessage.getRewardKdNum(),
                    giftMessage.getIntegral(),
                    giftMessage.getBombBatter());
        }
    }

    /**
     * Reports each qualifying reward of every gift separately, using the same level rule as the
     * single-message overload.
     */
    private void checkGiftRewardCriticalHit(OtherMultiGiftMessage giftMessage, boolean multi) {
        if (giftMessage == null) {
            return;
        }
        if (mSubscriber == null) {
            return;
        }
        final BaseUserEntity sender = giftMessage.getSender();
        ArrayList<SketchyPresentMultiMessageEntity> giftsMessages = giftMessage.getGifts();
        // A gift without a reward list is skipped; any other exception silently ends reporting
        // for the rest of this message.
        try {
            for (SketchyPresentMultiMessageEntity messageEntity : giftsMessages) {
                List<RewardEntity> rewardEntities = messageEntity.getReward();
                if (rewardEntities == null) {
                    continue;
                }
                for (RewardEntity reward : rewardEntities) {
                    int rewardLevel = reward.getLevel();
                    if (rewardLevel == 2 || (multi && rewardLevel == 1)) {
                        if (sender == null || !sender.assertSelfNonNull()) {
                            continue;
                        }
                        mSubscriber.onGiftRewardCriticalHit(
                                giftMessage.getSendTime(),
                                rewardLevel,
                                sender.getUserId(),
                                sender.getNickname(),
                                reward.getMultiple(),
                                reward.getKdNum(),
                                reward.getIntegral(),
                                reward.getBombBatter());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    private void recycleMultiGiftMessageAdapter(MultiGiftMessageAdapter adapter) {
        // Adds the adapter to the pool so a later split can reuse it instead of allocating a new
        // one.
        mRecyclePool.offer(adapter);
    }

    private MultiGiftMessageAdapter provideMultiGiftMessageAdapter() {
        // poll returns null when the pool is empty, and a fresh adapter is created in that case.
        MultiGiftMessageAdapter messageAdapter = mRecyclePool.poll();
        if (messageAdapter == null) {
            return new MultiGiftMessageAdapter();
        }
        return messageAdapter;
    }

    public interface GiftRewardCriticalHitSubscriber {

        /**
         * Receives the send time, reward level, sender id and nickname, and the reward's multiple,
         * kd count, integral and bomb batter values.
         */
        void onGiftRewardCriticalHit(long aTime,
                                     int messageType,
                                     int openUserId,
                                     String nickName,
                                     int multiple,
                                     int kdNum,
                                     long integral,
                                     int bombBatter);
    }

    /**
     * Package-private; its answers decide which lead-mic and deputy-mic entries are processed,
     * both here and in the observable.
     */
    interface AnchorAndDeputyConditionChecker {
        boolean isAnchor(String taskId, int userId);

        boolean isDeputy(String taskId, int userId);
    }

    /**
     * One queued piece of a split multi-gift; its fields are reset on each reuse from the pool,
     * apart from those the split does not set.
     */
    private class MultiGiftMessageAdapter implements GiftMessagesObservable.GiftMessageInterface {

        @NormalRoomPresentPriority
        private int priority;
        private String taskId;
        private RewardEntity reward;
        private BaseUserEntity sender;
        private NormalRoomPresentReceiveUser receiveUser;
        private RoomConfig.RoomSendGiftMode sendMode;
        private SketchyPresentEntity gift;
        private long sendTime;
        private long giftPrice;
        private int number;
        private int lastHits;

        @Override
        public void recycle() {
            recycleMultiGiftMessageAdapter(this);
        }

        @Override
        public String getTaskId() {
            return taskId;
        }

        @Override
        public boolean canUpdateWith(GiftMessagesObservable.GiftMessageInterface newGiftMessage, boolean isFirstHit) {
            if (!(newGiftMessage instanceof MultiGiftMessageAdapter)) {
                return false;
            }
            MultiGiftMessageAdapter adapter = (MultiGiftMessageAdapter) newGiftMessage;
            if (adapter.sender == null || this.sender == null) {
                return false;
            }
            if (adapter.sender.getUserId() != this.sender.getUserId()) {
                return false;
            }
            if (receiveUser.getId() != adapter.receiveUser.getId()) {
                return false;
            }
            if (adapter.gift == null || gift == null || !adapter.gift.equals(gift)) {
                return false;
            }
            if (sendMode != adapter.sendMode) {
                return false;
            }
            // Accepts a newer cumulative count or an older-or-equal send time; for example,
            // lastHits 5 + number 1 = 6 is below the incoming 6 + 1 = 7, so the merge is allowed.
            return lastHits + number < adapter.lastHits + adapter.number || sendTime >= adapter.sendTime;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public int getReceiveUserId() {
            return receiveUser == null ? 0 : receiveUser.getId();
        }

        @Override
        public NormalRoomPresentReceiveUser getReceiveUser() {
            return receiveUser;
        }

        @Override
        public long giftPrice() {
            return giftPrice;
        }

        @Override
        public BaseUserEntity getSender() {
            return sender;
        }

        @Override
        public boolean update(GiftMessagesObservable.GiftMessageInterface giftMessage) {
            boolean shouldUpdate;
            long newSendTime = giftMessage.getSendTime();
            if (newSendTime > sendTime) {
                sendTime = newSendTime;
            }
            sender = giftMessage.getSender();
            reward = giftMessage.getReward();
            gift = giftMessage.getGift();
            if (giftMessage instanceof MultiGiftMessageAdapter) {
                MultiGiftMessageAdapter adapter = (MultiGiftMessageAdapter) giftMessage;
                int adapterLastHit = adapter.lastHits;
                int adapterNumber = adapter.number;

                // For example, lastHits 5 and number 1 against an incoming 8 and 2: 6 < 10, so
                // lastHits becomes 6 and number becomes 8 − 6 + 2 = 4, giving a count of 10; an
                // incoming total that is not higher leaves this adapter unchanged and returns
                // false.
                if (lastHits + number < adapterLastHit + adapterNumber) {
                    lastHits += number;
                    number = adapterLastHit - lastHits + adapterNumber;
                    shouldUpdate = true;
                } else {
                    shouldUpdate = false;
                }
            } else {
                shouldUpdate = true;
                // Any other message type adds its count onto number.
                number = number + giftMessage.getCount();
            }
            return shouldUpdate;
        }

        @Override
        public SketchyPresentEntity getGift() {
            return gift;
        }

        @Override
        public RoomConfig.RoomSendGiftMode getSendMode() {
            return sendMode;
        }

        @Override
        public long getSendTime() {
            return sendTime;
        }

        @Override
        public int getCount() {
            // Cumulative count: the hits before this piece plus the gifts it carries.
            return number + lastHits;
        }

        @Override
        public int getRewardMultiple() {
            return reward == null ? 0 : reward.getMultiple();
        }

        @Override
        public RewardEntity getReward() {
            return reward;
        }

        @Override
        public JSONArray getRankingsJsonArray() {
            // Split pieces carry no rankings.
            return null;
        }
    }

    private class GiftRewardCriticalHitSubscription implements Subscription {

        private final GiftRewardCriticalHitSubscriber subscriber;

        public GiftRewardCriticalHitSubscription(GiftRewardCriticalHitSubscriber subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        public boolean isUnsubscribed() {
            // Reports unsubscribed as soon as a different subscriber has replaced this one.
            return subscriber != mSubscriber;
        }

        @Override
        public void unsubscribe() {
            // Clears the field only while this subscriber is still current, so a stale handle
            // cannot remove a newer subscriber.
            if (mSubscriber == subscriber) {
                mSubscriber = null;
            }
        }
    }
}
