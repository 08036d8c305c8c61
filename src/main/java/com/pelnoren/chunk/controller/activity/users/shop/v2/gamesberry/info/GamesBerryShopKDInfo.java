/*
 * Holds one shop product entry, built from a JSON object or restored from a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. The setters let callers
 * overwrite quantity, code, name and id after parsing.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.gamesberry.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GamesBerryShopKDInfo implements Parcelable {
  private int quantity;
  private long price;
  private String productCode;
  private String name;
  private String unit; // 单位
  private String productId; //商品Id
  private long originalPrice;
  private long usdPrice;
  private int creditCardSupport; // 信用卡是否支持，1 支持；0 不支持
  private String description;
  private int rowIndex; // 排序

  /**
   * With a null object every field stays at its Java default: 0 for numbers, null for strings, and
   * 0 for rowIndex rather than the JSON fallback of 1.
   */
  public GamesBerryShopKDInfo(JSONObject jsonObject) {
    if (jsonObject != null) {
      quantity = jsonObject.optInt("quantity");
      price = jsonObject.optLong("price");
      productCode = jsonObject.optString("productCode");
      name = jsonObject.optString("name");
      productId = jsonObject.optString("productId");
      // With no fallback argument, optString returns an empty string for a missing key. So unit,
      // name, productCode, productId and description are never null once a non-null object is
      // parsed.
      unit = jsonObject.optString("unit");
      originalPrice = jsonObject.optLong("originalPrice");
      usdPrice = jsonObject.optLong("usdPrice");
      creditCardSupport = jsonObject.optInt("creditCardSupport", 0);
      description = jsonObject.optString("description");
      // rowIndex falls back to 1 when the key is absent. A missing creditCardSupport falls back to
      // 0, which isCreditCardSupport reads as unsupported.
      rowIndex = jsonObject.optInt("rowIndex", 1);
    }
  }

  /**
   * Mirrors writeToParcel: quantity, price, four strings, two longs, creditCardSupport,
   * description and rowIndex. Reordering one side alone corrupts every field after the change.
   */
  protected GamesBerryShopKDInfo(Parcel in) {
    quantity = in.readInt();
    price = in.readLong();
    productCode = in.readString();
    name = in.readString();
    unit = in.readString();
    productId = in.readString();
    originalPrice = in.readLong();
    usdPrice = in.readLong();
    creditCardSupport = in.readInt();
    description = in.readString();
    rowIndex = in.readInt();
  }

  public static final Creator<GamesBerryShopKDInfo> CREATOR = new Creator<GamesBerryShopKDInfo>() {
    @Override
    public GamesBerryShopKDInfo createFromParcel(Parcel in) {
      return new GamesBerryShopKDInfo(in);
    }

    @Override
    public GamesBerryShopKDInfo[] newArray(int size) {
      return new GamesBerryShopKDInfo[size];
    }
  };

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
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

  public long getUsdPrice() {
    return usdPrice;
  }

  /**
   * True only when the stored value is exactly 1.
   */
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

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(quantity);
    dest.writeLong(price);
    dest.writeString(productCode);
    dest.writeString(name);
    dest.writeString(unit);
    dest.writeString(productId);
    dest.writeLong(originalPrice);
    dest.writeLong(usdPrice);
    dest.writeInt(creditCardSupport);
    dest.writeString(description);
    dest.writeInt(rowIndex);
  }
}
