/*
 * Effect id and step pair parsed from JSON and passed through an Android Parcel. The CREATOR uses
 * the protected Parcel constructor, which reads the two ints in the order writeToParcel writes
 * them.
 */
package com.pelnoren.chunk.app.cosplay.info;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 特效步骤信息
 */

public class EffectStepInfo implements Parcelable {

    private int effectId;
    private int step;

    public EffectStepInfo(JSONObject jsonObject) {
        // A null object, or a missing key, leaves the value at 0, since optInt defaults to 0.
        if (jsonObject != null) {
            effectId = jsonObject.optInt("effectId");
            step = jsonObject.optInt("step");
        }
    }

    public int getEffectId() {
        return effectId;
    }

    public int getStep() {
        return step;
    }

    /*__________________________  以下是 Parcelable 部分的方法 ________________________ */

    public static final Creator<EffectStepInfo> CREATOR = new Creator<EffectStepInfo>() {
        @Override
        public EffectStepInfo createFromParcel(Parcel source) {
            return new EffectStepInfo(source);
        }

        @Override
        public EffectStepInfo[] newArray(int size) {
            return new EffectStepInfo[size];
        }
    };

    /**
     * The order must match writeToParcel: effectId first, then step.
     */
    protected EffectStepInfo(Parcel in) {
        this.effectId = in.readInt();
        this.step = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.effectId);
        dest.writeInt(this.step);
    }
}
