/*
 * A Parcelable record of one lesson purchase. It extends WebPayExtendEntity and adds the product
 * id and code, quantity, lesson and lesson-set ids, price, display name, USD price, currency
 * symbol, accepted pay vendor names and a card-support flag. The Parcel constructor and
 * writeToParcel must handle the fields in the same order, after the superclass data, or every
 * later field will be read wrong.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonPayEntity extends WebPayExtendEntity {

    private String productId;
    private String productCode;
    private int quantity;
    private int lessonId;
    private int lessonSetId;
    private long price = 0l;
    private String name;
    private long usdPrice;
    /**
     * Kept as a raw int. isCreditCardSupport treats only the value 1 as true.
     */
    private int creditCardSupport;
    private String currencySymbol;
    /**
     * May be null. Parcel's string-array write and create calls carry a null array through as
     * null.
     */
    private String[] payVendors;

    public LessonPayEntity() {
    }

    /**
     * Reads in the exact order writeToParcel writes: superclass first, then name second rather
     * than in declaration order. Any field added must go in the same place on both sides.
     */
    protected LessonPayEntity(Parcel in) {
        super(in);
        productId = in.readString();
        name = in.readString();
        productCode = in.readString();
        quantity = in.readInt();
        lessonId = in.readInt();
        lessonSetId = in.readInt();
        price = in.readLong();
        currencySymbol = in.readString();
        payVendors = in.createStringArray();
        usdPrice = in.readLong();
        creditCardSupport = in.readInt();
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel. It delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<LessonPayEntity> CREATOR = new Parcelable.Creator<LessonPayEntity>() {
        @Override
        public LessonPayEntity createFromParcel(Parcel in) {
            return new LessonPayEntity(in);
        }

        @Override
        public LessonPayEntity[] newArray(int size) {
            return new LessonPayEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must come first, because the Parcel constructor calls super(in)
        // before reading its own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(productId);
        dest.writeString(name);
        dest.writeString(productCode);
        dest.writeInt(quantity);
        dest.writeInt(lessonId);
        dest.writeInt(lessonSetId);
        dest.writeLong(price);
        dest.writeString(currencySymbol);
        dest.writeStringArray(payVendors);
        dest.writeLong(usdPrice);
        dest.writeInt(creditCardSupport);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String[] getPayVendors() {
        return payVendors;
    }

    public void setPayVendors(String[] payVendors) {
        this.payVendors = payVendors;
    }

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getLessonSetId() {
        return lessonSetId;
    }

    public void setLessonSetId(int lessonSetId) {
        this.lessonSetId = lessonSetId;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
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
     * Only 1 counts as supported. Values such as 0, 2 or -1 all return false.
     */
    public boolean isCreditCardSupport() {
        return creditCardSupport == 1;
    }

    public void setCreditCardSupport(int creditCardSupport) {
        this.creditCardSupport = creditCardSupport;
    }
}
