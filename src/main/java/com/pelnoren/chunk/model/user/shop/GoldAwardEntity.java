/*
 * Holds an award item id and a new-flag read from JSON, and counts as valid only with a positive
 * item id. It can be carried through a Parcel, which writes and reads the two ints in the same
 * order.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldAwardEntity implements IEntity,Parcelable {
    private int itemId,isNew;

    public GoldAwardEntity(JSONObject object) {
       initSelf(object);
    }

    @Override
    public void initSelf(JSONObject object) {
        // A null object leaves both fields at 0, so assertSelfNonNull then returns false.
        if(null != object) {
            itemId = object.optInt("itemId");
            isNew = object.optInt("isNew");
        }

    }

    @Override
    public boolean assertSelfNonNull() {
        return itemId > 0;
    }

    public int getItemId() {
        return itemId;
    }

    public int getIsNew() {
        return isNew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemId);
        dest.writeInt(this.isNew);
    }

    /**
     * Reads in the writeToParcel order, itemId then isNew, into an existing instance; changing one
     * order without the other swaps the values.
     */
    public void readFromParcel(Parcel source) {
        this.itemId = source.readInt();
        this.isNew = source.readInt();
    }

    protected GoldAwardEntity(Parcel in) {
        this.itemId = in.readInt();
        this.isNew = in.readInt();
    }

    public static final Creator<GoldAwardEntity> CREATOR = new Creator<GoldAwardEntity>() {
        @Override
        public GoldAwardEntity createFromParcel(Parcel source) {
            return new GoldAwardEntity(source);
        }

        @Override
        public GoldAwardEntity[] newArray(int size) {
            return new GoldAwardEntity[size];
        }
    };
}
