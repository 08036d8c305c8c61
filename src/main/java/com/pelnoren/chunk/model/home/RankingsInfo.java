/*
 * Pairs a user with a kdNum value read from JSON, and can be passed through a Parcel.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.home.user.HomeUserInfo;

import org.json.JSONObject;

public class RankingsInfo implements Parcelable {
    private HomeUserInfo homeUserInfo;
    private int kdNum;

    public RankingsInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            // A missing kdNum gives 0, and the user object is built even when the user key is
            // absent.
            this.setKdNum(jsonObject.optInt("kdNum"));
            this.setHomeUserInfo(new HomeUserInfo(jsonObject.optJSONObject("user")));
        }
    }

    /**
     * Reads the user before kdNum to match writeToParcel; swapping either side breaks both fields.
     */
    protected RankingsInfo(Parcel in) {
        this.homeUserInfo = in.readParcelable(HomeUserInfo.class.getClassLoader());
        this.kdNum = in.readInt();
    }

    public static final Creator<RankingsInfo> CREATOR = new Creator<RankingsInfo>() {
        @Override
        public RankingsInfo createFromParcel(Parcel source) {
            return new RankingsInfo(source);
        }

        @Override
        public RankingsInfo[] newArray(int size) {
            return new RankingsInfo[size];
        }
    };

    public HomeUserInfo getHomeUserInfo() {
        return homeUserInfo;
    }

    public void setHomeUserInfo(HomeUserInfo homeUserInfo) {
        this.homeUserInfo = homeUserInfo;
    }

    public int getKdNum() {
        return kdNum;
    }

    public void setKdNum(int kdNum) {
        this.kdNum = kdNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.homeUserInfo, flags);
        dest.writeInt(this.kdNum);
    }
}
