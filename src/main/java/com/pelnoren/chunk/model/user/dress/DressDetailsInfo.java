/*
 * Extends BaseInfo with one user's state for a decoration: an ownership flag fixed at
 * construction, applied and new flags, a client-side selection flag, an effect id and two
 * timestamps. The Parcel methods handle the base fields first and then these fields in one shared
 * order. BaseInfo.readFromParcel is not overridden, so calling it on this type refreshes only the
 * base fields.
 */
package com.pelnoren.chunk.model.user.dress;

import android.os.Parcel;

import org.json.JSONObject;

public class DressDetailsInfo extends BaseInfo {

    /**
     * Comes from the caller, not from the JSON, and is final, so only a constructor can set it.
     */
    private final boolean obtain;

    //已经使用
    private boolean apply;

    //是否是最新结果
    private boolean isNew;

    //客户端缓存
    private boolean selected;

    private int effectId;//特效id
    private long createTime;

    private long expireTime;

    public DressDetailsInfo(JSONObject jsonObject, boolean obtain) {
        super(jsonObject);
        this.obtain = obtain;
        if (jsonObject != null) {
            // Only a JSON value of 1 gives true; a missing key or any other number gives false.
            apply = jsonObject.optInt("apply") == 1;
            isNew = jsonObject.optInt("isNew") == 1;
            effectId = jsonObject.optInt("effectId");
            // This is read with optLong, as the field is a long, so a value outside the int
            // range is kept intact. expireTime uses optLong.
            createTime = jsonObject.optLong("createTime");
            expireTime = jsonObject.optLong("expireTime");
        }
    }

    public boolean hasObtain() {
        return obtain;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean hasNew() {
        return isNew;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean hasApply() {
        return apply;
    }

    public boolean hasSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Each boolean takes one byte; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (obtain ? 1 : 0));
        dest.writeByte((byte) (apply ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(this.effectId);
        dest.writeLong(this.createTime);
        dest.writeLong(this.expireTime);
    }

    protected DressDetailsInfo(Parcel in) {
        // Must come first, because writeToParcel writes the base fields before these.
        super(in);
        this.obtain = in.readByte() != 0;
        this.apply = in.readByte() != 0;
        this.isNew = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.effectId = in.readInt();
        this.createTime = in.readLong();
        this.expireTime = in.readLong();
    }

    /**
     * Declared here so that a parceled DressDetailsInfo is rebuilt through the constructor that
     * also reads the extra fields, not as a plain BaseInfo.
     */
    public static final Creator<DressDetailsInfo> CREATOR = new Creator<DressDetailsInfo>() {
        @Override
        public DressDetailsInfo createFromParcel(Parcel source) {
            return new DressDetailsInfo(source);
        }

        @Override
        public DressDetailsInfo[] newArray(int size) {
            return new DressDetailsInfo[size];
        }
    };
}
