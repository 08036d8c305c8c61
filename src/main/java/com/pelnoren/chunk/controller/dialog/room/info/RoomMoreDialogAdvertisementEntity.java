/*
 * Holds one advertisement entry with a banner id, link, icon URL, name, weight and an optional
 * local resource id, and passes it between Android components as a Parcelable. An entry is built
 * from a JSON object, from a name plus a resource id, or by unparcelling. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them: bannerId, defaultResId, iconUrl,
 * link, name, weight.
 */
package com.pelnoren.chunk.controller.dialog.room.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RoomMoreDialogAdvertisementEntity implements Parcelable {

    private int bannerId;

    private String link;

    private String iconUrl;

    private String name;

    /**
     * Zero means no local resource was given, and isDefaultResId reports that case as true.
     */
    private int defaultResId = 0;

    private int weight;

    public RoomMoreDialogAdvertisementEntity() {
    }

    /**
     * Must read in the same order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    protected RoomMoreDialogAdvertisementEntity(Parcel in) {
        bannerId = in.readInt();
        defaultResId = in.readInt();
        iconUrl = in.readString();
        link = in.readString();
        name = in.readString();
        weight = in.readInt();
    }

    /**
     * A null object leaves every field at its default. Otherwise optInt gives 0 and optString
     * gives an empty string for absent keys. The icon URL comes from the "icon" key, and
     * defaultResId stays 0.
     */
    public RoomMoreDialogAdvertisementEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            bannerId = jsonObject.optInt("bannerId");
            link = jsonObject.optString("link");
            iconUrl = jsonObject.optString("icon");
            name = jsonObject.optString("name");
            weight = jsonObject.optInt("weight");
        }
    }

    /**
     * A nonzero resId here makes isDefaultResId return false.
     */
    public RoomMoreDialogAdvertisementEntity(String name, int resId) {
        this.name = name;
        this.defaultResId = resId;
    }

    public static final Creator<RoomMoreDialogAdvertisementEntity> CREATOR = new Creator<RoomMoreDialogAdvertisementEntity>() {
        @Override
        public RoomMoreDialogAdvertisementEntity createFromParcel(Parcel in) {
            return new RoomMoreDialogAdvertisementEntity(in);
        }

        @Override
        public RoomMoreDialogAdvertisementEntity[] newArray(int size) {
            return new RoomMoreDialogAdvertisementEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeInt(defaultResId);
        dest.writeString(iconUrl);
        dest.writeString(link);
        dest.writeString(name);
        dest.writeInt(weight);
    }

    public int getBannerId() {
        return bannerId;
    }

    public int getDefaultResId() {
        return defaultResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    /**
     * True when defaultResId is 0, as for any JSON-built entry; false, for example, after the
     * (name, 5) constructor.
     */
    public boolean isDefaultResId() {
        return defaultResId == 0;
    }

    public int getWeight() {
        return weight;
    }
}
