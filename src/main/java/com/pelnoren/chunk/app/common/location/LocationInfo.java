package com.pelnoren.chunk.app.common.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A located position: the region names and coordinates of one fix, whether it came from GPS, and
 * when it was taken. Subclasses add their own fields after these in the parcel.
 */
public abstract class LocationInfo implements Parcelable {

    private String country;
    private String province;
    private String city;
    private double longitude;
    private double latitude;
    private boolean isGPS;
    private long time;

    LocationInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected LocationInfo(Parcel source) {
        country = source.readString();
        province = source.readString();
        city = source.readString();
        longitude = source.readDouble();
        latitude = source.readDouble();
        isGPS = source.readByte() != 0;
        time = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeByte(isGPS ? (byte) 1 : (byte) 0);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when the coordinates are a real position: both in range, neither NaN nor the
     * Double.MIN_VALUE the location SDK reports for a failed fix, and not both zero.
     */
    public boolean hasVerify() {
        return isCoordinate(latitude, 90) && isCoordinate(longitude, 180) && !(latitude == 0 && longitude == 0);
    }

    /**
     * True when the coordinates are verified and at least one region name (country, province or
     * city) is known.
     */
    public boolean hasVerifyInfo() {
        return hasVerify() && (!TextUtils.isEmpty(country) || !TextUtils.isEmpty(province) || !TextUtils.isEmpty(city));
    }

    private static boolean isCoordinate(double value, double max) {
        return !Double.isNaN(value) && value != Double.MIN_VALUE && Math.abs(value) <= max;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isGPS() {
        return isGPS;
    }

    public void setGPS(boolean GPS) {
        isGPS = GPS;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
