/*
 * A room blacklist user built from JSON, a Parcel or a bare user id, adding an isChecked selection
 * flag on top of BaseUserEntity.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RoomBlackListUserEntity extends BaseUserEntity {
    public static final Parcelable.Creator<RoomBlackListUserEntity> CREATOR = new Parcelable.Creator<RoomBlackListUserEntity>() {
        @Override
        public RoomBlackListUserEntity createFromParcel(Parcel in) {
            return new RoomBlackListUserEntity(in);
        }

        @Override
        public RoomBlackListUserEntity[] newArray(int size) {
            return new RoomBlackListUserEntity[size];
        }
    };

    /**
     * The flag is private to this class and not read from the Parcel, so a parceled copy starts
     * unchecked.
     */
    private boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Returns this so the call can be chained after a constructor.
     */
    public RoomBlackListUserEntity setChecked(boolean checked) {
        this.isChecked = checked;
        return this;
    }

    public RoomBlackListUserEntity(int userId) {
        setUserId(userId);
    }

    public RoomBlackListUserEntity(JSONObject object) {
        super(object);
    }

    protected RoomBlackListUserEntity(Parcel in) {
        super(in);
    }
}
