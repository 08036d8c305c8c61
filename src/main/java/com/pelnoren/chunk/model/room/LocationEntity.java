package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a user is: country, province, city, and the coordinates as the server sends them (text).
 */
public class LocationEntity implements IEntity, Parcelable {
    public static final Creator<LocationEntity> CREATOR = new Creator<LocationEntity>() {
        @Override
        public LocationEntity createFromParcel(Parcel in) {
            return new LocationEntity(in);
        }

        @Override
        public LocationEntity[] newArray(int size) {
            return new LocationEntity[size];
        }
    };

    private String country;
    private String province;
    private String city;
    private String latitude;
    private String longitude;

    public LocationEntity() {
    }

    public LocationEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Read order must match writeToParcel.
     */
    protected LocationEntity(Parcel in) {
        country = in.readString();
        province = in.readString();
        city = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            country = jsonObject.optString("country");
            province = jsonObject.optString("province");
            city = jsonObject.optString("city");
            latitude = jsonObject.optString("latitude");
            longitude = jsonObject.optString("longitude");
        }
    }

    /**
     * Filled in when at least one of country, province and city is known.
     */
    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(country) || !TextUtils.isEmpty(province) || !TextUtils.isEmpty(city);
    }

    /**
     * The same keys initSelf reads; a null field is left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("country", country);
            json.putOpt("province", province);
            json.putOpt("city", city);
            json.putOpt("latitude", latitude);
            json.putOpt("longitude", longitude);
        } catch (JSONException ignore) {
        }
        return json;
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

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
