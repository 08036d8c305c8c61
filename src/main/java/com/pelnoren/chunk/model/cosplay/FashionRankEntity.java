/*
 * Ranking entry for a user's fashion score. It extends BaseUserEntity with the ids of the user's
 * dress items, a flag for showing dress details, and the score itself. It can come from JSON,
 * where initSelf adds these fields after the base ones, or from a Parcel, where they are read
 * after the base data in the order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.cosplay;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FashionRankEntity extends BaseUserEntity implements Parcelable {
    private int[] dressItems;
    private boolean showDressInfo;
    private int fashionValue;

    public static final Creator<FashionRankEntity> CREATOR = new Creator<FashionRankEntity>() {
        @Override
        public FashionRankEntity createFromParcel(Parcel in) {
            return new FashionRankEntity(in);
        }

        @Override
        public FashionRankEntity[] newArray(int size) {
            return new FashionRankEntity[size];
        }
    };

    public FashionRankEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * The read order must match writeToParcel: base data, then the item array, then the flag byte,
     * then the score.
     */
    protected FashionRankEntity(Parcel in) {
        super(in);
        dressItems = in.createIntArray();
        showDressInfo = in.readByte() != 0;
        fashionValue = in.readInt();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            JSONArray items = jsonObject.optJSONArray("items");
            // An absent or empty items array leaves dressItems unchanged, so it stays null if it
            // was never set, and getDressItems can return null.
            if (items != null && items.length() > 0) {
                int length = items.length();
                dressItems = new int[length];
                for (int i = 0; i < length; i++) {
                    // Entries that are not numbers become 0 through optInt.
                    dressItems[i] = items.optInt(i);
                }
            }
            // Only 1 turns the flag on; any other value or a missing key gives false.
            showDressInfo = jsonObject.optInt("showDressInfo") == 1;
            fashionValue = jsonObject.optInt("fashionValue");
        }
    }

    public int[] getDressItems() {
        return dressItems;
    }

    public boolean isShowDressInfo() {
        return showDressInfo;
    }

    public int getFashionValue() {
        return fashionValue;
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeIntArray accepts null and createIntArray returns null for it, so a missing array
        // survives the round trip.
        dest.writeIntArray(dressItems);
        // Stored as one byte, 1 or 0; the Parcel constructor reads any nonzero byte as true.
        dest.writeByte((byte) (showDressInfo ? 1 : 0));
        dest.writeInt(fashionValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
