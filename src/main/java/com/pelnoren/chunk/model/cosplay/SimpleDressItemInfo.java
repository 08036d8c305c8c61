/*
 * Base dress item model filled from JSON, from constructor arguments or from a Parcel. initSelf
 * ignores a null object and otherwise reads every field, with missing keys becoming 0 or an empty
 * string. isNewAcquired and number are protected so subclasses can overwrite them from other JSON
 * sections. writeToParcel, readFromParcel and the Parcel constructor share one field order that
 * all three must keep.
 */
package com.pelnoren.chunk.model.cosplay;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class SimpleDressItemInfo implements IEntity, Parcelable {

    private int itemId;
    private String name;
    private int categoryId;
    private String level;
    private int fashion;
    private String thumbnailUrl;
    private int refItemId;
    private String refName;
    /**
     * Kept as an int rather than a boolean: 1 means new here, and DressItemInfo reads any positive
     * value as new.
     */
    protected int isNewAcquired;
    protected int number;

    public SimpleDressItemInfo(int itemId, String name, int categoryId, String level, int fashion, String thumbnailUrl, int refItemId, String refName, int isNewAcquired, int number) {
        this.itemId = itemId;
        this.name = name;
        this.categoryId = categoryId;
        this.level = level;
        this.fashion = fashion;
        this.thumbnailUrl = thumbnailUrl;
        this.refItemId = refItemId;
        this.refName = refName;
        this.isNewAcquired = isNewAcquired;
        this.number = number;
    }
    /**
     * Calls the overridable initSelf, so in a subclass the override runs on this same object
     * before the subclass constructor body.
     */
    public SimpleDressItemInfo(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // With null, the fields keep their default or earlier values.
        if (jsonObject == null) return;
        itemId = jsonObject.optInt("itemId");
        name = jsonObject.optString("name");
        categoryId = jsonObject.optInt("categoryId");
        level = jsonObject.optString("level");
        fashion = jsonObject.optInt("fashion");
        thumbnailUrl = jsonObject.optString("thumbnailUrl");
        refItemId = jsonObject.optInt("refItemId");
        refName = jsonObject.optString("refName");
        isNewAcquired = jsonObject.optInt("isNewAcquired");
        number = jsonObject.optInt("number");
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only with a positive id; an absent itemId parses as 0.
        return itemId > 0;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public int getFashion() {
        return fashion;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getRefItemId() {
        return refItemId;
    }

    public boolean isFragment() {
        // For example refItemId 12 counts as a fragment, while 0 or any negative value does not.
        return refItemId > 0;
    }

    public String getRefName() {
        return refName;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SimpleDressItemInfo setRefName(String refName) {
        this.refName = refName;
        return this;
    }

    public boolean isNewAcquired() {
        // Only exactly 1 is true here; DressItemInfo overrides this to accept any positive value.
        return isNewAcquired == 1;
    }

    public void setIsNewAcquired(boolean isNewAcquired) {
        this.isNewAcquired = isNewAcquired ? 1 : 0;
    }

    public void setIsNewAcquired(int isNewAcquired) {
        // Stores the raw value unchecked, so values other than 0 and 1 can occur.
        this.isNewAcquired = isNewAcquired;
    }

    public int getNumber() {
        return number;
    }

    public int getCategoryId() {
        return categoryId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is itemId, categoryId, name, level, fashion, thumbnailUrl, refItemId, refName,
        // isNewAcquired, number; categoryId comes second here although it is declared third, and
        // both readers must follow this order.
        dest.writeInt(this.itemId);
        dest.writeInt(this.categoryId);
        dest.writeString(this.name);
        dest.writeString(this.level);
        dest.writeInt(this.fashion);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.refItemId);
        dest.writeString(this.refName);
        dest.writeInt(this.isNewAcquired);
        dest.writeInt(this.number);
    }

    /**
     * Refills an existing object from a Parcel in the same order writeToParcel used, doing the
     * same reads as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        this.itemId = source.readInt();
        this.categoryId = source.readInt();
        this.name = source.readString();
        this.level = source.readString();
        this.fashion = source.readInt();
        this.thumbnailUrl = source.readString();
        this.refItemId = source.readInt();
        this.refName = source.readString();
        this.isNewAcquired = source.readInt();
        this.number = source.readInt();
    }

    protected SimpleDressItemInfo(Parcel in) {
        this.itemId = in.readInt();
        this.categoryId = in.readInt();
        this.name = in.readString();
        this.level = in.readString();
        this.fashion = in.readInt();
        this.thumbnailUrl = in.readString();
        this.refItemId = in.readInt();
        this.refName = in.readString();
        this.isNewAcquired = in.readInt();
        this.number = in.readInt();
    }

    /**
     * CREATOR always returns a SimpleDressItemInfo instance.
     */
    public static final Creator<SimpleDressItemInfo> CREATOR = new Creator<SimpleDressItemInfo>() {
        @Override
        public SimpleDressItemInfo createFromParcel(Parcel source) {
            return new SimpleDressItemInfo(source);
        }

        @Override
        public SimpleDressItemInfo[] newArray(int size) {
            return new SimpleDressItemInfo[size];
        }
    };

}
