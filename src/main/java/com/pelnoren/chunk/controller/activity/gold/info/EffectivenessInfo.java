/*
 * Holds three integers, duration, gold and original, read from JSON or restored from a Parcel.
 * Missing keys and null JSON all leave 0. The two setters return this so calls can be chained.
 */
package com.pelnoren.chunk.controller.activity.gold.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EffectivenessInfo implements Parcelable {
    private int duration;
    private int gold;
    private int original;

    public EffectivenessInfo(JSONObject jObj) {
        if (null != jObj) {
            this.duration = jObj.optInt("duration");
            this.gold = jObj.optInt("gold");
            this.original = jObj.optInt("original");
        }
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Returns the same instance rather than a copy, so chained setters change the original object.
     */
    public EffectivenessInfo setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getGold() {
        return gold;
    }

    public int getOriginal() {
        return original;
    }

    public EffectivenessInfo setGold(int gold) {
        this.gold = gold;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel layout is duration, gold, original. readFromParcel and the Parcel constructor
        // read in the same order, and any new field must go in the same spot in all three.
        dest.writeInt(this.duration);
        dest.writeInt(this.gold);
        dest.writeInt(this.original);
    }

    public void readFromParcel(Parcel source) {
        this.duration = source.readInt();
        this.gold = source.readInt();
        this.original = source.readInt();
    }

    protected EffectivenessInfo(Parcel in) {
        this.duration = in.readInt();
        this.gold = in.readInt();
        this.original = in.readInt();
    }

    public static final Parcelable.Creator<EffectivenessInfo> CREATOR = new Parcelable.Creator<EffectivenessInfo>() {
        @Override
        public EffectivenessInfo createFromParcel(Parcel source) {
            return new EffectivenessInfo(source);
        }

        @Override
        public EffectivenessInfo[] newArray(int size) {
            return new EffectivenessInfo[size];
        }
    };
}
