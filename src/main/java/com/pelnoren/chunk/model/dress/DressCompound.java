/*
 * Describes one synthesis entry parsed from JSON. The resulting item and its counts come from the
 * "compound" object, the needed fragment's id and count come from "src", and a compoundable flag
 * comes from the top level. The same fields can also be written to and read back from an Android
 * Parcel.
 */
package com.pelnoren.chunk.model.dress;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 合成实体类
 */
public class DressCompound implements IEntity, Parcelable {

    /**
     * Left null when the JSON has no "compound" object, which makes assertSelfNonNull return
     * false.
     */
    private SimpleDressItemInfo itemInfo;
    private int currentCompoundNumber;
    private int number;
    private int compoundable;
    private int fragmentNum;
    private int fragmentId;

    public DressCompound(JSONObject data) {
        initSelf(data);
    }

    @Override
    public void initSelf(JSONObject data) {
        if (data != null) {
            JSONObject compound = data.optJSONObject("compound");
            // This flag is read from the top-level object, not from "compound"; hasCompoundable
            // treats any value other than 1 as false.
            compoundable = data.optInt("compoundable");
            if (compound != null) {
                itemInfo = new SimpleDressItemInfo(compound);
                currentCompoundNumber = compound.optInt("currentCompoundNumber");
                number = compound.optInt("number");
            }
            JSONObject src = data.optJSONObject("src");
            if (src != null) {
                // A missing "src" object or missing keys leave the fragment count and id at 0
                // through the null check and optInt.
                fragmentNum = src.optInt("number");
                fragmentId = src.optInt("itemId");
            }
        }
    }

    public SimpleDressItemInfo getItemInfo() {
        return itemInfo;
    }

    public int getCurrentCompoundNumber() {
        return currentCompoundNumber;
    }

    public int getNumber() {
        return number;
    }

    public int getFragmentNum() {
        return fragmentNum;
    }

    public int getFragmentId() {
        return fragmentId;
    }

    public boolean hasCompoundable() {
        return compoundable == 1;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Needs both a parsed item and an item id above zero, so an entry without a "compound"
        // object or with an id of 0 or less is treated as empty.
        return itemInfo != null && itemInfo.getItemId() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel and the Parcel constructor exactly: item,
        // currentCompoundNumber, number, compoundable, fragmentNum, fragmentId. Changing one place
        // without the others misreads every int that follows.
        dest.writeParcelable(this.itemInfo, flags);
        dest.writeInt(this.currentCompoundNumber);
        dest.writeInt(this.number);
        dest.writeInt(this.compoundable);
        dest.writeInt(this.fragmentNum);
        dest.writeInt(this.fragmentId);
    }

    /**
     * Refills an existing instance from a Parcel, using the same read sequence as the Parcel
     * constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.itemInfo = source.readParcelable(SimpleDressItemInfo.class.getClassLoader());
        this.currentCompoundNumber = source.readInt();
        this.number = source.readInt();
        this.compoundable = source.readInt();
        this.fragmentNum = source.readInt();
        this.fragmentId = source.readInt();
    }

    protected DressCompound(Parcel in) {
        this.itemInfo = in.readParcelable(SimpleDressItemInfo.class.getClassLoader());
        this.currentCompoundNumber = in.readInt();
        this.number = in.readInt();
        this.compoundable = in.readInt();
        this.fragmentNum = in.readInt();
        this.fragmentId = in.readInt();
    }

    public static final Parcelable.Creator<DressCompound> CREATOR = new Parcelable.Creator<DressCompound>() {
        @Override
        public DressCompound createFromParcel(Parcel source) {
            return new DressCompound(source);
        }

        @Override
        public DressCompound[] newArray(int size) {
            return new DressCompound[size];
        }
    };
}
