/*
 * Holds one voice-room list item: a shape number, an image held as a MultiLanguageString, and a
 * link. It is built either from a JSON object or from a Parcel. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them (int, parcelable, string), so the two must
 * change together.
 */
package com.pelnoren.chunk.controller.fragment.homepage.voicechat.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import org.json.JSONObject;

public class VoiceRoomItemEntity implements IEntity, Parcelable {

    /**
     *         "shape": 1,
     *         "image":{
     *             "key1": "value1",
     *             "key2": "value2"
     *         }
     *         "link": "http://www.baidu.com",
     */
    private int shape;
    private MultiLanguageString image;
    private String link;

    /**
     * Delegates to initSelf, so a null JSON object leaves shape at 0 and image and link null.
     */
    public VoiceRoomItemEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    protected VoiceRoomItemEntity(Parcel in) {
        shape = in.readInt();
        // MultiLanguageString's own class loader is needed so the nested parcelable can be
        // re-created.
        image = in.readParcelable(MultiLanguageString.class.getClassLoader());
        link = in.readString();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null) {
            shape = jsonObject.optInt("shape");
            // A MultiLanguageString is created even when "image" is absent and optJSONObject
            // yields null, so image is non-null whenever jsonObject is. optString gives an empty
            // string rather than null for a missing "link".
            image = new MultiLanguageString(jsonObject.optJSONObject("image"));
            link = jsonObject.optString("link");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Returns false for an object built from null JSON, or for a Parcel that carried null
        // image or link; any non-null JSON passes.
        return this.image != null && this.link != null;
    }

    public static final Creator<VoiceRoomItemEntity> CREATOR = new Creator<VoiceRoomItemEntity>() {
        @Override
        public VoiceRoomItemEntity createFromParcel(Parcel in) {
            return new VoiceRoomItemEntity(in);
        }

        @Override
        public VoiceRoomItemEntity[] newArray(int size) {
            return new VoiceRoomItemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(shape);
        dest.writeParcelable(image, flags);
        dest.writeString(link);
    }

    public int getShape() {
        return shape;
    }

    public MultiLanguageString getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

}
