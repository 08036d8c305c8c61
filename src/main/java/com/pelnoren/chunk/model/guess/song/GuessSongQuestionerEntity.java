/*
 * Holds an uploader's nickname and portrait read from JSON, and writes them to and reads them from
 * a Parcel as two strings in the same order.
 */
package com.pelnoren.chunk.model.guess.song;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GuessSongQuestionerEntity implements IEntity, Parcelable {


    private String nickname;
    private String portrait;


    public GuessSongQuestionerEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected GuessSongQuestionerEntity(Parcel in) {
        nickname = in.readString();
        portrait = in.readString();
    }

    public static final Creator<GuessSongQuestionerEntity> CREATOR = new Creator<GuessSongQuestionerEntity>() {
        @Override
        public GuessSongQuestionerEntity createFromParcel(Parcel in) {
            return new GuessSongQuestionerEntity(in);
        }

        @Override
        public GuessSongQuestionerEntity[] newArray(int size) {
            return new GuessSongQuestionerEntity[size];
        }
    };

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(portrait);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {

        // A null object leaves both fields null. Missing keys become "" through optString.
        if (jsonObject != null) {

            nickname = jsonObject.optString("nickname");
            portrait = jsonObject.optString("portrait");
        }
    }

    @Override
    public boolean assertSelfNonNull() {

        // Only the nickname must be non-empty; the portrait may be empty or null.
        return !TextUtils.isEmpty(nickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
