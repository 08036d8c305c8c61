/*
 * Holds one texture entry that is built from a JSON object or restored from a Parcel and read
 * through getters. The JSON constructor fills every field except categoryId, which the caller
 * supplies. writeToParcel and the Parcel constructor must keep the same field order for a round
 * trip to restore the same values.
 */
package com.pelnoren.chunk.controller.fragment.v2face.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class TextureInfo implements Parcelable {
    private int chartletId;
    private int categoryId;
    private String image;
    private String effectImage;
    private int effectImageWidth;
    private int effectImageHeight;

    public TextureInfo(JSONObject jsonObject, int categoryId) {
        // With a null object every JSON-sourced field stays at its default, 0 or null. A missing
        // key gives 0 from optInt and an empty string from optString.
        if (jsonObject != null) {
            chartletId = jsonObject.optInt("chartletId");
            image = jsonObject.optString("image");
            effectImage = jsonObject.optString("effectImage");
            effectImageWidth = jsonObject.optInt("effectImageWidth");
            effectImageHeight = jsonObject.optInt("effectImageHeight");
        }
        // categoryId comes from the caller, not from the JSON, so the entry carries the category
        // it was parsed under.
        this.categoryId = categoryId;
    }

    protected TextureInfo(Parcel in) {
        chartletId = in.readInt();
        categoryId = in.readInt();
        image = in.readString();
        effectImage = in.readString();
        effectImageWidth = in.readInt();
        effectImageHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chartletId);
        dest.writeInt(categoryId);
        dest.writeString(image);
        dest.writeString(effectImage);
        dest.writeInt(effectImageWidth);
        dest.writeInt(effectImageHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextureInfo> CREATOR = new Creator<TextureInfo>() {
        @Override
        public TextureInfo createFromParcel(Parcel in) {
            return new TextureInfo(in);
        }

        @Override
        public TextureInfo[] newArray(int size) {
            return new TextureInfo[size];
        }
    };

    public int getChartletId() {
        return chartletId;
    }

    public String getImage() {
        return image;
    }

    public String getEffectImage() {
        return effectImage;
    }

    public int getEffectImageWidth() {
        return effectImageWidth;
    }

    public int getEffectImageHeight() {
        return effectImageHeight;
    }

    public int getCategoryId() {
        return categoryId;
    }
}
