/*
 * Models one treasure record read from JSON and passed between Android components as a Parcelable.
 * initSelf fills the id, the type and three timestamps, using -1 when a time key is missing, and
 * assertSelfNonNull then rejects any record whose times are not all positive. Equality looks only
 * at the id. The Parcel constructor reads fields back in the same order writeToParcel writes them.
 */
package com.pelnoren.chunk.model.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * @ClassName TreasureEntity
 * @Description 宝箱实体类
 *
 */

public class TreasureEntity implements IEntity,Parcelable{
    private String treasureId;
    private long prepareTime; //准备时间
    private long overdueTime; //过期时间
    private long createTime; //创建时间
    private String treasureType; //宝箱类型

    public TreasureEntity(JSONObject jsonObject) {
        initSelf(jsonObject);
    }

    @Override
    public void initSelf(JSONObject jsonObject) {
        // A null object resets every field to null or -1, which assertSelfNonNull always rejects.
        if (jsonObject != null) {
            treasureId = jsonObject.optString("treasureId");
            treasureType = jsonObject.optString("treasureType");
            prepareTime = jsonObject.optLong("prepareTime", -1);
            overdueTime = jsonObject.optLong("overdueTime", -1);
            createTime = jsonObject.optLong("createTime", -1);
        } else {
            treasureId = null;
            treasureType = null;
            prepareTime = -1;
            overdueTime = -1;
            createTime = -1;
        }
    }


    @Override
    public boolean assertSelfNonNull() {
        // Example: a record with treasureId and treasureType but no prepareTime gets prepareTime
        // -1 from initSelf, so this returns false; a time of exactly 0 fails as well.
        return treasureId != null && treasureType != null && createTime > 0 && prepareTime > 0 && overdueTime > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TreasureEntity)) {
            return false;
        }
        TreasureEntity value = (TreasureEntity) obj;
        // Only the id decides: two entities with the same treasureId but different times are
        // equal, and two with null ids are equal too, since TextUtils.equals treats two nulls as
        // equal.
        if(TextUtils.equals(value.treasureId,treasureId)) {
            return true;
        }
        return false;
    }

    public String getTreasureId() {
        return treasureId;
    }

    public long getPrepareTime() {
        return prepareTime;
    }

    public long getOverdueTime() {
        return overdueTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTreasureType() {
        return treasureType;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, prepare, overdue, create, type);
     * reordering one side alone would put values into the wrong fields.
     */
    protected TreasureEntity(Parcel in) {
        treasureId = in.readString();
        prepareTime = in.readLong();
        overdueTime = in.readLong();
        createTime = in.readLong();
        treasureType = in.readString();
    }

    public static final Creator<TreasureEntity> CREATOR = new Creator<TreasureEntity>() {
        @Override
        public TreasureEntity createFromParcel(Parcel in) {
            return new TreasureEntity(in);
        }

        @Override
        public TreasureEntity[] newArray(int size) {
            return new TreasureEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(treasureId);
        dest.writeLong(prepareTime);
        dest.writeLong(overdueTime);
        dest.writeLong(createTime);
        dest.writeString(treasureType);
    }
}
