/*
 * Holds one banner item, with its id, weight, link and icon, parsed from JSON and parceled in the
 * order bannerId, weight, link, icon, which the Parcel constructor reads back in the same order.
 * VoiceHomeBannerEntity orders these items by weight.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class VoiceBannerChildEntity implements IEntity, Parcelable {
    private int bannerId;
    private int weight;
    private String link;
    private String icon;


    public VoiceBannerChildEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }
    /**
     * Reads in the same order that writeToParcel writes, with two ints first and then two strings.
     */
    protected VoiceBannerChildEntity(Parcel in) {
        bannerId = in.readInt();
        weight = in.readInt();
        link = in.readString();
        icon = in.readString();
    }

    public static final Creator<VoiceBannerChildEntity> CREATOR = new Creator<VoiceBannerChildEntity>() {
        @Override
        public VoiceBannerChildEntity createFromParcel(Parcel in) {
            return new VoiceBannerChildEntity(in);
        }

        @Override
        public VoiceBannerChildEntity[] newArray(int size) {
            return new VoiceBannerChildEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeInt(weight);
        dest.writeString(link);
        dest.writeString(icon);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(jsonObject!=null){
            // Missing keys become 0 for the ints and "" for the strings rather than null.
            bannerId = jsonObject.optInt("bannerId");
            link = jsonObject.optString("link");
            icon = jsonObject.optString("icon");
            weight = jsonObject.optInt("weight");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // An item is usable only when both link and icon are non-empty; bannerId and weight are
        // not checked.
        return !TextUtils.isEmpty(link)&&!TextUtils.isEmpty(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getBannerId() {
        return bannerId;
    }

    /**
     * A higher weight places the item earlier in the list built by VoiceHomeBannerEntity.
     */
    public int getWeight() {
        return weight;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
