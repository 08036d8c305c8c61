/*
 * Groups a main payment vendor with its sub-vendors. The main vendor is parsed from the same
 * top-level JSON object, and each element of its subVendors array becomes its own
 * PaymentVendorEntity. getOriginalJson rebuilds a JSON object in that same layout through
 * PaymentVendorEntity.addToJsonObject. The Parcel form writes the main vendor, then the typed
 * sub-vendor list, in that order.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentVendorsEntity implements IEntity, Parcelable {

    private PaymentVendorEntity paymentVendorEntity;
    /**
     * Starts as an empty list so that readTypedList in the Parcel constructor has a list to fill.
     * It is also non-null when the JSON has no subVendors.
     */
    private List<PaymentVendorEntity> subVendorsEntity = new ArrayList<>();

    protected PaymentVendorsEntity(Parcel in) {
        paymentVendorEntity = in.readParcelable(PaymentVendorEntity.class.getClassLoader());
        in.readTypedList(subVendorsEntity, PaymentVendorEntity.CREATOR);
    }

    /**
     * With null JSON, the main vendor stays null and the sub-vendor list stays empty.
     */
    public PaymentVendorsEntity(JSONObject jsonObject) {
        if (jsonObject != null) {
            initSelf(jsonObject);
        }
    }

    public static final Creator<PaymentVendorsEntity> CREATOR = new Creator<PaymentVendorsEntity>() {
        @Override
        public PaymentVendorsEntity createFromParcel(Parcel in) {
            return new PaymentVendorsEntity(in);
        }

        @Override
        public PaymentVendorsEntity[] newArray(int size) {
            return new PaymentVendorsEntity[size];
        }
    };

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(paymentVendorEntity, flags);
        dest.writeTypedList(subVendorsEntity);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // The whole top-level object is handed over, so the main vendor's code and promotion sit
        // beside the subVendors key.
        paymentVendorEntity = new PaymentVendorEntity(jsonObject);

        JSONArray subVendors = jsonObject.optJSONArray("subVendors");
        if (subVendors != null && subVendors.length() > 0) {
            // Replaces the initial list only when the array has at least one element.
            subVendorsEntity = new ArrayList<>();
            int length = subVendors.length();
            for (int i = 0; i < length; i++) {
                String vendor = subVendors.optString(i);
                PaymentVendorEntity vendorEntity = new PaymentVendorEntity(subVendors.optJSONObject(i));
                // An element is kept only if its string form is non-empty. The entity itself is
                // always built from optJSONObject of the same index.
                if (!TextUtils.isEmpty(vendor)) {
                    subVendorsEntity.add(vendorEntity);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PaymentVendorEntity getPaymentVendorEntity() {
        return paymentVendorEntity;
    }

    public List<PaymentVendorEntity> getSubVendorsEntity() {
        return subVendorsEntity;
    }

    /**
     * Rebuilds JSON with the main vendor's keys at the top level and each sub-vendor as its own
     * object inside subVendors. The subVendors key is omitted when the list is empty, and null
     * list entries are skipped.
     */
    public JSONObject getOriginalJson() {
        JSONObject jsonObject = new JSONObject();
        if (paymentVendorEntity != null) {
            paymentVendorEntity.addToJsonObject(jsonObject);
        }
        if (!CollectionUtils.isEmpty(subVendorsEntity)) {
            JSONArray subVendorsJsonArray = new JSONArray();
            JSONObject subJsonObject;
            PaymentVendorEntity vendorEntity;
            for (int i = 0; i < subVendorsEntity.size(); i++) {
                subJsonObject = new JSONObject();
                vendorEntity = subVendorsEntity.get(i);
                if (vendorEntity != null) {
                    vendorEntity.addToJsonObject(subJsonObject);
                    subVendorsJsonArray.put(subJsonObject);
                }
            }
            try {
                jsonObject.put("subVendors", subVendorsJsonArray);
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
        return jsonObject;
    }
}
