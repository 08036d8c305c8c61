/*
 * Models one bonus item made of a localized title, a URL string and a localized target. It is
 * built from a JSON object, passed as a Parcelable and turned back into JSON. Parsing and output
 * of the two localized parts are handed to MultiLanguageString, so the keys "title", "url" and
 * "target" appear in both initSelf and toJson.
 */
package com.pelnoren.chunk.model.family;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class FamilyBonusItemsEntity implements Parcelable,IEntity {

    private MultiLanguageString title;
    private String url;
    private MultiLanguageString target;

    public FamilyBonusItemsEntity(JSONObject object) {
        initSelf(object);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order is title, url, target, and the Parcel constructor reads in exactly this
        // order, so a new field must be added at the same position in both.
        dest.writeParcelable(this.title, flags);
        dest.writeString(this.url);
        dest.writeParcelable(this.target, flags);
    }

    protected FamilyBonusItemsEntity(Parcel in) {
        this.title = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.url = in.readString();
        this.target = in.readParcelable(MultiLanguageString.class.getClassLoader());
    }

    public static final Creator<FamilyBonusItemsEntity> CREATOR = new Creator<FamilyBonusItemsEntity>() {
        @Override
        public FamilyBonusItemsEntity createFromParcel(Parcel source) {
            return new FamilyBonusItemsEntity(source);
        }

        @Override
        public FamilyBonusItemsEntity[] newArray(int size) {
            return new FamilyBonusItemsEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject object) {
        // optJSONObject gives null when the key is missing or its value is not an object, and that
        // null is passed straight to MultiLanguageString.
        title = new MultiLanguageString(object.optJSONObject("title"));
        // A missing url becomes "" through optString's default.
        url = object.optString("url");
        target = new MultiLanguageString(object.optJSONObject("target"));
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    /**
     * Keys are added one by one inside a single try, so an exception from any put or toJsonObject
     * call skips the rest, and the object comes back with only the keys written before it.
     */
    public JSONObject toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("title",title.toJsonObject());
            object.put("url",url);
            object.put("target",target.toJsonObject());
        }catch (Exception e){
        }
        return object;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public MultiLanguageString getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public MultiLanguageString getTarget() {
        return target;
    }

}
