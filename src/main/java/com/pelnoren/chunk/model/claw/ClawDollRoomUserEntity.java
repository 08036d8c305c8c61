/*
 * Adds a promise flag and grab and miss counters to the base user model, read from the same JSON
 * object and the same parcel. The parcel constructor lets the superclass read its own fields first
 * and then reads the flag as one byte and the two ints. writeToParcel writes in the same order
 * after super.writeToParcel, so both sides must change together.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;

import com.pelnoren.chunk.model.claw.home.ClawDollUserEntity;

import org.json.JSONObject;

public class ClawDollRoomUserEntity extends ClawDollUserEntity {
    private boolean isPromise;
    private int grabbedCount;
    private int missCount;

    public ClawDollRoomUserEntity(JSONObject json) {
        super(json);
    }

    protected ClawDollRoomUserEntity(Parcel in) {
        super(in);
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        isPromise = in.readByte() != 0;
        grabbedCount = in.readInt();
        missCount = in.readInt();
    }

    @Override
    public void initSelf(JSONObject json) {
        super.initSelf(json);
        if (json != null) {
            // The JSON carries the flag as an integer. Only the value 1 counts as true; any other
            // number or a missing key gives false.
            isPromise = json.optInt("isPromise") == 1;
            grabbedCount = json.optInt("grabbedCount");
            missCount = json.optInt("missCount");
        }
    }

    public boolean isPromise() {
        return isPromise;
    }

    public void setPromise(boolean promise) {
        this.isPromise = promise;
    }

    public int getGrabbedCount() {
        return grabbedCount;
    }

    public void setGrabbedCount(int grabbedCount) {
        this.grabbedCount = grabbedCount;
    }

    public int getMissCount() {
        return missCount;
    }

    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isPromise ? 1 : 0));
        dest.writeInt(grabbedCount);
        dest.writeInt(missCount);
    }

    public static final Creator<ClawDollRoomUserEntity> CREATOR = new Creator<ClawDollRoomUserEntity>() {
        @Override
        public ClawDollRoomUserEntity createFromParcel(Parcel in) {
            return new ClawDollRoomUserEntity(in);
        }

        @Override
        public ClawDollRoomUserEntity[] newArray(int size) {
            return new ClawDollRoomUserEntity[size];
        }
    };
}
