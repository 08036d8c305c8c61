/*
 * Holds one banner read from JSON (id, weight, link, icon and type) and can be carried through a
 * Parcel. It is valid only when both link and icon are non-empty. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them: bannerId, weight, link, icon, type.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldCoinBannerEntity implements IEntity,Parcelable {
    private int bannerId;
    private int weight;
    private String link;
    private String icon;
    private String type;

    public GoldCoinBannerEntity(JSONObject object) {
        initSelf(object);
    }

    /**
     * Must mirror writeToParcel's order; reading a string where an int was written would misalign
     * every later field.
     */
    protected GoldCoinBannerEntity(Parcel in) {
        this.bannerId = in.readInt();
        this.weight = in.readInt();
        this.link = in.readString();
        this.icon = in.readString();
        this.type = in.readString();
    }

    public static final Creator<GoldCoinBannerEntity> CREATOR = new Creator<GoldCoinBannerEntity>() {
        @Override
        public GoldCoinBannerEntity createFromParcel(Parcel source) {
            return new GoldCoinBannerEntity(source);
        }

        @Override
        public GoldCoinBannerEntity[] newArray(int size) {
            return new GoldCoinBannerEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject object) {
        if(null != object) {
            // optString gives an empty string for a missing key, so a banner missing "link" or
            // "icon" also fails assertSelfNonNull.
            bannerId = object.optInt("bannerId");
            link = object.optString("link");
            icon = object.optString("icon");
            weight = object.optInt("weight");
            type = object.optString("type");
        }else {
            bannerId = -1;
            link = null;
            icon = null;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(link) && !TextUtils.isEmpty(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bannerId);
        dest.writeInt(this.weight);
        dest.writeString(this.link);
        dest.writeString(this.icon);
        dest.writeString(this.type);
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

    public String getType() {
        return type;
    }
}
