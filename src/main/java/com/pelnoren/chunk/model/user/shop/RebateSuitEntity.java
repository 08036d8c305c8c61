/*
 * Holds a rebate suit's id plus separate male and female item-id arrays, on top of the
 * WebPayExtendEntity base data. It is filled from JSON by initSelf or rebuilt from a Parcel whose
 * field order matches writeToParcel. It counts as valid only with a positive suit id and both
 * arrays non-empty.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.CollectionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * the rebate suit, storing item ids for male and female respectively
 */
public class RebateSuitEntity extends WebPayExtendEntity {
    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<RebateSuitEntity> CREATOR = new Parcelable.Creator<RebateSuitEntity>() {
        @Override
        public RebateSuitEntity createFromParcel(Parcel in) {
            return new RebateSuitEntity(in);
        }

        @Override
        public RebateSuitEntity[] newArray(int size) {
            return new RebateSuitEntity[size];
        }
    };
    private int suitId;
    private int[] maleItems;
    private int[] femaleItems;

    /**
     * Package-private with no field setup; initSelf is expected to fill the fields.
     */
    RebateSuitEntity() {
    }

    /**
     * The superclass fields are read first, then suitId, maleItems and femaleItems, mirroring
     * writeToParcel.
     */
    protected RebateSuitEntity(Parcel in) {
        super(in);
        suitId = in.readInt();
        maleItems = in.createIntArray();
        femaleItems = in.createIntArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(suitId);
        dest.writeIntArray(maleItems);
        dest.writeIntArray(femaleItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Base-class fields are parsed before the suit-specific keys.
        super.initSelf(jsonObject);
        suitId = jsonObject.optInt("suitId");

        JSONArray maleItemsObj = jsonObject.optJSONArray("maleItems");
        // The array stays null if the key is missing. Non-numeric entries become 0 through optInt.
        if (maleItemsObj != null) {
            int length = maleItemsObj.length();
            maleItems = new int[length];
            for (int i = 0; i < length; i++) {
                maleItems[i] = maleItemsObj.optInt(i);
            }
        }

        JSONArray femaleItemsObj = jsonObject.optJSONArray("femaleItems");
        if (femaleItemsObj != null) {
            int length = femaleItemsObj.length();
            femaleItems = new int[length];
            for (int i = 0; i < length; i++) {
                femaleItems[i] = femaleItemsObj.optInt(i);
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // For example, suitId 3 with maleItems [1, 2] but an empty femaleItems array fails.
        return suitId > 0
                && !CollectionUtils.isEmpty(maleItems)
                && !CollectionUtils.isEmpty(femaleItems);
    }

    public int getSuitId() {
        return suitId;
    }

    public int[] getMaleItems() {
        return maleItems;
    }

    public int[] getFemaleItems() {
        return femaleItems;
    }
}
