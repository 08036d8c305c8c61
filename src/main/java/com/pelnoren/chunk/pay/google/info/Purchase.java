package com.pelnoren.chunk.pay.google.info;

import android.text.TextUtils;

import com.pelnoren.chunk.pay.google.InternalPayRecordInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play's in-app billing reports it: the purchase data JSON (product id,
 * developer payload...) and its signature, kept as received so they can be sent to our server.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;

    /**
     * @param itemType the billing item type ("inapp" or "subs"); a purchase does not depend on it
     * @throws JSONException when the purchase data is not a JSON object
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this(null, itemType, jsonPurchaseInfo, signature);
    }

    /**
     * A purchase of a stored payment record; the record's product id stands in for a missing one.
     *
     * @throws JSONException when the purchase data is not a JSON object
     */
    public Purchase(InternalPayRecordInfo record, String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        JSONObject json = new JSONObject(jsonPurchaseInfo == null ? "" : jsonPurchaseInfo);
        String sku = json.optString("productId");
        if (TextUtils.isEmpty(sku) && record != null) {
            sku = record.getProductId();
        }
        mSku = sku;
        mDeveloperPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
