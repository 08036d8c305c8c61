/*
 * Parses a song pool section and carries it through a Parcel. The rewardList array becomes
 * GoldenMelodySongPoolRewardEntity items and the songPool array becomes GoldenMelodySongPoolEntity
 * items, skipping elements that are not JSON objects. The Parcel order is songPoolList then
 * songPoolRewardList, the reverse of the parse order, and the reading constructor and
 * writeToParcel must keep that order in step.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodyRewardPoolItemEntity implements IEntity, Parcelable {
    public List<GoldenMelodySongPoolRewardEntity> getSongPoolRewardList() {
        return songPoolRewardList;
    }

    private List<GoldenMelodySongPoolRewardEntity> songPoolRewardList;

    public List<GoldenMelodySongPoolEntity> getSongPoolList() {
        return songPoolList;
    }

    private List<GoldenMelodySongPoolEntity> songPoolList;

    public GoldenMelodyRewardPoolItemEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * createTypedArrayList returns null for a list written as null, so null lists stay null across
     * a round trip.
     */
    protected GoldenMelodyRewardPoolItemEntity(Parcel in) {
        songPoolList = in.createTypedArrayList(GoldenMelodySongPoolEntity.CREATOR);
        songPoolRewardList = in.createTypedArrayList(GoldenMelodySongPoolRewardEntity.CREATOR);
    }

    public static final Creator<GoldenMelodyRewardPoolItemEntity> CREATOR = new Creator<GoldenMelodyRewardPoolItemEntity>() {
        @Override
        public GoldenMelodyRewardPoolItemEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRewardPoolItemEntity(in);
        }

        @Override
        public GoldenMelodyRewardPoolItemEntity[] newArray(int size) {
            return new GoldenMelodyRewardPoolItemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(songPoolList);
        dest.writeTypedList(songPoolRewardList);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONArray rewardArray = jsonObject.optJSONArray("rewardList");
            // Either list stays null when its array is missing or has no elements, so both getters
            // can return null. If every element is a non-object, the list is non-null but empty.
            if (rewardArray != null && rewardArray.length() > 0) {
                songPoolRewardList = new ArrayList<>();
                for (int i = 0; i < rewardArray.length(); i++) {
                    JSONObject object = rewardArray.optJSONObject(i);
                    if (object != null) {
                        songPoolRewardList.add(new GoldenMelodySongPoolRewardEntity(object));
                    }
                }
            }
            // Parsed independently of rewardList. For example, a songPool array holding three
            // objects and one string gives three song entries, in array order.
            JSONArray songPoolArray = jsonObject.optJSONArray("songPool");
            if (songPoolArray != null && songPoolArray.length() > 0) {
                songPoolList = new ArrayList<>();
                for (int i = 0; i < songPoolArray.length(); i++) {
                    JSONObject object = songPoolArray.optJSONObject(i);
                    if (object != null) {
                        songPoolList.add(new GoldenMelodySongPoolEntity(object));
                    }
                }
            }
        }
    }

    /**
     * Always true, so neither list is required, and callers cannot use this check to detect an
     * empty section.
     */
    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
