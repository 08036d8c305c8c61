/*
 * One user's seat in a match result, a user id and a seat number, filled from JSON or from a
 * Parcel.
 */
package com.pelnoren.chunk.model.voicechat.singerduel.match;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SingerDuelMatchResultUserEntity implements IEntity, Parcelable {
    private int userId;
    private int seatNo;

    public SingerDuelMatchResultUserEntity(JSONObject data) {
        initSelf(data);
    }

    /**
     * The read order must match the write order in writeToParcel.
     */
    protected SingerDuelMatchResultUserEntity(Parcel in) {
        userId = in.readInt();
        seatNo = in.readInt();
    }

    public static final Creator<SingerDuelMatchResultUserEntity> CREATOR = new Creator<SingerDuelMatchResultUserEntity>() {
        @Override
        public SingerDuelMatchResultUserEntity createFromParcel(Parcel in) {
            return new SingerDuelMatchResultUserEntity(in);
        }

        @Override
        public SingerDuelMatchResultUserEntity[] newArray(int size) {
            return new SingerDuelMatchResultUserEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userId);
        dest.writeInt(seatNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject data) {
        // Null data leaves both fields at 0, and optInt also yields 0 for a missing or non-numeric
        // key.
        if(data != null){
            userId = data.optInt("userId");
            seatNo = data.optInt("seatNo");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Reports valid whatever the parsed values are.
        return true;
    }

    public int getSeatNo() {
        return seatNo;
    }

    public int getUserId() {
        return userId;
    }
}
