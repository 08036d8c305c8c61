/*
 * Describes one successful grab record: a record id, a party id, a user's avatar and nickname, a
 * creation time, a video link and a promise id. It is read from JSON and moved between components
 * as a Parcel. A record counts as usable only when its id is positive. The parcel constructor,
 * readFromParcel and writeToParcel must keep the same field order, id, partyId, avatar, nickname,
 * createdAt, videoUrl, promiseId, since a Parcel is read back by position.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 娃娃抓取成功记录
 */
public class ClawDollSuccessesRecordEntity implements IEntity, Parcelable {

    private int id;
    private int partyId;
    private String avatar;
    private String nickname;
    /**
     * createdAt is read with optLong and written with writeLong, so it keeps its full 64-bit
     * value.
     */
    private long createdAt;
    private String videoUrl;
    private int promiseId;

    public ClawDollSuccessesRecordEntity(JSONObject json) {
        initSelf(json);
    }

    protected ClawDollSuccessesRecordEntity(Parcel in) {
        id = in.readInt();
        partyId = in.readInt();
        avatar = in.readString();
        nickname = in.readString();
        createdAt = in.readLong();
        videoUrl = in.readString();
        promiseId = in.readInt();
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null object leaves the ints at 0 and the strings at null. A non-null object with
        // missing keys gives 0 and empty strings instead, because optString defaults to an empty
        // string.
        if (json != null) {
            id = json.optInt("id");
            partyId = json.optInt("partyId");
            avatar = json.optString("avatar");
            nickname = json.optString("nickname");
            createdAt = json.optLong("createdAt");
            videoUrl = json.optString("videoUrl");
            promiseId = json.optInt("promiseId");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // An id of 0, which is what a missing id key produces, marks the record as empty.
        return id > 0;
    }

    public int getId() {
        return id;
    }

    public int getPartyId() {
        return partyId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPromiseId() {
        return promiseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(partyId);
        dest.writeString(avatar);
        dest.writeString(nickname);
        dest.writeLong(createdAt);
        dest.writeString(videoUrl);
        dest.writeInt(promiseId);
    }

    public static final Creator<ClawDollSuccessesRecordEntity> CREATOR = new Creator<ClawDollSuccessesRecordEntity>() {
        @Override
        public ClawDollSuccessesRecordEntity createFromParcel(Parcel in) {
            return new ClawDollSuccessesRecordEntity(in);
        }

        @Override
        public ClawDollSuccessesRecordEntity[] newArray(int size) {
            return new ClawDollSuccessesRecordEntity[size];
        }
    };

    /**
     * Overwrites this instance's fields from the parcel in the order the parcel constructor uses.
     * The parcel must have been written by writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        partyId = in.readInt();
        avatar = in.readString();
        nickname = in.readString();
        createdAt = in.readLong();
        videoUrl = in.readString();
        promiseId = in.readInt();
    }
}
