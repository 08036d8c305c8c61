/*
 * A GrabRewardInfo that also carries an optional decoration, built from the JSON key "decoration".
 * Parcel data is the parent's fields followed by the decoration. Construction from JSON and from a
 * Parcel both run the parent first.
 */
package com.pelnoren.chunk.model.user.record;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.user.dress.BaseInfo;

import org.json.JSONObject;

public class GrabSpecialRewardInfo extends GrabRewardInfo implements Parcelable{
    private BaseInfo decorationInfo;

    /**
     * The parent constructor reads the common fields first. decorationInfo stays null when the
     * "decoration" object is absent.
     */
    public GrabSpecialRewardInfo(JSONObject specialRewardJson) {
        super(specialRewardJson);
        if (specialRewardJson != null) {
            JSONObject decorationJson = specialRewardJson.optJSONObject("decoration");
            if (decorationJson != null) {
                decorationInfo = new BaseInfo(decorationJson);
            }
        }
    }

    /**
     * super(in) must come first, because the parent's fields precede the decoration in the parcel.
     */
    protected GrabSpecialRewardInfo(Parcel in) {
        super(in);
        decorationInfo = in.readParcelable(BaseInfo.class.getClassLoader());
    }

    // Own creator so that unparcelling yields this subclass rather than the inherited GrabRewardInfo one
    public static final Creator<GrabSpecialRewardInfo> CREATOR = new Creator<GrabSpecialRewardInfo>() {
        @Override
        public GrabSpecialRewardInfo createFromParcel(Parcel in) {
            return new GrabSpecialRewardInfo(in);
        }

        @Override
        public GrabSpecialRewardInfo[] newArray(int size) {
            return new GrabSpecialRewardInfo[size];
        }
    };

    public BaseInfo getDecorationInfo() {
        return decorationInfo;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Appending after super keeps the layout that the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(decorationInfo, flags);
    }
}
