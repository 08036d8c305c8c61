/*
 * Holds one banner item parsed from JSON: an id, a weight, a link and multilingual icons. It can
 * be written to and read from a Parcel. The JSON constructor only runs initSelf, and
 * assertSelfNonNull decides whether the item is usable.
 */
package com.pelnoren.chunk.controller.fragment.homepage.song.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class SongHomeBannerChildEntity implements IEntity,Parcelable {


    private int bannerId;//	-               广告ID
    private int weight;//	-               权重（优先级）
    private String link;//	-               链接（url或route）
    private MultiLanguageString icons;//-               图标（minPic,midPic,maxPic,bigPic） 多语言

    /**
     * A null object leaves bannerId and weight at 0, and link and icons null.
     */
    public SongHomeBannerChildEntity(JSONObject jsonObject){
        initSelf(jsonObject);
    }

    /**
     * Reads in the order writeToParcel writes: bannerId, weight, link, icons.
     */
    protected SongHomeBannerChildEntity(Parcel in) {
        bannerId = in.readInt();
        weight = in.readInt();
        link = in.readString();
        icons = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Missing keys yield 0 for the ints and an empty string for link, and assertSelfNonNull
        // then rejects that empty link.
        if (jsonObject!=null) {
            bannerId = jsonObject.optInt("bannerId");
            weight = jsonObject.optInt("weight");
            link = jsonObject.optString("link");
            icons=new MultiLanguageString(jsonObject.optJSONObject("icons"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Usable only with a non-empty link and non-null icons that report content. Example: JSON
        // with icons but no link fails, because optString returned an empty string.
        if (!TextUtils.isEmpty(link)&&null!=icons&&icons.hasContent()) {
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeInt(weight);
        dest.writeString(link);
        dest.writeParcelable(icons, flags);
    }

    public static final Creator<SongHomeBannerChildEntity> CREATOR = new Creator<SongHomeBannerChildEntity>() {
        @Override
        public SongHomeBannerChildEntity createFromParcel(Parcel in) {
            return new SongHomeBannerChildEntity(in);
        }

        @Override
        public SongHomeBannerChildEntity[] newArray(int size) {
            return new SongHomeBannerChildEntity[size];
        }
    };

    public int getBannerId() {
        return bannerId;
    }

    public int getWeight() {
        return weight;
    }

    public String getLink() {
        return link;
    }

    public MultiLanguageString getIcons() {
        return icons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
