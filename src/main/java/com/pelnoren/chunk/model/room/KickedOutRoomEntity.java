/*
 * Holds a message and a duration describing a removal from a room, readable from JSON and passable
 * between Android components as a Parcelable. A local isCheck flag is kept alongside, and
 * writeToParcel and the Parcel constructor share a fixed field order.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class KickedOutRoomEntity implements Parcelable {
    private String message;
    private long duration;

    /**
     * Set only through setCheck; neither the JSON constructor nor the parcel path touches it.
     */
    private boolean isCheck;

    public KickedOutRoomEntity() {

    }

    public KickedOutRoomEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Missing keys give the org.json defaults: an empty message and a duration of 0.
            this.message = jsonObject.optString("message");
            this.duration = jsonObject.optLong("duration");
        }
    }

    protected KickedOutRoomEntity(Parcel in) {
        // Must read in the same order writeToParcel writes: message, then duration.
        this.message = in.readString();
        this.duration = in.readLong();
    }

    public static final Creator<KickedOutRoomEntity> CREATOR = new Creator<KickedOutRoomEntity>() {
        @Override
        public KickedOutRoomEntity createFromParcel(Parcel in) {
            return new KickedOutRoomEntity(in);
        }

        @Override
        public KickedOutRoomEntity[] newArray(int size) {
            return new KickedOutRoomEntity[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeLong(this.duration);
    }
}
