/*
 * Pairs a numeric status with a region string, passes it through a Parcel, and compares instances
 * by value. equals and hashCode both use status and region, so two instances with equal fields
 * match as map keys or set members. isSuccess counts only status 2 as success.
 */
package com.pelnoren.chunk.model.mood.rank;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MoodRankRegionLocationEntity implements Parcelable {

    private int status;
    private String region;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public MoodRankRegionLocationEntity(int status, String region) {
        this.status = status;
        this.region = region;
    }

    /**
     * Reads in the same order writeToParcel writes: the int status first, then the region.
     */
    protected MoodRankRegionLocationEntity(Parcel in) {
        status = in.readInt();
        region = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MoodRankRegionLocationEntity that = (MoodRankRegionLocationEntity) o;
        if (status != that.status) return false;
        return Objects.equals(region, that.region);
    }

    @Override
    public int hashCode() {
        int result = status;
        // A null region contributes 0. For example, status 2 with region "a" gives 31*2 + 97 =
        // 159.
        result = 31 * result + (region != null ? region.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(region);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodRankRegionLocationEntity> CREATOR = new Creator<MoodRankRegionLocationEntity>() {
        @Override
        public MoodRankRegionLocationEntity createFromParcel(Parcel in) {
            return new MoodRankRegionLocationEntity(in);
        }

        @Override
        public MoodRankRegionLocationEntity[] newArray(int size) {
            return new MoodRankRegionLocationEntity[size];
        }
    };

    /**
     * Any status other than exactly 2 returns false.
     */
    public boolean isSuccess() {
        return status == 2;
    }
}
