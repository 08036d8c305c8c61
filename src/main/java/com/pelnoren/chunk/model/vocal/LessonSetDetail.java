/*
 * Holds a lesson set's details and its lessons, parsed from JSON in initSelf and passed between
 * components as a Parcelable. initSelf lets the superclass read its keys first, then reads the
 * set's own keys, the lessons array and payVendors. The parcel carries the scalar fields and
 * payVendors only, so lessons is null after unparcelling. assertSelfNonNull accepts only a
 * positive lessonSetId.
 */
package com.pelnoren.chunk.model.vocal;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.user.shop.WebPayExtendEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonSetDetail extends WebPayExtendEntity {
    /**
     * Android reads this static field to rebuild instances; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LessonSetDetail> CREATOR = new Parcelable.Creator<LessonSetDetail>() {
        @Override
        public LessonSetDetail createFromParcel(Parcel source) {
            return new LessonSetDetail(source);
        }

        @Override
        public LessonSetDetail[] newArray(int size) {
            return new LessonSetDetail[size];
        }
    };

    private int lessonSetId;
    private String name;
    private String description;
    private String productId;
    private String productCode;
    private long price;
    private long usdPrice;
    /**
     * Converted from the JSON int (only 1 is true) and written to the parcel as a single byte.
     */
    private boolean isBuy;
    private String currencySymbol;
    private String[] payVendors;
    private int creditCardSupport;
    private List<LessonsBaseInfo> lessons;

    /**
     * The JSON object must be non-null, because initSelf reads from it without a check.
     */
    public LessonSetDetail(JSONObject json) {
        initSelf(json);
    }

    /**
     * Reads in exactly the order writeToParcel writes; both methods must change together.
     */
    protected LessonSetDetail(Parcel in) {
        lessonSetId = in.readInt();
        name = in.readString();
        description = in.readString();
        productId = in.readString();
        productCode = in.readString();
        price = in.readLong();
        usdPrice = in.readLong();
        // Any non-zero byte reads as bought, matching the 1 or 0 written in writeToParcel.
        isBuy = in.readByte() != 0;
        currencySymbol = in.readString();
        payVendors = in.createStringArray();
        creditCardSupport = in.readInt();
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);

        lessonSetId = jsonObject.optInt("lessonSetId");
        name = jsonObject.optString("name");
        description = jsonObject.optString("description");
        productId = jsonObject.optString("productId");
        productCode = jsonObject.optString("productCode");
        price = jsonObject.optLong("price");
        usdPrice = jsonObject.optLong("usdPrice");
        // For example isBuy 1 gives true, while 0 or 2 gives false.
        isBuy = jsonObject.optInt("isBuy") == 1;
        currencySymbol = jsonObject.optString("currencySymbol");
        creditCardSupport = jsonObject.optInt("creditCardSupport", 0);
        JSONArray array = jsonObject.optJSONArray("lessons");
        // A fresh list on each call, so it is empty rather than null when the JSON has no lessons
        // array.
        lessons = new ArrayList<>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Every index adds an entry: a non-object element gives null here, and
                // LessonsBaseInfo then keeps its defaults (lessonId 0).
                lessons.add(new LessonsBaseInfo(array.optJSONObject(i)));
            }
        }
        JSONArray jsonArray = jsonObject.optJSONArray("payVendors");
        // Unlike LessonDetailInfo, an empty JSON array gives a zero-length array here; payVendors
        // is null only when the key is absent.
        if (jsonArray != null) {
            payVendors = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                payVendors[i] = jsonArray.optString(i);
            }
        }
    }

    public int getLessonSetId() {
        return lessonSetId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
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

    public boolean isBuy() {
        return isBuy;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public long getUsdPrice() {
        return usdPrice;
    }

    public List<LessonsBaseInfo> getLessons() {
        return lessons;
    }

    public String[] getPayVendors() {
        return payVendors;
    }

    public int getCreditCardSupport() {
        return creditCardSupport;
    }

    @Override
    public boolean assertSelfNonNull() {
        // A missing lessonSetId reads as 0 through optInt, so such a set fails this check.
        return this.lessonSetId > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lessonSetId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(productId);
        dest.writeString(productCode);
        dest.writeLong(price);
        dest.writeLong(usdPrice);
        // Stored as 1 or 0 so the Parcel constructor can turn it back into a boolean.
        dest.writeByte((byte) (isBuy ? 1 : 0));
        dest.writeString(currencySymbol);
        dest.writeStringArray(payVendors);
        dest.writeInt(creditCardSupport);
    }
}
