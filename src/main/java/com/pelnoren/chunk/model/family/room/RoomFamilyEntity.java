/*
 * Holds a room's family display info, parsed from JSON or restored from a Parcel: effect id,
 * level, and an optional nameplate id and text. NO_ID marks a missing nameplate, so callers can
 * tell it apart from a nameplate whose id parsed as 0. The entity always reports itself as valid.
 */
package com.pelnoren.chunk.model.family.room;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * 房间家族信息
 */

public class RoomFamilyEntity implements IEntity, Parcelable {
    /**
     * Sentinel for nameplateId when there is no nameplate, either because obj is null or because
     * it has no "nameplate" object.
     */
    public static final int NO_ID = -1;
    private int effectId;
    private int level;
    private int nameplateId;
    private String nameplateText;

    public RoomFamilyEntity(JSONObject obj) {
        initSelf(obj);
    }

    @Override
    public void initSelf(JSONObject obj) {
        if (null != obj) {
            effectId = obj.optInt("effectId");
            level = obj.optInt("level");
            JSONObject nameplate = obj.optJSONObject("nameplate");
            if(null != nameplate) {
                // A nameplate object without an "id" key gives 0 here, not NO_ID.
                nameplateId = nameplate.optInt("id");
                nameplateText = nameplate.optString("text");
            } else {
                nameplateId = NO_ID;
                nameplateText = null;
            }
        } else {
            // Null input resets every field, so calling initSelf(null) on an existing instance
            // clears its earlier values.
            effectId = 0;
            level = 0;
            nameplateId = NO_ID;
            nameplateText = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    public int getEffectId() {
        return effectId;
    }

    public int getLevel() {
        return level;
    }

    public int getNameplateId() {
        return nameplateId;
    }

    public String getNameplateText() {
        return nameplateText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.effectId);
        dest.writeInt(this.level);
        dest.writeInt(this.nameplateId);
        dest.writeString(this.nameplateText);
    }

    /**
     * Read order must mirror writeToParcel: effectId, level, nameplateId, nameplateText.
     */
    protected RoomFamilyEntity(Parcel in) {
        this.effectId = in.readInt();
        this.level = in.readInt();
        this.nameplateId = in.readInt();
        this.nameplateText = in.readString();
    }

    public static final Creator<RoomFamilyEntity> CREATOR = new Creator<RoomFamilyEntity>() {
        @Override
        public RoomFamilyEntity createFromParcel(Parcel source) {
            return new RoomFamilyEntity(source);
        }

        @Override
        public RoomFamilyEntity[] newArray(int size) {
            return new RoomFamilyEntity[size];
        }
    };
}
