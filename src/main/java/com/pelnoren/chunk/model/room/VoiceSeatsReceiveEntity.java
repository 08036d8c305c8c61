/*
 * Holds the result of claiming noble rights: when the claim started, its length (taken from
 * "days") and the user it belongs to. It is built from JSON through initSelf or rebuilt from a
 * Parcel, and the Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 贵族权限领取响应
 */
public class VoiceSeatsReceiveEntity implements IEntity, Parcelable {

    private long receiveTime;
    private long receiveDuration;
    private BaseUserEntity userEntity;

    protected VoiceSeatsReceiveEntity(Parcel in) {
        receiveTime = in.readLong();
        receiveDuration = in.readLong();
        // Must stay third to match writeToParcel. A null user written there reads back as null.
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    public static final Creator<VoiceSeatsReceiveEntity> CREATOR = new Creator<VoiceSeatsReceiveEntity>() {
        @Override
        public VoiceSeatsReceiveEntity createFromParcel(Parcel in) {
            return new VoiceSeatsReceiveEntity(in);
        }

        @Override
        public VoiceSeatsReceiveEntity[] newArray(int size) {
            return new VoiceSeatsReceiveEntity[size];
        }
    };

    public VoiceSeatsReceiveEntity() {
        // Produces an empty entity with zero times and no user, which assertSelfNonNull reports as
        // invalid.
        initSelf(null);
    }

    public VoiceSeatsReceiveEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The JSON keys differ from the field names: startTime feeds receiveTime and days
            // feeds receiveDuration. Missing keys give 0.
            receiveTime = jsonObject.optLong("startTime");
            receiveDuration = jsonObject.optLong("days");
            JSONObject optJSONObject = jsonObject.optJSONObject("user");
            // Without a user object, userEntity is not reassigned, so on a new instance it stays
            // null.
            if (optJSONObject != null) {
                userEntity = new BaseUserEntity(optJSONObject);
            }
        } else {
            receiveTime = 0L;
            receiveDuration = 0L;
            userEntity = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Validity rests only on the user, so zero times still count as valid.
        return userEntity != null;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public long getReceiveDuration() {
        return receiveDuration;
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(receiveTime);
        dest.writeLong(receiveDuration);
        dest.writeParcelable(userEntity, flags);
    }
}
