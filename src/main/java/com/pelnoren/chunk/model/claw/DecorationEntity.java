/*
 * Models a decoration with an image, an id, a type and a localized text block, parsed from JSON
 * and passed around as a Parcel. The constructor hands the decorationLangList object to
 * LangManager.findValidJSONObject and wraps whatever that helper returns in a LanguageEntity. The
 * nested LanguageEntity is written and read as a Parcelable, using its class loader on the read
 * side. It must stay first in both writeToParcel and the parcel constructor.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.app.tools.lang.LangManager;

import org.json.JSONObject;

public class DecorationEntity implements Parcelable {

    /**decorationLangList**/
    private LanguageEntity list;
    /**image**/
    private String  image;
    /**decorationId**/
    private String  decorationId;
    /**type**/
    private String  type;

    public DecorationEntity(JSONObject json){
        if (json != null){
            JSONObject j = json.optJSONObject("decorationLangList");
            // Without decorationLangList the language entity stays null, so
            // getDecorationLangEntity can return null even when the other fields are set.
            if (j != null){
                list = new LanguageEntity(LangManager.instance().findValidJSONObject(j));
            }
            // Missing string keys give empty strings here, while a null json leaves all four
            // fields null.
            image = json.optString("image");
            decorationId = json.optString("decorationId");
            type = json.optString("type");
        }
    }

    protected DecorationEntity(Parcel in) {
        list = in.readParcelable(LanguageEntity.class.getClassLoader());
        image = in.readString();
        decorationId = in.readString();
        type = in.readString();
    }

    public LanguageEntity getDecorationLangEntity() {
        return list;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDecorationId() {
        return decorationId;
    }

    public void setDecorationId(String decorationId) {
        this.decorationId = decorationId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records a null as well, so a missing language entity reads back as null.
        dest.writeParcelable(list, flags);
        dest.writeString(image);
        dest.writeString(decorationId);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DecorationEntity> CREATOR = new Creator<DecorationEntity>() {
        @Override
        public DecorationEntity createFromParcel(Parcel in) {
            return new DecorationEntity(in);
        }

        @Override
        public DecorationEntity[] newArray(int size) {
            return new DecorationEntity[size];
        }
    };
}
