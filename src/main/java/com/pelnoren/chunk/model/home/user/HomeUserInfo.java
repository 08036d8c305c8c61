package com.pelnoren.chunk.model.home.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user as the home page lists them (party hosts, rankings, online users).
 */
public class HomeUserInfo implements Parcelable {
    private int userId;
    private String nickname;
    private String portrait;
    private int gender;
    private int level;

    /**
     * A null json leaves every field at its default.
     */
    public HomeUserInfo(JSONObject json) {
        if (json != null) {
            this.userId = json.optInt("userId");
            this.nickname = json.optString("nickname");
            this.portrait = json.optString("portrait");
            this.gender = json.optInt("gender");
            this.level = json.optInt("level");
        }
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getGender() {
        return gender;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.portrait);
        dest.writeInt(this.gender);
        dest.writeInt(this.level);
    }

    protected HomeUserInfo(Parcel in) {
        this.userId = in.readInt();
        this.nickname = in.readString();
        this.portrait = in.readString();
        this.gender = in.readInt();
        this.level = in.readInt();
    }

    public static final Creator<HomeUserInfo> CREATOR = new Creator<HomeUserInfo>() {
        @Override
        public HomeUserInfo createFromParcel(Parcel source) {
            return new HomeUserInfo(source);
        }

        @Override
        public HomeUserInfo[] newArray(int size) {
            return new HomeUserInfo[size];
        }
    };
}
