/*
 * Represents one recommended user built from a JSON object, with a distance text derived from its
 * location, and can be passed through a Parcel. The followed and isSelected fields are not read
 * from JSON; they start at 0 and false and change only through setters. convertReason returns the
 * reason converted to traditional Chinese when the language manager reports traditional Chinese.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.model.room.LocationEntity;

import org.json.JSONObject;

public class FriendInfo implements Parcelable{
    private int userId;
    private String nickname;
    private String reason;
    private int followed;
    private String portrait;

    private String locationInfo;

    private boolean isSelected;

    public FriendInfo(JSONObject object){
        // With a null object every field keeps its default, including a null locationInfo.
        if(object != null){
            setUserId(object.optInt("userId"));
            setNickname(object.optString("nickname"));
            setReason(object.optString("reason"));
            setPortrait(object.optString("portrait"));
            LocationEntity locationEntity = new LocationEntity();
            // optJSONObject gives null when location is absent, and that null is passed to
            // initSelf.
            locationEntity.initSelf(object.optJSONObject("location"));
            String distance = LocationUtil.convertLocationToDistance(locationEntity);
            setLocationInfo(distance);
        }
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Converts on each call instead of storing the result, so the stored reason stays unchanged
     * and the output follows the language setting current at call time.
     */
    public String convertReason(){
        String reason = null;
        if(LangManager.instance().isTraditionalCh()){
            reason = SimplifiedConvertUtils.instance().s2t(this.reason);
        }else{
            reason = this.reason;
        }
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.reason);
        dest.writeInt(this.followed);
        dest.writeString(this.portrait);
        dest.writeString(this.locationInfo);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected FriendInfo(Parcel in) {
        this.userId = in.readInt();
        this.nickname = in.readString();
        this.reason = in.readString();
        this.followed = in.readInt();
        this.portrait = in.readString();
        this.locationInfo = in.readString();
        // Any non-zero byte restores true.
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel source) {
            return new FriendInfo(source);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };
}
