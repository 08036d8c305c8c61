/*
 * Region entry that adds two forms of a country calling code: the raw string used for submission,
 * and a display form with leading zeros removed. It extends the parent's Parcelable handling by
 * writing its two strings after the parent's data and reading them back in the same order.
 */
package com.pelnoren.chunk.model.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.user.area.RegionCodesEntity;

public class CountryCallingCodesEntity extends RegionCodesEntity implements Parcelable {
    /**
     * 用于显示得国家区号（去掉前导零）
     */
    public final String displayCallingCode;
    /**
     * 作为提交使用得国家区号
     */
    public final String callingCode;

    public CountryCallingCodesEntity(String name, String callingCode, int id, int sort) {
        super(name, id, sort);
        // Integer.parseInt drops leading zeros: "0086" becomes 86, then "86". A null, non-numeric
        // or out-of-int-range string throws NumberFormatException.
        displayCallingCode = String.valueOf(Integer.parseInt(callingCode));
        this.callingCode = callingCode;
    }

    protected CountryCallingCodesEntity(Parcel parcel) {
        // super(parcel) must consume the parent's data first, because writeToParcel calls super
        // before writing these two strings.
        super(parcel);
        this.displayCallingCode = parcel.readString();
        this.callingCode = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(displayCallingCode);
        dest.writeString(callingCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountryCallingCodesEntity> CREATOR = new Creator<CountryCallingCodesEntity>() {
        @Override
        public CountryCallingCodesEntity createFromParcel(Parcel in) {
            return new CountryCallingCodesEntity(in);
        }

        @Override
        public CountryCallingCodesEntity[] newArray(int size) {
            return new CountryCallingCodesEntity[size];
        }
    };

    /**
     * brevityCode is a field inherited from the parent class.
     */
    @Override
    public String toString() {
        return "{" +
                "displayCallingCode='" + displayCallingCode + '\'' +
                ", callingCode='" + callingCode + '\'' +
                ", brevityCode='" + brevityCode + '\'' +
                '}';
    }
}
