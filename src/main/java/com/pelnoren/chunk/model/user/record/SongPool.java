/*
 * Immutable description of one song-pool entry (id, name, score, original URL, beat ids, update
 * time), built from JSON or a Parcel. It exposes one effective beat id rather than both raw ids,
 * choosing the shadow id when it is set. Parcel reads and writes follow the same seven-field
 * order.
 */
package com.pelnoren.chunk.model.user.record;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SongPool implements Parcelable {

    private final int songId;
    private final String name;
    private final int score;
    private final String originalUrl;
    private final int beatId;
    /**
     * Stored as an int from optInt, so the JSON value is read as a 32-bit number.
     */
    private final int updateTime;
    private final int shadowBeatId;

    /**
     * jsonObject must be non-null. Missing keys give 0 or "".
     */
    public SongPool(JSONObject jsonObject) {
        songId = jsonObject.optInt("songId");
        name = jsonObject.optString("name");
        score = jsonObject.optInt("score");
        originalUrl = jsonObject.optString("originalUrl");
        beatId = jsonObject.optInt("beatId");
        updateTime = jsonObject.optInt("updateTime");
        // A missing shadowBeatId gives 0, which getBeatIdForCollect treats as "not set".
        shadowBeatId = jsonObject.optInt("shadowBeatId",0);
    }

    /**
     * Order must match writeToParcel exactly.
     */
    protected SongPool(Parcel in) {
        songId = in.readInt();
        name = in.readString();
        score = in.readInt();
        originalUrl = in.readString();
        beatId = in.readInt();
        updateTime = in.readInt();
        shadowBeatId = in.readInt();
    }

    public static final Creator<SongPool> CREATOR = new Creator<SongPool>() {
        @Override
        public SongPool createFromParcel(Parcel in) {
            return new SongPool(in);
        }

        @Override
        public SongPool[] newArray(int size) {
            return new SongPool[size];
        }
    };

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

    /**
     * A shadowBeatId of 0 falls back to beatId. For example, beatId 12 and shadowBeatId 0 give 12,
     * while shadowBeatId 30 gives 30.
     */
    public int getBeatIdForCollect() {
        return shadowBeatId == 0 ? beatId : shadowBeatId;
    }

    public int getUpdateTime() {
        return updateTime;
    }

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
        dest.writeInt(updateTime);
        dest.writeInt(shadowBeatId);
    }
}
