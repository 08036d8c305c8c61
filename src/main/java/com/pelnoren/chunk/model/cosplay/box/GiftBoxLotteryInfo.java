/*
 * Holds the result of a gift box draw: the updated gold and point balances, prices, the next free
 * draw time, and the effects and dress items won. The JSON constructor leaves both lists non-null,
 * and empty when their arrays are missing. Parceling writes seven scalars and then the two typed
 * lists. The Parcel constructor and readFromParcel read them back in exactly that order, so a new
 * field must go in at the same position in all three.
 */
package com.pelnoren.chunk.model.cosplay.box;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBoxLotteryInfo implements Parcelable {

    /**
     * 当前账户金币数量
     */
    private int goldNum;

    /**
     * 当前账户积分数量
     */
    private int rewardIntegral;

    /**
     * 0表示未获得效果
     */
    private int acquiredEffectId;

    /**
     * 单次抽奖价格
     */
    private int price;
    /**
     * vip单次抽奖价格
     */
    private int priceOfVip;

    /**
     * 免费抽奖的下一次时间
     */
    private long freeLotteryNextTime;

    /**
     * 获得道具 件数
     */
    private int acquiredItemNumber;

    /**
     * 获得的效果列表
     */
    private ArrayList<EffectEntity> acquiredEffects;

    /**
     * 获得的道具列表
     */
    private List<SimpleDressItemInfo> acquiredItems;

    /**
     * Missing or non-numeric scalar keys become 0 through optInt.
     */
    public GiftBoxLotteryInfo(JSONObject jsonObject) {
        goldNum = jsonObject.optInt("goldNum");
        rewardIntegral = jsonObject.optInt("rewardIntegral");
        acquiredEffectId = jsonObject.optInt("acquiredEffectId");
        this.price = jsonObject.optInt("price");
        this.priceOfVip = jsonObject.optInt("priceOfVip");
        this.freeLotteryNextTime = jsonObject.optInt("freeLotteryNextTime");
        this.acquiredItemNumber = jsonObject.optInt("acquiredItemNumber");
        JSONArray acquiredEffects = jsonObject.optJSONArray("acquiredEffects");
        if (acquiredEffects != null) {
            int length = acquiredEffects.length();
            // The capacity is preset to the array length, and each element becomes one
            // EffectEntity in the same order.
            this.acquiredEffects = new ArrayList<>(length);
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = acquiredEffects.optJSONObject(i);
                    EffectEntity effectEntity = new EffectEntity(optJSONObject);
                    this.acquiredEffects.add(effectEntity);
                }
            }
        } else {
            // The list is empty rather than null, so callers can iterate without a null check.
            this.acquiredEffects = new ArrayList<>(0);
        }
        JSONArray acquiredItems = jsonObject.optJSONArray("acquiredItems");
        if (acquiredItems != null) {
            int length = acquiredItems.length();
            this.acquiredItems = new ArrayList<>(length);
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject optJSONObject = acquiredItems.optJSONObject(i);
                    // Non-object entries are dropped, so this list can be shorter than the JSON
                    // array.
                    if (optJSONObject != null) {
                        this.acquiredItems.add(new SimpleDressItemInfo(optJSONObject));
                    }
                }
            }
        } else {
            this.acquiredItems = new ArrayList<>(0);
        }
    }

    public int getGoldNum() {
        return goldNum;
    }

    public int getRewardIntegral() {
        return rewardIntegral;
    }

    public int getAcquiredEffectId() {
        return acquiredEffectId;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceOfVip() {
        return priceOfVip;
    }

    public long getFreeLotteryNextTime() {
        return freeLotteryNextTime;
    }

    public int getAcquiredItemNumber() {
        return acquiredItemNumber;
    }

    public ArrayList<EffectEntity> getAcquiredEffects() {
        return acquiredEffects;
    }

    public List<SimpleDressItemInfo> getAcquiredItems() {
        return acquiredItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(goldNum);
        parcel.writeInt(rewardIntegral);
        parcel.writeInt(acquiredEffectId);
        parcel.writeInt(price);
        parcel.writeInt(priceOfVip);
        // freeLotteryNextTime is the only long in the sequence, so both readers must use readLong
        // at this exact position to stay aligned.
        parcel.writeLong(freeLotteryNextTime);
        parcel.writeInt(acquiredItemNumber);
        // writeTypedList stores a count and then each element through its own writeToParcel, which
        // createTypedArrayList reads back with the matching CREATOR.
        parcel.writeTypedList(acquiredEffects);
        parcel.writeTypedList(acquiredItems);
    }

    /**
     * Refills this instance from a Parcel in the same order as the Parcel constructor, replacing
     * both lists with newly created ones.
     */
    public void readFromParcel(Parcel parcel) {
        goldNum = parcel.readInt();
        rewardIntegral = parcel.readInt();
        acquiredEffectId = parcel.readInt();
        price = parcel.readInt();
        priceOfVip = parcel.readInt();
        freeLotteryNextTime = parcel.readLong();
        acquiredItemNumber = parcel.readInt();
        acquiredEffects = parcel.createTypedArrayList(EffectEntity.CREATOR);
        acquiredItems = parcel.createTypedArrayList(SimpleDressItemInfo.CREATOR);
    }

    /**
     * Reached through CREATOR. The read order must match writeToParcel field for field, or every
     * later value is read from the wrong bytes.
     */
    protected GiftBoxLotteryInfo(Parcel in) {
        goldNum = in.readInt();
        rewardIntegral = in.readInt();
        acquiredEffectId = in.readInt();
        price = in.readInt();
        priceOfVip = in.readInt();
        freeLotteryNextTime = in.readLong();
        acquiredItemNumber = in.readInt();
        acquiredEffects = in.createTypedArrayList(EffectEntity.CREATOR);
        acquiredItems = in.createTypedArrayList(SimpleDressItemInfo.CREATOR);
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<GiftBoxLotteryInfo> CREATOR = new Creator<GiftBoxLotteryInfo>() {
        @Override
        public GiftBoxLotteryInfo createFromParcel(Parcel in) {
            return new GiftBoxLotteryInfo(in);
        }

        @Override
        public GiftBoxLotteryInfo[] newArray(int size) {
            return new GiftBoxLotteryInfo[size];
        }
    };
}
