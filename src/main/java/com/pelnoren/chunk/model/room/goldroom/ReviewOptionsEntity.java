package com.pelnoren.chunk.model.room.goldroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

/**
 * <b>功能描述：</b>评分参数 <br>
 */
public final class ReviewOptionsEntity implements IEntity,Parcelable {

    /**
     * Fields use the server's key spellings, including "Laudsperker", so renaming them would stop
     * the values from matching the JSON keys.
     */
    private float rateHeadset;  // 采样率 (Number header phone)
    private float rateLaudsperker; // 采样率 (Number laudspeaker)
    private float gainHeadset; // 增益 (Number header phone)
    private float gainLaudsperker; // 增益 (Number laudspeaker)
    private float thresholdHeadset; // 背景音阈值 (Number header phone)
    private float thresholdLaudsperker; //背景音阈值 (Number laudspeaker)
    private float compensate; // 补偿力度 (Number)
    private float min; // 最小有效值 (Number)
    private float correlation; //简单人声识别阈值(correlation)  (Number)
    private float tipsScore; //打赏提示限制最低分  (Number)
    private float reviseRateHeadset;  // 简单人声修正 采样率 (Number header phone)
    private float reviseRateLaudspeaker; //简单人声修正 采样率 (Number laudspeaker)
    private float reviseTime;  //简单人声修正 时间 (Number)
    private float  reviseMin;  //简单人声修正 最小分 (Number)
    private float reviseMax;  //简单人声修正 最大分 (Number)
    private float reviseStep;  //简单人声修正 步进 (Number)
    private float reviseDecay;  //简单人声修正 衰减 (Number)
    private float reviseGain;  //简单人声修正 增益 (Number)

    public ReviewOptionsEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    /**
     * Eighteen floats are read in the same order as writeToParcel writes them. Any field added,
     * removed or reordered in one method must change the same way in the other, or every later
     * value is shifted.
     */
    protected ReviewOptionsEntity(Parcel in) {
        rateHeadset = in.readFloat();
        rateLaudsperker = in.readFloat();
        gainHeadset = in.readFloat();
        gainLaudsperker = in.readFloat();
        thresholdHeadset = in.readFloat();
        thresholdLaudsperker = in.readFloat();
        compensate = in.readFloat();
        min = in.readFloat();
        correlation = in.readFloat();
        tipsScore = in.readFloat();
        reviseRateHeadset = in.readFloat();
        reviseRateLaudspeaker = in.readFloat();
        reviseTime = in.readFloat();
        reviseMin = in.readFloat();
        reviseMax = in.readFloat();
        reviseStep = in.readFloat();
        reviseDecay = in.readFloat();
        reviseGain = in.readFloat();
    }



    public static final Creator<ReviewOptionsEntity> CREATOR = new Creator<ReviewOptionsEntity>() {
        @Override
        public ReviewOptionsEntity createFromParcel(Parcel in) {
            return new ReviewOptionsEntity(in);
        }

        @Override
        public ReviewOptionsEntity[] newArray(int size) {
            return new ReviewOptionsEntity[size];
        }
    };

