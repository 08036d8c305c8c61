/*
 * Carries one package purchase's product identifiers, room, prices and credit-card flag, and
 * passes them between Android components as a Parcelable layered on the WebPayExtendEntity fields.
 * Instances are filled through setters after the no-argument constructor, or rebuilt from a Parcel
 * by CREATOR. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, parent fields first.
 */
package com.pelnoren.chunk.model.gift;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.user.shop.WebPayExtendEntity;

public class PackagePayInfo extends WebPayExtendEntity {

    private String productId;
    private String productCode;
    private String packageType;
    private String name;
    private int packId;

    private String roomId;
    /**
     * Starts at zero. The no-argument constructor sets zero again, and the Parcel constructor
     * overwrites it with the stored value.
     */
    private long price = 0;
    private int packIdIndex;
    private int packSource;
    private long usdPrice;

    /**
     * Kept as the raw integer so it round-trips through the Parcel unchanged; isCreditCardSupport
     * turns it into a flag.
     */
    private int creditCardSupport;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getPackageType() {
        return packageType;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters here, which return nothing.
     */
    public PackagePayInfo setPackageType(String packageType) {
        this.packageType = packageType;
        return this;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public int getPackIdIndex() {
        return packIdIndex;
    }

    public void setPackIdIndex(int packIdIndex) {
        this.packIdIndex = packIdIndex;
    }

    public int getPackSource() {
        return packSource;
    }

    public void setPackSource(int packSource) {
        this.packSource = packSource;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUsdPrice() {
        return usdPrice;
    }

    public void setUsdPrice(long usdPrice) {
        this.usdPrice = usdPrice;
    }

    /**
     * 1 信用卡可支付
     * 0 信用卡不可支付
     */
    public boolean isCreditCardSupport() {
        // Only exactly 1 counts as supported; any other stored value, such as 2 or -1, reads as
        // false.
        return creditCardSupport == 1;
    }

    public int getCreditCardSupport() {
        return creditCardSupport;
    }

    public void setCreditCardSupport(int creditCardSupport) {
        this.creditCardSupport = creditCardSupport;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first because the Parcel constructor calls super(in) before reading
        // these. Adding, removing or reordering a write here without the same change in the
        // constructor shifts every later read onto another field's slot.
        super.writeToParcel(dest, flags);
        dest.writeString(this.productId);
        dest.writeString(this.productCode);
        dest.writeString(this.packageType);
        dest.writeString(this.name);
        dest.writeInt(this.packId);
        dest.writeString(this.roomId);
        dest.writeLong(this.price);
        dest.writeInt(this.packIdIndex);
        dest.writeInt(this.packSource);
        dest.writeLong(this.usdPrice);
        dest.writeInt(this.creditCardSupport);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public PackagePayInfo() {
        price = 0;
    }

    protected PackagePayInfo(Parcel in) {
        super(in);
        this.productId = in.readString();
        this.productCode = in.readString();
        this.packageType = in.readString();
        this.name = in.readString();
        this.packId = in.readInt();
        this.roomId = in.readString();
        this.price = in.readLong();
        this.packIdIndex = in.readInt();
        this.packSource = in.readInt();
        this.usdPrice = in.readLong();
        this.creditCardSupport = in.readInt();
    }

    /**
     * Required by Parcelable: the framework uses it to rebuild single instances and typed arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<PackagePayInfo> CREATOR = new Parcelable.Creator<PackagePayInfo>() {

        @Override
        public PackagePayInfo createFromParcel(Parcel source) {
            return new PackagePayInfo(source);
        }

        @Override
        public PackagePayInfo[] newArray(int size) {
            return new PackagePayInfo[size];
        }
    };

}
