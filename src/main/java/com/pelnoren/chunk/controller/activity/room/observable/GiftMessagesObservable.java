/*
 * Supplies the gift-specific rules for a fixed-slot display dispatcher built on
 * UpdateFixedObservable. The rules cover which slot a new gift takes, when combo gifts merge,
 * which priorities may displace others, which gifts are filtered out, and how value and special
 * reward multiples are judged. The optional ConditionChecker adds a filter chosen by the caller.
 */
package com.pelnoren.chunk.controller.activity.room.observable;

import com.pelnoren.chunk.app.tools.memory.special.UpdateFixedObservable;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentPriority;
import com.pelnoren.chunk.model.room.gift.NormalRoomPresentReceiveUser;

import java.util.List;

import org.json.JSONArray;

public class GiftMessagesObservable extends UpdateFixedObservable<GiftMessagesObservable.GiftMessageInterface> {

    private final ConditionChecker mConditionChecker;

    public GiftMessagesObservable(int size, long indivisibleDelay, long taskExpires, int
            timeRange, PrepareListener listener, ConditionChecker checker) {
        // Passes a thread name and the sizing and timing values to the base class; checker may be
        // null.
        super("pa-gift-dispatcher", size, indivisibleDelay, taskExpires, timeRange, listener);
        mConditionChecker = checker;
    }

    // 寻找空位或最早发送的元素
    @Override
    protected int findOldestEntryIndex(GiftMessageInterface mine, List<ElementEntry<GiftMessageInterface>> queue) {
        // A minSendTime of 0 means none seen yet, so the first filled entry is taken; an empty
        // slot's own index returns at once, and an empty list gives -1. Send times 300, 100, 200
        // give the index of the 100 entry.
        long minSendTime = 0;
        int index = -1;
        for (int i = 0; i < queue.size(); i++) {
            ElementEntry<GiftMessageInterface> entry = queue.get(i);
            GiftMessageInterface element = entry.getElement();
            if (element == null) {
                return entry.getIndex();
            }
            if (element.getSendTime() < minSendTime || minSendTime == 0) {
                minSendTime = element.getSendTime();
                index = entry.getIndex();
            }
        }
        return index;
    }

    // 是否可以进行连击更新
    @Override
    protected boolean isSameOnUpdateDisplayQueue(GiftMessageInterface update, GiftMessageInterface defer) {
        // The display and memory queues use the same check, told apart only by the display flag.
        return defer != null && defer.canUpdateWith(update, true);
    }

    // 是否可以对内存队列进行连击更新
    @Override
    protected boolean isSameOnUpdateMemoryQueue(GiftMessageInterface update, GiftMessageInterface defer) {
        return defer != null && defer.canUpdateWith(update, false);
    }

    @Override
    protected boolean canPriorElementReplaceAnyElement(GiftMessageInterface priorGift, GiftMessageInterface backGift) {
        // An empty slot can always be taken; priority 2 or lower never displaces a filled slot,
        // and 3 or above needs a priority no lower than the current one, so 3 over 4 is refused.
        return backGift == null ||
                // 自己赠送则可以插队展示
                (priorGift.getPriority() >= 3 &&
                        priorGift.getPriority() >= backGift.getPriority());
    }

    @Override
    protected boolean canPriorElementReplaceNormalElement(GiftMessageInterface priorGift, GiftMessageInterface backGift) {
        // Needs priority exactly 3 against a current gift of 2 or lower.
        return backGift == null || (
                // 自己赠送的礼物可替换普通优先级的礼物
                (backGift.getPriority() <= 2 && priorGift.getPriority() == 3));
    }

    @Override
    protected boolean updateElement(GiftMessageInterface update, GiftMessageInterface current) {
        return current != null && current.update(update);
    }

    @Override
    protected boolean shouldProcessElement(GiftMessageInterface gift) {
        // Nulls are always rejected; without a checker every other gift passes.
        return gift != null && (mConditionChecker == null || mConditionChecker.shouldProcessElement(gift));
    }

    @Override
    protected void recycleElement(GiftMessageInterface gift) {
        gift.recycle();
    }

    @Override
    protected boolean isMyGiftSend(GiftMessageInterface gift) {
        return gift != null && gift.getPriority() == 3;
    }

    @Override
    protected long giftPriceValue(GiftMessageInterface gift) {
        // Unit price times count, so 20 × 5 gives 100; a null gift counts as 0.
        return gift != null ? (gift.giftPrice() * gift.getCount()) : 0;
    }

    @Override
    protected boolean isSpecialBurstMultiple(GiftMessageInterface entry) {
        boolean isSpecialBurstMultiple = false;

        if (entry != null && entry.getReward() != null) {
            int bombBatter = 0;
            int rewardMultiple = 0;

            RewardEntity reward = entry.getReward();
            if (reward != null) {
                rewardMultiple = reward.getMultiple();
                reward.getLevel();
                bombBatter = reward.getBombBatter();
            }

            // A multiple of 520 is special on its own; 50 or 100 count only when bombBatter
            // exceeds 1, so 100 with bombBatter 1 is not special.
            isSpecialBurstMultiple = (bombBatter > 1 && (rewardMultiple == 50 || rewardMultiple == 100)) || rewardMultiple == 520;
        }

        return isSpecialBurstMultiple;
    }


    public interface GiftMessageInterface {

        // 是否可与连击礼物合并
        boolean canUpdateWith(GiftMessageInterface update, boolean display);

        boolean update(GiftMessageInterface update);

        void recycle();

        @NormalRoomPresentPriority
        int getPriority();

        long getSendTime();

        int getCount();

        long giftPrice();

        SketchyPresentEntity getGift();

        String getTaskId();

        BaseUserEntity getSender();

        RoomConfig.RoomSendGiftMode getSendMode();

        int getReceiveUserId();

        NormalRoomPresentReceiveUser getReceiveUser();

        JSONArray getRankingsJsonArray();

        RewardEntity getReward();

        int getRewardMultiple();

    }

    public interface ConditionChecker {
        // 过滤非法元素
        boolean shouldProcessElement(GiftMessageInterface display);
    }

}
