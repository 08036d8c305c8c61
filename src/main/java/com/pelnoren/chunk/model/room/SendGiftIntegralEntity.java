/*
 * Holds a gift reward rate as an integer numerator and denominator parsed from JSON, and carries
 * them as a Parcelable. A null object, or missing keys, leaves both at 0. The validity check
 * requires a positive denominator, so dividing dividend by divisor after a passing check cannot
 * divide by zero. For example, dividend 5 and divisor 100 give a rate of 5%.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SendGiftIntegralEntity implements Parcelable, IEntity {

    private int dividend; //彩贝奖励百分率分子
    private int divisor; //彩贝奖励百分率分母

    public SendGiftIntegralEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public int getDividend() {
        return dividend;
    }

    public int getDivisor() {
        return divisor;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(null != jsonObject){
            dividend = jsonObject.optInt("dividend");
            divisor = jsonObject.optInt("divisor");
        }else {
            dividend = 0;
            divisor = 0;
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // Fails when the keys were absent, since optInt then gives 0 for the divisor.
        return dividend >= 0 && divisor > 0;
    }

    protected SendGiftIntegralEntity(Parcel in) {
        dividend = in.readInt();
        divisor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dividend);
        dest.writeInt(divisor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendGiftIntegralEntity> CREATOR = new Creator<SendGiftIntegralEntity>() {
        @Override
        public SendGiftIntegralEntity createFromParcel(Parcel in) {
            return new SendGiftIntegralEntity(in);
        }

        @Override
        public SendGiftIntegralEntity[] newArray(int size) {
            return new SendGiftIntegralEntity[size];
        }
    };
}
