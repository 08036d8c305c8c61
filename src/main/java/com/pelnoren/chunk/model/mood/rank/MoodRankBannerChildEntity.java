/*
 * Describes one banner image entry: its banner id, a weight used to order entries within a banner,
 * a link and per-language icons. It can be passed between Android components as a Parcelable.
 * MoodRankBannerEntity builds these entries from its "list" array and sorts them by weight.
 */
package com.pelnoren.chunk.model.mood.rank;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class MoodRankBannerChildEntity implements IEntity, Parcelable {
    //本条数据对应的bannerId
    private int bannerId;
    //优先级 权重
    private int weight;
    private String link;
    private MultiLanguageString icons;

    public MoodRankBannerChildEntity(JSONObject jsonObject) {
        super();
        initSelf(jsonObject);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: two ints, the link string,
     * then the icons parcelable.
     */
    protected MoodRankBannerChildEntity(Parcel in) {
        bannerId = in.readInt();
        weight = in.readInt();
        link = in.readString();
        icons = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // Unlike the publish entities, a null object leaves every field untouched. A missing
        // "bannerId" or "weight" reads as 0, and a missing "link" reads as an empty string, not
        // null.
        if (jsonObject != null) {
            bannerId = jsonObject.optInt("bannerId");
            weight = jsonObject.optInt("weight");
            link = jsonObject.optString("link");
            icons = new MultiLanguageString(jsonObject.optJSONObject("icons"));
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Because a missing link becomes an empty string, TextUtils.isEmpty is used here rather
        // than a null check.
        return !TextUtils.isEmpty(link) && icons != null && icons.hasContent();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeInt(weight);
        dest.writeString(link);
        dest.writeParcelable(icons, flags);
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

    public MultiLanguageString getIcons() {
        return icons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MoodRankBannerChildEntity> CREATOR = new Creator<MoodRankBannerChildEntity>() {
        @Override
        public MoodRankBannerChildEntity createFromParcel(Parcel in) {
            return new MoodRankBannerChildEntity(in);
        }

        @Override
        public MoodRankBannerChildEntity[] newArray(int size) {
            return new MoodRankBannerChildEntity[size];
        }
    };
}
