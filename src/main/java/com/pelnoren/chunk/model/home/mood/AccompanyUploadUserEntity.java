/*
 * Holds the nickname and portrait of the user who uploaded an accompaniment, read from a JSON
 * object or restored from a Parcel. The JSON constructor goes through initSelf. writeToParcel
 * writes the two strings in the same order the Parcel constructor reads them. assertSelfNonNull
 * treats the entity as usable only when a nickname is present.
 */
package com.pelnoren.chunk.model.home.mood;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class AccompanyUploadUserEntity implements IEntity, Parcelable {
    private String nickname;
    private String portrait;


    /**
     * With a null object both fields stay null, since initSelf does nothing in that case.
     */
    public AccompanyUploadUserEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected AccompanyUploadUserEntity(Parcel in) {
        nickname = in.readString();
        portrait = in.readString();
    }

    public static final Creator<AccompanyUploadUserEntity> CREATOR = new Creator<AccompanyUploadUserEntity>() {
        @Override
        public AccompanyUploadUserEntity createFromParcel(Parcel in) {
            return new AccompanyUploadUserEntity(in);
        }

        @Override
        public AccompanyUploadUserEntity[] newArray(int size) {
            return new AccompanyUploadUserEntity[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(portrait);
    }

    /**
     * Unlike SearchUserEntity, a null object leaves the current values in place rather than
     * clearing them. A second call with null therefore keeps the earlier data.
     */
    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            nickname = obj.optString("nickname");
            portrait = obj.optString("portrait");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only the nickname is checked, so an empty portrait still passes. A nickname that is null
        // or empty, as after a null object or a missing key, fails.
        return !TextUtils.isEmpty(nickname);
    }

}
