/*
 * Holds one location result, adding a street address, a lookup state and a stop flag to the fields
 * inherited from LocationInfo, and passes it between processes through Parcelable. writeToParcel
 * and the Parcel constructor must handle the extra fields in the same order, after the superclass
 * part, or reading picks up the wrong values.
 */
package com.pelnoren.chunk.app.common.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.util.Locale;

public final class LocationDataInfo extends LocationInfo {

    /**
     * Lookup progress codes stored in mType; a new instance starts at NOT_START.
     */
    public interface State {
        @Target( { ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE }
        )
        @interface Def {

        }

        int FAIL      = 0 ;
        int SUCCESS   = 1 ;
        int WAIT      = 2 ;
        int NOT_START = 3 ;
    }

    private String           address;

    @State.Def
    private int              mType     = State.NOT_START;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @State.Def
    public int getState() {
        return mType;
    }

    public void setState(@State.Def int type) {
        mType = type;
    }

    public boolean isNeedStop() {
        return isNeedStop;
    }

    public void setNeedStop(boolean isNeedStop) {
        this.isNeedStop = isNeedStop;
    }

    private boolean isNeedStop;

    LocationDataInfo(){

    }

    /**
     * Reads the superclass fields first, then the address, then the state, then the stop flag as
     * one byte where any nonzero value means true, matching writeToParcel.
     */
    private LocationDataInfo(Parcel source) {
        super(source);
        setAddress(source.readString());
        setState(source.readInt());
        setNeedStop(source.readByte() != 0);
    }

    public static final Parcelable.Creator<LocationDataInfo> CREATOR = new Parcelable.Creator<LocationDataInfo>() {
        @Override
        public LocationDataInfo createFromParcel(Parcel source) {
            // A null parcel yields null instead of an instance.
            return source != null ? new LocationDataInfo(source) : null;
        }

        @Override
        public LocationDataInfo[] newArray(int size) {
            return new LocationDataInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        super.writeToParcel(dest, flag);
        dest.writeString(getAddress());
        dest.writeInt(getState());
        dest.writeByte(isNeedStop()?(byte)1:(byte)0);
    }

    @Override
    public String toString() {
        // State 1 with province A and city B at 116.4, 39.9 prints as "1 : A B 116.4,39.9"; the
        // address and the stop flag are not printed.
        return String.format(Locale.ENGLISH,"%s : %s %s %s,%s", getState(), getProvince(), getCity(),
                String.valueOf(getLongitude()), String.valueOf(getLatitude()));
    }

    @Override
    public LocationDataInfo clone() {
        // Copies field by field through setters into a new instance rather than calling
        // Object.clone, so any field added to the class must also be copied here.
        LocationDataInfo location = new LocationDataInfo();
        location.setCountry(getCountry());
        location.setProvince(getProvince());
        location.setCity(getCity());
        location.setLongitude(getLongitude());
        location.setLatitude(getLatitude());
        location.setGPS(isGPS());
        location.setTime(getTime());
        location.setState(getState());
        location.setAddress(getAddress());
        location.setNeedStop(isNeedStop());
        return location;
    }
}
