/*
 * Describes one style entry on the home screen, built from JSON, from a display name alone, or
 * from a Parcel. The type field takes values from the StyleType constants: title, match or item.
 * Only the name constructor sets type, to title; the JSON path leaves it at 0 until setType is
 * called. The Parcel constructor and writeToParcel carry type along with the JSON fields in one
 * fixed order.
 */
package com.pelnoren.chunk.controller.activity.groom.home.style.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONObject;

public class GoldenMelodyHomeStyleEntity implements Parcelable, IEntity {

    /**
     * tag : 标签
     * isMatchable : 是否进入匹配，0否，1是
     */

    private int styleId;
    private String name;
    private String description;
    private String images;
    private String tag;
    private int isMatchable;

    /**
     * The constants are implicitly public static final ints, used as StyleType.title and so on
     * when setting type.
     */
    @Target({ElementType.FIELD, ElementType.METHOD,
            ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface StyleType {
        int item = 3;
        int title = 2;
        int match = 1;
    }

    private int type;

    /**
     * Builds a title row that carries only a name; every other field keeps its default.
     */
    public GoldenMelodyHomeStyleEntity(String name) {
        this.name = name;
        type = StyleType.title;
    }

    public GoldenMelodyHomeStyleEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Must read in the same order writeToParcel writes, ending with type, which is not part of the
     * JSON.
     */
    protected GoldenMelodyHomeStyleEntity(Parcel in) {
        styleId = in.readInt();
        name = in.readString();
        description = in.readString();
        images = in.readString();
        tag = in.readString();
        isMatchable = in.readInt();
        type = in.readInt();
    }

    public static final Creator<GoldenMelodyHomeStyleEntity> CREATOR = new Creator<GoldenMelodyHomeStyleEntity>() {
        @Override
        public GoldenMelodyHomeStyleEntity createFromParcel(Parcel in) {
            return new GoldenMelodyHomeStyleEntity(in);
        }

        @Override
        public GoldenMelodyHomeStyleEntity[] newArray(int size) {
            return new GoldenMelodyHomeStyleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(styleId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(images);
        dest.writeString(tag);
        dest.writeInt(isMatchable);
        dest.writeInt(type);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        styleId = jsonObject.optInt("styleId");
        name = jsonObject.optString("name");
        description = jsonObject.optString("description");
        images = jsonObject.optString("images");
        tag = jsonObject.optString("tag");
        // isMatchable stays 0 when the key is missing, so isMatchable() reports false.
        isMatchable = jsonObject.optInt("isMatchable");
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString never returns null, so this is false only when initSelf got a null object or a
        // null name came in through a constructor or the Parcel.
        return name != null;
    }


    public int getStyleId() {
        return styleId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImages() {
        return images;
    }

    public String getTag() {
        return tag;
    }

    public boolean isMatchable() {
        return isMatchable == 1;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
