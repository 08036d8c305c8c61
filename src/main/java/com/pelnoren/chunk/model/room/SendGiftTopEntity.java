/*
 * Models one entry of a gift record: the user, an amount, and a flag set only on the client.
 * initSelf reads the user from the nested "user" object and the amount from "kdNum". The Parcel
 * path writes the user, the amount and the local flag in that order, so the flag survives a parcel
 * round trip even though JSON never sets it.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * @描述：礼物流水数据类
 */
public class SendGiftTopEntity implements Parcelable, IEntity {

    private BaseUserEntity userEntity;
    private long kdNum; //节操或播币数值，取决与赠送礼物的价格类型
    /**
     * Never read from JSON; only setThanks changes it after construction.
     */
    private boolean isThanks = false; //本地判定 是否显示感谢

    protected SendGiftTopEntity(Parcel in) {
        userEntity = in.readParcelable(BaseUserEntity.class.getClassLoader());
        kdNum = in.readLong();
        isThanks = in.readByte() != 0;
    }

    public SendGiftTopEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    public BaseUserEntity getUserEntity() {
        return userEntity;
    }

    public long getKdNum() {
        return kdNum;
    }

    public boolean isThanks() {
        return isThanks;
    }

    public void setThanks(boolean thanks) {
        isThanks = thanks;
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        if(null != jsonObject){
            JSONObject object = jsonObject.optJSONObject("user");
            // Without a "user" object, userEntity stays null and assertSelfNonNull fails.
            if(null != object){
                userEntity = new BaseUserEntity(object);
            }
            // Defaults to 0 when "kdNum" is missing or not a number.
            kdNum = jsonObject.optLong("kdNum");
        }
    }

    @Override
    public boolean assertSelfNonNull() {
        return userEntity != null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userEntity, flags);
        dest.writeLong(kdNum);
        dest.writeByte((byte) (isThanks ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendGiftTopEntity> CREATOR = new Creator<SendGiftTopEntity>() {
        @Override
        public SendGiftTopEntity createFromParcel(Parcel in) {
            return new SendGiftTopEntity(in);
        }

        @Override
        public SendGiftTopEntity[] newArray(int size) {
            return new SendGiftTopEntity[size];
        }
    };
}
