/*
 * Holds one recharge record: trade number, product name, payment status, creation time, receipt
 * text and payment method, read from JSON. It is Parcelable, and the Parcel constructor reads the
 * six fields in the order that writeToParcel writes them, so both must change together.
 */
package com.pelnoren.chunk.model.user.gift;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

import org.json.JSONObject;

/**
 * 描述 充值记录信息
 *
 */

public class RechargeRecordInfo implements Parcelable {

    /**
     * Values of payStatus. A missing key gives optInt's 0, which is status_un_pay. PayStatusDef
     * can mark fields, methods, parameters and local variables that take one of these values.
     */
    public interface PayStatus {
        int status_un_pay = 0;// 未支付，默认值
        int status_success = 1;// 支付成功
        int status_handling = -2; // 正在查询中
        int status_fail = -1;// 支付失败
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface PayStatusDef {}
    }

    /**
     * Boxed Integer, so it stays null when the constructor receives a null object.
     */
    private Integer tradeId;//    交易号
    private String productName;//    产品名称
    private int payStatus;// 	支付状态
    private long createTime;//    	记录创建时间
    private String additional;//    	交易凭证
    private String productTypeName;//充值方式
    public RechargeRecordInfo(JSONObject jsonObject){
        if (jsonObject != null){
            tradeId = jsonObject.optInt("tradeId");
            productName = jsonObject.optString("productName");
            payStatus = jsonObject.optInt("payStatus");
            createTime = jsonObject.optLong("createTime");
            additional = jsonObject.optString("additional");
            productTypeName = jsonObject.optString("productTypeName");
        }
    }

    /**
     * The read order must match writeToParcel: tradeId, productName, payStatus, createTime,
     * additional, productTypeName.
     */
    protected RechargeRecordInfo(Parcel in) {
        tradeId = in.readInt();
        productName = in.readString();
        payStatus = in.readInt();
        createTime = in.readLong();
        additional = in.readString();
        productTypeName = in.readString();
    }
    /**
     * Turns the id into text with String.valueOf. For example, 1024 gives "1024", and a null id
     * gives the text "null".
     */
    public String getTradeIdString() {
        return String.valueOf(tradeId);
    }

    public String getProductName() {
        return productName;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAdditional() {
        return additional;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tradeId);
        dest.writeString(productName);
        dest.writeInt(payStatus);
        dest.writeLong(createTime);
        dest.writeString(additional);
        dest.writeString(productTypeName);
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RechargeRecordInfo> CREATOR = new Creator<RechargeRecordInfo>() {
        @Override
        public RechargeRecordInfo createFromParcel(Parcel in) {
            return new RechargeRecordInfo(in);
        }

        @Override
        public RechargeRecordInfo[] newArray(int size) {
            return new RechargeRecordInfo[size];
        }
    };
}
