/*
 * Keeps gift messages in a fixed set of display slots by overriding the base's policy hooks: which
 * slot a new message overwrites, when it merges into a held one, when it may displace one, and how
 * merging and recycling are done. Merging itself is left to the GiftMessageInterface
 * implementations.
 */
package com.pelnoren.chunk.controller.activity.room.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.memory.special.UpdateFixedObservable;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RewardEntity;
import com.pelnoren.chunk.model.room.SketchyPresentEntity;

import java.util.List;

import org.json.JSONArray;

public class GiftMessagesObservable extends UpdateFixedObservable<GiftMessagesObservable.GiftMessageInterface>{
    public GiftMessagesObservable(long fixedSize, long displayInterval, long updateInerval, int cacheSize, @NonNull PrepareListener initListener) {
        super(fixedSize, displayInterval, updateInerval, cacheSize, initListener);
    }

    /**
     * Picks the slot to overwrite. The first empty slot (a null element) wins at once. Otherwise
     * the loop keeps the earliest send time: for times 300, 100 and 200 it returns the index of
     * the 100 entry. An empty list returns -1.
     */
    @Override
    protected int specialReplace(GiftMessageInterface element, List<ElementEntry<GiftMessageInterface>> elementList) {
        long temp = 0;
        int replaceIndex = -1;
        for (int i = 0; i< elementList.size(); i++) {
            ElementEntry<GiftMessageInterface> entry = elementList.get(i);
            GiftMessageInterface elementTmp = entry.getElement();
            //null为新增元素
            if (elementTmp == null) {
                replaceIndex =  entry.getIndex();
                break;
            }
            //判断替换的元素是否为最小
            if (elementTmp.getSendTime() < temp || temp == 0) {
                replaceIndex = entry.getIndex();
                temp = elementTmp.getSendTime();
            }
        }
        return replaceIndex;
    }

    /**
     * Both same-checks delegate to canUpdateWith. They pass true for the display queue and false
     * for the memory queue, and a null slot never matches.
     */
    @Override
    protected boolean isSameOnUpdateDisplayQueue(@NonNull GiftMessageInterface newElement, @Nullable GiftMessageInterface elementTmp) {
        return elementTmp != null && elementTmp.canUpdateWith(newElement, true);
    }

    @Override
    protected boolean isSameOnUpdateMemoryQueue(@NonNull GiftMessageInterface newElement, @Nullable GiftMessageInterface elementTmp) {
        return elementTmp != null && elementTmp.canUpdateWith(newElement, false);
    }

    /**
     * An occupied slot is given up only when the new message is the current user's own and the
     * held one is not. For example, with current user 5, a new gift from 5 over one from 8 gives
     * true, and the reverse gives false. An empty slot always accepts, and a null sender counts as
     * not the user's own.
     */
    @Override
    protected boolean canReplace(GiftMessageInterface newElement, GiftMessageInterface elementTmp) {
        if (elementTmp != null) {
            BaseUserEntity newFrom = newElement.getSender();
            BaseUserEntity tmpFrom = elementTmp.getSender();
            boolean newSelfGift = newFrom != null && newFrom.getUserId() == BaseUserConfig.ins().getUserIdInt();
            boolean tmpSelfGift = tmpFrom != null && tmpFrom.getUserId() == BaseUserConfig.ins().getUserIdInt();
            return !tmpSelfGift && newSelfGift;
        }
        return true;
    }

    @Override
    protected boolean updateElement(GiftMessageInterface newElement, GiftMessageInterface elementTmp) {
        return elementTmp.update(newElement);
    }

    @Override
    protected void recycleElement(@NonNull GiftMessageInterface gift) {
        gift.recycle();
    }

    public interface GiftMessageInterface {
        BaseUserEntity getSender();
        JSONArray getRankingsJsonArray();
        long getSendTime();
        int getCount();
        boolean canUpdateWith(GiftMessageInterface newElement, boolean updateInAnimation);
        boolean update(GiftMessageInterface newElement);
        int getRewardMultiple();
        SketchyPresentEntity getGift();
        RewardEntity getReward();
        void recycle();
    }
}
