/*
 * Holds one accompaniment singer: an id, a name and an avatar, built from JSON, from explicit
 * values or from a Parcel. A zero id marks the singer as not valid. MoodRelatedAccompanyEntity
 * uses that check to decide which singers from an AccompanyInfo go into its list.
 */
package com.pelnoren.chunk.model.home.mood;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class MoodRelatedAccompanySingerEntity implements IEntity, Parcelable {

    public static final Creator<MoodRelatedAccompanySingerEntity> CREATOR = new Creator<MoodRelatedAccompanySingerEntity>() {
        @Override
        public MoodRelatedAccompanySingerEntity createFromParcel(Parcel in) {
            return new MoodRelatedAccompanySingerEntity(in);
        }

        @Override
        public MoodRelatedAccompanySingerEntity[] newArray(int size) {
            return new MoodRelatedAccompanySingerEntity[size];
        }
    };

    private int singerId;
    private String name;
    private String avatar;



    public MoodRelatedAccompanySingerEntity(JSONObject json) {
        initSelf(json);
    }

    public MoodRelatedAccompanySingerEntity(int singerId,  String name, String avatar) {
        this.singerId = singerId;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public void initSelf(JSONObject json) {
        // Missing keys give 0 and empty strings, so a JSON object without "singerId" yields a
        // singer that fails assertSelfNonNull.
        singerId = json.optInt("singerId");
        name = json.optString("name");
        avatar =  json.optString("avatar");
    }

    @Override
    public boolean assertSelfNonNull() {
        return !(singerId == 0);
    }

    public int getSingerId() {
        return singerId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes, so both must change together.
     */
    protected MoodRelatedAccompanySingerEntity(Parcel in) {
        singerId = in.readInt();
        name = in.readString();
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(singerId);
        dest.writeString(name);
        dest.writeString(avatar);
    }
}
