/*
 * Carries red envelope settings: a description, upper and lower totals, ratio, count, flauntKd and
 * an optional promotion block. initSelf fills it from JSON, and it is passed around as a
 * Parcelable. The nested PromoRedEnvelopeInfo is written and read as a Parcelable inside this one.
 * writeToParcel, readFromParcel and the Parcel constructor share one field order, which differs
 * from the declaration order.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class RedEnvelopeConfigEntity implements IEntity, Parcelable {

    /**
     * 说明
     */
    private String describe;
    /**
     * 最大总酷钻
     */
    private long totalKdMax;
    private int ratio;
    private long count;
    private long flauntKd;
    /**
     * 最小总酷钻
     */
    private long totalKdMin;
    private PromoRedEnvelopeInfo promoRedEnvelopeInfo;

    @Override
    public void initSelf(JSONObject jsonObj) {
        // A null object changes nothing. Any missing numeric key becomes 0, and a missing describe
        // becomes an empty string.
        if(jsonObj != null) {
            describe = jsonObj.optString("describe");
            totalKdMax = jsonObj.optLong("totalKdMax");
            totalKdMin = jsonObj.optLong("totalKdMin");
            count = jsonObj.optLong("count");
            flauntKd = jsonObj.optLong("flauntKd");
            ratio = jsonObj.optInt("ratio");
            // Without a promo key the field keeps its value, which is null on a new object. If the
            // key holds a non-object value, optJSONObject gives null, and a promo info is still
            // created with zeros and a null link.
            if(jsonObj.has("promo")) {
                JSONObject promoObj = jsonObj.optJSONObject("promo");
                promoRedEnvelopeInfo = new PromoRedEnvelopeInfo(promoObj);
            }
        }
    }

    public String getDescribe() {
        return describe;
    }

    public long getTotalKdMax() {
        return totalKdMax;
    }

    public long getTotalKdMin() {
        return totalKdMin;
    }

    public long getCount() {
        return count;
    }

    public long getFlauntKd() {
        return flauntKd;
    }

    public int getRatio() {
        return ratio;
    }

    public PromoRedEnvelopeInfo getPromoRedEnvelopeInfo() {
        return promoRedEnvelopeInfo;
    }

    public RedEnvelopeConfigEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(describe);
        dest.writeLong(totalKdMax);
        dest.writeLong(totalKdMin);
        dest.writeLong(count);
        dest.writeLong(flauntKd);
        dest.writeInt(ratio);
        // A null promo is allowed here, and readParcelable then returns null.
        dest.writeParcelable(promoRedEnvelopeInfo, flags);
    }

    /**
     * Must read in the order writeToParcel writes: describe, totalKdMax, totalKdMin, count,
     * flauntKd, ratio, promo.
     */
    public void readFromParcel(Parcel source) {
        describe = source.readString();
        totalKdMax = source.readLong();
        totalKdMin = source.readLong();
        count = source.readLong();
        flauntKd = source.readLong();
        ratio = source.readInt();
        promoRedEnvelopeInfo = source.readParcelable(PromoRedEnvelopeInfo.class.getClassLoader());
    }

    /**
     * Always returns true, whatever the fields hold.
     */
    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    protected RedEnvelopeConfigEntity(Parcel in) {
        describe = in.readString();
        totalKdMax = in.readLong();
        totalKdMin = in.readLong();
        count = in.readLong();
        flauntKd = in.readLong();
        ratio = in.readInt();
        promoRedEnvelopeInfo = in.readParcelable(PromoRedEnvelopeInfo.class.getClassLoader());
    }

    public static final Creator<RedEnvelopeConfigEntity> CREATOR = new Creator<RedEnvelopeConfigEntity>() {
        @Override
        public RedEnvelopeConfigEntity createFromParcel(Parcel in) {
            return new RedEnvelopeConfigEntity(in);
        }

        @Override
        public RedEnvelopeConfigEntity[] newArray(int size) {
            return new RedEnvelopeConfigEntity[size];
        }
    };
}
