/*
 * Describes one decoration item (id, acquired flag, name, intro, two image strings and type) built
 * from JSON, written back to JSON and passed through parcels. initSelf fills the fields and
 * toJsonObject writes the same keys back, so an object survives a round trip. The parcel
 * constructor and writeToParcel share one field order. assertSelfNonNull always returns true, so
 * any instance passes that check.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class DecorationEntity implements IEntity, Parcelable {

    private String name;
    private String intro;
    private String image;
    private String sliceImage;
    private String type;
    private int decorationId;
    private int acquired;


    /**
     * initSelf(null) changes nothing, so every string stays null and every int stays 0.
     */
    public DecorationEntity() {
        initSelf(null);
    }

    public DecorationEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Field order here must match writeToParcel exactly: id, the five strings, then acquired.
     */
    protected DecorationEntity(Parcel in) {
        this.decorationId = in.readInt();
        this.name = in.readString();
        this.intro = in.readString();
        this.image = in.readString();
        this.sliceImage = in.readString();
        this.type = in.readString();
        this.acquired = in.readInt();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // With null input the fields keep their current values. optString turns a missing key into
        // an empty string rather than null.
        if (jsonObject != null) {
            decorationId = jsonObject.optInt("decorationId");
            acquired = jsonObject.optInt("acquired");
            name = jsonObject.optString("name");
            intro = jsonObject.optString("intro");
            image = jsonObject.optString("image");
            sliceImage = jsonObject.optString("sliceImage");
            type = jsonObject.optString("type");
        }
    }

    /**
     * Null strings are written as empty strings, so even a default-built entity produces every
     * key. An exception from put is swallowed and whatever was built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("decorationId", decorationId);
            json.put("acquired", acquired);
            json.put("name", name == null ? "" : name);
            json.put("intro", intro == null ? "" : intro);
            json.put("image", image == null ? "" : image);
            json.put("sliceImage", sliceImage == null ? "" : sliceImage);
            json.put("type", type == null ? "" : type);
        } catch (Exception ignore) {
        }
        return json;
    }

    public int getDecorationId() {
        return decorationId;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getImage() {
        return image;
    }

    public String getSliceImage() {
        return sliceImage;
    }

    public String getType() {
        return type;
    }

    public int getAcquired() {
        return acquired;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.decorationId);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeString(this.image);
        dest.writeString(this.sliceImage);
        dest.writeString(this.type);
        dest.writeInt(this.acquired);
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }
}
