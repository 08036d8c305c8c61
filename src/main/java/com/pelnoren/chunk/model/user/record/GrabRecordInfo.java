/*
 * Holds a user's grab-ranking record: the user, champion and MVP counts, song-pool count, and
 * three optional reward groups. It is filled from a JSON object or restored from a Parcel.
 * songPoolRewards is not read by the JSON constructor, so it is set only through
 * setSongPoolRewards or unparcelling. The Parcel constructor and writeToParcel share one fixed
 * field order.
 */
package com.pelnoren.chunk.model.user.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GrabRecordInfo implements Parcelable {
    private BaseUserEntity user;
    private long championTimes;
    private long MVPTimes;
    private long songPoolNum;
    private GrabRewardsInfo championRewards;
    private GrabRewardsInfo MVPRewards;
    private GrabRewardsInfo songPoolRewards;

    /**
     * Empty instance: all counts are 0 and all objects are null.
     */
    public GrabRecordInfo() {
    }

    /**
     * A null argument leaves every field at its default. The user and the reward groups are built
     * only when their nested objects exist, so the getters can return null. Missing counts read as
     * 0.
     */
    public GrabRecordInfo(JSONObject infoJson) {
        if (infoJson != null) {
            JSONObject userJson = infoJson.optJSONObject("user");
            if (userJson != null) {
                user = new BaseUserEntity(userJson);
            }
            championTimes = infoJson.optLong("championTimes");
            MVPTimes = infoJson.optLong("MVPTimes");
            songPoolNum = infoJson.optLong("songPoolNum");
            // Champion and MVP rewards use the one-argument GrabRewardsInfo constructor, which
            // fills rewardInfoList and specialReward.
            JSONObject championRewardsJson = infoJson.optJSONObject("championRewards");
            if (championRewardsJson != null) {
                championRewards = new GrabRewardsInfo(championRewardsJson);
            }
            JSONObject MVPRewardsJson = infoJson.optJSONObject("MVPRewards");
            if (MVPRewardsJson != null) {
                MVPRewards = new GrabRewardsInfo(MVPRewardsJson);
            }
        }
    }

    /**
     * Reads in the same order writeToParcel writes. A null nested object written as null comes
     * back as null.
     */
    protected GrabRecordInfo(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        championTimes = in.readLong();
        MVPTimes = in.readLong();
        songPoolNum = in.readLong();
        championRewards = in.readParcelable(GrabRewardsInfo.class.getClassLoader());
        MVPRewards = in.readParcelable(GrabRewardsInfo.class.getClassLoader());
        songPoolRewards = in.readParcelable(GrabRewardsInfo.class.getClassLoader());
    }

    public static final Creator<GrabRecordInfo> CREATOR = new Creator<GrabRecordInfo>() {
        @Override
        public GrabRecordInfo createFromParcel(Parcel in) {
            return new GrabRecordInfo(in);
        }

        @Override
        public GrabRecordInfo[] newArray(int size) {
            return new GrabRecordInfo[size];
        }
    };

    public BaseUserEntity getUser() {
        return user;
    }

    public long getChampionTimes() {
        return championTimes;
    }

    public long getMVPTimes() {
        return MVPTimes;
    }

    public long getSongPoolNum() {
        return songPoolNum;
    }

    public GrabRewardsInfo getChampionRewards() {
        return championRewards;
    }

    public GrabRewardsInfo getMVPRewards() {
        return MVPRewards;
    }

    public GrabRewardsInfo getSongPoolRewards() {
        return songPoolRewards;
    }

    /**
     * The only way to attach song-pool rewards, apart from unparcelling.
     */
    public void setSongPoolRewards(GrabRewardsInfo songPoolRewards) {
        this.songPoolRewards = songPoolRewards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null, so absent user or reward groups round-trip as null.
        dest.writeParcelable(user, flags);
        dest.writeLong(championTimes);
        dest.writeLong(MVPTimes);
        dest.writeLong(songPoolNum);
        dest.writeParcelable(championRewards, flags);
        dest.writeParcelable(MVPRewards, flags);
        dest.writeParcelable(songPoolRewards, flags);
    }
}
