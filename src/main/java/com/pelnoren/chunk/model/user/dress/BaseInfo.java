/*
 * Holds one decoration's descriptive fields, filled from a JSON object or from a Parcel.
 * toJsonString writes them back under the same keys the JSON constructor reads. writeToParcel,
 * readFromParcel and the Parcel constructor all use one field order: an int, five strings, then an
 * int. They must stay in step, because DressDetailsInfo writes and reads its own fields right
 * after these.
 */
package com.pelnoren.chunk.model.user.dress;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class BaseInfo implements Parcelable {
    private int decorationId;
    private String name;
    private String intro;
    private String image;
    private String sliceImage;
    private String type;
    /**
     * Kept as the raw int from JSON, so the value survives a JSON or Parcel round trip unchanged;
     * hasEffect() turns it into a boolean.
     */
    private int hasEffect;

    /**
     * A null object leaves every field at its default (0 for ints, null for strings). A missing
     * key gives 0 or an empty string, since optInt and optString never return null.
     */
    public BaseInfo(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        decorationId = jsonObject.optInt("decorationId");
        name = jsonObject.optString("name");
        intro = jsonObject.optString("intro");
        image = jsonObject.optString("image");
        sliceImage = jsonObject.optString("sliceImage");
        type = jsonObject.optString("type");
        hasEffect = jsonObject.optInt("hasEffect");
    }

    public int getDecorationId() {
        return decorationId;
    }

    public void setDecorationId(int decorationId) {
        this.decorationId = decorationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSliceImage() {
        return sliceImage;
    }

    public void setSliceImage(String sliceImage) {
        this.sliceImage = sliceImage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean hasEffect() {
        // Only exactly 1 counts as having an effect, so 0, 2 or -1 all read as false.
        return hasEffect == 1;
    }

    /**
     * Returns null if any put throws, not a partial string. A null string field is dropped from
     * the output, because JSONObject.put with a null value removes the key.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("decorationId", decorationId);
            jsonObject.put("name", name);
            jsonObject.put("intro", intro);
            jsonObject.put("image", image);
            jsonObject.put("sliceImage", sliceImage);
            jsonObject.put("type", type);
            jsonObject.put("hasEffect", hasEffect);
            return jsonObject.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match readFromParcel and the Parcel constructor exactly; a change in
        // one place shifts every later read.
        dest.writeInt(this.decorationId);
        dest.writeString(this.name);
        dest.writeString(this.intro);
        dest.writeString(this.image);
        dest.writeString(this.sliceImage);
        dest.writeString(this.type);
        dest.writeInt(this.hasEffect);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor. On a
     * DressDetailsInfo it restores only these base fields.
     */
    public void readFromParcel(Parcel source) {
        this.decorationId = source.readInt();
        this.name = source.readString();
        this.intro = source.readString();
        this.image = source.readString();
        this.sliceImage = source.readString();
        this.type = source.readString();
        this.hasEffect = source.readInt();
    }

    /**
     * Protected so that DressDetailsInfo can read these base fields first and then its own from
     * the same Parcel.
     */
    protected BaseInfo(Parcel in) {
        this.decorationId = in.readInt();
        this.name = in.readString();
        this.intro = in.readString();
        this.image = in.readString();
        this.sliceImage = in.readString();
        this.type = in.readString();
        this.hasEffect = in.readInt();
    }

    public static final Creator<BaseInfo> CREATOR = new Creator<BaseInfo>() {
        @Override
        public BaseInfo createFromParcel(Parcel source) {
            return new BaseInfo(source);
        }

        @Override
        public BaseInfo[] newArray(int size) {
            return new BaseInfo[size];
        }
    };
}
