/*
 * Holds one KD shop banner (id, link, icon, weight), filled from JSON and passed as a Parcelable.
 * The entity counts as usable only when it has both a link and an icon.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class KDShopBannerEntity implements IEntity, Parcelable {

    private int bannerId;
    private String link;
    private String icon;
    private int weight;

    public KDShopBannerEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Reads bannerId, weight, link, icon in that order, which differs from the field declarations
     * but matches writeToParcel.
     */
    protected KDShopBannerEntity(Parcel in) {
        bannerId = in.readInt();
        weight = in.readInt();
        link = in.readString();

        icon = in.readString();
    }

    public static final Creator<KDShopBannerEntity> CREATOR = new Creator<KDShopBannerEntity>() {
        @Override
        public KDShopBannerEntity createFromParcel(Parcel in) {
            return new KDShopBannerEntity(in);
        }

        @Override
        public KDShopBannerEntity[] newArray(int size) {
            return new KDShopBannerEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object leaves the fields at their current values.
        if (jsonObject != null) {
            bannerId = jsonObject.optInt("bannerId");
            link = jsonObject.optString("link");
            icon = jsonObject.optString("icon");
            weight = jsonObject.optInt("weight");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Only link and icon are checked; a zero bannerId or weight still passes.
        return !TextUtils.isEmpty(link) && !TextUtils.isEmpty(icon);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeInt(weight);
        dest.writeString(link);
        dest.writeString(icon);
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getWeight() {
        return weight;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
