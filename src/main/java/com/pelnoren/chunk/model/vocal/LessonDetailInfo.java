/*
 * Holds one lesson's content and purchase details, built from a JSON object in the public
 * constructor and passed between Android components as a Parcelable. The JSON path fills every
 * field, including a voiceAnatomy list built from keys "1" to "4" and the raw voiceAbility array.
 * writeToParcel and the Parcel constructor carry only the scalar fields and payVendors, in one
 * fixed order, so voiceAnatomy and voiceAbility do not cross a parcel.
 */
package com.pelnoren.chunk.model.vocal;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.controller.activity.vocal.model.DiagnoseInfo;
import com.pelnoren.chunk.model.user.shop.WebPayExtendEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetailInfo extends WebPayExtendEntity {
    /**
     * Android reads this static field to rebuild instances from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<LessonDetailInfo> CREATOR = new Parcelable.Creator<LessonDetailInfo>() {
        @Override
        public LessonDetailInfo createFromParcel(Parcel source) {
            return new LessonDetailInfo(source);
        }

        @Override
        public LessonDetailInfo[] newArray(int size) {
            return new LessonDetailInfo[size];
        }
    };

    private int lessonId;
    private String name;
    private String description;
    private String content;
    private String view;
    private int lessonSetId;
    private long price;
    private long usdPrice;
    /**
     * Kept as the raw int from JSON; isBuy() treats only the value 1 as bought.
     */
    private int isBuy;
    private String productId;
    private String productCode;
    private String exampleVideo;
    private String currencySymbol;
    /**
     * Stays null when the JSON array is missing or empty, so callers must handle null rather than
     * a zero-length array.
     */
    private String[] payVendors;
    private int creditCardSupport;

    /**
     * Entries appear in key order 1 to 4, each tagged with its key as diagnose id; null when the
     * JSON has no voiceAnatomy object.
     */
    private List<DiagnoseInfo> voiceAnatomy;
    /**
     * Stored unparsed; callers read the JSONArray themselves.
     */
    private JSONArray voiceAbility;

    // Parsing is done here; initSelf is intentionally a no-op
    @Override
    public void initSelf(JSONObject jsonObject) {
    }

    /**
     * Returns early on null, leaving every field at its Java default; otherwise super.initSelf
     * fills the superclass part first and the lesson keys are read after it.
     */
    public LessonDetailInfo(JSONObject jsonObject) {
        if (jsonObject == null) return;
        super.initSelf(jsonObject);
        lessonId = jsonObject.optInt("lessonId");
        name = jsonObject.optString("name");
        description = jsonObject.optString("description");
        content = jsonObject.optString("content");
        view = jsonObject.optString("view");
        lessonSetId = jsonObject.optInt("lessonSetId");
        // optLong gives 0 for a missing or non-numeric value, so an absent price reads as 0.
        price = jsonObject.optLong("price");
        usdPrice = jsonObject.optLong("usdPrice");
        isBuy = jsonObject.optInt("isBuy",0);
        productId = jsonObject.optString("productId");
        productCode = jsonObject.optString("productCode");
        exampleVideo = jsonObject.optString("exampleVideo");
        creditCardSupport = jsonObject.optInt("creditCardSupport",0);

        JSONArray array = jsonObject.optJSONArray("payVendors");
        if (array != null && array.length() > 0) {
            int length = array.length();
            payVendors = new String[length];
            for (int i = 0; i < length; i++) {
                payVendors[i] = array.optString(i);
            }
        }
        JSONObject object = jsonObject.optJSONObject("voiceAnatomy");
        if (object != null) {
            // Capacity comes from the key count, but only keys "1" to "4" are read:
            // {"1":"a","3":"c","9":"x"} yields two entries with ids 1 and 3, and "9" is ignored.
            voiceAnatomy = new ArrayList<>(object.length());
            if (object.has("1")) {
                DiagnoseInfo info = new DiagnoseInfo(null);
                info.setText(object.optString("1"));
                info.setDiagnoseId(1);
                voiceAnatomy.add(info);
            }
            if (object.has("2")) {
                DiagnoseInfo info = new DiagnoseInfo(null);
                info.setText(object.optString("2"));
                info.setDiagnoseId(2);
                voiceAnatomy.add(info);
            }
            if (object.has("3")) {
                DiagnoseInfo info = new DiagnoseInfo(null);
                info.setText(object.optString("3"));
                info.setDiagnoseId(3);
                voiceAnatomy.add(info);
            }
            if (object.has("4")) {
                DiagnoseInfo info = new DiagnoseInfo(null);
                info.setText(object.optString("4"));
                info.setDiagnoseId(4);
                voiceAnatomy.add(info);
            }
        }
        currencySymbol = jsonObject.optString("currencySymbol");
        voiceAbility = jsonObject.optJSONArray("voiceAbility");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one method
     * must be added at the same position in the other.
     */
    protected LessonDetailInfo(Parcel in) {
        lessonId = in.readInt();
        name = in.readString();
        description = in.readString();
        content = in.readString();
        view = in.readString();
        lessonSetId = in.readInt();
        price = in.readLong();
        usdPrice = in.readLong();
        isBuy = in.readInt();
        productId = in.readString();
        productCode = in.readString();
        exampleVideo = in.readString();
        currencySymbol = in.readString();
        payVendors = in.createStringArray();
        creditCardSupport = in.readInt();
    }

    public String getName() {
        return name;
    }

    public int getLessonId() {
        return lessonId;
    }

    public String[] getPayVendors() {
        return payVendors;
    }

    public String getDescription() {
        return description;
    }

    public String getView() {
        return view;
    }

    public String getContent() {
        return content;
    }

    public int getLessonSetId() {
        return lessonSetId;
    }

    public long getPrice() {
        return price;
    }

    public long getUsdPrice() {
        return usdPrice;
    }

    /**
     * For example isBuy 1 gives true, while 0 or 2 gives false.
     */
    public boolean isBuy() {
        return isBuy == 1;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getExampleVideo() {
        return exampleVideo;
    }

    public List<DiagnoseInfo> getVoiceAnatomy() {
        return voiceAnatomy;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public JSONArray getVoiceAbility() {
        return voiceAbility;
    }

    public int getCreditCardSupport() {
        return creditCardSupport;
    }

    /**
     * Order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lessonId);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeString(view);
        dest.writeInt(lessonSetId);
        dest.writeLong(price);
        dest.writeLong(usdPrice);
        dest.writeInt(isBuy);
        dest.writeString(productId);
        dest.writeString(productCode);
        dest.writeString(exampleVideo);
        dest.writeString(currencySymbol);
        // A null payVendors is written so that createStringArray reads it back as null.
        dest.writeStringArray(payVendors);
        dest.writeInt(creditCardSupport);
    }

    @Override
    public boolean assertSelfNonNull() {
        // Always true, so any instance passes this check, even one built from null JSON.
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
