/*
 * Holds one song-pool reward: id, type, male and female item lists, text, state and two icons. It
 * is filled from JSON and moved through Parcels. The type string is compared against the
 * SongPoolRewardType constants elsewhere, for example when a claimed reward updates the stored
 * count. A Parcel can fill it either through the protected constructor or through readFromParcel
 * on an existing instance, and both use the order of writeToParcel.
 */
package com.pelnoren.chunk.model.user.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongPoolReward implements Parcelable {

    /**
     * String values of rewardType, one for a currency amount and one for dress items.
     */
    public interface SongPoolRewardType {
        String SONG_POOL_REWARD_KD = "kd";
        String SONG_POOL_REWARD_DRESS = "dress_item";

        /**
         * Marker annotation that can be placed on fields, methods and parameters holding one of
         * these strings. It declares no members.
         */
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @interface SongPoolRewardTypeDef {
        }
    }

    private int rewardId;//奖励id
    private String rewardType;//奖励类型：kd 或 dress_item
    /**
     * Filled only for dress-item rewards, from detail.infoOfMaleItems.
     */
    private ArrayList<SimpleDressItemInfo> maleItems;//男生装扮列表---dress_item
    private ArrayList<SimpleDressItemInfo> femaleItems;//女生装扮列表---dress_item
    private String title;//奖励标题
    private String description;//简介
    private int state;//奖励状态
    private String iconAvailable;
    private String iconUnavailable;

    /**
     * jsonObject must be non-null. The item lists stay null when "detail" is absent. When "detail"
     * is present, each list is non-null, and a missing array gives an empty list.
     */
    public SongPoolReward(JSONObject jsonObject) {
        rewardId = jsonObject.optInt("rewardId");
        rewardType = jsonObject.optString("rewardType");
        title = jsonObject.optString("title");
        description = jsonObject.optString("description");
        state = jsonObject.optInt("state");
        JSONObject detailObject = jsonObject.optJSONObject("detail");
        if (detailObject != null) {
            JSONArray maleItemsJson = detailObject.optJSONArray("infoOfMaleItems");
            if (maleItemsJson != null) {
                // One SimpleDressItemInfo is built per array slot, so the list size equals the
                // JSON array length.
                int size = maleItemsJson.length();
                maleItems = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    maleItems.add(new SimpleDressItemInfo(maleItemsJson.optJSONObject(i)));
                }
            }else{
                maleItems = new ArrayList<>(0);
            }
            JSONArray femaleItemsJson = detailObject.optJSONArray("infoOfFemaleItems");
            if (femaleItemsJson != null) {
                int size = femaleItemsJson.length();
                femaleItems = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    femaleItems.add(new SimpleDressItemInfo(femaleItemsJson.optJSONObject(i)));
                }
            }else{
                femaleItems = new ArrayList<>(0);
            }
        }
        // Icon fields are read outside the detail block, so they are set whether or not "detail"
        // exists.
        iconAvailable = jsonObject.optString("iconAvailable");
        iconUnavailable = jsonObject.optString("iconUnavailable");
    }


    public int getRewardId() {
        return rewardId;
    }

    public String getRewardType() {
        return rewardType;
    }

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
     * state is the only field with a setter, so it can be updated after a claim without rebuilding
     * the object.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getIconAvailable() {
        return iconAvailable;
    }

    public String getIconUnavailable() {
        return iconUnavailable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is id, type, male items, female items, title, description, state, and the
        // two icons. Both the Parcel constructor and readFromParcel rely on it.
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

    /**
     * Overwrites every field of this instance from the parcel, in the same order as writeToParcel.
     * A list written as null is read back as null.
     */
    public void readFromParcel(Parcel dest) {
        rewardId = dest.readInt();
        rewardType = dest.readString();
        maleItems = dest.createTypedArrayList(SimpleDressItemInfo.CREATOR);
        femaleItems = dest.createTypedArrayList(SimpleDressItemInfo.CREATOR);
        title = dest.readString();
        description = dest.readString();
        state = dest.readInt();
        iconAvailable = dest.readString();
        iconUnavailable = dest.readString();
    }

    /**
     * Same read sequence as readFromParcel, but it builds a new instance, and CREATOR uses it.
     */
    protected SongPoolReward(Parcel in) {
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

    public static final Creator<SongPoolReward> CREATOR = new Creator<SongPoolReward>() {
        @Override
        public SongPoolReward createFromParcel(Parcel in) {
            return new SongPoolReward(in);
        }

        @Override
        public SongPoolReward[] newArray(int size) {
            return new SongPoolReward[size];
        }
    };
}
