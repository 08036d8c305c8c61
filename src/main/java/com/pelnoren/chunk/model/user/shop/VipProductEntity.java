/*
 * Turns a VIP shop JSON response into a list of products, a list of free gifts, two lists of
 * payment vendor names, three page URLs and a currency symbol, and carries the result between
 * Android components as a Parcelable. The base class reads the shared payment flags and vendor
 * array first, and then this class reads its own keys. Each nested product gets the symbol from
 * the response level. Parcel writes and reads must follow the same field order at every level of
 * the hierarchy, with base fields first. A product detail can be copied into an extended variant
 * that adds a source and a user id.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds a whole VIP shop response. The eight fields below stay null until initSelf gets a non-null
 * object or the Parcel constructor fills them.
 */
public class VipProductEntity extends WebPayExtendEntity {
    private ArrayList<VipProductDetailEntity> list;
    private String vipCenterUrl;
    private String vipAgreementUrl;
    private String subscribeAgreementUrl;
    private String currencySymbol;
    private ArrayList<String> subscribePayVendors;
    private ArrayList<String> payVendors;
    private ArrayList<VipFreeProductEntity> freeList;

    public VipProductEntity(JSONObject json) {
        // initSelf is overridden and public, so it can run again later to replace every list with
        // a fresh parse.
        initSelf(json);
    }

    @Override
    public void initSelf(JSONObject obj) {
        // The base part is parsed before this class's own null check. The base method returns
        // early on null by itself.
        super.initSelf(obj);

        // With a null object, every field of this class stays null. The getters then return null,
        // hasSubscribeItem returns false and both array getters return empty arrays.
        if (obj == null) {
            return;
        }

        // This is read before the product list because every VipProductDetailEntity is built with
        // this symbol. A missing key gives an empty string.
        currencySymbol = obj.optString("currencySymbol");
        JSONArray vipProductInfoArray = obj.optJSONArray("list");
        // Once the object is non-null, every list is created even when its key is missing or is
        // not an array, so callers get an empty list rather than null.
        list = new ArrayList<>();
        if (vipProductInfoArray != null) {
            for (int i = 0; i < vipProductInfoArray.length(); i++) {
                JSONObject vipProductInfoItem = vipProductInfoArray.optJSONObject(i);
                // Entries that are not objects are skipped. For example, [{...}, 5, {...}] gives
                // two products.
                if (vipProductInfoItem != null) {
                    list.add(new VipProductDetailEntity(vipProductInfoItem, currencySymbol));
                }
            }
        }

        JSONArray subscribePayVendorsArray = obj.optJSONArray("subscribePayVendors");
        subscribePayVendors = new ArrayList<>();
        if (subscribePayVendorsArray != null) {
            for (int i = 0; i < subscribePayVendorsArray.length(); i++) {
                String subscribePayVendor = subscribePayVendorsArray.optString(i);
                // Empty names are dropped. For example, ["a", "", "b"] becomes [a, b]. The same
                // filter applies to payVendors below.
                if (!TextUtils.isEmpty(subscribePayVendor)) {
                    subscribePayVendors.add(subscribePayVendor);
                }
            }
        }

        JSONArray payVendorsArray = obj.optJSONArray("payVendors");
        payVendors = new ArrayList<>();
        if (payVendorsArray != null) {
            for (int i = 0; i < payVendorsArray.length(); i++) {
                String payVendor = payVendorsArray.optString(i);
                if (!TextUtils.isEmpty(payVendor)) {
                    payVendors.add(payVendor);
                }
            }
        }

        vipCenterUrl = obj.optString("vipCenterUrl");
        vipAgreementUrl = obj.optString("vipAgreementUrl");
        subscribeAgreementUrl = obj.optString("subscribeAgreementUrl");

        // The free gifts are read from the "freeGives" key, which is named differently from the
        // field.
        JSONArray freeArray = obj.optJSONArray("freeGives");
        freeList = new ArrayList<>();
        if (freeArray != null) {
            for (int i = 0; i < freeArray.length(); i++) {
                JSONObject freeObj = freeArray.optJSONObject(i);
                if (freeObj != null) {
                    freeList.add(new VipFreeProductEntity(freeObj));
                }
            }
        }

    }

