/*
 * Parses one reward group and carries it through a Parcel: a list of ordinary rewards from the
 * rewardList array, plus an optional special reward object. Each array element that is a JSON
 * object becomes a GoldenMelodyRewardSingleItemEntity. specialReward becomes a
 * GoldenMelodySpecialRewardItemEntity, a subclass that adds a decoration.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyRewardItemEntity implements IEntity, Parcelable {//金曲奖励页item

    public List<GoldenMelodyRewardSingleItemEntity> getRewardInfoList() {
        return rewardInfoList;
    }

    private List<GoldenMelodyRewardSingleItemEntity> rewardInfoList;

    public GoldenMelodySpecialRewardItemEntity getSpecialReward() {
        return specialReward;
    }

    private GoldenMelodySpecialRewardItemEntity specialReward;

    public GoldenMelodyRewardItemEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected GoldenMelodyRewardItemEntity(Parcel in) {
        // createTypedArrayList returns null when writeTypedList wrote a null list, so a missing
        // reward list stays null after the round trip instead of becoming empty.
        rewardInfoList = in.createTypedArrayList(GoldenMelodyRewardSingleItemEntity.CREATOR);
        specialReward = in.readParcelable(GoldenMelodySpecialRewardItemEntity.class.getClassLoader());
    }

    public static final Creator<GoldenMelodyRewardItemEntity> CREATOR = new Creator<GoldenMelodyRewardItemEntity>() {
        @Override
        public GoldenMelodyRewardItemEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRewardItemEntity(in);
        }

        @Override
        public GoldenMelodyRewardItemEntity[] newArray(int size) {
            return new GoldenMelodyRewardItemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(rewardInfoList);
        dest.writeParcelable(specialReward, flags);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray rewardArray = jsonObject.optJSONArray("rewardList");
            // An absent or empty array leaves the list null, which makes assertSelfNonNull false.
            // Non-object elements are skipped, so an array of two objects around a number yields
            // two entries, and an array holding only non-objects gives an empty but non-null list.
            if (rewardArray != null && rewardArray.length() > 0) {
                rewardInfoList = new ArrayList<>();
                for (int i = 0; i < rewardArray.length(); i++) {
                    JSONObject object = rewardArray.optJSONObject(i);
                    if (object != null) {
                        rewardInfoList.add(new GoldenMelodyRewardSingleItemEntity(object));
                    }
                }
            }
            JSONObject specialRewardObject = jsonObject.optJSONObject("specialReward");
            if (specialRewardObject != null) {
                specialReward = new GoldenMelodySpecialRewardItemEntity(specialRewardObject);
            }
        }
    }

    /**
     * Validity rests on the list alone. A group with only a special reward and no rewardList
     * counts as invalid.
     */
    @Override
    public boolean assertSelfNonNull() {
        return rewardInfoList != null;
    }
}
