// Stand-in for the Baidu Location SDK's BDLocation (not served by Maven Central).
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    String locTypeDescription;
    double latitude;
    double longitude;
    String country;
    String province;
    String city;
    String addrStr;
    long timeStamp;
    String locationID;

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public int getGnssAccuracyStatus() {
        return 0;
    }

    public String getLocationID() {
        return locationID;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
