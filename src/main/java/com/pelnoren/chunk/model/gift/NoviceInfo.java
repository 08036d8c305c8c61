/*
 * A novice pack offer: pack id, timeouts, icons, background, name and an effectiveness flag, plus
 * the product sold in it. Top-level keys fill the pack fields. The nested "product" object feeds
 * both the WebPayExtendEntity part, through super.initSelf, and this class's product fields. The
 * Parcel constructor and writeToParcel keep the superclass data first, then this class's fields in
 * one fixed order.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;

import com.pelnoren.chunk.model.user.shop.WebPayExtendEntity;

import org.json.JSONObject;

public class NoviceInfo extends WebPayExtendEntity {
    private int packId;
    private long timeout;
    private long noticeTimeout;
    private String icon;
    private String iconRoom;
    private String background;
    private int effectivenessProduct;
    private String productId;
    private String productCode;
    private long price;
    private long usdPrice;
    private String name;
    private int creditCardSupport;

    public NoviceInfo(JSONObject jsonObject) {
        // initSelf is overridden below, so this call runs the override rather than the superclass
        // version.
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // With null JSON nothing is assigned: strings stay null and numbers stay 0.
        if (jsonObject != null) {
            this.packId = jsonObject.optInt("packId");
            this.timeout = jsonObject.optLong("timeout");
            this.noticeTimeout = jsonObject.optLong("noticeTimeout");
            this.icon = jsonObject.optString("icon");
            this.iconRoom = jsonObject.optString("iconRoom");
            this.name = jsonObject.optString("name");
            this.background = jsonObject.optString("background");
            this.effectivenessProduct = jsonObject.optInt("effectivenessProduct");
            // Product data sits one level down. Without a "product" object, productId,
            // productCode, both prices, creditCardSupport and the superclass fields are never set
            // from JSON.
            JSONObject productObject = jsonObject.optJSONObject("product");
            if (productObject != null) {
                // The superclass payment fields are read from the product object, not from the
                // top-level object.
                super.initSelf(productObject);
                this.productId = productObject.optString("productId");
                this.productCode = productObject.optString("productCode");
                this.price = productObject.optLong("price");
                this.usdPrice = productObject.optLong("usdPrice");
                // An explicit default of 0, which isCreditCardSupport reads as no card payment.
                creditCardSupport = productObject.optInt("creditCardSupport", 0);
            }
        }
    }

    protected NoviceInfo(Parcel in) {
        // Superclass fields come first in the parcel, matching the super.writeToParcel call in
        // writeToParcel.
        super(in);
        // Follows writeToParcel's order exactly; name comes after usdPrice on both sides, not
        // where initSelf reads it.
        packId = in.readInt();
        timeout = in.readLong();
        noticeTimeout = in.readLong();
        icon = in.readString();
        iconRoom = in.readString();
        background = in.readString();
        effectivenessProduct = in.readInt();
        productId = in.readString();
        productCode = in.readString();
        price = in.readLong();
        usdPrice = in.readLong();
        name = in.readString();
        creditCardSupport = in.readInt();
    }

    public int getPackId() {
        return packId;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getNoticeTimeout() {
        return noticeTimeout;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconRoom() {
        return iconRoom;
    }

    public String getBackground() {
        return background;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public long getPrice() {
        return price;
    }

    public long getUsdPrice() {
        return usdPrice;
    }

    public String getName() {
        return name;
    }

    public boolean isEffectivenessProduct() {
        // Only 1 counts as effective; a missing key gives 0 and therefore false.
        return effectivenessProduct == 1;
    }

    public NoviceInfo setEffectivenessProduct(int effectivenessProduct) {
        // Returns this so calls can be chained. The value is not checked, and
        // isEffectivenessProduct treats anything but 1 as false.
        this.effectivenessProduct = effectivenessProduct;
        return this;
    }

    public boolean isCreditCardSupport() {
        // Only 1 enables card payment; getCreditCardSupport exposes the raw int.
        return creditCardSupport == 1;
    }

    public int getCreditCardSupport(){
        return creditCardSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(packId);
        dest.writeLong(timeout);
        dest.writeLong(noticeTimeout);
        dest.writeString(icon);
        dest.writeString(iconRoom);
        dest.writeString(background);
        dest.writeInt(effectivenessProduct);
        dest.writeString(productId);
        dest.writeString(productCode);
        dest.writeLong(price);
        dest.writeLong(usdPrice);
        dest.writeString(name);
        dest.writeInt(creditCardSupport);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NoviceInfo> CREATOR = new Creator<NoviceInfo>() {
        @Override
        public NoviceInfo createFromParcel(Parcel in) {
            return new NoviceInfo(in);
        }

        @Override
        public NoviceInfo[] newArray(int size) {
            return new NoviceInfo[size];
        }
    };
}
