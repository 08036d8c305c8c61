/*
 * Holds one banner parsed from JSON: link, position, a multi-language icon set and an id. It can
 * also be passed between Android components as a Parcelable. initSelf fills the fields and
 * assertSelfNonNull decides whether the banner is usable. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.pelnoren.chunk.model.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class BannerInfo implements IEntity, Parcelable {
    /**
     * link : 跳转链接
     * position : 类型
     * icons : {"zh_CN":"图片地址","en_US":"图片地址","zh_TW":"图片地址"}
     */

    private String   link;
    private int      position;
    private MultiLanguageString icons;
    private int bannerId;

    BannerInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: link, position, icons,
     * bannerId. Reordering either side alone corrupts the restored object.
     */
    BannerInfo(Parcel parcel) {
        this.link = parcel.readString();
        this.position = parcel.readInt();
        this.icons = parcel.readParcelable(MultiLanguageString.class.getClassLoader());
        this.bannerId = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.link);
        dest.writeInt(this.position);
        dest.writeParcelable(this.icons, flags);
        dest.writeInt(this.bannerId);
    }

    @Override
    public void initSelf(JSONObject json) {
        // A null json leaves every field at its default, which assertSelfNonNull then rejects
        // because link is still null.
        if (null != json) {
            this.bannerId = json.optInt("bannerId");
            this.link = json.optString("link");
            this.position = json.optInt("position");
            this.icons = new MultiLanguageString(json.optJSONObject("icons"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Missing keys become 0 or "" through optInt and optString. So a banner with no position
        // key still passes the position check, while one with no link fails. bannerId is not
        // checked at all.
        return !TextUtils.isEmpty(link) && position >= 0 && (null != icons && icons.hasContent());
    }

    public String getLink() {
        return link;
    }

    public int getPosition() {
        return position;
    }

    public MultiLanguageString getIcons() {
        return icons;
    }

    public int getBannerId() {
        return bannerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BannerInfo> CREATOR = new Creator<BannerInfo>() {
        @Override
        public BannerInfo createFromParcel(Parcel source) {
            return new BannerInfo(source);
        }

        @Override
        public BannerInfo[] newArray(int size) {
            return new BannerInfo[size];
        }
    };
}
