/*
 * Holds one ordinary reward (id, title, description, a state number and a kd value), read from
 * JSON and carried through a Parcel. GoldenMelodySpecialRewardItemEntity extends it and relies on
 * this class's JSON and Parcel code running first.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldenMelodyRewardSingleItemEntity implements IEntity, Parcelable { //普通奖励

    public int getRewardId() {
        return rewardId;
    }

    private int rewardId;

    public String getTitle() {
        return title;
    }

    private String title;

    public String getDescription() {
        return description;
    }

    private String description;

    public int getState() {
        return state;
    }

    /**
     * Sets state to 1 whatever its current value. No other state value can be set except through
     * JSON or a Parcel.
     */
    public void setState1() {
        state = 1;
    }

    private int state;

    public int getKd() {
        return kd;
    }

    private int kd;

    /**
     * Package-private, so JSON construction happens only from this package. initSelf is a virtual
     * call here, so when a subclass is being built, the subclass's initSelf runs during this call.
     */
    GoldenMelodyRewardSingleItemEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * This field order is shared with writeToParcel and with the subclass, whose Parcel
     * constructor reads its own field after these five.
     */
    protected GoldenMelodyRewardSingleItemEntity(Parcel in) {
        rewardId = in.readInt();
        title = in.readString();
        description = in.readString();
        state = in.readInt();
        kd = in.readInt();
    }

    public static final Creator<GoldenMelodyRewardSingleItemEntity> CREATOR = new Creator<GoldenMelodyRewardSingleItemEntity>() {
        @Override
        public GoldenMelodyRewardSingleItemEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRewardSingleItemEntity(in);
        }

        @Override
        public GoldenMelodyRewardSingleItemEntity[] newArray(int size) {
            return new GoldenMelodyRewardSingleItemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rewardId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(state);
        dest.writeInt(kd);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // optInt gives 0 for a missing key, so a reward without rewardId fails
            // assertSelfNonNull.
            rewardId = jsonObject.optInt("rewardId");
            title = jsonObject.optString("title");
            description = jsonObject.optString("description");
            state = jsonObject.optInt("state");
            kd = jsonObject.optInt("kd");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return rewardId != 0;
    }
}
