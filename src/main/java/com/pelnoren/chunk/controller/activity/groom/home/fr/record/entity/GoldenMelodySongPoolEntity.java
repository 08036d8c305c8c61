/*
 * Holds one song pool entry (song id, name, score, original URL, two beat ids and an update time),
 * parsed from JSON and carried through a Parcel. The reading constructor and writeToParcel use the
 * same seven-field order.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldenMelodySongPoolEntity implements IEntity, Parcelable {

    public GoldenMelodySongPoolEntity (JSONObject jsonObject){
        initSelf(jsonObject);
    }

    /**
     * The order must match writeToParcel: int, string, int, string, int, long, int.
     */
    protected GoldenMelodySongPoolEntity(Parcel in) {
        songId = in.readInt();
        name = in.readString();
        score = in.readInt();
        originalUrl = in.readString();
        beatId = in.readInt();
        updateTime = in.readLong();
        shadowBeatId = in.readInt();
    }

    public static final Creator<GoldenMelodySongPoolEntity> CREATOR = new Creator<GoldenMelodySongPoolEntity>() {
        @Override
        public GoldenMelodySongPoolEntity createFromParcel(Parcel in) {
            return new GoldenMelodySongPoolEntity(in);
        }

        @Override
        public GoldenMelodySongPoolEntity[] newArray(int size) {
            return new GoldenMelodySongPoolEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(songId);
        dest.writeString(name);
        dest.writeInt(score);
        dest.writeString(originalUrl);
        dest.writeInt(beatId);
        dest.writeLong(updateTime);
        dest.writeInt(shadowBeatId);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            songId = jsonObject.optInt("songId");
            name = jsonObject.optString("name");
            score = jsonObject.optInt("score");
            originalUrl = jsonObject.optString("originalUrl");
            beatId = jsonObject.optInt("beatId");
            updateTime = jsonObject.optLong("updateTime");
            // A default of 0 marks a missing shadow beat, which getBeatIdForCollect treats as a
            // signal to fall back to beatId.
            shadowBeatId = jsonObject.optInt("shadowBeatId",0);
        }
    }

    /**
     * An entry counts as valid only with a non-zero songId, and a missing key reads as 0.
     */
    @Override
    public boolean assertSelfNonNull() {
        return songId != 0;
    }

    public int getSongId() {
        return songId;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public int getBeatId() {
        return beatId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getShadowBeatId() {
        return shadowBeatId;
    }

    /**
     * Prefers shadowBeatId when it is non-zero and falls back to beatId otherwise. For example,
     * beatId 12 with shadowBeatId 0 returns 12, while beatId 12 with shadowBeatId 30 returns 30.
     */
    public int getBeatIdForCollect(){
        return shadowBeatId==0?beatId:shadowBeatId;
    }

    private int songId;
    private String name;
    private int score;
    private String originalUrl;
    private int beatId;
    private long updateTime;
    private int shadowBeatId;
}
