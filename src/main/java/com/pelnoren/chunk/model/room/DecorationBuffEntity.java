/*
 * Holds a charm value and a buff value read from JSON, with a matching parcel form. Both fall to
 * zero for null JSON, and optLong or optInt also give zero for a missing or non-numeric key. The
 * entity counts as complete only when both values are positive.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DecorationBuffEntity implements Parcelable, IEntity {

    private long charm;
    private int buff;

    public DecorationBuffEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }


    public long getCharm() {
        return charm;
    }

    public int getBuff() {
        return buff;
    }

    public static final Creator<DecorationBuffEntity> CREATOR = new Creator<DecorationBuffEntity>() {
        @Override
        public DecorationBuffEntity createFromParcel(Parcel in) {
            return new DecorationBuffEntity(in);
        }

        @Override
        public DecorationBuffEntity[] newArray(int size) {
            return new DecorationBuffEntity[size];
        }
    };

    /**
     * Reads the long and then the int, in the same order writeToParcel writes them; the two
     * methods must change together.
     */
    protected DecorationBuffEntity(Parcel in) {
        charm = in.readLong();
        buff = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(charm);
        dest.writeInt(buff);
    }


    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            charm = jsonObject.optLong("charm");
            buff = jsonObject.optInt("buff");
        } else {
            charm = 0;
            buff = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return charm > 0 && buff > 0;
    }
}
