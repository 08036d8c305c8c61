/*
 * Builds a user's reward record from JSON and passes it between Android components through a
 * Parcel. It holds the user, three counters and three reward groups. The JSON constructor calls
 * initSelf, which reads the user object (and the pendant inside it), the counters, and the
 * championRewards, MVPRewards and songPoolRewards objects, each group parsed by
 * GoldenMelodyRewardItemEntity. The Parcel constructor and writeToParcel handle the same eight
 * fields in the same order, so they must change together.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldenMelodyRewardEntity implements IEntity, Parcelable {// 金曲奖励item页

    private BaseUserEntity user;
    private long championTimes;
    private long MVPTimes;
    private long songPoolNum;
    private GoldenMelodyRewardItemEntity champion;
    private GoldenMelodyRewardItemEntity mvp;
    private GoldenMelodyRewardItemEntity pool;

    public String getPendant() {
        return pendant;
    }

    /**
     * Read from the nested user object, not the top level. It stays null when that object is
     * absent, and is an empty string when the user object lacks the key.
     */
    private String pendant;//挂件

    public GoldenMelodyRewardEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads in exactly the order writeToParcel writes. If the order ever differs, each later read
     * takes another field's data.
     */
    protected GoldenMelodyRewardEntity(Parcel in) {
        user = in.readParcelable(BaseUserEntity.class.getClassLoader());
        championTimes = in.readLong();
        MVPTimes = in.readLong();
        songPoolNum = in.readLong();
        champion = in.readParcelable(GoldenMelodyRewardItemEntity.class.getClassLoader());
        mvp = in.readParcelable(GoldenMelodyRewardItemEntity.class.getClassLoader());
        pool = in.readParcelable(GoldenMelodyRewardItemEntity.class.getClassLoader());
        pendant = in.readString();
    }

    public static final Creator<GoldenMelodyRewardEntity> CREATOR = new Creator<GoldenMelodyRewardEntity>() {
        @Override
        public GoldenMelodyRewardEntity createFromParcel(Parcel in) {
            return new GoldenMelodyRewardEntity(in);
        }

        @Override
        public GoldenMelodyRewardEntity[] newArray(int size) {
            return new GoldenMelodyRewardEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeLong(championTimes);
        dest.writeLong(MVPTimes);
        dest.writeLong(songPoolNum);
        dest.writeParcelable(champion, flags);
        dest.writeParcelable(mvp, flags);
        dest.writeParcelable(pool, flags);
        dest.writeString(pendant);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // On the constructor path, a null argument leaves every field at its default: null
        // references and zero counters.
        if (jsonObject != null) {
            JSONObject userObject = jsonObject.optJSONObject("user");
            // user and pendant are only set together. Without a user object both stay null, and
            // assertSelfNonNull returns false.
            if (userObject != null) {
                pendant = userObject.optString("pendant");
                user = new BaseUserEntity(userObject);
            }
            // optLong yields 0 for a missing or unparseable value, so absent counters read as zero
            // instead of failing. The counters are overwritten on every call, but the reward
            // groups below are assigned only when present, so a second call with sparser JSON
            // keeps the earlier groups.
            championTimes = jsonObject.optLong("championTimes");
            MVPTimes = jsonObject.optLong("MVPTimes");
            songPoolNum = jsonObject.optLong("songPoolNum");
            // The champion, mvp and pool groups stay null when their keys are absent or not
            // objects. Callers must null-check getChampion, getMvp and getPool.
            JSONObject championObject = jsonObject.optJSONObject("championRewards");
            if (championObject != null) {
                champion = new GoldenMelodyRewardItemEntity(championObject);
            }
            JSONObject mvpObject = jsonObject.optJSONObject("MVPRewards");
            if (mvpObject != null) {
                mvp = new GoldenMelodyRewardItemEntity(mvpObject);
            }
            JSONObject poolObject = jsonObject.optJSONObject("songPoolRewards");
            if (poolObject != null) {
                pool = new GoldenMelodyRewardItemEntity(poolObject);
            }
        }
    }

    /**
     * The only validity check is that a user object was present. Counters and reward groups may
     * still be zero or null.
     */
    @Override
    public boolean assertSelfNonNull() {
        return user != null;
    }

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

    public GoldenMelodyRewardItemEntity getChampion() {
        return champion;
    }

    public GoldenMelodyRewardItemEntity getMvp() {
        return mvp;
    }

    public GoldenMelodyRewardItemEntity getPool() {
        return pool;
    }
}
