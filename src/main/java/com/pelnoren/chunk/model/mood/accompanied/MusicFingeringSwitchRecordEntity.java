/*
 * Holds an id, a speed and a first-select time, and carries them through JSON drafts and Android
 * Parcels. id and firstSelectTime are fixed at construction; only speed changes afterwards,
 * through setSpeed.
 */
package com.pelnoren.chunk.model.mood.accompanied;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicFingeringSwitchRecordEntity implements Parcelable {
    public static final Creator<MusicFingeringSwitchRecordEntity> CREATOR = new Creator<MusicFingeringSwitchRecordEntity>() {
        @Override
        public MusicFingeringSwitchRecordEntity createFromParcel(Parcel in) {
            return new MusicFingeringSwitchRecordEntity(in);
        }

        @Override
        public MusicFingeringSwitchRecordEntity[] newArray(int size) {
            return new MusicFingeringSwitchRecordEntity[size];
        }
    };
    public final int id;
    private int speed;
    public final long firstSelectTime;

    /**
     * optInt and optLong return 0 for a missing or non-numeric key, so an incomplete object yields
     * zero fields rather than an error; isDraft does not affect the result.
     */
    public MusicFingeringSwitchRecordEntity(JSONObject object, boolean isDraft) {
        id = object.optInt("id");
        speed = object.optInt("speed");
        firstSelectTime = object.optLong("firstSelectTime");
    }

    public MusicFingeringSwitchRecordEntity(int id, int speed, long firstSelectTime) {
        this.id = id;
        this.speed = speed;
        this.firstSelectTime = firstSelectTime;
    }

    /**
     * Reads in the exact order writeToParcel writes: int id, int speed, long firstSelectTime;
     * changing one side alone shifts every later field.
     */
    protected MusicFingeringSwitchRecordEntity(Parcel in) {
        id = in.readInt();
        speed = in.readInt();
        firstSelectTime = in.readLong();
    }

    /**
     * Writes the same three keys the JSON constructor reads, so passing the result back restores
     * an equal record.
     */
    public JSONObject toDraftJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("speed", speed);
            object.put("firstSelectTime", firstSelectTime);
        } catch (JSONException e) {
            // ignored
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(speed);
        dest.writeLong(firstSelectTime);
    }

    public int getId() {
        return id;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
