/*
 * Extends the gift entity with the data of a repeated-send message: count, last hit count, duet
 * id, priority, price and a list of rewards. Parsing and serialisation first run the parent gift's
 * logic and then add these fields. The parcel layout appends them after the parent's fields.
 * priority is not read from JSON; it is reset to 0 on every initSelf and is set later through
 * setPriority.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.gift.NormalRoomPresentPriority;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:     多次点击的消息
 */
public class SketchyPresentMultiMessageEntity extends SketchyPresentEntity implements Parcelable {
    public static final Creator<SketchyPresentMultiMessageEntity> CREATOR = new Creator<SketchyPresentMultiMessageEntity>() {
        @Override
        public SketchyPresentMultiMessageEntity createFromParcel(Parcel in) {
            return new SketchyPresentMultiMessageEntity(in);
        }

        @Override
        public SketchyPresentMultiMessageEntity[] newArray(int size) {
            return new SketchyPresentMultiMessageEntity[size];
        }
    };

    /**
     * These fields must stay without initialisers. The parent constructor calls the overridden
     * initSelf before field initialisers would run, so an initialiser would overwrite the parsed
     * values.
     */
    private int number;

    private List<RewardEntity> reward;

    private int lastHits;

    private String duetId;

    @NormalRoomPresentPriority
    private int priority;

    private long price;

    public SketchyPresentMultiMessageEntity(JSONObject dataObject) {
        super(dataObject);
    }

    @Override
    public void initSelf(JSONObject dataObject) {
        super.initSelf(dataObject);
        priority = 0;
        if(dataObject != null){
            // A missing number becomes -1, which assertSelfNonNull rejects. lastHits comes from
            // the "lastDoubleHit" key and also defaults to -1.
            number = dataObject.optInt("number", -1);
            lastHits = dataObject.optInt("lastDoubleHit", -1);
            duetId = dataObject.optString("duetId");
            price = dataObject.optLong("price");
            // reward is created in both branches, so appendSelfKeyValue can always iterate it.
            reward = new ArrayList<>();
            JSONArray rewardArray = dataObject.optJSONArray("reward");
            if(rewardArray != null && rewardArray.length() > 0){
                // Entries that fail RewardEntity's own check are dropped, so the list can be
                // shorter than the JSON array.
                for(int idx = 0, size = rewardArray.length(); idx < size; idx += 1){
                    JSONObject tempRewardObj = rewardArray.optJSONObject(idx);
                    RewardEntity temp = new RewardEntity(tempRewardObj);
                    //不是正常数据，直接抛弃
                    if(temp.assertSelfNonNull()){
                        reward.add(temp);
                    }
                }
            }
        }else{
            number = -1;
            lastHits = -1;
            reward = new ArrayList<>();
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Requires a valid gift id and a number of at least 1; for example, giftId 5 with number 0
        // fails.
        return super.assertSelfNonNull() && number > 0;
    }

    public int getNumber() {
        return number;
    }

    public List<RewardEntity> getReward() {
        return reward;
    }

    public int getLastHits() {
        return lastHits;
    }

    public void setLastHits(int lastHits) {
        this.lastHits = lastHits;
    }

    public String getDuetId() {
        return duetId;
    }

    @NormalRoomPresentPriority
    public int getPriority() {
        return priority;
    }

    public void setPriority(@NormalRoomPresentPriority int priority) {
        this.priority = priority;
    }

    public long getPrice() {
        return price;
    }

    /**
     * Adds number, lastDoubleHit, price and reward after the parent keys. duetId and priority are
     * not written here and travel only through the parcel. Because the parent's toJsonObject calls
     * this override, the JSON from a multi-message includes these keys.
     */
    @Override
    protected void appendSelfKeyValue(JSONObject jsonObject)  {
        try {
            super.appendSelfKeyValue(jsonObject);
            jsonObject.put("number", this.getNumber());
            jsonObject.put("lastDoubleHit", this.getLastHits());
            jsonObject.put("price", this.getPrice());
            JSONArray rewardArray = new JSONArray();
            for(RewardEntity temp : this.getReward()){
                rewardArray.put(temp.toJsonObject());
            }
            jsonObject.put("reward", rewardArray);
        } catch (JSONException e) {
            //如果设置失败，什么都不用干
        }
    }

    /**
     * The parent reads its fields first, then these are read in the same order writeToParcel
     * writes them.
     */
    protected SketchyPresentMultiMessageEntity(Parcel in) {
        super(in);
        number = in.readInt();
        // Rebuilt with RewardEntity.CREATOR, matching writeTypedList on the writing side.
        reward = in.createTypedArrayList(RewardEntity.CREATOR);
        lastHits = in.readInt();
        duetId = in.readString();
        priority = in.readInt();
        price = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(number);
        dest.writeTypedList(reward);
        dest.writeInt(lastHits);
        dest.writeString(duetId);
        dest.writeInt(priority);
        dest.writeLong(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