    public ArrayList<VipProductDetailEntity> getList() {
        return list;
    }

    public String getVipCenterUrl() {
        return vipCenterUrl;
    }

    public String getVipAgreementUrl() {
        return vipAgreementUrl;
    }

    public String getSubscribeAgreementUrl() {
        return subscribeAgreementUrl;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public ArrayList<String> getSubscribePayVendors() {
        return subscribePayVendors;
    }

    public ArrayList<String> getPayVendors() {
        return payVendors;
    }

    public ArrayList<VipFreeProductEntity> getFreeList() {
        return freeList;
    }

    /**
     * Returns true as soon as one non-null product is flagged as a subscription. A null or empty
     * list gives false.
     */
    public boolean hasSubscribeItem() {
        if (list != null) {
            for (VipProductDetailEntity item : list) {
                if (item != null && item.isSubscribe()) {
                    return true;
                }
            }
        }

        return false;
    }

    public String[] getSubscribePayVendorsArray() {
        // Both array getters return an empty array instead of null. The list can only be null
        // before any parse, or when the Parcel carried a null list.
        return subscribePayVendors != null ? subscribePayVendors.toArray(new String[subscribePayVendors.size()]) : new String[0];
    }

    public String[] getPayVendorsArray() {
        return payVendors != null ? payVendors.toArray(new String[payVendors.size()]) : new String[0];
    }

    /**
     * Reads in exactly the order writeToParcel writes, after super(in) has used up the base
     * fields.
     */
    protected VipProductEntity(Parcel in) {
        super(in);
        list = in.createTypedArrayList(VipProductDetailEntity.CREATOR);
        vipCenterUrl = in.readString();
        vipAgreementUrl = in.readString();
        subscribeAgreementUrl = in.readString();
        currencySymbol = in.readString();
        subscribePayVendors = in.createStringArrayList();
        payVendors = in.createStringArrayList();
        freeList = in.createTypedArrayList(VipFreeProductEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must come first, because the Parcel constructor calls super(in) before it
        // reads anything of its own.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
        dest.writeString(vipCenterUrl);
        dest.writeString(vipAgreementUrl);
        dest.writeString(subscribeAgreementUrl);
        dest.writeString(currencySymbol);
        dest.writeStringList(subscribePayVendors);
        dest.writeStringList(payVendors);
        dest.writeTypedList(freeList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VipProductEntity> CREATOR = new Creator<VipProductEntity>() {
        @Override
        public VipProductEntity createFromParcel(Parcel in) {
            return new VipProductEntity(in);
        }

        @Override
        public VipProductEntity[] newArray(int size) {
            return new VipProductEntity[size];
        }
    };


    /**
     * One product. Its own JSON also goes through the base parse, so each product has its own
     * payer flags and payment vendors.
     */
    public static class VipProductDetailEntity extends WebPayExtendEntity {
        private String productId;
        private String name;
        private String productCode;
        private long price;
        private long originalPrice;
        private long usdPrice;
        private String label;
        private String description;
        private boolean subscribe;
        /**
         * Final, so every constructor below must assign it, including the path that returns early
         * on null JSON.
         */
        private final String symbol;
        private int creditCardSupport;

        VipProductDetailEntity(JSONObject json, String symbol) {
            // The base initSelf is called directly, and it ignores a null object. This class does
            // not override initSelf.
            super.initSelf(json);
            // Assigned before the null check, because a final field must be set on every path out
            // of the constructor.
            this.symbol = symbol;

            if (json == null) {
                return;
            }

            productId = json.optString("productId");
            name = json.optString("name");
            productCode = json.optString("productCode");
            price = json.optLong("price");
            originalPrice = json.optLong("originalPrice");
            usdPrice = json.optLong("usdPrice");
            label = json.optString("label");
            description = json.optString("description");
            // Only the value 1 means a subscription. A missing key reads as 0, which gives false.
            subscribe = json.optInt("isSubscribe") == 1;
            creditCardSupport = json.optInt("creditCardSupport", 0);
        }

        /**
         * Copy constructor used by the extended variant. From the base class it carries over only
         * the three payer flags, so the vendor array and list of the copy stay null and
         * paymentVendorsEntitiesArrays returns an empty array.
         */
        VipProductDetailEntity(VipProductDetailEntity other) {
            symbol = other.getSymbol();
            productId = other.getProductId();
            name = other.getName();
            productCode = other.getProductCode();
            price = other.getPrice();
            originalPrice = other.getOriginalPrice();
            usdPrice = other.getUsdPrice();
            label = other.getLabel();
            description = other.getDescription();
            subscribe = other.isSubscribe();
            // The raw int is read directly, because isCreditCardSupport only exposes a boolean.
            creditCardSupport = other.creditCardSupport;
            setPayerMaxBarcodeEnabled(other.getPayerMaxBarcodeEnabled());
            setPayerMaxEWalletEnabled(other.getPayerMaxEWalletEnabled());
            setPayerMaxEBankEnabled(other.getPayerMaxEBankEnabled());
        }

        VipProductDetailEntity(Parcel in) {
            super(in);
            symbol = in.readString();
            productId = in.readString();
            name = in.readString();
            productCode = in.readString();
            price = in.readLong();
            originalPrice = in.readLong();
            usdPrice = in.readLong();
            label = in.readString();
            description = in.readString();
            // The boolean travels as one byte. writeToParcel writes 1 or 0, and any non-zero byte
            // reads back as true.
            subscribe = in.readByte() != 0;
            creditCardSupport = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(symbol);
            dest.writeString(productId);
            dest.writeString(name);
            dest.writeString(productCode);
            dest.writeLong(price);
            dest.writeLong(originalPrice);
            dest.writeLong(usdPrice);
            dest.writeString(label);
            dest.writeString(description);
            dest.writeByte((byte) (subscribe ? 1 : 0));
            dest.writeInt(creditCardSupport);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VipProductDetailEntity> CREATOR = new Creator<VipProductDetailEntity>() {
            @Override
            public VipProductDetailEntity createFromParcel(Parcel in) {
                return new VipProductDetailEntity(in);
            }

            @Override
            public VipProductDetailEntity[] newArray(int size) {
                return new VipProductDetailEntity[size];
            }
        };

        public String getProductId() {
            return productId;
        }

        public String getName() {
            return name;
        }

        public String getProductCode() {
            return productCode;
        }

        public long getPrice() {
            return price;
        }

        public long getOriginalPrice() {
            return originalPrice;
        }

        public long getUsdPrice() {
            return usdPrice;
        }

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }

        public boolean isSubscribe() {
            return subscribe;
        }

        public String getSymbol() {
            return symbol;
        }

        public boolean isCreditCardSupport() {
            // Only 1 counts as supported. The default of 0 from a missing key gives false.
            return creditCardSupport == 1;
        }
    }

    /**
     * A product detail with an optional source code and user id attached. It is built from an
     * existing detail and parceled with its own CREATOR.
     */
    public static class VipProductDetailExtEntity extends VipProductDetailEntity {
        private String source;
        private String userID;

        public VipProductDetailExtEntity(VipProductDetailEntity other, int source) {
            super(other);
            // The source is stored only when it is positive. For example, 3 becomes "3", while 0
            // or -1 leaves it null.
            if (source > 0) {
                this.source = String.valueOf(source);
            }
        }

        public VipProductDetailExtEntity(VipProductDetailEntity other, int source, String userId) {
            super(other);
            if (source > 0) {
                this.source = String.valueOf(source);
            }
            userID = userId;
        }

        /**
         * Reads source and userID after super(in) has used up the base and detail fields, which
         * matches the order in writeToParcel.
         */
        protected VipProductDetailExtEntity(Parcel in) {
            super(in);
            source = in.readString();
            userID = in.readString();
        }

        public String getSource() {
            return source;
        }

        public String getUserID() {
            return userID;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two extra strings are written after all inherited fields, so the Parcel
            // constructor can read them last.
            super.writeToParcel(dest, flags);
            dest.writeString(source);
            dest.writeString(userID);
        }

        public static final Creator<VipProductDetailExtEntity> CREATOR = new Creator<VipProductDetailExtEntity>() {
            @Override
            public VipProductDetailExtEntity createFromParcel(Parcel in) {
                return new VipProductDetailExtEntity(in);
            }

            @Override
            public VipProductDetailExtEntity[] newArray(int size) {
                return new VipProductDetailExtEntity[size];
            }
        };

    }
}
