/*
 * Records when the lyric view scrolled to a chord: the chord's index in the lyric and the start
 * time in milliseconds. Both are kept as plain ints in a Parcel, and as a JSON object whose keys
 * equal the field names.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class LyricScrolledRecordEntity implements Parcelable {

    public final int chordIndexInLyric;
    public final int startTimeMillis;

    public LyricScrolledRecordEntity(int chordIndexInLyric, int startTimeMillis) {
        this.chordIndexInLyric = chordIndexInLyric;
        this.startTimeMillis = startTimeMillis;
    }

    /**
     * Reads the keys that toDraftJsonObject writes; a missing key gives 0 through optInt.
     */
    public LyricScrolledRecordEntity(JSONObject json, boolean isDraft) {
        this.chordIndexInLyric = json.optInt("chordIndexInLyric");
        this.startTimeMillis = json.optInt("startTimeMillis");
    }

    /**
     * Reads in the order writeToParcel writes: index first, then start time.
     */
    protected LyricScrolledRecordEntity(Parcel in) {
        chordIndexInLyric = in.readInt();
        startTimeMillis = in.readInt();
    }

    /**
     * Produces the object that the JSON constructor reads back, so both key names must stay in
     * step.
     */
    public JSONObject toDraftJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("chordIndexInLyric", chordIndexInLyric);
            object.put("startTimeMillis", startTimeMillis);
        } catch (JSONException e) {
            //do nothing
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chordIndexInLyric);
        dest.writeInt(startTimeMillis);
    }

    public static final Creator<LyricScrolledRecordEntity> CREATOR = new Creator<LyricScrolledRecordEntity>() {
        @Override
        public LyricScrolledRecordEntity createFromParcel(Parcel in) {
            return new LyricScrolledRecordEntity(in);
        }

        @Override
        public LyricScrolledRecordEntity[] newArray(int size) {
            return new LyricScrolledRecordEntity[size];
        }
    };
}
