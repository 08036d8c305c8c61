/*
 * Holds an online-user count and the list of those users, filled from JSON and passable through a
 * Parcel. The count is taken from its own key and is not checked against the list size.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.home.user.HomeUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线用户
 */
public class HomeOnlineUserInfo implements Parcelable {
    private int count;
    private ArrayList<HomeUserInfo> homeUserInfo;

    /**
     * Protected, so only this package and subclasses can build it from JSON.
     */
    protected HomeOnlineUserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.setCount(jsonObject.optInt("count"));
            JSONArray homeUserInfoArray = jsonObject.optJSONArray("list");
            // Without a list array the field stays null rather than becoming empty, so callers
            // must check for null.
            if (homeUserInfoArray != null) {
                homeUserInfo = new ArrayList<>();
                for (int i = 0; i < homeUserInfoArray.length(); i++) {
                    JSONObject json = homeUserInfoArray.optJSONObject(i);
                    // Every element becomes a HomeUserInfo, even one that gives null here, so the
                    // list size always matches the array length.
                    HomeUserInfo userInfo = new HomeUserInfo(json);
                    homeUserInfo.add(userInfo);
                }
                this.setHomeUserInfo(homeUserInfo);
            }
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<HomeUserInfo> getHomeUserInfo() {
        return homeUserInfo;
    }

    public void setHomeUserInfo(ArrayList<HomeUserInfo> homeUserInfo) {
        this.homeUserInfo = homeUserInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        // Pairs with createTypedArrayList in the Parcel constructor; a null list written here
        // reads back as null.
        dest.writeTypedList(this.homeUserInfo);
    }

    protected HomeOnlineUserInfo(Parcel in) {
        this.count = in.readInt();
        this.homeUserInfo = in.createTypedArrayList(HomeUserInfo.CREATOR);
    }

    public static final Creator<HomeOnlineUserInfo> CREATOR = new Creator<HomeOnlineUserInfo>() {
        @Override
        public HomeOnlineUserInfo createFromParcel(Parcel source) {
            return new HomeOnlineUserInfo(source);
        }

        @Override
        public HomeOnlineUserInfo[] newArray(int size) {
            return new HomeOnlineUserInfo[size];
        }
    };
}
