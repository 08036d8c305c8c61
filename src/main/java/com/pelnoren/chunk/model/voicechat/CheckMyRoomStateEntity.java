/*
 * Holds the current user's room playback and seat state, built from a JSON response through
 * initSelf or restored from a Parcel so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must keep the same field order: the two flag bytes, then playMode,
 * then seatMode.
 */
package com.pelnoren.chunk.model.voicechat;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class CheckMyRoomStateEntity implements IEntity,Parcelable {
    /**是否正在播放*/
    private boolean isPlaying;
    /**当前用户是否在麦上*/
    private boolean userOnSeat;
    /**播放模式*/
    private String playMode;
    private String seatMode;

    public CheckMyRoomStateEntity(JSONObject data) {
        initSelf(data);
    }

    protected CheckMyRoomStateEntity(Parcel in) {
        isPlaying = in.readByte() != 0;
        userOnSeat = in.readByte() != 0;
        playMode = in.readString();
        seatMode = in.readString();
    }

    public static final Creator<CheckMyRoomStateEntity> CREATOR = new Creator<CheckMyRoomStateEntity>() {
        @Override
        public CheckMyRoomStateEntity createFromParcel(Parcel in) {
            return new CheckMyRoomStateEntity(in);
        }

        @Override
        public CheckMyRoomStateEntity[] newArray(int size) {
            return new CheckMyRoomStateEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        // Always reports valid, whatever fields were parsed.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeByte((byte) (userOnSeat ? 1 : 0));
        dest.writeString(playMode);
        dest.writeString(seatMode);
    }

    @Override
    public void initSelf(JSONObject o) {
        // A null object leaves the fields at their defaults: false flags and null strings.
        if (null != o){
            // A flag is true only when the value is exactly 1; a missing key or any other number
            // gives false.
            isPlaying = o.optInt("isPlaying",0) == 1;
            userOnSeat = o.optInt("userOnSeat",0) == 1;
            playMode = o.optString("playMode");
            seatMode = o.optString("seatMode");
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isUserOnSeat() {
        return userOnSeat;
    }

    public String getPlayMode() {
        return playMode;
    }

    public String getSeatMode() {
        return seatMode;
    }
}
