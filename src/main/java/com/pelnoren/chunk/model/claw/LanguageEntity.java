/*
 * Holds localized text and images as five strings, type, image, intro, name and sliceImage;
 * DecorationEntity uses it for its decorationLangList entry. It is built from one JSON object or
 * read back from a Parcel, and every field has a getter and a setter. writeToParcel and the parcel
 * constructor handle the strings in one fixed order. A Parcel is read by position, so a field
 * added to one must be added at the same point in the other.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LanguageEntity implements Parcelable {
    /**type**/
    private String  type;
    /**image**/
    private String  image;
    /**intro**/
    private String  intro;
    /**name**/
    private String  name;
    /**sliceImage**/
    private String  sliceImage;

    public LanguageEntity(JSONObject json){
        // A null object leaves all five strings null. Keys absent from a non-null object become
        // empty strings through optString, so callers may see either null or empty for a missing
        // value.
        if (json != null){
            type = json.optString("type");
            image = json.optString("image");
            intro = json.optString("intro");
            name = json.optString("name");
            sliceImage = json.optString("sliceImage");
        }
    }

    protected LanguageEntity(Parcel in) {
        type = in.readString();
        image = in.readString();
        intro = in.readString();
        name = in.readString();
        sliceImage = in.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSliceImage() {
        return sliceImage;
    }

    public void setSliceImage(String sliceImage) {
        this.sliceImage = sliceImage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip because writeString and readString both handle null.
        dest.writeString(type);
        dest.writeString(image);
        dest.writeString(intro);
        dest.writeString(name);
        dest.writeString(sliceImage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LanguageEntity> CREATOR = new Creator<LanguageEntity>() {
        @Override
        public LanguageEntity createFromParcel(Parcel in) {
            return new LanguageEntity(in);
        }

        @Override
        public LanguageEntity[] newArray(int size) {
            return new LanguageEntity[size];
        }
    };
}
