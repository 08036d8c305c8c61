/*
 * Describes one award in a gold coin pack: id, type, display name and image, gold amount,
 * decoration id, received flag, duration, count, effect flag and an exchange number. It is filled
 * either by the no-argument constructor followed by initSelf with JSON, or from a Parcel. Integer
 * flags are exposed as booleans that are true only for the value 1.
 */
package com.pelnoren.chunk.controller.activity.gold.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class GoldCoinAwardsEntity implements  IEntity, Parcelable {
    private int awardId;
    private String awardType;
    private String name;
    private String image;
    private int gold;
    private int decorationId;
    private int isReceived;
    private int duration;
    private int val;
    private int hasEffect;
    private int exchangeKdNum;      // 为-1，表示没有返回

    /**
     * The read order must mirror writeToParcel exactly. In both, exchangeKdNum sits between
     * isReceived and duration rather than in declaration order, so moving a field in one method
     * alone would shift every later value.
     */
    protected GoldCoinAwardsEntity(Parcel in) {
        this.awardId = in.readInt();
        this.awardType = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.gold = in.readInt();
        this.decorationId = in.readInt();
        this.isReceived = in.readInt();
        this.exchangeKdNum = in.readInt();
        this.duration = in.readInt();
        this.val = in.readInt();
        this.hasEffect = in.readInt();
    }

    public static final Creator<GoldCoinAwardsEntity> CREATOR = new Creator<GoldCoinAwardsEntity>() {
        @Override
        public GoldCoinAwardsEntity createFromParcel(Parcel in) {
            return new GoldCoinAwardsEntity(in);
        }

        @Override
        public GoldCoinAwardsEntity[] newArray(int size) {
            return new GoldCoinAwardsEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.awardId);
        dest.writeString(this.awardType);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeInt(this.gold);
        dest.writeInt(this.decorationId);
        dest.writeInt(this.isReceived);
        dest.writeInt(this.exchangeKdNum);
        dest.writeInt(this.duration);
        dest.writeInt(this.val);
        dest.writeInt(this.hasEffect);
    }

    public GoldCoinAwardsEntity() {
        super();
    }

    @Override
    public void initSelf(JSONObject jObj) {
        if(null != jObj) {
            this.awardId = jObj.optInt("awardId");
            this.awardType = jObj.optString("awardType");
            this.name = jObj.optString("name");
            this.image = jObj.optString("image");
            this.gold = jObj.optInt("gold");
            this.decorationId = jObj.optInt("decorationId");
            this.isReceived = jObj.optInt("isReceived");
            // The default of -1 tells a missing key apart from a real 0. If initSelf is never run,
            // or is given null, the field keeps Java's default of 0 instead.
            this.exchangeKdNum = jObj.optInt("exchangeKdNum", -1);
            this.duration = jObj.optInt("duration");
            this.val = jObj.optInt("val");
            this.hasEffect = jObj.optInt("hasEffect");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        // optString returns an empty string for a missing key, so an award without "awardType"
        // fails this check. So does one whose initSelf received null, where the field stays null.
        return !TextUtils.isEmpty(this.awardType);
    }

    public int getAwardId() {
        return awardId;
    }

    public String getAwardType() {
        return awardType;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getGold() {
        return gold;
    }

    public int getIsReceived() {
        return isReceived;
    }

    /**
     * Only exactly 1 counts as received. Values such as 0, 2 or -1 all give false.
     */
    public boolean isReceived() {
        return this.isReceived == 1;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }

    public int getDecorationId() {
        return decorationId;
    }

    public int getDuration() {
        return duration;
    }

    public int getExchangeKdNum() {
        return exchangeKdNum;
    }

    /**
     * Returns the JSON "val" field.
     */
    public int getCount() {
        return val;
    }

    public boolean hasEffect() {
        return hasEffect == 1;
    }
}
