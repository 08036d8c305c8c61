/*
 * Holds one room detail entry, an image URL and a prize id, parsed from JSON or restored from a
 * Parcel in the same two-field order.
 */
package com.pelnoren.chunk.model.claw;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnoren.chunk.model.room.IEntity;

import org.json.JSONObject;

public class ClawDollRoomDetailEntity implements IEntity, Parcelable {
    public static final Creator<ClawDollRoomDetailEntity> CREATOR = new Creator<ClawDollRoomDetailEntity>() {
        @Override
        public ClawDollRoomDetailEntity createFromParcel(Parcel in) {
            return new ClawDollRoomDetailEntity(in);
        }

        @Override
        public ClawDollRoomDetailEntity[] newArray(int size) {
            return new ClawDollRoomDetailEntity[size];
        }
    };
    private String imgUrl;
    private int prizeId;

    public ClawDollRoomDetailEntity(JSONObject entity) {
        initSelf(entity);
    }

    protected ClawDollRoomDetailEntity(Parcel in) {
        imgUrl = in.readString();
        prizeId = in.readInt();
    }

    @Override
    public void initSelf(JSONObject entity) {
        if (null != entity) {
            imgUrl = entity.optString("imgUrl");
            prizeId = entity.optInt("prizeId");
        }
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(int prizeId) {
        this.prizeId = prizeId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeInt(prizeId);
    }

    @Override
    public boolean assertSelfNonNull() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
