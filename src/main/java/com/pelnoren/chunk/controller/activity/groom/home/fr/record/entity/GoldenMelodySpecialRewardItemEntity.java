/*
 * Extends the ordinary reward with a BaseInfo decoration parsed from the decoration object. It
 * reuses the base class's JSON and Parcel handling and adds its own field after the base fields.
 */
package com.pelnoren.chunk.controller.activity.groom.home.fr.record.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;
import com.pelnoren.chunk.model.user.dress.BaseInfo;

import org.json.JSONObject;

public class GoldenMelodySpecialRewardItemEntity extends GoldenMelodyRewardSingleItemEntity implements IEntity, Parcelable { //特殊奖励，挂饰


    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    private BaseInfo baseInfo;

    /**
     * super(jsonObject) already calls this class's initSelf, so the base fields and the decoration
     * are parsed twice, and the second call rebuilds the same values.
     */
    public GoldenMelodySpecialRewardItemEntity(JSONObject jsonObject) {
        super(jsonObject);
       initSelf(jsonObject);
    }

    protected GoldenMelodySpecialRewardItemEntity(Parcel in) {
        super(in);
        baseInfo = in.readParcelable(BaseInfo.class.getClassLoader());
    }

    /**
     * writeParcelable records the runtime class, so a special reward read back through
     * readParcelable is rebuilt by this CREATOR rather than the base one.
     */
    public static final Creator<GoldenMelodySpecialRewardItemEntity> CREATOR = new Creator<GoldenMelodySpecialRewardItemEntity>() {
        @Override
        public GoldenMelodySpecialRewardItemEntity createFromParcel(Parcel in) {
            return new GoldenMelodySpecialRewardItemEntity(in);
        }

        @Override
        public GoldenMelodySpecialRewardItemEntity[] newArray(int size) {
            return new GoldenMelodySpecialRewardItemEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // the Parcel constructor reads the base fields first
        super.writeToParcel(dest, flags);
        dest.writeParcelable(baseInfo, flags);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        super.initSelf(jsonObject);
        if (jsonObject != null) {
            JSONObject object = jsonObject.optJSONObject("decoration");
            if (object != null) {
                baseInfo = new BaseInfo(object);
            }
        }
    }

    /**
     * Replaces the base check entirely. A decoration is required, and a zero rewardId is accepted.
     */
    @Override
    public boolean assertSelfNonNull() {
        return baseInfo != null;
    }
}
