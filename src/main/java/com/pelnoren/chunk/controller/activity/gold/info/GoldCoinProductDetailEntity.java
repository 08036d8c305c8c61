/*
 * Bundles the detail reply for one gold coin product: the product entity, an owned flag, the
 * decoration's BaseInfo and its DressEffectInfo. It is built from JSON or restored from a Parcel,
 * where the three nested objects are written with writeParcelable and read back with each class's
 * class loader. assertSelfNonNull reports it valid only when a product was parsed.
 */
package com.pelnoren.chunk.controller.activity.gold.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;

import org.json.JSONObject;

public class GoldCoinProductDetailEntity implements IEntity, Parcelable {

    private GoldCoinProductsEntity goldCoinProductsEntity;
    private int isOwned;
    private BaseInfo dressInfo;
    private DressEffectInfo dressEffectInfo;

    public GoldCoinProductDetailEntity(JSONObject jObj) {
        // initSelf reads jObj without a null check, so the constructor skips it for null. That
        // leaves every reference field null and isOwned at 0.
        if(null != jObj) {
            this.initSelf(jObj);
        }
    }

    public GoldCoinProductsEntity getGoldCoinProductsEntity() {
        return goldCoinProductsEntity;
    }

    public boolean getIsOwned() {
        return isOwned == 1;
    }

    public BaseInfo getDressInfo() {
        return dressInfo;
    }

    public DressEffectInfo getDressEffectInfo() {
        return dressEffectInfo;
    }

    @Override
    public void initSelf(JSONObject jObj) {
        // The product is built only when the key exists. Without it, the field stays null and
        // assertSelfNonNull returns false.
        if(jObj.has("product")) {
            this.goldCoinProductsEntity = new GoldCoinProductsEntity(jObj.optJSONObject("product"));
        }
        this.isOwned = jObj.optInt("isOwned");
        // The decoration and effect wrappers are always created, even when their keys are missing,
        // so after initSelf both getters return non-null objects.
        this.dressInfo = new BaseInfo(jObj.optJSONObject("decoration"));
        this.dressEffectInfo = new DressEffectInfo(jObj.optJSONObject("dressEffect"));

    }

    @Override
    public boolean assertSelfNonNull() {
        return this.goldCoinProductsEntity != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records each object's class and accepts null, so an absent product
        // is restored as null by readParcelable.
        dest.writeParcelable(this.goldCoinProductsEntity, flags);
        dest.writeInt(this.isOwned);
        dest.writeParcelable(this.dressInfo, flags);
        dest.writeParcelable(this.dressEffectInfo, flags);
    }

    public void readFromParcel(Parcel source) {
        this.goldCoinProductsEntity = source.readParcelable(GoldCoinProductsEntity.class.getClassLoader());
        this.isOwned = source.readInt();
        this.dressInfo = source.readParcelable(BaseInfo.class.getClassLoader());
        this.dressEffectInfo = source.readParcelable(DressEffectInfo.class.getClassLoader());
    }

    protected GoldCoinProductDetailEntity(Parcel in) {
        this.goldCoinProductsEntity = in.readParcelable(GoldCoinProductsEntity.class.getClassLoader());
        this.isOwned = in.readInt();
        this.dressInfo = in.readParcelable(BaseInfo.class.getClassLoader());
        this.dressEffectInfo = in.readParcelable(DressEffectInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<GoldCoinProductDetailEntity> CREATOR = new Parcelable.Creator<GoldCoinProductDetailEntity>() {
        @Override
        public GoldCoinProductDetailEntity createFromParcel(Parcel source) {
            return new GoldCoinProductDetailEntity(source);
        }

        @Override
        public GoldCoinProductDetailEntity[] newArray(int size) {
            return new GoldCoinProductDetailEntity[size];
        }
    };
}
