/*
 * Holds one ranking row: a user, their champion and MVP award counts, a description, a pendant and
 * the song-pool occupancy count. initSelf fills it from a JSON object, and as a Parcelable it can
 * pass between Android components. The Parcel constructor reads fields in the same order that
 * writeToParcel writes them.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.ranking.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldenMelodyGrabRankEntity implements IEntity, Parcelable {
    private int championTimes;//冠军获奖总数
    private int mvpTimes;//mvp获奖总数
    private String description;
    private String pendant;
    private int songPoolNum;//歌曲池占用数
    private BaseUserEntity user;

    /**
     * Package-private, so only code in this package, such as GoldenMelodyRankingEntity, builds
     * rows from JSON; a null object leaves every field at its default.
     */
    GoldenMelodyGrabRankEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads in exactly the order writeToParcel writes: championTimes, mvpTimes, description,
     * pendant, songPoolNum, then user; changing one side without the other corrupts every field
     * after the change.
     */
    protected GoldenMelodyGrabRankEntity(Parcel in) {
        championTimes = in.readInt();
        mvpTimes = in.readInt();
        description = in.readString();
        pendant = in.readString();
        songPoolNum = in.readInt();
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
    }

    public static final Creator<GoldenMelodyGrabRankEntity> CREATOR = new Creator<GoldenMelodyGrabRankEntity>() {
        @Override
        public GoldenMelodyGrabRankEntity createFromParcel(Parcel in) {
            return new GoldenMelodyGrabRankEntity(in);
        }

        @Override
        public GoldenMelodyGrabRankEntity[] newArray(int size) {
            return new GoldenMelodyGrabRankEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(championTimes);
        dest.writeInt(mvpTimes);
        dest.writeString(description);
        dest.writeString(pendant);
        dest.writeInt(songPoolNum);
        dest.writeParcelable(user, flags);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (null != jsonObject) {
            // pendant comes from inside the user object, not from the row itself; when user is
            // absent, both user and pendant stay null.
            JSONObject jsonUser = jsonObject.optJSONObject("user");
            if (null != jsonUser) {
                user = new BaseUserEntity(jsonUser);
                pendant = jsonUser.optString("pendant");
            }
            // optInt and optString return 0 and an empty string for missing keys, so a row without
            // counts reports 0 rather than failing.
            championTimes = jsonObject.optInt("championTimes");
            mvpTimes = jsonObject.optInt("mvpTimes");
            description = jsonObject.optString("description");
            songPoolNum = jsonObject.optInt("songPoolNum");
        }
    }

    public int getChampionTimes() {
        return championTimes;
    }

    public int getMvpTimes() {
        return mvpTimes;
    }

    public String getDescription() {
        return description;
    }

    public int getSongPoolNum() {
        return songPoolNum;
    }

    public BaseUserEntity getUser() {
        return user;
    }

    public String getPendant() {
        return pendant;
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
