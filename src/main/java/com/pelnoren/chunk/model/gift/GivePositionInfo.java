/*
 * One purchasable position inside a gift pack: product identifiers, a price, a USD price, a name
 * and icon, a bought flag and a credit card flag. It extends WebPayExtendEntity, so the JSON
 * constructor first lets the inherited initSelf read the same object and then reads its own keys.
 * The Parcel constructor and writeToParcel likewise handle the superclass part first, then this
 * class's fields in one fixed order.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;

import com.pelnoren.chunk.model.user.shop.WebPayExtendEntity;

import org.json.JSONObject;

public class GivePositionInfo extends WebPayExtendEntity {
    private int positionId;
    private String icon;
    private String productId;
    private String productCode;
    private long price;
    private long usdPrice;
    private boolean isBuy;
    private String name;
    private int creditCardSupport;

    public GivePositionInfo(JSONObject jsonObject) {
        // Runs the inherited initSelf on the same JSON before this class's fields are filled, so
        // both layers read one object.
        initSelf(jsonObject);
        if (jsonObject != null) {
            this.positionId = jsonObject.optInt("positionId");
            this.icon = jsonObject.optString("icon");
            this.productId = jsonObject.optString("productId");
            this.productCode = jsonObject.optString("productCode");
            this.price = jsonObject.optLong("price");
            this.usdPrice = jsonObject.optLong("usdPrice");
            // The bought state arrives as an int. Only 1 counts as bought, so 0, 2 or a missing
            // key all give false.
            this.isBuy = jsonObject.optInt("isBuy") == 1;
            this.name = jsonObject.optString("name");
            // A missing key falls back to 0, which isCreditCardSupport reports as false.
            this.creditCardSupport = jsonObject.optInt("creditCardSupport", 0);
        }
    }

    protected GivePositionInfo(Parcel in) {
        // Superclass fields come first in the parcel, matching the super.writeToParcel call in
        // writeToParcel.
        super(in);
        positionId = in.readInt();
        icon = in.readString();
        productId = in.readString();
        productCode = in.readString();
        price = in.readLong();
        usdPrice = in.readLong();
        // The boolean travels as one byte, and any non-zero byte reads back as true.
        isBuy = in.readByte() != 0;
        name = in.readString();
        creditCardSupport = in.readInt();
    }

    public int getPositionId() {
        return positionId;
    }

    public String getIcon() {
        return icon;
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

    public boolean isBuy() {
        return isBuy;
    }

    /**
     * This is the only setter. A changed bought state is written to the parcel like the other
     * fields.
     */
    public void setBuy(boolean buy) {
        isBuy = buy;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the value 1 enables card payment; getCreditCardSupport exposes the raw int.
     */
    public boolean isCreditCardSupport() {
        return creditCardSupport == 1;
    }

    public int getCreditCardSupport(){
        return creditCardSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(positionId);
        dest.writeString(icon);
        dest.writeString(productId);
        dest.writeString(productCode);
        dest.writeLong(price);
        dest.writeLong(usdPrice);
        dest.writeByte((byte) (isBuy ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(creditCardSupport);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GivePositionInfo> CREATOR = new Creator<GivePositionInfo>() {
        @Override
        public GivePositionInfo createFromParcel(Parcel in) {
            return new GivePositionInfo(in);
        }

        @Override
        public GivePositionInfo[] newArray(int size) {
            return new GivePositionInfo[size];
        }
    };
}
