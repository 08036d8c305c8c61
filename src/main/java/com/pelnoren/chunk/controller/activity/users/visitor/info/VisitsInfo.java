/*
 * Holds one visitor row parsed from JSON: a visit time, the visiting user as a BaseUserEntity, a
 * location already reduced to display text, and a location switch value. It is Parcelable so rows
 * can be passed in Parcels, and reading must follow the exact field order used for writing.
 */
package com.pelnoren.chunk.controller.activity.users.visitor.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.LocationEntity;

import org.json.JSONObject;

public class VisitsInfo implements Parcelable {
    private long createTime;
    private BaseUserEntity entity;
    private String locationInfo;
    private int locationSwitch;

    /**
     * A null object leaves every field at its default: 0 for the numbers and null for entity and
     * locationInfo. Otherwise an entity and a location string are always built, even when "user"
     * or "location" is absent, and "locationSwitch" defaults to 0.
     */
    public VisitsInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.createTime = jsonObject.optLong("createTime");
            entity = new BaseUserEntity(jsonObject.optJSONObject("user"));
            // Only the display string from LocationUtil is kept, so the raw location object does
            // not survive parsing or parceling.
            this.locationInfo = LocationUtil.getDisplayLocation(new LocationEntity(jsonObject.optJSONObject("location")));
            locationSwitch = jsonObject.optInt("locationSwitch");
        }
    }


    /**
     * The read order must mirror writeToParcel: long time, then the parcelable user, then the
     * location string, then the int switch. BaseUserEntity's class loader is used so the nested
     * parcelable can be recreated.
     */
    protected VisitsInfo(Parcel in) {
        createTime = in.readLong();
        entity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        locationInfo = in.readString();
        locationSwitch = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeParcelable(entity, flags);
        dest.writeString(locationInfo);
        dest.writeInt(locationSwitch);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VisitsInfo> CREATOR = new Creator<VisitsInfo>() {
        @Override
        public VisitsInfo createFromParcel(Parcel in) {
            return new VisitsInfo(in);
        }

        @Override
        public VisitsInfo[] newArray(int size) {
            return new VisitsInfo[size];
        }
    };

    public long getCreateTime() {
        return createTime;
    }

    public BaseUserEntity getEntity() {
        return entity;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }
}
