/*
 * Describes one purchasable gold-coin product: price fields, quantity, a first-purchase flag,
 * payment options and an optional promotion with a bonus and description lines. All of these are
 * read from JSON on top of the fields the WebPayExtendEntity parent reads. It can be carried
 * through a Parcel, where the parent's fields come first and this class's follow in a fixed order.
 * Two flags set by the structure methods mark the product for one of two recharge routes. The
 * nested PackagedEntity groups a product list with the shop page data that goes with it.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoldCoinEntity extends WebPayExtendEntity {

    /**
     * These start as null, so an instance fails assertSelfNonNull while they are unset.
     */
    private String              productId       = null;
    private String              productCode     = null;

    private String              name            = null;
    private long                price           = 0;
    private long                originalPrice   = 0;
    private int                 quantity        = 0;
    private boolean             isFirst         = false;

    private long                usdPrice        = 0;

    /**
     * Held as ints and compared with 1; they are set only by the structure methods and through the
     * Parcel.
     */
    private int     defStructureMyCard      = 0;  //是否默认构建为米卡充值
    private int     defStructureGamesBerry  = 0;  //是否默认构建为游戏鸟充值
    private String  rewardText;
    private String  unit;
    private int     creditCardSupport;
    private String  id;
    private long    discount;
    private String  type;
    private int     num;

    /**
     * Not written to the Parcel, so an instance rebuilt from one has this list null.
     */
    private List<String> descriptionList;

    public GoldCoinEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, matching super(in) at the top of the Parcel constructor; every
        // field after it must be read back in this same order.
        super.writeToParcel(dest,flags);
        dest.writeString(this.productId);
        dest.writeString(this.productCode);
        dest.writeString(this.name);
        dest.writeLong(this.price);
        dest.writeLong(this.originalPrice);
        dest.writeInt(this.quantity);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (this.isFirst ? 1 : 0));
        dest.writeLong(this.usdPrice);
        dest.writeInt(this.defStructureMyCard);
        dest.writeInt(this.defStructureGamesBerry);
        dest.writeString(this.rewardText);
        dest.writeString(this.unit);
        dest.writeInt(this.creditCardSupport);
        dest.writeString(this.id);
        dest.writeLong(this.discount);
        dest.writeString(this.type);
        dest.writeInt(this.num);
    }

    protected GoldCoinEntity(Parcel in) {
        super(in);
        this.productId = in.readString();
        this.productCode = in.readString();
        this.name = in.readString();
        this.price = in.readLong();
        this.originalPrice = in.readLong();
        this.quantity = in.readInt();
        this.isFirst = in.readByte() != 0;
        this.usdPrice = in.readLong();
        this.defStructureMyCard = in.readInt();
        this.defStructureGamesBerry = in.readInt();
        this.rewardText = in.readString();
        this.unit = in.readString();
        this.creditCardSupport = in.readInt();
        this.id = in.readString();
        this.discount = in.readLong();
        this.type = in.readString();
        this.num = in.readInt();
    }

    public static final Creator<GoldCoinEntity> CREATOR = new Creator<GoldCoinEntity>() {
        @Override
        public GoldCoinEntity createFromParcel(Parcel source) {
            return new GoldCoinEntity(source);
        }

        @Override
        public GoldCoinEntity[] newArray(int size) {
            return new GoldCoinEntity[size];
        }
    };

    /**
     * Reads jsonObject without a null check, so callers must pass a non-null object; the parent
     * reads its own fields first.
     */
    @Override
    public void initSelf(JSONObject jsonObject) {

        super.initSelf(jsonObject);

        productId = jsonObject.optString("productId");
        name = jsonObject.optString("name");
        price = jsonObject.optLong("price");
        originalPrice = jsonObject.optLong("originalPrice");
        usdPrice = jsonObject.optLong("usdPrice");
        quantity = jsonObject.optInt("quantity");
        // Only the integer 1 counts as a first purchase; a missing key, 0 or 2 all give false.
        isFirst = jsonObject.optInt("isFirst") == 1;
        productCode = jsonObject.optString("productCode");
        // productId and name become empty strings when missing, but rewardText and unit stay null
        // when absent.
        rewardText = jsonObject.optString("rewardText",null);
        creditCardSupport = jsonObject.optInt("creditCardSupport",0);
        unit = jsonObject.optString("unit", null);

        // Without a "promotion" object, id, discount, type, num and descriptionList keep their
        // current values, which on a fresh instance are null, 0, null, 0 and null.
        JSONObject obj = jsonObject.optJSONObject("promotion");
        if (obj != null) {
            id = obj.optString("id");
            discount = obj.optLong("discount");
            JSONObject bonusObj = obj.optJSONObject("bonus");
            if (bonusObj != null) {
                type = bonusObj.optString("type");
                num = bonusObj.optInt("num");
            }
            JSONArray array = obj.optJSONArray("description");
            // The list is created only for a non-empty array, and empty entries are skipped, e.g.
            // ["a", "", "b"] gives [a, b]. An array of only empty strings gives an empty list
            // rather than null.
            if (array !=null && array.length() > 0) {
                descriptionList = new ArrayList<>();
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    String description = array.optString(i);
                    if(!TextUtils.isEmpty(description)) {
                        descriptionList.add(description);
                    }
                }
            }
        }
    }

    public void structureMyCard(){
        defStructureMyCard = 1;
    }

    public void structureGamesberry(){
        defStructureGamesBerry = 1;
    }

    @Override
    public boolean assertSelfNonNull() {
        // Requires all three strings to be non-empty; optString turns a missing key into an empty
        // string, so a product lacking any of them is rejected.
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

    public long getOriginalPrice() {
        return originalPrice;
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

    public String getRewardText() {
        return rewardText;
    }

    public boolean isCreditCardSupport() {
        // True only for the exact value 1; the JSON default is 0.
        return creditCardSupport == 1;
    }

    public String getUnit() {
        return unit;
    }


    public boolean hasDefMyCardTrue(){return defStructureMyCard == 1;}
    public boolean hasDefGamesBerryTrue(){return defStructureGamesBerry == 1;}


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
     * Returns the first description line, or an empty string when CollectionUtils reports the list
     * empty.
     */
    public String getDescriptionS(){
        if (!CollectionUtils.isEmpty(descriptionList)) {
            return descriptionList.get(0);
        }
        return "";
    }

    public List<String> getDescriptionList() {
        return descriptionList;
    }

    /**
     * Holds a product list together with the page data shown alongside it. Every field is final
     * and set once through the package-private constructor, which stores the lists it is given
     * without copying them.
     */
    public static class PackagedEntity{
        private final int                               nextRechargeGoldCount;
        private final List<SimpleDressItemInfo>         nextRechargeCosPlayItems;
        private final List<SimpleDressItemInfo>         canReceiveItemIds;
        private final List<GoldCoinEntity>              productList;
        private final String                            currencySymbol;
        private final boolean                           myCardPointEnabled;
        private final List<GoldCoinBannerEntity>        mBannerList;
        private final boolean                           hasGoldNumber;

        PackagedEntity(
                int nextRechargeGoldCount,
                List<SimpleDressItemInfo> nextRechargeCosPlayItems,
                List<SimpleDressItemInfo> canReceiveItemIds,
                List<GoldCoinEntity> productList,
                String currencySymbol,
                boolean myCardPointEnabled,
                List<GoldCoinBannerEntity> bannerEntities,
                boolean hasGoldNumber){
            this.nextRechargeGoldCount      = nextRechargeGoldCount;
            this.nextRechargeCosPlayItems   = nextRechargeCosPlayItems;
            this.canReceiveItemIds          = canReceiveItemIds;
            this.productList                = productList;
            this.currencySymbol             = currencySymbol;
            this.myCardPointEnabled         = myCardPointEnabled;
            this.mBannerList                = bannerEntities;
            this.hasGoldNumber = hasGoldNumber;
        }

        public int getNextRechargeGoldCount() {
            return nextRechargeGoldCount;
        }

        public List<SimpleDressItemInfo> getNextRechargeCosPlayItems() {
            return nextRechargeCosPlayItems;
        }

        public List<GoldCoinEntity> getProductList() {
            return productList;
        }

        /**
         * Counts zero for a null product list, so callers need not check for null first.
         */
        public int getProductListCount(){
            return null != productList ? productList.size() : 0;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public List<SimpleDressItemInfo> getCanReceiveItemIds() {
            return canReceiveItemIds;
        }

        public boolean isMyCardPointEnabled() {
            return myCardPointEnabled;
        }

        public List<GoldCoinBannerEntity> getBannerList() {
            return mBannerList;
        }

        public boolean hasGoldNumber() {
            return hasGoldNumber;
        }
    }

}
