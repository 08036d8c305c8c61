/*
 * Holds a queue snapshot of two counts, the total number queued and this user's place, filled from
 * JSON through initSelf, built directly from two ints, or carried between Android components as a
 * Parcel. The parcel constructor and readFromParcel read total then myPosition, the order
 * writeToParcel writes them. A Parcel is read back by position, so a new field must go at the same
 * point in all three.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class ClawDollRoomQueueEntity implements IEntity, Parcelable {
    private int total;
    private int myPosition;

    public ClawDollRoomQueueEntity(JSONObject json) {
        initSelf(json);
    }

    public ClawDollRoomQueueEntity(int myPosition, int total) {
        this.myPosition = myPosition;
        this.total = total;
    }

    protected ClawDollRoomQueueEntity(Parcel in) {
        total = in.readInt();
        myPosition = in.readInt();
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null object leaves both counts at 0. Missing keys also give 0 through optInt.
        if (json == null) {
            return;
        }
        total = json.optInt("total");
        myPosition = json.optInt("myPosition");
    }


    public int getTotal() {
        return total;
    }

    public int getMyPosition() {
        return myPosition;
    }

    /**
     * Keeps total at least as large as the position. Setting 5 when total is 3 raises total to 5,
     * while setting 2 leaves total at 3.
     */
    public void setMyPosition(int myPosition) {
        this.myPosition = myPosition;
        if (total < myPosition) {
            total = myPosition;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(total);
        dest.writeInt(myPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClawDollRoomQueueEntity> CREATOR = new Creator<ClawDollRoomQueueEntity>() {
        @Override
        public ClawDollRoomQueueEntity createFromParcel(Parcel in) {
            return new ClawDollRoomQueueEntity(in);
        }

        @Override
        public ClawDollRoomQueueEntity[] newArray(int size) {
            return new ClawDollRoomQueueEntity[size];
        }
    };

    public void readFromParcel(Parcel in) {
        total = in.readInt();
        myPosition = in.readInt();
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
