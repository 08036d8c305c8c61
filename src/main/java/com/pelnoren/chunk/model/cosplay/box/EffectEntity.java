/*
 * Builds one effect record from a JSON object: id, name and thumbnail come from a nested "effect"
 * object when that key exists, otherwise from the outer object, while ownership, type and progress
 * are always read from the outer object. The record can also be written to and rebuilt from an
 * Android Parcel, where writeToParcel, the Parcel constructor and readFromParcel must keep one
 * field order.
 */
package com.pelnoren.chunk.model.cosplay.box;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EffectEntity implements Parcelable {
    private int effectId;
    private String name;
    private String thumbnailUrl;
    private String type;
    private float progress;
    /**
     * 1，已经拥有效果资源
     */
    private int isAcquired;

    public EffectEntity(JSONObject jsonObject) {
        // When the "effect" key exists but isn't an object, optJSONObject gives null, so id, name
        // and thumbnail keep their defaults of 0 and null.
        if (jsonObject.has("effect")) {
            JSONObject effect = jsonObject.optJSONObject("effect");
            if (effect != null) {
                this.effectId = effect.optInt("effectId");
                this.name = effect.optString("name");
                this.thumbnailUrl = effect.optString("thumbnailUrl");
            }
        } else {
            this.effectId = jsonObject.optInt("effectId");
            this.name = jsonObject.optString("name");
            this. thumbnailUrl = jsonObject.optString("thumbnailUrl");
        }
        this.isAcquired = jsonObject.optInt("isAcquired");
        this.progress = jsonObject.optInt("progress");
        this.type = jsonObject.optString("type");
        // This later read replaces the integer read above, so fractional progress is kept; a
        // missing or non-numeric value gives NaN.
        this.progress = (float) jsonObject.optDouble("progress");
    }

    public int getEffectId() {
        return effectId;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getType() {
        return type;
    }

    public boolean isInMicQueue() {
        return "inMicQueue".equals(type);
    }

    public boolean isAcquired() {
        return isAcquired == 1;
    }

    /**
     * Rounds half up for non-negative values, for example 42.5 becomes 43 and 42.4 becomes 42; NaN
     * converts to 0.
     */
    public int getProgress() {
        return (int) (progress + 0.5);
    }

    protected EffectEntity(Parcel in) {
        effectId = in.readInt();
        name = in.readString();
        thumbnailUrl = in.readString();
        type = in.readString();
        progress = in.readFloat();
        isAcquired = in.readInt();
    }

    public static final Creator<EffectEntity> CREATOR = new Creator<EffectEntity>() {
        @Override
        public EffectEntity createFromParcel(Parcel in) {
            return new EffectEntity(in);
        }

        @Override
        public EffectEntity[] newArray(int size) {
            return new EffectEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(effectId);
        parcel.writeString(name);
        parcel.writeString(thumbnailUrl);
        parcel.writeString(type);
        parcel.writeFloat(progress);
        parcel.writeInt(isAcquired);
    }

    /**
     * Reads in the same order writeToParcel writes, so an existing instance can be refilled in
     * place.
     */
    public void readFromParcel(Parcel parcel) {
        effectId = parcel.readInt();
        name = parcel.readString();
        thumbnailUrl = parcel.readString();
        type = parcel.readString();
        progress = parcel.readFloat();
        isAcquired = parcel.readInt();
    }

}
