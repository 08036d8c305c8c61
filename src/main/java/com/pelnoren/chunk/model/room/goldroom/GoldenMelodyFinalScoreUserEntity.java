/*
 * Extends the base user with golden-melody final-round results: MVP and champion flags, summary
 * flags, success and score totals, MVP and champion counts overall and daily, a rank string and an
 * optional medal wall. Values come from JSON through initSelf, which runs the base parsing first,
 * or from a Parcel, where base fields precede this class's fields. Missing integers default to -1,
 * and the flag getters treat only 1 as true.
 */
package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;

import org.json.JSONObject;

public class GoldenMelodyFinalScoreUserEntity extends BaseUserEntity implements Parcelable {

    private int isMvp;

    private int isChampion;

    private int mvpSumUp;

    private int championSumUp;

    /**
     * 成功演唱的歌曲数
     */
    private int successTimes;

    /**
     * 最高分数
     */
    private int highestScore;

    private int mvpNum;

    private int championNum;

    private int dailyMvpNum;

    private int dailyChampionNum;

    /**
     * 等级
     */
    private String rank;

    private SimpleMedalWallEntity medalWall;

    @Override
    public void initSelf(JSONObject obj) {
        super.initSelf(obj);
        if (obj != null) {

            isMvp = obj.optInt("isMvp", -1);
            isChampion = obj.optInt("isChampion", -1);
            mvpSumUp = obj.optInt("mvpSumUp", -1);
            championSumUp = obj.optInt("championSumUp", -1);
            successTimes = obj.optInt("successTimes", -1);
            highestScore = obj.optInt("highestScore", -1);
            mvpNum = obj.optInt("mvpNum", -1);
            championNum = obj.optInt("championNum", -1);
            dailyMvpNum = obj.optInt("dailyMvpNum", -1);
            dailyChampionNum = obj.optInt("dailyChampionNum", -1);

            // Read from the level key; optString returns an empty string for a missing key, so
            // rank is null only after null input or a parcel that carried null.
            rank = obj.optString("level");

            final JSONObject medalObj = obj.optJSONObject("medal");
            // The medal wall is optional and not part of assertSelfNonNull, so it may stay null on
            // a valid entity.
            if (medalObj != null) {
                medalWall = new SimpleMedalWallEntity(medalObj);
            }

        } else {
            isMvp = -1;
            isChampion = -1;
            successTimes = -1;
            highestScore = -1;
            mvpNum = -1;
            championNum = -1;
            dailyMvpNum = -1;
            dailyChampionNum = -1;
            rank = null;
            medalWall = null;
        }
    }

    public GoldenMelodyFinalScoreUserEntity(JSONObject obj) {
        super(obj);
    }

    /**
     * Must read in exactly the order writeToParcel writes: base fields via super, ten ints, rank,
     * then the medal wall.
     */
    protected GoldenMelodyFinalScoreUserEntity(Parcel in) {
        super(in);
        isMvp = in.readInt();
        isChampion = in.readInt();
        mvpSumUp = in.readInt();
        championSumUp = in.readInt();
        successTimes = in.readInt();
        highestScore = in.readInt();
        mvpNum = in.readInt();
        championNum = in.readInt();
        dailyMvpNum = in.readInt();
        dailyChampionNum = in.readInt();
        rank = in.readString();
        medalWall = in.readParcelable(SimpleMedalWallEntity.class.getClassLoader());
    }

    @Override
    public boolean assertSelfNonNull() {
        // Checks the base fields plus six counters and rank; mvpSumUp, championSumUp and the daily
        // counts are not required, so a missing one stays -1 and its getter returns -1 or false.
        return super.assertSelfNonNull()
                && isMvp >= 0
                && isChampion >= 0
                && successTimes >= 0
                && highestScore >= 0
                && mvpNum >= 0
                && championNum >= 0
                && rank != null;
    }

    public boolean isMvp() {
        // Only 1 is true; the -1 default for a missing key and 0 both give false.
        return isMvp == 1;
    }

    public boolean isChampion() {
        return isChampion == 1;
    }

    public boolean isMvpSumUp() {
        return mvpSumUp == 1;
    }

    public boolean isChampionSumUp() {
        return championSumUp == 1;
    }

    public int getSuccessTimes() {
        return successTimes;
    }

    public int getHighestScore() {
        return highestScore;
    }

    public int getMvpNum() {
        return mvpNum;
    }

    public int getChampionNum() {
        return championNum;
    }

    public int getDailyMvpNum() {
        return dailyMvpNum;
    }

    public int getDailyChampionNum() {
        return dailyChampionNum;
    }

    public String getRank() {
        return rank;
    }

    public SimpleMedalWallEntity getMedalWall() {
        return medalWall;
    }

    public static final Creator<GoldenMelodyFinalScoreUserEntity> CREATOR = new Creator<GoldenMelodyFinalScoreUserEntity>() {
        @Override
        public GoldenMelodyFinalScoreUserEntity createFromParcel(Parcel in) {
            return new GoldenMelodyFinalScoreUserEntity(in);
        }

        @Override
        public GoldenMelodyFinalScoreUserEntity[] newArray(int size) {
            return new GoldenMelodyFinalScoreUserEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(isMvp);
        dest.writeInt(isChampion);
        dest.writeInt(mvpSumUp);
        dest.writeInt(championSumUp);
        dest.writeInt(successTimes);
        dest.writeInt(highestScore);
        dest.writeInt(mvpNum);
        dest.writeInt(championNum);
        dest.writeInt(dailyMvpNum);
        dest.writeInt(dailyChampionNum);
        dest.writeString(rank);
        // writeParcelable records the class name with the data, so readParcelable can rebuild the
        // medal wall with its class loader, and a null medal wall round-trips as null.
        dest.writeParcelable(medalWall, flags);
    }
}
