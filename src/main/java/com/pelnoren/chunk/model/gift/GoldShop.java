/*
 * Settings for the gold shop entry: whether it appears on the home page and in rooms, the room
 * icon and a maximum wish count. A JSON constructor reads them with org.json defaults. A Parcel
 * constructor and writeToParcel copy the same four fields in the same order.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GoldShop implements Parcelable {

    public static final Creator<GoldShop> CREATOR = new Creator<GoldShop>() {
        @Override
        public GoldShop createFromParcel(Parcel in) {
            return new GoldShop(in);
        }

        @Override
        public GoldShop[] newArray(int size) {
            return new GoldShop[size];
        }
    };
    private int homeSwitch;
    private int roomSwitch;
    private String roomIcon;
    private int maxWishNum;

    /**
     * The reading order must match writeToParcel: homeSwitch, roomSwitch, roomIcon, maxWishNum.
     */
    protected GoldShop(Parcel in) {
        homeSwitch = in.readInt();
        roomSwitch = in.readInt();
        roomIcon = in.readString();
        maxWishNum = in.readInt();
    }

    public GoldShop(JSONObject jsonObject) {
        // With null JSON every field keeps its Java default: both switches 0, so hidden, the icon
        // null and the maximum 0.
        if (jsonObject != null) {
            homeSwitch = jsonObject.optInt("homeSwitch");
            roomSwitch = jsonObject.optInt("roomSwitch");
            roomIcon = jsonObject.optString("roomIcon");
            maxWishNum =  jsonObject.optInt("maxWishNum");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(homeSwitch);
        dest.writeInt(roomSwitch);
        dest.writeString(roomIcon);
        dest.writeInt(maxWishNum);
    }

    /**
     * 首页展示
     */
    public boolean needShowHome(){
        // Only 1 shows the entry; 0, a missing key or any other value hides it.
        return homeSwitch == 1;
    }

    /**
     * 房间展示
     */
    public boolean needShowRoom(){
        // Same rule as needShowHome, but read from roomSwitch.
        return roomSwitch == 1;
    }

    public String getRoomIcon(){
        return roomIcon;
    }

    public int getMaxWishNum(){
        return maxWishNum;
    }
}
