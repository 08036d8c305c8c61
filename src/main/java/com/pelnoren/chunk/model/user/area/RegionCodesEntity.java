/*
 * Describes a region by its short code plus string-resource ids for its localized name and
 * currency symbol. It is Parcelable, so it can be passed between Android components. The localized
 * name is read from resources on first request and cached, and clearCountryNameCache makes the
 * next request read the resources again. Two special codes mark entries that are not a single
 * country.
 */
package com.pelnoren.chunk.model.user.area;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class RegionCodesEntity implements Parcelable {

    public static String SPECIAL_BREVITY_CODE_OTHERS = "OTHER";
    public static String SPECIAL_BREVITY_CODE_IN_COMPLETE = "INCOMPLETE";

    public final String brevityCode;
    public final int localNameRes;
    public final int currencySymbolRes;

    private String countryName;

    public RegionCodesEntity(String brevityCode, int localNameRes, int currencySymbolRes) {
        this.brevityCode = brevityCode;
        this.localNameRes = localNameRes;
        this.currencySymbolRes = currencySymbolRes;
    }

    public final String generateCountryName(Context context) {
        // With a null context the cached name is returned, or null if nothing has been resolved
        // yet.
        if (countryName == null && context != null) {
            countryName = context.getResources().getString(localNameRes);
        }
        return countryName;
    }

    public final void clearCountryNameCache() {
        countryName = null;
    }

    public final boolean isChinese() {
        // The match ignores case, so both "cn" and "CN" count as Chinese.
        return "CN".equalsIgnoreCase(brevityCode);
    }

    public final boolean isHK() {
        return "HK".equalsIgnoreCase(brevityCode);
    }

    public final boolean isOthers() {
        return SPECIAL_BREVITY_CODE_OTHERS.equalsIgnoreCase(brevityCode);
    }

    public final boolean isInComplete() {
        return SPECIAL_BREVITY_CODE_IN_COMPLETE.equalsIgnoreCase(brevityCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. The cached
        // countryName is written too, so a resolved name survives parceling.
        dest.writeString(this.brevityCode);
        dest.writeInt(this.localNameRes);
        dest.writeInt(this.currencySymbolRes);
        dest.writeString(this.countryName);
    }

    protected RegionCodesEntity(Parcel in) {
        this.brevityCode = in.readString();
        this.localNameRes = in.readInt();
        this.currencySymbolRes = in.readInt();
        this.countryName = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances from a Parcel, and it
     * delegates to the protected constructor.
     */
    public static final Parcelable.Creator<RegionCodesEntity> CREATOR = new Parcelable.Creator<RegionCodesEntity>() {
        @Override
        public RegionCodesEntity createFromParcel(Parcel source) {
            return new RegionCodesEntity(source);
        }

        @Override
        public RegionCodesEntity[] newArray(int size) {
            return new RegionCodesEntity[size];
        }
    };
}
