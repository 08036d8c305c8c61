/*
 * Holds a character's outfit: a gender code, an array of item ids and two mic-queue effect ids. It
 * is filled from JSON, from explicit values or from a parcel. toJson writes back only gender and
 * items, not the effect ids. The entity counts as complete only when gender is positive, and
 * isMale treats 1 as male.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressInfo implements IEntity, Parcelable {
    private int[] items;
    private int gender;
    private int inMicQueue;// 等待上麦特效
    private int onMicQueue;// 上麦特效

    /**
     * Keeps the caller's array itself rather than a copy, so later changes by the caller show up
     * here.
     */
    public DressInfo(int gender, int[] items, int inMicQueue, int onMicQueue) {
        this.gender = gender;
        this.items = items;
        this.inMicQueue = inMicQueue;
        this.onMicQueue = onMicQueue;
    }

    /**
     * Null JSON leaves items null and every int at 0.
     */
    public DressInfo(JSONObject json) {
        if (json != null) {
            initSelf(json);
        }
    }

    public DressInfo() {
    }

    public int getGender() {
        return gender;
    }

    public boolean isMale() {
        return gender == 1;
    }

    public void setItems(int[] items) {
        this.items = items;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int[] getItems() {
        return items;
    }


    public int getInMicQueue() {
        return inMicQueue;
    }

    public int getOnMicQueue() {
        return onMicQueue;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        // A missing or non-array "items" key keeps the previous array. Non-numeric elements become
        // 0 through optInt; for example, [3,"x",5] gives {3,0,5}.
        JSONArray array = jsonObject.optJSONArray("items");
        if (array != null) {
            int[] items = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                items[i] = array.optInt(i);
            }
            this.items = items;
        }
        // gender is reset to 0 when the key is absent. In contrast, items and the effect ids keep
        // their earlier values when their keys are missing.
        gender = jsonObject.optInt("gender", 0);
        // The effect ids sit under "effects", and each missing inner key gives 0.
        JSONObject effectsJson = jsonObject.optJSONObject("effects");
        if (effectsJson != null) {
            inMicQueue = effectsJson.optInt("inMicQueue", 0);
            onMicQueue = effectsJson.optInt("onMicQueue", 0);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("gender", gender);
            json.put("items", itemsJson());
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * Null items yield an empty array rather than null, so toJson always writes an "items" key.
     */
    public JSONArray itemsJson() {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (int item : items) {
                array.put(item);
            }
        }
        return array;
    }

    @Override
    public boolean assertSelfNonNull() {
        return gender > 0;
    }

    public static final Parcelable.Creator<DressInfo> CREATOR = new Creator<DressInfo>() {
        @Override
        public DressInfo createFromParcel(Parcel source) {
            return new DressInfo(source);
        }

        @Override
        public DressInfo[] newArray(int size) {
            return new DressInfo[size];
        }
    };

    /**
     * Order must match writeToParcel: gender, items, then the two effect ids. createIntArray
     * returns null where a null array was written.
     */
    protected DressInfo(Parcel in) {
        this.gender = in.readInt();
        this.items = in.createIntArray();
        this.inMicQueue = in.readInt();
        this.onMicQueue = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gender);
        dest.writeIntArray(this.items);
        dest.writeInt(this.inMicQueue);
        dest.writeInt(this.onMicQueue);
    }
}
