/*
 * Holds avatar image addresses in several sizes and can be built empty, from a JSON string, from a
 * JSONObject or from a Parcel. The string constructor parses its input through JsonUtils and hands
 * the result to the JSONObject constructor, which leaves every field an empty string when given
 * null. writeToParcel writes the Parcel form and the Parcel constructor reads it back, so both
 * must keep the same field order.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.utils.JsonUtils;

import org.json.JSONObject;

public class Avatar implements Parcelable {

    public static final Creator<Avatar> CREATOR = new Creator<Avatar>() {
        @Override
        public Avatar createFromParcel(Parcel source) {
            // A null Parcel yields null instead of an Avatar.
            if (source == null) return null;
            return new Avatar(source);
        }

        @Override
        public Avatar[] newArray(int size) {
            return new Avatar[size];
        }
    };

    /**
     * Fields start as empty strings, so an avatar built without JSON returns "" from its getters
     * instead of null.
     */
    private String url = "";
    private String original = "";
    private String middle = "";
    private String normal = "";
    private String mini = "";

    public Avatar() {

    }

    public Avatar(String avatarInfo) {
        this(JsonUtils.getJSONObject(avatarInfo));
    }

    public Avatar(JSONObject jsonObject) {
        if (null != jsonObject) {
            // optString returns an empty string for a missing key, so any absent size stays empty.
            this.original = jsonObject.optString("original");
            this.middle = jsonObject.optString("middle");
            this.normal = jsonObject.optString("normal");
            this.mini = jsonObject.optString("mini");
            this.url = jsonObject.optString("url");
        }
    }

    public Avatar(Parcel in) {
        if (in != null) {
            // Strings are read in the order writeToParcel writes them (original, middle, normal,
            // url); changing one side without the other shifts every field.
            this.setOriginal(in.readString());
            this.setMiddle(in.readString());
            this.setNormal(in.readString());
            this.setUrl(in.readString());
        }
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getMiddle() {
        return middle;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getNormal() {
        return normal;
    }

    public void setNormal(String normal) {
        this.normal = normal;
    }

    public String getMini() {
        return mini;
    }

    public void setMini(String mini) {
        this.mini = mini;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing.
        if (dest != null) {
            dest.writeString(getOriginal());
            dest.writeString(getMiddle());
            dest.writeString(getNormal());
            dest.writeString(getUrl());
        }
    }

    @Override
    public String toString() {
        return "Avatar{" +
                "url='" + url + '\'' +
                ", original='" + original + '\'' +
                ", middle='" + middle + '\'' +
                ", normal='" + normal + '\'' +
                ", mini='" + mini + '\'' +
                '}';
    }
}
