/*
 * Holds one gold-coin product read from a JSON object and lets it travel between Android
 * components as a Parcelable. initSelf copies the JSON keys into fields. It turns the optional
 * "discount" object into a flag plus an amount and an expiry, and turns the "effectiveness" array
 * into a list that is empty rather than null when the array is missing or empty. Several int
 * fields are read back as booleans that are true only for the value 1. writeToParcel,
 * readFromParcel and the Parcel constructor must handle the same fields in the same order, with
 * isShowProductType last.
 */
package com.pelnoren.chunk.controller.activity.gold.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCoinProductsEntity implements IEntity, Parcelable {
    private int productId;
    private MultiLanguageString name;
    private String productType;
    private int gold;
    private String image;
    private int hasEffect;//是否显示特效
    /**
     * Kept as the raw int; hasEffectiveness() reports true only when it is 1.
     */
    private int hasEffectiveness;//有效期
    /**
     * Non-null after initSelf; stays null after the no-arg constructor and can be set to null
     * through the setter.
     */
    private ArrayList<EffectivenessInfo> effectivenessList;
    private int original;
    private int isNew;
    /**
     * hasDiscount, discount and discountExpired are set together from the optional "discount"
     * object, and reset to false and 0 when it is absent.
     */
    private boolean hasDiscount;
    private int discount;
    private long discountExpired;

    /**
     * Not parsed from JSON, so initSelf leaves it unchanged; only the setter and parcel reading
     * assign it.
     */
    private int isShowProductType;
    public GoldCoinProductsEntity() {
    }

    /**
     * A null json leaves every field at its Java default, including a null name and a null list.
     */
    public GoldCoinProductsEntity(JSONObject json) {
        if (json != null) {
            initSelf(json);
        }
    }

    @Override
    public void initSelf(JSONObject json) {
        if (json != null) {
            productId = json.optInt("productId");
            productType = json.optString("productType");
            name = new MultiLanguageString(json.optJSONObject("name"));
            gold = json.optInt("gold");
            image = json.optString("image");
            hasEffect = json.optInt("hasEffect");
            hasEffectiveness = json.optInt("hasEffectiveness");
            JSONArray effectivenessArray = json.optJSONArray("effectiveness");
            // The length check sends an empty array to the else branch as well, so a missing array
            // and an empty one both end with an empty list.
            if (effectivenessArray != null && effectivenessArray.length() > 0) {
                int length = effectivenessArray.length();
                effectivenessList = new ArrayList<EffectivenessInfo>(length);
                for (int i = 0; i < length; i++) {
                    // Builds one EffectivenessInfo per array element, in array order.
                    EffectivenessInfo info = new EffectivenessInfo(effectivenessArray.optJSONObject(i));
                    effectivenessList.add(info);
                }
            } else {
                effectivenessList = new ArrayList<>(0);
            }
            original = json.optInt("original");
            isNew = json.optInt("isNew");
            // For {"discount":{"discount":80}} this gives hasDiscount true, discount 80 and
            // discountExpired 0, because optLong also defaults to 0.
            JSONObject discountObject = json.optJSONObject("discount");
            if (discountObject != null) {
                hasDiscount = true;
                discount = discountObject.optInt("discount");
                discountExpired = discountObject.optLong("expired");
            } else {
                hasDiscount = false;
                discount = 0;
                discountExpired = 0;
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Valid only when productId and gold are non-zero and productType is neither null nor
        // empty; name, image and the discount fields are not checked.
        return   this.productId!=0
                &&!TextUtils.isEmpty(productType)
                &&this.gold!=0;
    }


    public int getProductId() {
        return productId;
    }

    public MultiLanguageString getName() {
        return name;
    }

    public String getProductType() {
        return productType;
    }

    public int getGold() {
        return gold;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only 1 counts as true, so 0, 2 or -1 all give false; isNew() and hasEffectiveness() follow
     * the same rule.
     */
    public boolean hasEffect() {
        return hasEffect == 1;
    }

    public boolean hasEffectiveness() {
        return hasEffectiveness == 1;
    }

    /**
     * Replaces the list reference without copying it and returns this, so calls can be chained.
     */
    public GoldCoinProductsEntity setEffectivenessList(ArrayList<EffectivenessInfo> effectivenessList) {
        this.effectivenessList = effectivenessList;
        return this;
    }

    public ArrayList<EffectivenessInfo> getEffectivenessList() {
        return effectivenessList;
    }

    public int getOriginal() {
        return original;
    }

    public boolean isNew() {
        return isNew == 1;
    }

    public boolean hasDiscount() {
        return hasDiscount;
    }

    public int getDiscount() {
        return discount;
    }

    public long getDiscountExpired() {
        return discountExpired;
    }

    public void setIsShowProductType(int isShowProductType) {
        this.isShowProductType = isShowProductType;
    }


    public boolean isShowProductType() {
        return isShowProductType == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.productId);
        dest.writeParcelable(this.name, flags);
        dest.writeString(this.productType);
        dest.writeInt(this.gold);
        dest.writeString(this.image);
        dest.writeInt(this.hasEffect);
        dest.writeInt(this.hasEffectiveness);
        dest.writeTypedList(this.effectivenessList);
        dest.writeInt(this.original);
        dest.writeInt(this.isNew);
        // The boolean travels as one byte, 1 or 0; the readers treat any non-zero byte as true.
        dest.writeByte(this.hasDiscount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.discount);
        dest.writeLong(this.discountExpired);

        dest.writeInt(this.isShowProductType);
    }

    /**
     * Refills an existing instance from a parcel written by writeToParcel; it repeats the Parcel
     * constructor's reads and must stay in step with it.
     */
    public void readFromParcel(Parcel source) {
        this.productId = source.readInt();
        this.name = source.readParcelable(MultiLanguageString.class.getClassLoader());
        this.productType = source.readString();
        this.gold = source.readInt();
        this.image = source.readString();
        this.hasEffect = source.readInt();
        this.hasEffectiveness = source.readInt();
        this.effectivenessList = source.createTypedArrayList(EffectivenessInfo.CREATOR);
        this.original = source.readInt();
        this.isNew = source.readInt();
        this.hasDiscount = source.readByte() != 0;
        this.discount = source.readInt();
        this.discountExpired = source.readLong();

        this.isShowProductType = source.readInt();
    }

    /**
     * CREATOR uses this to rebuild an instance, reading the fields in writeToParcel order.
     */
    protected GoldCoinProductsEntity(Parcel in) {
        this.productId = in.readInt();
        this.name = in.readParcelable(MultiLanguageString.class.getClassLoader());
        this.productType = in.readString();
        this.gold = in.readInt();
        this.image = in.readString();
        this.hasEffect = in.readInt();
        this.hasEffectiveness = in.readInt();
        this.effectivenessList = in.createTypedArrayList(EffectivenessInfo.CREATOR);
        this.original = in.readInt();
        this.isNew = in.readInt();
        this.hasDiscount = in.readByte() != 0;
        this.discount = in.readInt();
        this.discountExpired = in.readLong();
        this.isShowProductType = in.readInt();
    }

    public static final Creator<GoldCoinProductsEntity> CREATOR = new Creator<GoldCoinProductsEntity>() {
        @Override
        public GoldCoinProductsEntity createFromParcel(Parcel source) {
            return new GoldCoinProductsEntity(source);
        }

        @Override
        public GoldCoinProductsEntity[] newArray(int size) {
            return new GoldCoinProductsEntity[size];
        }
    };
}
