/*
 * Holds one product entry from the shop response and makes it Parcelable, so it can be passed
 * between Android components. The JSON constructor and the Parcel constructor fill the same six
 * fields. writeToParcel must keep the exact field order that the Parcel constructor reads.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShopKDInfo implements Parcelable {

    private String quantity;
    private long price;
    private String productCode;
    private String name;
    private String productId;
    private long originalPrice;

    /**
     * optString gives "" and optLong gives 0 for missing keys. A null object leaves the strings
     * null and both prices 0.
     */
    public ShopKDInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            quantity = jsonObject.optString("quantity");
            price = jsonObject.optLong("price");
            productCode = jsonObject.optString("productCode");
            name = jsonObject.optString("name");
            productId = jsonObject.optString("productId");
            originalPrice = jsonObject.optLong("originalPrice");
        }
    }

    /**
     * Reads strings and longs in the same sequence that writeToParcel writes them. Adding a field
     * means inserting it at the same position in both methods, or every later value shifts.
     */
    private ShopKDInfo(Parcel in) {
        quantity = in.readString();
        price = in.readLong();
        productCode = in.readString();
        name = in.readString();
        productId = in.readString();
        originalPrice = in.readLong();
    }

    public static final Creator<ShopKDInfo> CREATOR = new Creator<ShopKDInfo>() {
        @Override
        public ShopKDInfo createFromParcel(Parcel in) {
            return new ShopKDInfo(in);
        }

        @Override
        public ShopKDInfo[] newArray(int size) {
            return new ShopKDInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quantity);
        dest.writeLong(price);
        dest.writeString(productCode);
        dest.writeString(name);
        dest.writeString(productId);
        dest.writeLong(originalPrice);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public long getPrice() {
        return price;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The stored long is widened to double. For example, 1200 comes back as 1200.0.
     */
    public double getOriginalPrice() {
        return originalPrice;
    }
}
