/*
 * Holds a notation's id, name, use and status values, parsed from JSON or restored from a Parcel;
 * only a positive id counts as valid.
 */
package com.pelnoren.chunk.model.home.mood;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SimpleNotation implements IEntity, Parcelable {
    private int notationId;
    private String name;
    private int use;
    private int status;

    public SimpleNotation(JSONObject json) {
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves every field at its default, a zero id and a null name, so
        // assertSelfNonNull returns false.
        if (json != null) {
            notationId = json.optInt("notationId");
            name = json.optString("name");
            use = json.optInt("use");
            status = json.optInt("status");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return (notationId > 0);
    }

    public int getNotationId() {
        return notationId;
    }

    public String getName() {
        return name;
    }

    public int getUse() {
        return use;
    }

    public int getStatus() {
        return status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the order writeToParcel writes, and both must stay in step.
     */
    protected SimpleNotation(Parcel in) {
        notationId = in.readInt();
        name = in.readString();
        use = in.readInt();
        status = in.readInt();
    }

    public static final Creator<SimpleNotation> CREATOR = new Creator<SimpleNotation>() {
        @Override
        public SimpleNotation createFromParcel(Parcel in) {
            return new SimpleNotation(in);
        }

        @Override
        public SimpleNotation[] newArray(int size) {
            return new SimpleNotation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notationId);
        dest.writeString(name);
        dest.writeInt(use);
        dest.writeInt(status);
    }
}
