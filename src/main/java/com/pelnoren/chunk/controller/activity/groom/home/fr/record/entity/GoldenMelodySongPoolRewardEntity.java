/*
 * Holds one song pool reward: id, type, title, description, state, two icon strings, and two
 * SimpleDressItemInfo lists of male and female items taken from a nested detail object. initSelf
 * fills it from JSON, and the Parcel constructor and writeToParcel move the same nine fields in
 * the same order, writing the two lists as typed lists. Unlike GoldenMelodyRewardItemEntity and
 * GoldenMelodyRewardPoolItemEntity, the item loops here keep one list entry for every array
 * element, non-objects included.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldenMelodySongPoolRewardEntity implements IEntity, Parcelable {

    public GoldenMelodySongPoolRewardEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    /**
     * Reads in the write order. createTypedArrayList returns null for a list written as null, so
     * whether each item list was null or empty survives the round trip.
     */
    protected GoldenMelodySongPoolRewardEntity(Parcel in) {
        rewardId = in.readInt();
        rewardType = in.readString();
        maleItems = in.createTypedArrayList(SimpleDressItemInfo.CREATOR);
        femaleItems = in.createTypedArrayList(SimpleDressItemInfo.CREATOR);
        title = in.readString();
        description = in.readString();
        state = in.readInt();
        iconAvailable = in.readString();
        iconUnavailable = in.readString();
    }

    public static final Creator<GoldenMelodySongPoolRewardEntity> CREATOR = new Creator<GoldenMelodySongPoolRewardEntity>() {
        @Override
        public GoldenMelodySongPoolRewardEntity createFromParcel(Parcel in) {
            return new GoldenMelodySongPoolRewardEntity(in);
        }

        @Override
        public GoldenMelodySongPoolRewardEntity[] newArray(int size) {
            return new GoldenMelodySongPoolRewardEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rewardId);
        dest.writeString(rewardType);
        dest.writeTypedList(maleItems);
        dest.writeTypedList(femaleItems);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(state);
        dest.writeString(iconAvailable);
        dest.writeString(iconUnavailable);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            rewardId = jsonObject.optInt("rewardId");
            rewardType = jsonObject.optString("rewardType");
            title = jsonObject.optString("title");
            description = jsonObject.optString("description");
            state = jsonObject.optInt("state");
            // The lists depend on detail. Without a detail object both stay null. With one, a
            // missing infoOfMaleItems or infoOfFemaleItems array becomes an empty list instead.
            JSONObject detailObject = jsonObject.optJSONObject("detail");
            if (detailObject != null){
                JSONArray maleArray = detailObject.optJSONArray("infoOfMaleItems");
                if (maleArray != null){
                    // The list is sized to the array and gets one entry per index, so an array of
                    // two objects gives two items in array order. For an element that is not an
                    // object, optJSONObject returns null, and that null goes to the
                    // SimpleDressItemInfo constructor.
                    int length = maleArray.length();
                    maleItems = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        maleItems.add(new SimpleDressItemInfo(maleArray.optJSONObject(i)));
                    }
                }else {
                    maleItems = new ArrayList<>(0);
                }
                JSONArray femaleArray = detailObject.optJSONArray("infoOfFemaleItems");
                if (femaleArray != null){
                    // Mirrors the male loop: same sizing, one entry per index, and nulls passed on
                    // for non-object elements.
                    int length = femaleArray.length();
                    femaleItems = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        femaleItems.add(new SimpleDressItemInfo(femaleArray.optJSONObject(i)));
                    }
                }else {
                    femaleItems = new ArrayList<>(0);
                }
            }
            // The icon fields are read from the top level, not from detail, whether or not detail
            // exists.
            iconAvailable = jsonObject.optString("iconAvailable");
            iconUnavailable = jsonObject.optString("iconUnavailable");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return rewardId != 0;
    }

    public int getRewardId() {
        return rewardId;
    }

    public String getRewardType() {
        return rewardType;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this entity. It is null
     * when no detail object was parsed.
     */
    public ArrayList<SimpleDressItemInfo> getMaleItems() {
        return maleItems;
    }

    public ArrayList<SimpleDressItemInfo> getFemaleItems() {
        return femaleItems;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }
    /**
     * Sets state to 1 whatever its current value. Other state values come only from JSON or a
     * Parcel.
     */
    public void setState1(){
        state = 1;
    }

    public String getIconAvailable() {
        return iconAvailable;
    }

    public String getIconUnavailable() {
        return iconUnavailable;
    }

    private int rewardId;
    private String rewardType;
    private ArrayList<SimpleDressItemInfo> maleItems;
    private ArrayList<SimpleDressItemInfo> femaleItems;
    private String title;
    private String description;
    private int state;
    private String iconAvailable;
    private String iconUnavailable;
}
