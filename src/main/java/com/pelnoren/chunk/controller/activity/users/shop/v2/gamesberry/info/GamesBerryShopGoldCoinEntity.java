/*
 * Holds one gold-coin shop product, filled from a JSON object through initSelf and passed between
 * Android components as a Parcelable. The JSON constructor hands off to initSelf. The private
 * Parcel constructor restores fields in the exact order writeToParcel wrote them, so those two
 * methods must always change together. assertSelfNonNull lets callers reject entries that lack an
 * id, code or name, and the getters expose the parsed values read-only.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GamesBerryShopGoldCoinEntity implements IEntity,Parcelable{

    /**
     * productId, productCode and name are the three fields assertSelfNonNull checks. initSelf
     * reads them with optString and no fallback, so a missing key gives an empty string rather
     * than null.
     */
    private String productId = null; // 商品ID
    private String productCode = null; // 商品编号
    private String name = null; // 名称
    private long price = 0;// 价格
    private long originalPrice = 0; // 原价
    private int quantity = 0; // 数量
    private boolean isFirst = false; // 是否首充
    private long usdPrice = 0; // 美元价格
    /**
     * Kept as a raw int; isCreditCardSupport is true only for exactly 1, so any other value,
     * including a missing key parsed as 0, reads as unsupported.
     */
    private int creditCardSupport; // 信用卡是否支持，1 支持；0 不支持
    private String unit; // 单位
    private String description; // 描述
    private int rowIndex; // 排序
    /**
     * These two ints are written to and read from the parcel, but initSelf never sets them, so an
     * instance built from JSON carries 0 for both.
     */
    private int defStructureMyCard;
    private int defStructureGamesberry;
    private String rewardText;

    /**
     * Reads must match writeToParcel field for field. Here the two ints after usdPrice come before
     * rewardText; swapping any pair on one side alone would shift every later value.
     */
    private GamesBerryShopGoldCoinEntity(Parcel in) {
        productId = in.readString();
        productCode = in.readString();
        name = in.readString();
        price = in.readLong();
        originalPrice = in.readLong();
        quantity = in.readInt();
        // The boolean travels as a single byte, 1 for true and 0 for false, matching the writeByte
        // call in writeToParcel.
        isFirst = in.readByte() != 0;
        usdPrice = in.readLong();
        defStructureMyCard = in.readInt();
        defStructureGamesberry = in.readInt();
        rewardText = in.readString();
        creditCardSupport = in.readInt();
        unit = in.readString();
        description = in.readString();
        rowIndex = in.readInt();
    }

    public static final Creator<GamesBerryShopGoldCoinEntity> CREATOR = new Creator<GamesBerryShopGoldCoinEntity>() {
        @Override
        public GamesBerryShopGoldCoinEntity createFromParcel(Parcel in) {
            return new GamesBerryShopGoldCoinEntity(in);
        }

        @Override
        public GamesBerryShopGoldCoinEntity[] newArray(int size) {
            return new GamesBerryShopGoldCoinEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productCode);
        dest.writeString(name);
        dest.writeLong(price);
        dest.writeLong(originalPrice);
        dest.writeInt(quantity);
        dest.writeByte((byte) (isFirst ? 1 : 0));
        dest.writeLong(usdPrice);
        dest.writeInt(defStructureMyCard);
        dest.writeInt(defStructureGamesberry);
        dest.writeString(rewardText);
        dest.writeInt(creditCardSupport);
        dest.writeString(unit);
        dest.writeString(description);
        dest.writeInt(rowIndex);
    }

    public GamesBerryShopGoldCoinEntity(JSONObject object){
        initSelf(object);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        productId = jsonObject.optString("productId");
        name = jsonObject.optString("name");
        price = jsonObject.optLong("price");
        originalPrice = jsonObject.optLong("originalPrice");
        usdPrice = jsonObject.optLong("usdPrice");
        quantity = jsonObject.optInt("quantity");
        // True only when the key holds exactly 1; a missing key (parsed as 0) or a value such as 2
        // gives false.
        isFirst = jsonObject.optInt("isFirst") == 1;
        productCode = jsonObject.optString("productCode");
        // These lookups pass null as the fallback, so a missing key leaves the field null.
        // productId and name instead fall back to an empty string.
        rewardText = jsonObject.optString("rewardText",null);
        creditCardSupport = jsonObject.optInt("creditCardSupport",0);
        unit = jsonObject.optString("unit",null);
        description = jsonObject.optString("description",null);
        rowIndex = jsonObject.optInt("rowIndex",0);
    }

    @Override
    public boolean assertSelfNonNull() {
        return !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(name);
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public long getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public String getProductCode() {
        return productCode;
    }

    public long getUsdPrice() {
        return usdPrice;
    }

    public boolean isCreditCardSupport() {
        return creditCardSupport == 1;
    }

    public String getUnit() {
        return unit;
    }

    public String getDescription() {
        return description;
    }

    public int getRowIndex() {
        return rowIndex;
    }


}
