/*
 * Pairs a user with a party's details, filled from the user and partyInfo JSON objects, and can be
 * passed through a Parcel.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.home.user.HomeUserInfo;

import org.json.JSONObject;

public class PartiesInfo implements Parcelable {
    private HomeUserInfo homeUserInfo;
    private PartyInfo partyInfo;

    public PartiesInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Both parts are created even when their key is missing, in which case null is passed
            // to their constructors; with a null jsonObject both fields stay null.
            this.setHomeUserInfo(new HomeUserInfo(jsonObject.optJSONObject("user")));
            this.setPartyInfo(new PartyInfo(jsonObject.optJSONObject("partyInfo")));
        }
    }


    protected PartiesInfo(Parcel in) {
        // Uses each class's own loader and reads in the written order, user first and then party.
        this.homeUserInfo = in.readParcelable(HomeUserInfo.class.getClassLoader());
        this.partyInfo = in.readParcelable(PartyInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records each class name, and this order must match the Parcel
        // constructor.
        dest.writeParcelable(this.homeUserInfo, flags);
        dest.writeParcelable(this.partyInfo, flags);
    }

    public static final Creator<PartiesInfo> CREATOR = new Creator<PartiesInfo>() {
        @Override
        public PartiesInfo createFromParcel(Parcel source) {
            return new PartiesInfo(source);
        }

        @Override
        public PartiesInfo[] newArray(int size) {
            return new PartiesInfo[size];
        }
    };

    public HomeUserInfo getHomeUserInfo() {
        return homeUserInfo;
    }

    public void setHomeUserInfo(HomeUserInfo homeUserInfo) {
        this.homeUserInfo = homeUserInfo;
    }

    public PartyInfo getPartyInfo() {
        return partyInfo;
    }

    public void setPartyInfo(PartyInfo partyInfo) {
        this.partyInfo = partyInfo;
    }
}
