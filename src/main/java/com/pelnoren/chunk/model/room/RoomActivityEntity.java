/*
 * Holds a room activity's id, level, cd and the deprecated kd, built either from a server JSON
 * object or from a Parcel. initSelf fills every field, using -1 for a missing number, and
 * assertSelfNonNull decides whether the parsed result is usable. The Parcel constructor and
 * writeToParcel must handle the four fields in the same order, or every later field is misread.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class RoomActivityEntity implements IEntity, Parcelable {
    public static final Creator<RoomActivityEntity> CREATOR = new Creator<RoomActivityEntity>() {
        @Override
        public RoomActivityEntity createFromParcel(Parcel source) {
            return new RoomActivityEntity(source);
        }

        @Override
        public RoomActivityEntity[] newArray(int size) {
            return new RoomActivityEntity[size];
        }
    };
    private String activityId;
    @Deprecated
    private long kd;
    private long cd;
    private int level;

    public RoomActivityEntity(JSONObject object) {
        initSelf(object);
    }

    protected RoomActivityEntity(Parcel in) {
        this.activityId = in.readString();
        this.kd = in.readLong();
        this.cd = in.readLong();
        this.level = in.readInt();
    }

    @Override
    public void initSelf(JSONObject object) {
        if (object != null) {
            activityId = object.optString("activityId");
            kd = object.optLong("kd", -1);// deprecated
            cd = object.optLong("cd", -1);
            // cd is scaled by 1000 on read, so 30 becomes 30000; a missing value becomes -1 * 1000
            // = -1000, which still fails the cd >= 0 check.
            cd *= 1000;
            level = object.optInt("level", -1);
        } else {
            activityId = null;
            kd = -1;// deprecated
            cd = -1;
            level = -1;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // An empty or null id, or a cd or level left negative, fails here; kd is carried through
        // parsing and parceling but plays no part in this check.
        return activityId != null && activityId.length() > 0
                && cd >= 0
                && level >= 0;
    }

    public String getActivityId() {
        return activityId;
    }

    public long getCd() {
        return cd;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityId);
        dest.writeLong(this.kd);
        dest.writeLong(this.cd);
        dest.writeInt(this.level);
    }
}