    /**
     * 根据JSON更新或初始化自身
     */
    @Override
    public void initSelf(JSONObject jsonObject) {
        if (jsonObject != null){
            // Each missing key falls back to -1, and the double is narrowed to float. Only the two
            // rate values are checked afterward, so the other fields may hold -1 and callers must
            // handle that themselves.
            rateHeadset = (float)jsonObject.optDouble("rateHeadset",-1);  // 采样率 (Number header phone)
            rateLaudsperker = (float)jsonObject.optDouble("rateLaudsperker",-1); // 采样率 (Number laudspeaker)
            gainHeadset = (float)jsonObject.optDouble("gainHeadset",-1); // 增益 (Number header phone)
            gainLaudsperker = (float)jsonObject.optDouble("gainLaudsperker",-1); // 增益 (Number laudspeaker)
            thresholdHeadset = (float)jsonObject.optDouble("thresholdHeadset",-1); // 背景音阈值 (Number header phone)
            thresholdLaudsperker = (float)jsonObject.optDouble("thresholdLaudsperker",-1); //背景音阈值 (Number laudspeaker)
            compensate = (float)jsonObject.optDouble("compensate",-1); // 补偿力度 (Number)
            min = (float)jsonObject.optDouble("min",-1); // 最小有效值 (Number)
            correlation = (float)jsonObject.optDouble("correlation",-1); //简单人声识别阈值(correlation)  (Number)
            tipsScore = (float)jsonObject.optDouble("tipsScore",-1); //打赏提示限制最低分  (Number)
            reviseRateHeadset = (float)jsonObject.optDouble("reviseRateHeadset",-1);  // 简单人声修正 采样率 (Number header phone)
            reviseRateLaudspeaker= (float)jsonObject.optDouble("reviseRateLaudspeaker",-1); //简单人声修正 采样率 (Number laudspeaker)
            reviseTime= (float)jsonObject.optDouble("reviseTime",-1);  //简单人声修正 时间 (Number)
            reviseMin= (float)jsonObject.optDouble("reviseMin",-1);  //简单人声修正 最小分 (Number)
            reviseMax= (float)jsonObject.optDouble("reviseMax",-1);  //简单人声修正 最大分 (Number)
            reviseStep= (float)jsonObject.optDouble("reviseStep",-1);  //简单人声修正 步进 (Number)
            reviseDecay= (float)jsonObject.optDouble("reviseDecay",-1);  //简单人声修正 衰减 (Number)
            reviseGain= (float)jsonObject.optDouble("reviseGain",-1);  //简单人声修正 增益 (Number)
        }else {
            // With no source, every field is set to -1 so that assertSelfNonNull fails.
            rateHeadset = -1;  // 采样率 (Number header phone)
            rateLaudsperker = -1; // 采样率 (Number laudspeaker)
            gainHeadset = -1; // 增益 (Number header phone)
            gainLaudsperker = -1; // 增益 (Number laudspeaker)
           thresholdHeadset = -1; // 背景音阈值 (Number header phone)
           thresholdLaudsperker = -1; //背景音阈值 (Number laudspeaker)
           compensate = -1; // 补偿力度 (Number)
            min = -1; // 最小有效值 (Number)
            correlation = -1; //简单人声识别阈值(correlation)  (Number)
            tipsScore = -1; //打赏提示限制最低分  (Number)
            reviseRateHeadset = -1;  // 简单人声修正 采样率 (Number header phone)
            reviseRateLaudspeaker= -1; //简单人声修正 采样率 (Number laudspeaker)
            reviseTime= -1;  //简单人声修正 时间 (Number)
            reviseMin= -1;  //简单人声修正 最小分 (Number)
            reviseMax= -1;  //简单人声修正 最大分 (Number)
            reviseStep= -1;  //简单人声修正 步进 (Number)
            reviseDecay= -1;  //简单人声修正 衰减 (Number)
            reviseGain= -1;  //简单人声修正 增益 (Number)
        }
    }

    /**
     * 判断对象本身及其包含的所有对象validate
     */
    @Override
    public boolean assertSelfNonNull() {
        // Validity depends only on both sample rates being non-negative. A rate of 0 is accepted,
        // while gains, thresholds and the revise values are not checked at all.
        return rateHeadset >= 0 && rateLaudsperker >= 0;
    }

    public float getRateHeadset() {
        return rateHeadset;
    }

    public float getRateLaudsperker() {
        return rateLaudsperker;
    }

    public float getGainHeadset() {
        return gainHeadset;
    }

    public float getGainLaudsperker() {
        return gainLaudsperker;
    }

    public float getThresholdHeadset() {
        return thresholdHeadset;
    }

    public float getThresholdLaudsperker() {
        return thresholdLaudsperker;
    }

    public float getCompensate() {
        return compensate;
    }

    public float getMin() {
        return min;
    }

    public float getCorrelation() {
        return correlation;
    }

    public float getTipsScore() {
        return tipsScore;
    }

    public float getReviseRateHeadset() {
        return reviseRateHeadset;
    }

    public float getReviseRateLaudspeaker() {
        return reviseRateLaudspeaker;
    }

    public float getReviseTime() {
        return reviseTime;
    }

    public float getReviseMin() {
        return reviseMin;
    }

    public float getReviseMax() {
        return reviseMax;
    }

    public float getReviseStep() {
        return reviseStep;
    }

    public float getReviseDecay() {
        return reviseDecay;
    }

    public float getReviseGain() {
        return reviseGain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rateHeadset);
        dest.writeFloat(rateLaudsperker);
        dest.writeFloat(gainHeadset);
        dest.writeFloat(gainLaudsperker);
        dest.writeFloat(thresholdHeadset);
        dest.writeFloat(thresholdLaudsperker);
        dest.writeFloat(compensate);
        dest.writeFloat(min);
        dest.writeFloat(correlation);
        dest.writeFloat(tipsScore);
        dest.writeFloat(reviseRateHeadset);
        dest.writeFloat(reviseRateLaudspeaker);
        dest.writeFloat(reviseTime);
        dest.writeFloat(reviseMin);
        dest.writeFloat(reviseMax);
        dest.writeFloat(reviseStep);
        dest.writeFloat(reviseDecay);
        dest.writeFloat(reviseGain);
    }
}
