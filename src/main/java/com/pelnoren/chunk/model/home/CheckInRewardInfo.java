/*
 * One day's reward entry, pairing a normal and a vip reward (each with type, name, image and
 * duration) plus a span value. CheckInInfo builds it from two JSON objects matched by index, then
 * sets span to 3 on the last entry and 1 on the others. It is Parcelable, and writeToParcel and
 * the Parcel constructor share one field order.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CheckInRewardInfo implements Parcelable {
    private int    normalType;
    private String normalName;
    private String normalImage;
    private int    normalDuration;
    private int    vipType;
    private String vipName;
    private String vipImage;
    private int    vipDuration;
    private int    span;

    /**
     * Either argument may be null, and the fields for a null side keep 0 or null. This happens,
     * for example, when the vip array is shorter than the normal one.
     */
    public CheckInRewardInfo(JSONObject normal, JSONObject vip) {
        if (null != normal) {
            normalType = normal.optInt("type");
            normalName = normal.optString("name");
            normalImage = normal.optString("image");
            normalDuration = normal.optInt("duration");
        }
        if (null != vip) {
            vipType = vip.optInt("type");
            vipName = vip.optString("name");
            vipImage = vip.optString("image");
            vipDuration = vip.optInt("duration");
        }
    }

    /**
     * Reads the nine fields in the order writeToParcel writes them: the four normal fields, the
     * four vip fields, then span. Changing one side alone corrupts every later field.
     */
    protected CheckInRewardInfo(Parcel in) {
        normalType = in.readInt();
        normalName = in.readString();
        normalImage = in.readString();
        normalDuration = in.readInt();
        vipType = in.readInt();
        vipName = in.readString();
        vipImage = in.readString();
        vipDuration = in.readInt();
        span = in.readInt();
    }

    public static final Creator<CheckInRewardInfo> CREATOR = new Creator<CheckInRewardInfo>() {
        @Override
        public CheckInRewardInfo createFromParcel(Parcel in) {
            return new CheckInRewardInfo(in);
        }

        @Override
        public CheckInRewardInfo[] newArray(int size) {
            return new CheckInRewardInfo[size];
        }
    };

    public int getNormalType () {
        return normalType;
    }

    public String getNormalName () {
        return normalName;
    }

    public String getNormalImage () {
        return normalImage;
    }

    public int getVipType () {
        return vipType;
    }

    public String getVipName () {
        return vipName;
    }

    public String getVipImage () {
        return vipImage;
    }

    public int getSpan() {
        return span;
    }
    /**
     * span does not come from JSON. A newly built instance holds 0 until this setter is called.
     */
    public void setSpan(int span) {
        this.span = span;
    }

    public int getNormalDuration() {
        return normalDuration;
    }

    /**
     * Returns this so calls can be chained, as setVipDuration also does.
     */
    public CheckInRewardInfo setNormalDuration(int normalDuration) {
        this.normalDuration = normalDuration;
        return this;
    }

    public int getVipDuration() {
        return vipDuration;
    }

    public CheckInRewardInfo setVipDuration(int vipDuration) {
        this.vipDuration = vipDuration;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(normalType);
        dest.writeString(normalName);
        dest.writeString(normalImage);
        dest.writeInt(normalDuration);
        dest.writeInt(vipType);
        dest.writeString(vipName);
        dest.writeString(vipImage);
        dest.writeInt(vipDuration);
        dest.writeInt(span);
    }
}
