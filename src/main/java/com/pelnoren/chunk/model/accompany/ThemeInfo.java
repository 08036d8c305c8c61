/*
 * Holds one theme entry (id, localized title and image URL) plus three list-layout ints: type,
 * span and virtualPosition. It is built either from a server JSON object or restored from a
 * Parcel. The JSON constructor fills only id, name and image, so the three ints stay 0 until a
 * caller sets them. The Parcel constructor and writeToParcel move all six fields in the same
 * order, and that order must match for a round trip to work.
 */
package com.pelnoren.chunk.model.accompany;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONObject;

public class ThemeInfo implements Parcelable {
    private String id;
    /** 专辑名称 **/
    private MultiLanguageString name;
    /** 专辑图片url **/
    private String image;


    /**
     * Meant to hold one of the IThemeType codes (1, 2 or 3); an instance built from JSON starts at
     * 0, which matches none of them.
     */
    private int type;
    private int span;
    private int virtualPosition;

    public interface IThemeType{
        int CATEGORY_TITLE_TYPE = 1;
        int CATEGORY_THEME_ONE = 2;
        int CATEGORY_THEME_TWO = 3;

        /**
         * Marks fields, methods or parameters that carry an IThemeType code.
         */
        @Target({ElementType.FIELD, ElementType.METHOD,
                ElementType.PARAMETER})
        @interface IThemeTypeDef {
        }
    }

    public ThemeInfo() {
    }

    public ThemeInfo(JSONObject json) {
        // optString gives an empty string for a missing key, so id and image are never null on
        // this path.
        this.id = json.optString("themeId");
        this.name = new MultiLanguageString(json.optJSONObject("title"));
        this.image = json.optString("image");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go in at the
     * same position in both methods.
     */
    protected ThemeInfo(Parcel in) {
        id = in.readString();
        // Uses MultiLanguageString's class loader so the nested Parcelable can be rebuilt.
        name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        image = in.readString();
        type = in.readInt();
        span = in.readInt();
        virtualPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(name,flags);
        dest.writeString(image);
        dest.writeInt(type);
        dest.writeInt(span);
        dest.writeInt(virtualPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeInfo> CREATOR = new Creator<ThemeInfo>() {
        @Override
        public ThemeInfo createFromParcel(Parcel in) {
            return new ThemeInfo(in);
        }

        @Override
        public ThemeInfo[] newArray(int size) {
            return new ThemeInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public void setName(MultiLanguageString name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getVirtualPosition() {
        return virtualPosition;
    }

    public void setVirtualPosition(int virtualPosition) {
        this.virtualPosition = virtualPosition;
    }
}
