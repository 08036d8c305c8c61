/*
 * Holds three payment-channel flags and a list of payment vendors that shop entities inherit. The
 * values are read from JSON and carried through a Parcel. The raw JSON array is kept next to the
 * parsed list. Only the raw text goes into the Parcel, and the list is rebuilt from it when read
 * back. The flags stay ints, and the has-methods treat only 1 as enabled.
 */
package com.pelnoren.chunk.model.user.shop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPayExtendEntity implements IEntity, Parcelable {
    private int payerMaxBarcodeEnabled;
    private int payerMaxEWalletEnabled;
    private int payerMaxEBankEnabled;

    /**
     * Kept so that writeToParcel can write the vendors as JSON text without converting the parsed
     * objects back.
     */
    private JSONArray paymentVendorsOriginalData;
    private List<PaymentVendorsEntity> paymentVendorsEntities;

    public WebPayExtendEntity() {
    }

    /**
     * Reads in the same order writeToParcel writes: three ints, then the array text.
     */
    protected WebPayExtendEntity(Parcel in) {
        payerMaxBarcodeEnabled = in.readInt();
        payerMaxEWalletEnabled = in.readInt();
        payerMaxEBankEnabled = in.readInt();
        try {
            // The parsed entity list is not parceled, so it is rebuilt here from the raw array.
            // Unparseable text leaves the raw array null.
            paymentVendorsOriginalData = new JSONArray(in.readString());
            paymentVendorsEntities = new ArrayList<>();
            for (int index = 0; index < paymentVendorsOriginalData.length(); index++) {
                // Entries whose string form is empty are skipped, which matches the filter in
                // initSelf.
                if (!TextUtils.isEmpty(paymentVendorsOriginalData.optString(index))) {
                    paymentVendorsEntities.add(new PaymentVendorsEntity(paymentVendorsOriginalData.optJSONObject(index)));
                }
            }
        } catch (JSONException e) {
            // The list is assigned only after the array parses, so on this path it stays null too.
            paymentVendorsOriginalData = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(payerMaxBarcodeEnabled);
        dest.writeInt(payerMaxEWalletEnabled);
        dest.writeInt(payerMaxEBankEnabled);
        // A null array is written as "[]", so after a round trip it comes back as an empty,
        // non-null array and an empty list instead of null.
        dest.writeString(paymentVendorsOriginalData == null ? "[]" : paymentVendorsOriginalData.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebPayExtendEntity> CREATOR = new Creator<WebPayExtendEntity>() {
        @Override
        public WebPayExtendEntity createFromParcel(Parcel in) {
            return new WebPayExtendEntity(in);
        }

        @Override
        public WebPayExtendEntity[] newArray(int size) {
            return new WebPayExtendEntity[size];
        }
    };

    @Override
    public void initSelf(JSONObject obj) {

        // A null object leaves every flag at 0 and the vendor fields unchanged.
        if (obj == null) {
            return;
        }

        payerMaxBarcodeEnabled = obj.optInt("payerMaxBarcodeEnabled");
        payerMaxEWalletEnabled = obj.optInt("payerMaxEWalletEnabled");
        payerMaxEBankEnabled = obj.optInt("payerMaxEBankEnabled");

        // The raw array is stored even when it is empty or missing. The list is rebuilt only when
        // the array has entries, so otherwise any earlier list is kept.
        JSONArray array = obj.optJSONArray("paymentVendors");
        paymentVendorsOriginalData = array;
        if (array != null && array.length() > 0) {
            paymentVendorsEntities = new ArrayList<>();
            PaymentVendorsEntity extendEntity;
            String payWay;
            int size = array.length();
            for (int index = 0; index < size; index++) {
                payWay = array.optString(index);
                extendEntity = new PaymentVendorsEntity(array.optJSONObject(index));
                // The entity is built for every index, but it is added only when the entry's
                // string form is non-empty.
                if (!TextUtils.isEmpty(payWay)) {
                    paymentVendorsEntities.add(extendEntity);
                }
            }
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    /**
     * Only 1 means enabled. The other two has-methods follow the same rule.
     */
    public boolean hasPayerMaxBarcodeEnabled() {
        return payerMaxBarcodeEnabled == 1;
    }

    public boolean hasPayerMaxEWalletEnabled() {
        return payerMaxEWalletEnabled == 1;
    }

    public boolean hasPayerMaxEBankEnabled() {
        return payerMaxEBankEnabled == 1;
    }

    public int getPayerMaxBarcodeEnabled() {
        return payerMaxBarcodeEnabled;
    }

    public void setPayerMaxBarcodeEnabled(int payerMaxBarcodeEnabled) {
        this.payerMaxBarcodeEnabled = payerMaxBarcodeEnabled;
    }

    public int getPayerMaxEWalletEnabled() {
        return payerMaxEWalletEnabled;
    }

    public void setPayerMaxEWalletEnabled(int payerMaxEWalletEnabled) {
        this.payerMaxEWalletEnabled = payerMaxEWalletEnabled;
    }

    public int getPayerMaxEBankEnabled() {
        return payerMaxEBankEnabled;
    }

    public void setPayerMaxEBankEnabled(int payerMaxEBankEnabled) {
        this.payerMaxEBankEnabled = payerMaxEBankEnabled;
    }

    public JSONArray getPaymentVendorsOriginalData() {
        return paymentVendorsOriginalData;
    }

    /**
     * Replaces the raw array and the list together. After a Parcel round trip, only the list
     * rebuilt from the array survives.
     */
    public void setPaymentVendorsEntities(JSONArray array, List<PaymentVendorsEntity> list) {
        paymentVendorsOriginalData = array;
        paymentVendorsEntities = list;
    }

    /**
     * Never returns null. A null or empty list gives a zero-length array.
     */
    public PaymentVendorsEntity[] paymentVendorsEntitiesArrays() {
        PaymentVendorsEntity[] arrays = new PaymentVendorsEntity[0];
        if (paymentVendorsEntities != null && paymentVendorsEntities.size() > 0) {
            arrays = new PaymentVendorsEntity[paymentVendorsEntities.size()];
            paymentVendorsEntities.toArray(arrays);
        }
        return arrays;
    }
}
