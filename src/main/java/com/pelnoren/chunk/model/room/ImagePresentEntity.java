/*
 * Extends the basic present data with a multi-language memo, a price, a discount, a gift type and
 * two effect URLs. These are read from JSON after the superclass's fields and appended to the
 * Parcel after them.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImagePresentEntity extends SketchyPresentEntity implements IEntity, Parcelable {

    private MultiLanguageString memo;
    private int price;
    private int discount;
    private String giftType;
    private String effectUrl;
    private String effectPreviewUrl;

    public ImagePresentEntity(JSONObject jsonData) {
        super(jsonData);
    }

    @Override
    public void initSelf(JSONObject jsonData) {
        super.initSelf(jsonData);
        if (jsonData != null){
            // The memo comes from the "memoNames" key and is built even when that key is missing,
            // so after non-null input it is never null.
            memo = new MultiLanguageString(jsonData.optJSONObject("memoNames"));
            giftType = jsonData.optString("giftType","");
            discount = jsonData.optInt("discount",0);
            price = jsonData.optInt("price",0);
            effectUrl = jsonData.optString("effectUrl","");
            effectPreviewUrl = jsonData.optString("effectPreviewUrl","");
        }else{
            // On null input only giftType is reset. memo is not assigned, so on a new object it
            // stays null and assertSelfNonNull returns false.
            giftType = "";
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return super.assertSelfNonNull() && getMemo() != null;
    }

    public int getDiscount() {
        return discount;
    }

    public MultiLanguageString getMemo() {
        return memo;
    }

    public int getPrice() {
        return price;
    }
    public String getEffectUrl() {
        return effectUrl;
    }

    public String getEffectPreviewUrl() {
        return effectPreviewUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the superclass part the order is discount, memo, price, giftType, effectUrl,
        // effectPreviewUrl. This differs from the field declaration order, and the Parcel
        // constructor must follow it.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.discount);
        dest.writeParcelable(this.memo, flags);
        dest.writeInt(this.price);
        dest.writeString(this.giftType);
        dest.writeString(this.effectUrl);
        dest.writeString(this.effectPreviewUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImagePresentEntity> CREATOR = new Creator<ImagePresentEntity>() {
        @Override
        public ImagePresentEntity createFromParcel(Parcel source) {
            return new ImagePresentEntity(source);
        }

        @Override
        public ImagePresentEntity[] newArray(int size) {
            return new ImagePresentEntity[size];
        }
    };

    protected ImagePresentEntity(Parcel in) {
        super(in);
        this.discount = in.readInt();
        this.memo = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.price = in.readInt();
        this.giftType = in.readString();
        this.effectUrl = in.readString();
        this.effectPreviewUrl = in.readString();
    }

    /**
     * Fixed values for this type: a count of 0 and never a backpack item.
     */
    public int getBackpackNum() {
        return 0;
    }

    public boolean isBackpackItem() {
        return false;
    }
}
