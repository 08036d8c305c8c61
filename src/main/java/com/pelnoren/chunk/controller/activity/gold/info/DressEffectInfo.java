/*
 * Holds a dress effect's type string and numeric effect id, read from JSON or restored from a
 * Parcel. Null JSON leaves the type null and the id 0, and such an object fails assertSelfNonNull.
 */
package com.pelnoren.chunk.controller.activity.gold.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class DressEffectInfo implements IEntity, Parcelable {
    private String type;
    private int effectId;

    public DressEffectInfo(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject jObj) {
        if (null == jObj) {
            return;
        }
        this.type = jObj.optString("type");
        this.effectId = jObj.optInt("effectId");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only for a positive id. A missing "effectId" reads as 0 and so counts as absent.
        return this.effectId > 0;
    }

    public String getType() {
        return type;
    }

    public int getEffectId() {
        return effectId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, type then effectId, must match readFromParcel and the Parcel
        // constructor.
        dest.writeString(this.type);
        dest.writeInt(this.effectId);
    }

    public void readFromParcel(Parcel source) {
        this.type = source.readString();
        this.effectId = source.readInt();
    }

    protected DressEffectInfo(Parcel in) {
        this.type = in.readString();
        this.effectId = in.readInt();
    }

    public static final Parcelable.Creator<DressEffectInfo> CREATOR = new Parcelable.Creator<DressEffectInfo>() {
        @Override
        public DressEffectInfo createFromParcel(Parcel source) {
            return new DressEffectInfo(source);
        }

        @Override
        public DressEffectInfo[] newArray(int size) {
            return new DressEffectInfo[size];
        }
    };
}
