/*
 * One row of a ranking, built from either a JSON object or a Parcel. It carries an optional user,
 * counts of championships, MVPs and song pool entries, and a description.
 */
package com.pelnoren.chunk.model.rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GrabRankInfo implements Parcelable {
    /**
     * Not final because it is assigned only when the JSON has a "user" object. Otherwise it stays
     * null, and a null user is also written to and read back from a Parcel.
     */
    private BaseUserEntity user;
    private final int championTimes;
    private final int mvpTimes;
    private final String description;
    private final int songPoolNum;

    /**
     * object must be non-null because it is read without a check. Missing keys give 0 for the
     * counts and an empty string for description.
     */
    public GrabRankInfo(JSONObject object) {
        JSONObject optJSONObject = object.optJSONObject("user");
        if (optJSONObject != null) {
            user = new BaseUserEntity(optJSONObject);
        }
        championTimes = object.optInt("championTimes");
        mvpTimes = object.optInt("mvpTimes");
        description = object.optString("description");
        songPoolNum = object.optInt("songPoolNum");
    }

    /**
     * Reads in exactly the order writeToParcel writes: user, championTimes, mvpTimes, description,
     * songPoolNum. Changing one side without the other misreads every later field.
     */
    protected GrabRankInfo(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        championTimes = in.readInt();
        mvpTimes = in.readInt();
        description = in.readString();
        songPoolNum = in.readInt();
    }

    public static final Creator<GrabRankInfo> CREATOR = new Creator<GrabRankInfo>() {
        @Override
        public GrabRankInfo createFromParcel(Parcel in) {
            return new GrabRankInfo(in);
        }

        @Override
        public GrabRankInfo[] newArray(int size) {
            return new GrabRankInfo[size];
        }
    };

    public BaseUserEntity getUser() {
        return user;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeInt(championTimes);
        dest.writeInt(mvpTimes);
        dest.writeString(description);
        dest.writeInt(songPoolNum);
    }
}
