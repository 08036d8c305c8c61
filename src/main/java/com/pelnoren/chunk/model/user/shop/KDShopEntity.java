/*
 * Describes one KD product: quantity, prices, codes, name, unit and credit-card support, plus
 * fields flattened from the nested "promotion" object and its "bonus". It extends
 * WebPayExtendEntity and calls that class first when parsing and parcelling, so the superclass
 * fields come before the fields declared here. The Parcel constructor and writeToParcel must list
 * the fields in the same order.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KDShopEntity extends WebPayExtendEntity {

    private int quantity;
    private long price;
    private String productCode;
    private String name;//商品名称
    private String productId;
    private String unit;
    private long originalPrice;
    private long usdPrice;

    private int creditCardSupport;//0 不支持，1 支持

    private String id;
    private long discount;

    private String type;//优惠类型
    private int num;

    private List<String> descriptionList;

    /**
     * super(in) must run first because writeToParcel writes the superclass fields before these.
     */
    protected KDShopEntity(Parcel in) {
        super(in);
        quantity = in.readInt();
        price = in.readLong();
        productCode = in.readString();
        name = in.readString();
        productId = in.readString();
        unit = in.readString();

        originalPrice = in.readLong();
        usdPrice = in.readLong();

        creditCardSupport = in.readInt();

        id = in.readString();
        discount = in.readLong();
        type = in.readString();
        num = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(quantity);
        dest.writeLong(price);
        dest.writeString(productCode);
        dest.writeString(name);
        dest.writeString(productId);
        dest.writeString(unit);

        dest.writeLong(originalPrice);
        dest.writeLong(usdPrice);

        dest.writeInt(creditCardSupport);

        dest.writeString(id);
        dest.writeLong(discount);
        dest.writeString(type);
        dest.writeInt(num);
    }

    public static final Creator<KDShopEntity> CREATOR = new Creator<KDShopEntity>() {
        @Override
        public KDShopEntity createFromParcel(Parcel in) {
            return new KDShopEntity(in);
        }

        @Override
        public KDShopEntity[] newArray(int size) {
            return new KDShopEntity[size];
        }
    };

    public KDShopEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The superclass parses the same object first, including when it is null.
        super.initSelf(jsonObject);

        if (jsonObject != null) {
            quantity = jsonObject.optInt("quantity");
            price = jsonObject.optLong("price");
            productCode = jsonObject.optString("productCode");
            name = jsonObject.optString("name");
            productId = jsonObject.optString("productId");
            unit = jsonObject.optString("unit");

            originalPrice = jsonObject.optLong("originalPrice");
            usdPrice = jsonObject.optLong("usdPrice");

            // Defaults to 0, so a missing key means isCreditCardSupport returns false.
            creditCardSupport = jsonObject.optInt("creditCardSupport", 0);

            // Without "promotion", id and type stay null, discount and num stay 0, and
            // descriptionList stays null.
            JSONObject promotionJson = jsonObject.optJSONObject("promotion");
            if (promotionJson != null) {
                id = promotionJson.optString("id");
                discount = promotionJson.optLong("discount");
                JSONObject bonusJson = promotionJson.optJSONObject("bonus");
                if (bonusJson != null) {
                    type = bonusJson.optString("type");
                    num = bonusJson.optInt("num");
                }

                JSONArray descriptionArray = promotionJson.optJSONArray("description");
                // Empty strings are dropped, so ["", "Bonus"] becomes ["Bonus"]; a missing or
                // empty array leaves the list null.
                if (descriptionArray != null && descriptionArray.length() > 0) {
                    descriptionList = new ArrayList<>();
                    for (int i = 0, n = descriptionArray.length(); i < n; i++) {
                        String content = descriptionArray.optString(i);
                        if (!TextUtils.isEmpty(content)) {
                            descriptionList.add(content);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

    /**
     * Returns the same stored long value widened to double; getLongOriginalPrice returns it as a
     * long.
     */
    public double getOriginalPrice() {
        return originalPrice;
    }

    public long getLongOriginalPrice() {
        return originalPrice;
    }

    public long getUsdPrice() {
        return usdPrice;
    }

    public boolean isCreditCardSupport() {
        // Only the exact value 1 counts as supported.
        return creditCardSupport == 1;
    }

    public String getUnit() {
        return unit;
    }

    public String getId() {
        return id;
    }

    public long getDiscount() {
        return discount;
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    /**
     * 取单个描述
     * @return 描述
     */
    public String getDescriptionS() {
        // Returns the first description, or an empty string when CollectionUtils.isEmpty reports
        // the list empty.
        if (!CollectionUtils.isEmpty(descriptionList)) {
            return descriptionList.get(0);
        }
        return "";
    }

    public List<String> getDescriptionList() {
        return descriptionList;
    }
}
