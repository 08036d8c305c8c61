/*
 * Carries the complaint settings: an on/off flag, an expiry duration and a multi-language
 * complaint text. It is built from JSON, from explicit values, or from a Parcel.
 */
package com.pelnoren.chunk.controller.activity.groom.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class ComplainConfigInfo implements Parcelable {

    /**
     * Reads in writeToParcel's order: the flag as an int, the duration as a long, then the text.
     */
    protected ComplainConfigInfo(Parcel in) {
        configWitch = in.readInt();
        expireDuration = in.readLong();
        complainText = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    public static final Creator<ComplainConfigInfo> CREATOR = new Creator<ComplainConfigInfo>() {
        @Override
        public ComplainConfigInfo createFromParcel(Parcel in) {
            return new ComplainConfigInfo(in);
        }

        @Override
        public ComplainConfigInfo[] newArray(int size) {
            return new ComplainConfigInfo[size];
        }
    };

    /**
     * Only the stored value 1 counts as on.
     */
    public boolean hasConfigWitch() {
        return configWitch == 1;
    }

    /**
     * 0关闭1开启
     */
    private int configWitch;

    /**
     * 过期时间
     */
    private long expireDuration;

    private MultiLanguageString complainText;

    public ComplainConfigInfo(JSONObject jsonObject) {
        // A null object leaves the flag at 0, the duration at 0 and complainText null.
        if (jsonObject == null) {
            return;
        }
        // The flag comes from the JSON key "switch"; the duration is read as an int and widened to
        // long.
        configWitch = jsonObject.optInt("switch");
        expireDuration = jsonObject.optInt("expireDuration");
        // After the null check complainText is always built here, passing on whatever
        // optJSONObject returns, including null when the key is missing or not an object.
        complainText = new MultiLanguageString(jsonObject.optJSONObject("complainText"));
    }

    public ComplainConfigInfo(boolean configWitch, int expireDuration, MultiLanguageString complainText) {
        // true is stored as 1 and false as 0, matching hasConfigWitch.
        this.configWitch = configWitch ? 1 : 0;
        this.expireDuration = expireDuration;
        this.complainText = complainText;
    }

    public long getExpireDuration() {
        return expireDuration;
    }

    public MultiLanguageString getComplainText() {
        return complainText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(configWitch);
        dest.writeLong(expireDuration);
        dest.writeParcelable(complainText, flags);
    }
}
