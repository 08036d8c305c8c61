/*
 * Carries a family's activity summary, parsed from JSON or restored from a Parcel: counts of
 * ongoing and recently ended activities, plus a room id and room type. initSelf fills the fields,
 * the getters expose them, and writeToParcel mirrors the Parcel constructor's read order. It
 * always reports itself as valid.
 */
package com.pelnoren.chunk.model.family.plaza;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 家族广场 家族动态 活动 Entity
 */
public class FamilyActivityEntity implements IEntity, Parcelable {
    private int numOfGoing; // int 进行中的活动 0-没有 大于1则显示红点
    private String roomId;   // 0-没有 否则有房间号
    private String roomType;
    private int numOfRecent; // 	int 最近结束的活动，24小时内有效

    /**
     * Leaves both counts at 0 and both strings null until initSelf runs.
     */
    public FamilyActivityEntity() {
    }

    public FamilyActivityEntity(JSONObject obj) {
        this();
        initSelf(obj);
    }

    /**
     * Field order must match writeToParcel: numOfGoing, roomId, roomType, numOfRecent.
     */
    protected FamilyActivityEntity(Parcel in) {
        this.numOfGoing = in.readInt();
        this.roomId = in.readString();
        this.roomType = in.readString();
        this.numOfRecent = in.readInt();
    }

    public static final Creator<FamilyActivityEntity> CREATOR = new Creator<FamilyActivityEntity>() {
        @Override
        public FamilyActivityEntity createFromParcel(Parcel in) {
            return new FamilyActivityEntity(in);
        }

        @Override
        public FamilyActivityEntity[] newArray(int size) {
            return new FamilyActivityEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.numOfGoing);
        dest.writeString(this.roomId);
        dest.writeString(this.roomType);
        dest.writeInt(this.numOfRecent);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            numOfGoing = obj.optInt("numOfGoing", 0);
            // Missing keys give empty strings here, whereas a null obj below gives null strings,
            // so callers comparing roomId must handle both.
            roomId = obj.optString("roomId", "");
            roomType = obj.optString("roomType", "");
            numOfRecent = obj.optInt("numOfRecent", 0);
        } else {
            numOfGoing = 0;
            roomId = null;
            roomType = null;
            numOfRecent = 0;
        }
    }

    public int getNumOfGoing() {
        return numOfGoing;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomType() {
        return roomType;
    }

    public int getNumOfRecent() {
        return numOfRecent;
    }

    @Override
    public boolean assertSelfNonNull() {
        // No field is required, so any instance passes, including one built from null.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
