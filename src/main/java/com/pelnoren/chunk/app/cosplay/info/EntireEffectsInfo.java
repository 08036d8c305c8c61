/*
 * Effect entry parsed from JSON and passed through an Android Parcel. Its name and obtain text are
 * held as MultiLanguageString values. The Parcel constructor reads the fields in the exact order
 * writeToParcel writes them, and the two MultiLanguageString fields go through readParcelable and
 * writeParcelable.
 */
package com.pelnoren.chunk.app.cosplay.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

/**
 * 整体特效信息
 */

public class EntireEffectsInfo implements Parcelable {

    private int weight;
    private int id;
    private int category;
    private MultiLanguageString name;
    private MultiLanguageString obtain;
    private String image;
    private String link;

    public EntireEffectsInfo(JSONObject jsonObject, int languageType) {
        // A null object returns early, leaving the ints at 0 and every reference field null.
        if (jsonObject == null) {
            return;
        }

        this.weight = jsonObject.optInt("weight");
        this.id = jsonObject.optInt("id");
        this.category = jsonObject.optInt("category");
        JSONObject name = jsonObject.optJSONObject("name");
        // A MultiLanguageString is always built here, even when optJSONObject returned null for a
        // missing key.
        this.name = new MultiLanguageString(name);
        JSONObject object = jsonObject.optJSONObject("obtain");
        this.obtain = new MultiLanguageString(object);
        // optString gives the empty string for a missing key, unlike the null left by the early
        // return above.
        this.image = jsonObject.optString("image");
        this.link = jsonObject.optString("link");
    }

    public int getWeight() {
        return weight;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public MultiLanguageString getObtain() {
        return obtain;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    /*__________________________  以下是 Parcelable 部分的方法 ________________________ */

    public static final Creator<EntireEffectsInfo> CREATOR = new Creator<EntireEffectsInfo>() {
        @Override
        public EntireEffectsInfo createFromParcel(Parcel source) {
            return new EntireEffectsInfo(source);
        }

        @Override
        public EntireEffectsInfo[] newArray(int size) {
            return new EntireEffectsInfo[size];
        }
    };

    /**
     * The read order must mirror writeToParcel. The MultiLanguageString class loader lets
     * readParcelable find that type's CREATOR.
     */
    protected EntireEffectsInfo(Parcel in) {
        this.weight = in.readInt();
        this.id = in.readInt();
        this.category = in.readInt();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.obtain= in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.image = in.readString();
        this.link = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three ints, then the two parcelables, then the two strings; the Parcel constructor
        // depends on this order.
        dest.writeInt(this.weight);
        dest.writeInt(this.id);
        dest.writeInt(this.category);
        dest.writeParcelable(this.name, flags);
        dest.writeParcelable(this.obtain, flags);
        dest.writeString(this.image);
        dest.writeString(this.link);
    }
}
