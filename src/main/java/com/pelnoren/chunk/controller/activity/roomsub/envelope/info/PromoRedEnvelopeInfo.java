/*
 * Holds a promotion's user limits, unit price and link, built either from JSON or from a Parcel.
 * The link arrives Base64-encoded: the JSON constructor decodes it, parses the result as JSON and
 * keeps only its url value. writeToParcel, the Parcel constructor and readFromParcel all use the
 * same field order.
 */
package com.pelnoren.chunk.controller.activity.roomsub.envelope.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoRedEnvelopeInfo implements Parcelable {
    /**
     * 最多人数
     */
    private int maxUser;
    /**
     * 最少人数
     */
    private int minUser;
    /**
     * 单价
     */
    private int unitPrice;

    /**
     * 链接（取自 Base64 编码的 JSON 中的 url）
     */
    private String link;

    /**
     * A null object leaves every number at 0 and link null; a missing number key also gives 0.
     */
    public PromoRedEnvelopeInfo(JSONObject jsonObject) {
        if(jsonObject != null) {
            maxUser = jsonObject.optInt("maxUser");
            minUser = jsonObject.optInt("minUser");
            unitPrice = jsonObject.optInt("unitPrice");
            String temporaryStr = jsonObject.optString("link");
            // An absent or empty link skips decoding. If the decoded text isn't JSON, the error is
            // logged and link stays null. Decoded JSON without a url gives an empty string.
            if(!TextUtils.isEmpty(temporaryStr)) {
                try {
                    link = new JSONObject(Base64Utils.decode(temporaryStr)).optString("url");
                } catch (JSONException e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Reads in the order writeToParcel writes: maxUser, minUser, unitPrice, link.
     */
    protected PromoRedEnvelopeInfo(Parcel in) {
        maxUser = in.readInt();
        minUser = in.readInt();
        unitPrice = in.readInt();
        link = in.readString();
    }

    public static final Creator<PromoRedEnvelopeInfo> CREATOR = new Creator<PromoRedEnvelopeInfo>() {
        @Override
        public PromoRedEnvelopeInfo createFromParcel(Parcel in) {
            return new PromoRedEnvelopeInfo(in);
        }

        @Override
        public PromoRedEnvelopeInfo[] newArray(int size) {
            return new PromoRedEnvelopeInfo[size];
        }
    };

    public int getMaxUser() {
        return maxUser;
    }

    public int getMinUser() {
        return minUser;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public String getLink() {
        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxUser);
        dest.writeInt(minUser);
        dest.writeInt(unitPrice);
        dest.writeString(link);
    }

    public void readFromParcel(Parcel source) {
        maxUser = source.readInt();
        minUser = source.readInt();
        unitPrice = source.readInt();
        link = source.readString();
    }
}
