/*
 * Describes a dress pack parsed from JSON: identifiers, a timeout, several image fields, a VIP
 * discount string and a list of purchasable items. The JSON constructor builds one
 * DressCommodityInfo for each element of the items array. The pack travels between components as a
 * Parcelable that nests those items as a typed list. writeToParcel, readFromParcel and the parcel
 * constructor all use the same field order, so a new field must be added to all three at the same
 * position.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DressInfo implements Parcelable {
    private String packId;
    private String classifyId;
    private long timeout;
    private String icon;
    private String iconRoom;
    private String iconFit;
    private String iconBackground;
    private String itemBackground;
    private String vipDiscount;
    private ArrayList<DressCommodityInfo> dressCommodityInfo;

    public DressInfo(JSONObject jsonObject) {
        // With a null object every field keeps its default, including the item list, which then
        // stays null rather than empty, so callers of getDressCommodityInfo must handle both.
        if (null != jsonObject) {
            this.packId = jsonObject.optString("packId");
            this.classifyId = jsonObject.optString("classifyId");
            // optLong gives 0 when timeout is absent or not numeric.
            this.timeout = jsonObject.optLong("timeout");
            this.icon = jsonObject.optString("icon");
            this.iconRoom = jsonObject.optString("iconRoom");
            this.iconFit = jsonObject.optString("iconFit");
            this.iconBackground = jsonObject.optString("iconBackground");
            this.itemBackground = jsonObject.optString("itemBackground");
            this.vipDiscount = jsonObject.optString("vipDiscount");

            JSONArray jsonArrawItems = jsonObject.optJSONArray("items");
            // The list is created before the items array is checked, so an object without an items
            // array gives an empty list.
            dressCommodityInfo = new ArrayList();
            if (jsonArrawItems != null) {
                JSONObject itemJsonObject;
                for (int i = 0; i < jsonArrawItems.length(); i++) {
                    // A non-object element yields null here, and DressCommodityInfo accepts null,
                    // so an item with all default fields is added instead of being skipped; for
                    // example items [{...}, 5] gives two entries, the second with itemId 0.
                    itemJsonObject = jsonArrawItems.optJSONObject(i);
                    dressCommodityInfo.add(new DressCommodityInfo(itemJsonObject));
                }
            }
        }
    }

    public long getTimeout() {
        return timeout;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconRoom() {
        return iconRoom;
    }

    public String getIconFit() {
        return iconFit;
    }

    public String getIconBackground() {
        return iconBackground;
    }

    public String getVipDiscount() {
        return vipDiscount;
    }

    /**
     * Returns the internal list itself, so changes made by the caller show up in this object and
     * in what it later writes to a parcel.
     */
    public ArrayList<DressCommodityInfo> getDressCommodityInfo() {
        return dressCommodityInfo;
    }

    public String getPackId() {
        return packId;
    }

    public String getClassifyId() {
        return classifyId;
    }

    public String getItemBackground() {
        return itemBackground;
    }

    public static final Creator<DressInfo> CREATOR = new Creator<DressInfo>() {
        @Override
        public DressInfo createFromParcel(Parcel source) {
            return new DressInfo(source);
        }

        @Override
        public DressInfo[] newArray(int size) {
            return new DressInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packId);
        dest.writeString(this.classifyId);
        dest.writeLong(this.timeout);
        dest.writeString(this.icon);
        dest.writeString(this.iconRoom);
        dest.writeString(this.iconFit);
        dest.writeString(this.iconBackground);
        dest.writeString(this.itemBackground);
        dest.writeString(this.vipDiscount);
        // writeTypedList writes each element through DressCommodityInfo.writeToParcel, and
        // createTypedArrayList on the read side rebuilds them with DressCommodityInfo.CREATOR; a
        // null list is written as a marker and read back as null.
        dest.writeTypedList(this.dressCommodityInfo);
    }

    /**
     * Overwrites every field of an existing instance, reading in the same order as the parcel
     * constructor below.
     */
    public void readFromParcel(Parcel source) {
        this.packId = source.readString();
        this.classifyId = source.readString();
        this.timeout = source.readLong();
        this.icon = source.readString();
        this.iconRoom = source.readString();
        this.iconFit = source.readString();
        this.iconBackground = source.readString();
        this.itemBackground = source.readString();
        this.vipDiscount = source.readString();
        this.dressCommodityInfo = source.createTypedArrayList(DressCommodityInfo.CREATOR);
    }

    protected DressInfo(Parcel in) {
        this.packId = in.readString();
        this.classifyId = in.readString();
        this.timeout = in.readLong();
        this.icon = in.readString();
        this.iconRoom = in.readString();
        this.iconFit = in.readString();
        this.iconBackground = in.readString();
        this.itemBackground = in.readString();
        this.vipDiscount = in.readString();
        this.dressCommodityInfo = in.createTypedArrayList(DressCommodityInfo.CREATOR);
    }
}
