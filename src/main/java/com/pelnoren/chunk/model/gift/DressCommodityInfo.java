/*
 * Holds one purchasable dress item parsed from a JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor fills every field with optXxx calls, so missing
 * keys become 0, empty strings or false, and a null object leaves every field at its Java default.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, so the two
 * must always change together.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DressCommodityInfo implements Parcelable {
    private int itemId;
    private String gold;
    private String vipGold;
    private String name;
    private String image;
    private boolean hasExist;
    private String level;


    public DressCommodityInfo(JSONObject jsonObject) {
        if (null != jsonObject) {
            this.itemId = jsonObject.optInt("itemId");
            this.gold = jsonObject.optString("gold");
            this.vipGold = jsonObject.optString("vipGold");
            this.name = jsonObject.optString("name");
            this.image = jsonObject.optString("image");
            // True only when the JSON value is the integer 1; 0, 2, an absent key or a non-numeric
            // value all give false.
            this.hasExist = 1 == jsonObject.optInt("hasExist");
            this.level = jsonObject.optString("level");
        }
    }

    public int getItemId() {
        return itemId;
    }

    public String getGold() {
        return gold;
    }

    public String getVipGold() {
        return vipGold;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public boolean getHasExist() {
        return hasExist;
    }

    /**
     * hasExist is the only field that can change after construction, so callers can update it
     * without rebuilding the object.
     */
    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

    public String getLevel() {
        return level;
    }

    public static final Creator<DressCommodityInfo> CREATOR = new Creator<DressCommodityInfo>() {
        @Override
        public DressCommodityInfo createFromParcel(Parcel source) {
            return new DressCommodityInfo(source);
        }

        @Override
        public DressCommodityInfo[] newArray(int size) {
            return new DressCommodityInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeString(this.gold);
        dest.writeString(this.vipGold);
        dest.writeString(this.name);
        dest.writeString(this.image);
        // The boolean is stored as a single byte, 1 or 0, and the parcel constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.hasExist ? (byte) 1 : (byte) 0);
        dest.writeString(this.level);
    }

    /**
     * The read order is int, four strings, byte, string, matching writeToParcel; reordering either
     * side shifts every later field.
     */
    protected DressCommodityInfo(Parcel in) {
        this.itemId = in.readInt();
        this.gold = in.readString();
        this.vipGold = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.hasExist = in.readByte() != 0;
        this.level = in.readString();
    }
}
